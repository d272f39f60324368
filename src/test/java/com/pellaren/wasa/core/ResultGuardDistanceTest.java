package com.pellaren.wasa.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Result.calcGuardDistance: the farthest point inside the guard area, seen from the power centre
 * projected on the plane, plus half a grid step. SolveGuardDistance: the distance along a ray at
 * which the field falls below the limit, and the far-field distance its search starts from.
 */
class ResultGuardDistanceTest {

    static Antenna antenna(double x, double y, double z, double power, boolean active) {
        Antenna a = new Antenna(new Vector3D(x, y, z), new Vector3D(0, 1, 0), 0, new AntennaDescription(
                "a", new FarFieldPattern(new OmniPattern()), null, null, null, null, null), power);
        a.setActive(active);
        return a;
    }

    /**
     * A 20 m square plane at height 2 with 0.125 m steps, its corner at (-10, -10), inside where
     * the point lies within radius of (cx, cy).
     */
    static Result result(Calculate.FieldType type, double cx, double cy, double radius, Antenna... ants) {
        Grid2DMatrix m = new Grid2DMatrix(new Vector3D(-10, -10, 2), new Vector3D(0, 0, 1),
                new Vector3D(1, 0, 0), 20, 20, 0.125, 0.125);
        for (int i = 0; i < m.getxNumber(); i++) {
            for (int j = 0; j < m.getyNumber(); j++) {
                Vector3D p = m.position(i, j);
                m.setValue(i, j, Math.hypot(p.x - cx, p.y - cy) <= radius + 1e-9 ? 1 : 0);
            }
        }
        Scenario s = new Scenario();
        ArrayList<Antenna> list = new ArrayList<Antenna>();
        for (Antenna a : ants) {
            list.add(a);
        }
        s.setAntennas(list);
        Result r = new Result(s);
        r.setField(m, type);
        return r;
    }

    @Test
    void measuresFromThePowerCentreOfTheActiveAntennas() {
        // centre (1, 0) from 1 W at x = 0 and 2 W at x = 1.5, the inactive one left out; the antenna
        // heights do not count in the plane
        Antenna[] ants = {antenna(0, 0, 10, 1, true), antenna(1.5, 0, 5, 2, true), antenna(8, 8, 0, 50, false)};
        assertEquals(3 + 0.0625, result(Calculate.FieldType.GUARDPERS, 1, 0, 3, ants).calcGuardDistance(), 1e-9);
        // an area off the centre counts with its far edge
        assertEquals(4 + 2 + 0.0625, result(Calculate.FieldType.GUARDPERSIMPL, 1, -4, 2, ants).calcGuardDistance(), 1e-9);
        assertEquals(0, result(Calculate.FieldType.GUARDIMPL, 1, 0, -1, ants).calcGuardDistance());
    }

    @Test
    void givesNoDistanceForFieldsOrAnAreaReachingTheEdge() {
        Antenna a = antenna(0, 0, 10, 1, true);
        assertEquals(-1, result(Calculate.FieldType.EFIELD, 0, 0, 3, a).calcGuardDistance());
        assertEquals(-1, result(Calculate.FieldType.HFIELD, 0, 0, 3, a).calcGuardDistance());
        // inside up to 9.75 m: within five grid points of the edge, the area may go on beyond it
        assertEquals(-1, result(Calculate.FieldType.GUARDPERS, 0, 0, 9.8, a).calcGuardDistance());
    }

    /** 100 W omnidirectional at 100 MHz, with its ground image when ground is set. */
    static Antenna omni(double x, double y, double z, boolean ground) {
        AntennaDescription d = new AntennaDescription("a", new FarFieldPattern(new OmniPattern()),
                null, null, null, null, null);
        d.setFrequency(100E6);
        Antenna a = new Antenna(new Vector3D(x, y, z), new Vector3D(0, 1, 0), 0, d, 100);
        a.setUseGround(ground);
        a.init();
        return a;
    }

    static double solve(Vector3D direction, double limit, Antenna... ants) throws Exception {
        Scenario s = new Scenario();
        s.setAntennas(new ArrayList<Antenna>(List.of(ants)));
        return assertTimeoutPreemptively(Duration.ofSeconds(10),
                () -> new SolveGuardDistance(s).solve(new Vector3D(0, 0, 10), direction, limit));
    }

    @Test
    void solveSearchesBeyondTheAntennasUntilTheFieldFallsBelowTheLimit() throws Exception {
        Vector3D east = new Vector3D(1, 0, 0);
        // the far field falls as 1/r: 1 V/m at farFieldEMax(1) metres, about 54.8 m
        Antenna a = omni(0, 0, 10, false);
        assertEquals(a.farFieldEMax(1), solve(east, 1, a), 0.01);
        // with the ground image 20 m below: 54.77/t + 54.77/sqrt(t*t + 400) = 1 at t = 108.6
        assertEquals(108.6, solve(east, 1, omni(0, 0, 10, true)), 0.01);
        // the ray runs through the outer of two antennas 20 m to either side; the field of both
        // falls to 61 V/m at 20.90 m
        assertEquals(20.90, solve(east, 61, omni(-20, 0, 10, false), omni(20, 0, 10, false)), 0.01);
    }

    @Test
    void farFieldDistanceIsTwiceTheSquaredSizeOverTheWavelength() {
        // 100 MHz: 3 m wavelength; a 6 m antenna gives 2 * 36 / 3 = 24 m, a 1 m one the wavelength
        AntennaDescription d = new AntennaDescription("a", new FarFieldPattern(new OmniPattern()),
                null, null, null, null, new Outline(6, false));
        d.setFrequency(2.99792458E08 / 3);
        assertEquals(24, d.farFieldDistance(), 1e-9);
        d = new AntennaDescription("a", new FarFieldPattern(new OmniPattern()), null, null, null,
                null, new Outline(1, false));
        d.setFrequency(2.99792458E08 / 3);
        assertEquals(3, d.farFieldDistance(), 1e-9);
    }

    @Test
    void solveEndsWhenTheFieldExceedsTheLimitUpToItsSearchBound() throws Exception {
        // into the ground, towards the ground image: the field stays above 2 V/m up to the search
        // bound at 60.2 m, and the result comes out near it
        Vector3D down = new Vector3D(Math.cos(-1.4), 0, Math.sin(-1.4));
        assertEquals(60.2, solve(down, 2, omni(0, 0, 10, true)), 0.03);
    }
}
