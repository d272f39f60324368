/*
 * Holds the antennas of a simulation and derives from them the values and sampling geometry a
 * calculation needs. Each loop skips inactive antennas, so the power center, maximum frequency,
 * field estimates and sweep work depend only on active ones. The three 2D grid builders use 500
 * steps per side, and the horizontal and vertical ones are placed relative to the power center.
 */
package com.pellaren.wasa.core;

import com.pellaren.wasa.gui.WasaApp;

import java.util.ArrayList;

/**
 * Scenario class to store all objects for simulation.
 */
public class Scenario {

    private ArrayList<Antenna> antennas;


    public ArrayList<Antenna> getAntennas() { return antennas; }
    public void setAntennas(ArrayList<Antenna> a) { antennas = a; }

    /**
     * This function computes the power center of all active antennas
     * of the scenario. The power center is the average position of
     * the antennas weighted by their power.
     */
    public Vector3D calcPowerCenter() {

        Vector3D c = new Vector3D();
        if (antennas.size() == 0) return c;

        double ptot = 0;
        for (Antenna a : antennas) {
            if (!a.isActive()) continue;

            final double p = a.getPower();
            assert p >= 0;
            c.add(Vector3D.mul(p, a.getPosition()));
            ptot += p;
        }
        // If no active antenna has positive power, ptot stays 0 and the origin is returned. For
        // example, powers 1 at (0,0,0) and 3 at (4,0,0) give (12,0,0) / 4 = (3,0,0).
        if (ptot > 0) c.mul(1 / ptot);
        return c;
    }

    /**
     * Compute maximum frequency of all antennas in this scenario.
     */
    public double calcMaxFrequency() {

        // Returns 0 when no antenna is active.
        double fmax = 0;
        for (Antenna a : antennas) {
            if (!a.isActive()) continue;

            final double f = a.getFrequency();
            assert f >= 0;
            if (f > fmax) fmax = f;
        }
        return fmax;
    }

    /**
     * Takes the largest far-field E value of any active antenna at distance argument R, times G,
     * and gives 0 when none is active. estimateHmax does the same for H.
     */
    public double estimateEmax() {
        final double R = 1;
        final double G = 2;

        double emax = 0;
        for (Antenna a : antennas) {
            if (!a.isActive()) continue;

            final double e = G * a.farFieldEMax(R);
            if (e > emax) emax = e;
        }
        return emax;
    }

    public double estimateHmax() {
        final double R = 1;
        final double G = 2;

        double hmax = 0;
        for (Antenna a : antennas) {
            if (!a.isActive()) continue;

            final double h = G * a.farFieldHMax(R);
            if (h > hmax) hmax = h;
        }
        return hmax;
    }

    /**
     * Antennas are swept in list order, and the first exception stops the loop, so later antennas
     * are left unswept.
     */
    public void createAntennaSweep(Progress prog) throws ErrorCalculation, InterruptedException {
        for (Antenna a : antennas) {
            if (!a.isActive()) continue;

            a.createSweep(prog);
        }
    }

    public void loadAntennaSweepProgress(Progress prog) {
        for (Antenna a : antennas) {
            if (!a.isActive()) continue;

            a.loadSweepProgress(prog);
        }
    }

    public Grid2D getHorizontalGrid(double h, double ox, double oy, double size) throws ErrorInputData {
        final int RESOLUTION = 500;

        final Vector3D n = new Vector3D(0, 0, 1);
        Vector3D base = calcPowerCenter();
        // The offsets and the half-size shift center a size × size square on the power center
        // moved by (ox, oy). For example, center (1,2,·), ox = oy = 0 and size 10 give base
        // (-4,-3,h) and step 0.02.
        base.x += ox - size / 2;
        base.y += oy - size / 2;
        base.z = h;
        final Vector3D x = new Vector3D(1, 0, 0);
        final double res = size / RESOLUTION;

        if (size <= 0) throw new ErrorInputData("plane size must be > 0");

        return new Grid2D(base, n, x, size, size, res, res);
    }

    public Grid1D getHorizontalGridVerticalLine(Grid2D plane, double lambdaMin) throws ErrorInputData {

        Vector3D base = plane.getBasePoint();
        final double l = base.z;

        if (l <= 0) throw new ErrorInputData("plane height must be > 0");

        final double lmin = 0.05;
        final double lmax = 0.5;

        // The step is a quarter of lambdaMin, clamped to 0.05..0.5: lambdaMin 1 gives 0.25, and
        // lambdaMin 0.1 gives 0.05.
        double res = lambdaMin / 4;
        if (res < lmin) res = lmin;
        if (res > lmax) res = lmax;

        // The line starts on the ground under the plane's base point and rises to the plane
        // height.
        Vector3D b = new Vector3D(base.x, base.y, 0);
        Vector3D d = new Vector3D(0, 0, 1);

        return new Grid1D(b, d, l, res);

    }

    public Grid2D getVerticalGrid(double az, double of, double h, double size) throws ErrorInputData {
        final int RESOLUTION = 500;

        // n and x are horizontal, perpendicular and rotated by az. For az = 0, x = (1,0,0) and n =
        // (0,-1,0), so the plane spans size along x and h upward from the ground.
        final Vector3D n = new Vector3D(Math.sin(az), -Math.cos(az), 0);
        Vector3D base = calcPowerCenter();
        final Vector3D x = new Vector3D(Math.cos(az), Math.sin(az), 0);
        base.z = 0;
        // Shifting against n by of and back along x by half the size centers the plane's width
        // near the power center's ground point.
        base.sub(Vector3D.mul(of, n));
        base.sub(Vector3D.mul(size / 2, x));
        final double xres = size / RESOLUTION;
        final double yres = h / RESOLUTION;

        if (size <= 0 || h <= 0) throw new ErrorInputData("plane size must be > 0");

        return new Grid2D(base, n, x, size, h, xres, yres);
    }

    public Grid2D getCustomGrid(Vector3D origin, Vector3D xdir, Vector3D ydir, double xsize, double ysize) throws ErrorInputData {
        final int RESOLUTION = 500;

        if (xsize <= 0 || ysize <= 0) throw new ErrorInputData("plane size must be > 0");

        // A Grid2D construction that throws ArithmeticException is reported as ErrorInputData with
        // a localized message.
        final Vector3D n = Vector3D.cross(xdir, ydir);
        final double xres = xsize / RESOLUTION;
        final double yres = ysize / RESOLUTION;

        try {
            return new Grid2D(origin, n, xdir, xsize, ysize, xres, yres);
        }
        catch (ArithmeticException e) {
            throw new ErrorInputData(WasaApp.getResources().getString("ResultDialog.Error.customPlane.text"));
        }

    }

}
