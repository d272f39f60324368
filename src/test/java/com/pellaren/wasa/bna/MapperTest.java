package com.pellaren.wasa.bna;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.geom.Point2D;

import org.junit.jupiter.api.Test;

import com.pellaren.wasa.bna.mapping.Mapper;
import com.pellaren.wasa.gui.GeoPosition;
import com.pellaren.wasa.gui.UserData;

/**
 * The Mapper places every station in Mercator metres (WGS84, lon_0 = -123) relative to the lower
 * left corner of the box around all stations read so far, widened by the border.
 */
class MapperTest {

    private static final double A = 6378137.0;
    private static final double E = Math.sqrt(0.0066943799901413165);

    /** Easting of the ellipsoidal Mercator projection, worked out here by hand. */
    static double mercatorX(double lon) {
        return A * Math.toRadians(lon + 123);
    }

    /** Northing of the ellipsoidal Mercator projection. */
    static double mercatorY(double lat) {
        double p = Math.toRadians(lat);
        double es = E * Math.sin(p);
        return A * Math.log(Math.tan(Math.PI / 4 + p / 2) * Math.pow((1 - es) / (1 + es), E / 2));
    }

    static UserData station(double lat, double lon) {
        GeoPosition g = new GeoPosition();
        g.setLatitude(lat);
        g.setLongitude(lon);
        UserData u = new UserData();
        u.setGeoPosition(g);
        return u;
    }

    static void assertPoint(double x, double y, Point2D.Double p) {
        assertEquals(x, p.x, 1e-4, "x");
        assertEquals(y, p.y, 1e-4, "y");
    }

    @Test
    void stationsArePlacedFromTheCornerOfTheBoxAroundAllStations() {
        Mapper mapper = new Mapper();
        UserData a = station(52.52, 13.405);
        UserData b = station(52.5201, 13.4052);
        mapper.addUserData(a);
        mapper.addUserData(b);

        assertPoint(10, 10, mapper.getRelativePositionInMeter(a, 10));
        assertPoint(10 + mercatorX(13.4052) - mercatorX(13.405), 10 + mercatorY(52.5201) - mercatorY(52.52),
                mapper.getRelativePositionInMeter(b, 10));

        // a station further south-west moves the corner, and with it every other station
        UserData c = station(52.5199, 13.4049);
        mapper.addUserData(c);
        assertPoint(0, 0, mapper.getRelativePositionInMeter(c, 0));
        assertPoint(mercatorX(13.405) - mercatorX(13.4049), mercatorY(52.52) - mercatorY(52.5199),
                mapper.getRelativePositionInMeter(a, 0));
    }
}
