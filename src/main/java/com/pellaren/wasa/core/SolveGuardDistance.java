package com.pellaren.wasa.core;

/**
 * Class to compute the safety distance for a given scenario.
 * This class computes the distance from a center point at which the E-field
 * is below the given limit.
 */
public class SolveGuardDistance {

    /**
     * Bisection stops once the bracket is no wider than this. The outward scans use the same 0.01
     * step.
     */
    private final double accuracy = 0.01;
    private final Scenario scenario;

    public SolveGuardDistance(Scenario scenario) {
        this.scenario = scenario;
    }

    /**
     * Function to compute the center of the antennas.
     * The average position is wheighted by the radiated power of the antennas.
     */
    final Vector3D calcPowerCenter() {

        // Every antenna counts, active or not.
        Vector3D c = new Vector3D();
        double ptot = 0;
        for (Antenna a : scenario.getAntennas()) {
            final double p = a.getPower();
            c.add(Vector3D.mul(p, a.getPosition()));
            ptot += p;
        }
        // Total power must be positive, or 1/ptot is infinite.
        c.mul(1 / ptot);
        return c;
    }

    private final double averageFarFieldDistance() {

        double d = 0;
        double ptot = 0;
        for (Antenna a : scenario.getAntennas()) {
            final double p = a.getPower();
            d += p * a.farFieldDistance();
            ptot += p;
        }
        // Power-weighted mean. Example: 1 W at 2 and 3 W at 6 give 5. Zero total power gives a
        // non-finite result.
        return d / ptot;
    }

    /**
     * Squared RMS fields of all antennas are summed, so their powers add. One Field is reused and
     * overwritten by each call.
     */
    private double eFieldSq(Vector3D p) throws ErrorCalculation {

        double esqtot = 0;
        Field field = new Field();
        for (Antenna a : scenario.getAntennas()) {
            a.field(p, field);
            double e = field.erms;
            esqtot += e * e;
        }
        return esqtot;
    }

    private double eFieldMaxSq(Vector3D p) {

        double esqtot = 0;
        for (Antenna a : scenario.getAntennas()) {
            double e = (a.isUseGround() ? a.getGroundFactor() : 1)
                * a.farFieldEMax(Vector3D.norm(Vector3D.sub(p, a.getPosition())));
            esqtot += e * e;
        }
        return esqtot;
    }

    /**
     * Compute the guard distance along a given direction.
     * @param center The center of the E/M radiation.
     * @param direction The direction in which the safety distance is required.
     * @param maxEField The E-field limit in V/m.
     * @return Safety distance along the given direction.
     */
    public final double solve(Vector3D center, Vector3D direction, double maxEField)
                    throws ErrorCalculation {

        // direction must be a unit vector, so every t below is a distance along it.
        assert Math.abs(Vector3D.norm(direction) - 1) < 1e-12;

        // find maximum projected distance of the antennas
        // along the guard distance direction
        double tmax = 0;
        // tmax is the farthest antenna projection ahead of center, never below 0.
        for (Antenna a : scenario.getAntennas()) {
            Vector3D pos = a.getPosition();
            final double t = Vector3D.dot(Vector3D.sub(pos, center), direction);
            if (t > tmax) tmax = t;
        }

        final double maxesq = maxEField * maxEField;

        // find upper limit for the guard distance. Test new upper limits if the field
        // is still too large outside the previous test radius
        Vector3D x = new Vector3D();
        x.setLinear(center, tmax, direction);
        double esq = eFieldMaxSq(x);
        if (esq > maxesq) {
            double davg = averageFarFieldDistance();
            assert davg > 0;
            if (davg > tmax) {
                tmax = davg;
                x.setLinear(center, tmax, direction);
                esq = eFieldMaxSq(x);
            }
            while (esq > maxesq) {
                // Scaling the radius by the field ratio reaches the limit where the field falls as
                // 1/r. The factor 1.1 adds margin. On an antenna the bound is infinite, so the
                // radius moves on by davg there.
                if (Double.isInfinite(esq)) tmax += davg;
                else tmax *= 1.1 * Math.sqrt(esq / maxesq);
                x.setLinear(center, tmax, direction);
                esq = eFieldMaxSq(x);
            }
        }

        // At least two accuracy steps, so there is a positive bracket even when every antenna lies
        // behind center.
        if (tmax < 2 * accuracy) tmax = 2 * accuracy;

        // first range in which the field appears to be above the limit
        double t1 = 0;
        double t2 = tmax;
        assert t2 > 0;
        // Scan outward in 0.01 steps for the first point above the limit. Without one, t1 ends at
        // or past t2 and the result comes out near tmax.
        while (t1 < t2) {
            x.setLinear(center, t1, direction);
            esq = eFieldSq(x);
            if (esq > maxesq) {
                break;
            } else {
                t1 += 0.01;
            }
        }
        // Pull t1 back one step inside the bracket.
        if (t1 > t2) t1 = t2 - 0.01;

        double t = t2;
        while (true) {
            // Bisection keeps t1 on the exceeding side and moves t2 toward it.
            if (Math.abs(t2 - t1) > accuracy) {
                t = 0.5 * (t1 + t2);
                x.setLinear(center, t, direction);
                esq = eFieldSq(x);
                // A point exactly at the limit counts as exceeding.
                if (esq >= maxesq) {
                    t1 = t;
                } else {
                    t2 = t;
                }
            } else {
                // now check the whole interval in order
                // do not just assume that the value is always monotonous
                double ts = t;
                // Scan from the converged point to tmax in 0.01 steps. A later exceedance restarts
                // bisection between it and tmax, so the outermost crossing found wins; one within
                // an accuracy step of tmax leaves no bracket to bisect and is passed. ts holds
                // the converged value because the scan moves t.
                while (t < tmax) {
                    x.setLinear(center, t, direction);
                    esq = eFieldSq(x);
                    if (esq > maxesq && tmax - t > accuracy) {
                        t2 = tmax;
                        t1 = t;
                        break;
                    } else {
                        t += 0.01;
                    }
                }
                // Looks like the field does not exceed the limit any more.
                // accept the solution
                if (t >= tmax) return ts;
            }
        }
    }

    /**
     * Compute the current guard distance projected on the horizontal plane.
     * The safety distance is computed for a given number of directions psi around the center;
     * for each psi the angle theta runs from zenith to nadir in steps dt.
     * For each psi the maximum horizontal distance is kept.
     *
     * @param center The center of the E/M radiation.
     * @param maxEField The E-field limit in V/m.
     * @param dt Angular step in theta in radians.
     * @param dp Angular step in psi in radians.
     * @param mh Maximum height; directions whose solution lies above this height or below ground are ignored.
     * @return Guard distance footprint around the center.
     */
    public GuardDistanceFootprint solveFootprint(Vector3D center, double maxEField, double dt, double dp, double mh)
                throws ErrorCalculation {

        // generate grid for psi around the horizontal plane in steps of dp
        int npsi = (int) Math.rint(2 * Math.PI / dp);
        // Counts are rounded so the steps divide the circle exactly. Example: dp 0.1 gives 63
        // steps of about 0.0997 rad. The asserts run only when assertions are enabled.
        assert npsi > 0;
        final double dpsi = 2 * Math.PI / npsi;

        // generate grid for theta where 0 corresponds to the zenith and pi to the nadir
        int ntheta = (int) Math.rint(Math.PI / dt);
        assert ntheta > 0;
        final double dtheta = Math.PI / ntheta;

        Vector3D dir = new Vector3D();
        // Entry p holds the largest horizontal distance for psi = p * dpsi. It is 0 when every
        // theta is excluded.
        double[] gd = new double[npsi];

        for (int p = 0; p < npsi; ++p) {
            final double psi = p * dpsi;
            final double sp = Math.sin(psi);
            final double cp = Math.cos(psi);
            double m = 0;

            // zenith and nadir are skipped
            for (int t = 1; t < ntheta; ++t) {

                final double theta = t * dtheta;
                final double st = Math.sin(theta);
                final double ct = Math.cos(theta);

                // Spherical to Cartesian with theta from +z, so dir has unit length as solve
                // requires.
                dir.x = st * cp;
                dir.y = st * sp;
                dir.z = ct;

                // Each direction runs a full solve, so cost grows with npsi * ntheta.
                double r = solve(center, dir, maxEField);

                // consider selected max. floor or ceiling height
                double h = center.z + r * dir.z;

                // Directions whose solution falls below ground or above mh are dropped, not
                // clipped.
                if (h < 0 || h > mh) // solution is outside heightlimit
                    continue;

                // Example: r 10 at theta 30 degrees counts as 5.
                r *= st; // project onto the horizontal plane
                if (r > m) m = r;
            }

            gd[p] = m;
        }

        return new GuardDistanceFootprint(center, gd);
    }

}
