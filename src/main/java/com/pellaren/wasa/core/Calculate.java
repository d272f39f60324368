/*
 * Runs field and safety-limit calculations over the grid described by a CalcSetup and hands the
 * outcome to a GUIGlue. startCalculationThread starts a CalcThread, which calls runCalculation off
 * the Swing event thread and then posts calculationThreadFinished back to that thread with
 * invokeLater; progress travels back the same way through a Progress listener. runCalculation
 * builds the grid, projects antenna positions onto it, and rebuilds antChecks. It then fills a
 * Grid2DMatrix point by point with calcE, calcH or one of the guard tests, which read antChecks.
 * For a swept horizontal area, each grid point keeps its maximum over all heights of the line.
 */
package com.pellaren.wasa.core;

import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.SwingUtilities;

/**
 * Holds the GUI bridge and the scenario for its lifetime. antChecks stays null until a
 * runCalculation reaches buildSafetyValues.
 */
public class Calculate {

    /**
     * EFIELD and HFIELD fill the result with combined field magnitudes. The three GUARD types fill
     * it with 0 or 1 per point.
     */
    public enum FieldType { EFIELD, HFIELD, GUARDPERS, GUARDIMPL, GUARDPERSIMPL };

    /**
     * Antenna location in the 2D coordinates of the calculation plane, as produced by
     * calcAntennaPositions and stored in the Result.
     */
    public class AntPosInfo {
        public Vector2D position;
        public Antenna antenna;
        AntPosInfo (double x, double y, Antenna antenna) {
            position = new Vector2D (x, y);
            this.antenna  = antenna;
        }
    }

    private GUIGlue gui;
    private Scenario scenario;
    /**
     * Rebuilt on each runCalculation. The guard methods iterate it, so they may be called only
     * after buildSafetyValues has run.
     */
    private ArrayList<AntennaCheck> antChecks;

    public Calculate (GUIGlue gui, Scenario scenario) {
        this.gui = gui;
        this.scenario = scenario;
    }

    /**
     * Pairs an antenna with the limit checker built from its frequency, duty cycle and modulation.
     */
    private class AntennaCheck {
        Antenna antenna;
        CheckSafetyValues   check ;
        AntennaCheck (Antenna a, CheckSafetyValues c) {
            antenna = a;
            check   = c;
        }
    }

    /**
     * A new instance is created for each evaluated point and passed to every check call for that
     * point. The guard methods then test whether any of the four values exceeds 1.
     */
    public class Exhaustion {
        double cond1 = 0;
        double cond2 = 0;
        double cond3 = 0;
        double cond4 = 0;
    }

    /**
     * Creates one checker for each antenna in the scenario, inactive ones included, replacing any
     * list from an earlier run. An ErrorNoSafetyValueDefined propagates out of runCalculation
     * before any grid point is evaluated.
     */
    private void buildSafetyValues () throws ErrorNoSafetyValueDefined {
        antChecks = new ArrayList<AntennaCheck>();
        for (Antenna a : scenario.getAntennas()) {
            double f   = a.getFrequency();  // transmission frequency
            double dTx = a.getTxCycle();    // duty cycle of transmission
            CheckSafetyValues.Modulation m = a.getModulation();
            CheckSafetyValues cs = new CheckSafetyValues(f, dTx, m);
            AntennaCheck ac = new AntennaCheck(a, cs);
            antChecks.add(ac);
        }
    }

    /**
     * Runs one calculation. On success only result is set, on a WasaException only error is set,
     * and on interruption neither is set.
     */
    public class CalcThread extends Thread {

        private CalcSetup calcSetup;    // set on creation

        /**
         * Written on this thread and read on the event thread, so both fields are accessed only
         * inside synchronized blocks or methods.
         */
        private Result result;          // set while running
        private WasaException error;    // set while running

        /**
         * Needed because inside the anonymous Runnable below, this refers to the Runnable, not to
         * the thread.
         */
        private CalcThread thread = this;

        synchronized public Result getResult ()        { return result; }
        synchronized public WasaException getError ()  { return error; }
        public CalcSetup           getCalcSetup ()    { return calcSetup; }

        public CalcThread (CalcSetup calcSetup) {
            this.calcSetup = calcSetup;
            this.result    = null;
            this.error     = null;
        }

        /**
         * Whether the run returns, throws a WasaException or is interrupted, completion is posted
         * to the event thread afterwards, so the GUI learns the outcome in each case.
         */
        public void run () {
            try {
                Result res = runCalculation(calcSetup);
                synchronized (this) { result = res; }
            }
            catch (WasaException e) { synchronized (this) { error = e; } }
            catch (InterruptedException e) { /* empty */ }    // don't treat an interruption as an error

            // Swing components must be touched only on the event thread, so invokeLater queues the
            // finish handling there instead of running it here.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    calculationThreadFinished(thread);
                }
            });
        }
    }

    /* to be called from the UI thread (event thread) */
    private void calculationThreadFinished (CalcThread thread) {

        // The error is checked first, so any run that stored an error is reported as failed. A run
        // with neither error nor result is one that caught InterruptedException.
        WasaException err = thread.getError();
        Result        res = thread.getResult();

        if (err != null) {
            System.out.println ("Exception on CalcThread");
            err.printStackTrace();
            gui.calcShowError(err);
        }
        else if (err == null && res == null) {
            gui.calcInterrupted();
        }
        else {
            gui.calcShowResult (res, thread.getCalcSetup());
        }

    }
    /**
     * Reached through invokeLater from the progress listener, so it runs on the event thread.
     */
    private void calculationProgress (double progress) {
        gui.calcProgress (progress);
    }


    /**
     * Returns right after start(). The caller keeps the thread to interrupt or query it, while the
     * outcome arrives through calculationThreadFinished.
     */
    public CalcThread startCalculationThread (CalcSetup calcSetup) {

        CalcThread calcThread = new CalcThread(calcSetup);
        calcThread.start();

        return calcThread;
    }

    // ##################################################################################
    // CALCULATION
    // ##################################################################################

    public Result runCalculation (CalcSetup calcSetup) throws  ErrorNoSafetyValueDefined,
                                                               ErrorInputData,
                                                               ErrorCalculation,
                                                               InterruptedException
    {

        // Geometry comes first, so an ErrorInputData from the area stops the run before safety
        // values or progress are set up.
        CalcSetup.CalcArea calcArea = calcSetup.getCalcArea();
        CalcSetup.GeomInfo geomInfo = calcArea.getPlaneGrid(scenario);
        Grid2D plane   = geomInfo.grid;     // xy-plane or arbitrary
        Grid1D sweep   = geomInfo.swline;   // vertical line for sweep (for horizontal xy-plane), otherwise null
        FieldType type = calcSetup.getFieldType();

        // Console trace of the grid geometry only; it does not affect the result.
        System.out.println("Plane");
        System.out.println(" base = " + plane.getBasePoint());
        System.out.println(" norm = " + plane.getNormal());
        System.out.println(" xdir = " + plane.getxDirection());
        System.out.println(" ydir = " + plane.getyDirection());
        System.out.println(" xsize = " + plane.lengthX());
        System.out.println(" ysize = " + plane.lengthY());
        System.out.println(" nx = " + plane.getxNumber());
        System.out.println(" ny = " + plane.getyNumber());

        System.out.println("*** run ***");

        /* calculate where each antenna lies in 2D coordinates */
        ArrayList<AntPosInfo> antennaPos = calcAntennaPositions(plane);

        // Must come before the loops below, because the guard methods read antChecks.
        buildSafetyValues (); // build CheckSafetyValues for every antenna, throws exception on error

        /*  prepare to calculate  */

        Progress prog = new Progress ();
        // The trigger fires on the calculation thread, so the percentage is handed to the event
        // thread instead of to the GUI directly.
        prog.setTrigger(
           new Progress.ProgressListener() {
               public void progressTriggered (final double percent) {
                   SwingUtilities.invokeLater(new Runnable() {
                       @Override
                       public void run() {
                           calculationProgress (percent);
                       }
                   });
               }
           }
        );

        scenario.loadAntennaSweepProgress (prog);

		// The amount loaded equals the number of advance(1.0) calls below. That is plane.size()
		// for a single pass, or plane.size() times sweep.size() for a swept plane; for example, a
		// 2,500-point plane with a 40-point line gives 100,000.
		if (sweep == null) {
            // no sweep line estimated (e.g. vertical plane):
			prog.load (plane.size(), 1.0);
		}
		else {
            // sweep line:
			prog.load (plane.size() * sweep.size(), 1.0);
		}
		prog.start(1.0);
		
        scenario.createAntennaSweep (prog);

        /*  calculate  */

        Grid2DMatrix field = new Grid2DMatrix(plane);

        // In this branch the points of plane itself are evaluated, and each one lands in the
        // matrix built on plane.
        if (sweep == null) {    // non-horizontal planes

            /*
             * Planes other than horizontal are run as a single sweep over all grid points.
             */

            switch (type) {

            // Each case visits every matrix element once and stores the value computed at its 3D
            // position. It then advances progress by one point, and testTrigger lets the listener
            // fire as progress grows.
            case EFIELD:
                Grid2DMatrix.GridIterator iterator = field.matrixIterator();
                while (iterator.hasNext()) {
                    Grid2DMatrix.Grid2DMatrixElement element = iterator.next();
                    Vector3D pos = element.position();
                    element.setValue (calcE(pos));
                    prog.advance(1.0);
                    prog.testTrigger();
                }
                break;
            case HFIELD:
                iterator = field.matrixIterator();
                while (iterator.hasNext()) {
                    Grid2DMatrix.Grid2DMatrixElement element = iterator.next();
                    Vector3D pos = element.position();
                    element.setValue (calcH(pos));
                    prog.advance(1.0);
                    prog.testTrigger();
                }
                break;
            case GUARDPERS:
                iterator = field.matrixIterator();
                while (iterator.hasNext()) {
                    Grid2DMatrix.Grid2DMatrixElement element = iterator.next();
                    Vector3D pos = element.position();
                    element.setValue (isGuardPers (pos));
                    prog.advance(1.0);
                    prog.testTrigger();
                }
                break;
            case GUARDIMPL:
                iterator = field.matrixIterator();
                while (iterator.hasNext()) {
                    Grid2DMatrix.Grid2DMatrixElement element = iterator.next();
                    Vector3D pos = element.position();
                    element.setValue (isGuardImpl (pos));
                    prog.advance(1.0);
                    prog.testTrigger();
                }
                break;
            case GUARDPERSIMPL:
                iterator = field.matrixIterator();
                while (iterator.hasNext()) {
                    Grid2DMatrix.Grid2DMatrixElement element = iterator.next();
                    Vector3D pos = element.position();
                    element.setValue (isGuardPersImpl (pos));
                    prog.advance(1.0);
                    prog.testTrigger();
                }
                break;
            default: break;
            }

        }
        else {      // horizontal planes

            /*
             * Horizontal planes require extra sweeps for every point of a vertical line. For each
             * grid point the maximum value over all heights of the line is kept.
             */

            Grid2D swplane = plane.clone();
            // swplane is a clone, so moving its base point along the line leaves plane, and the
            // matrix built on it, untouched. Each base point yields a full pass over the same i, j
            // indices.
            switch (type) {
            case EFIELD: {
                Iterator<Vector3D> sweepIterator = sweep.iterator();
                while (sweepIterator.hasNext()) {
                    Vector3D base = sweepIterator.next();
                    // set the base point to go through all points in the swept line
                    swplane.setBasePoint(base);
                    // sweep the same base plane in different positions:
                    Grid2D.GridIterator iterator = swplane.iterator();
                    while (iterator.hasNext()) {
                        // i and j are read before next(), so they must index the point that next()
                        // then returns.
                        int i = iterator.geti();
                        int j = iterator.getj();
                        Vector3D pos = iterator.next();
                        double v = calcE(pos);
                        // Keeps the largest value seen for this cell across all heights. For the
                        // guard types, whose values are 0 or 1, a cell ends at 1 if any height
                        // exceeds a limit.
                        field.setValueIfGreater(i, j, v);
                        prog.advance(1.0);
                        prog.testTrigger();
                    }
                }
                break;
            }
            case HFIELD: {
                Iterator<Vector3D> sweepIterator = sweep.iterator();
                while (sweepIterator.hasNext()) {
                    Vector3D base = sweepIterator.next();
                    // set the base point to go through all points in the swept line
                    swplane.setBasePoint(base);
                    // sweep the same base plane in different positions:
                    Grid2D.GridIterator iterator = swplane.iterator();
                    while (iterator.hasNext()) {
                        int i = iterator.geti();
                        int j = iterator.getj();
                        Vector3D pos = iterator.next();
                        double v = calcH(pos);
                        field.setValueIfGreater(i, j, v);
                        prog.advance(1.0);
                        prog.testTrigger();
                    }
                }
                break;
            }
            case GUARDPERS: {
                Iterator<Vector3D> sweepIterator = sweep.iterator();
                while (sweepIterator.hasNext()) {
                    Vector3D base = sweepIterator.next();
                    swplane.setBasePoint(base);
                    Grid2D.GridIterator iterator = swplane.iterator();
                    while (iterator.hasNext()) {
                        int i = iterator.geti();
                        int j = iterator.getj();
                        Vector3D pos = iterator.next();
                        double v = isGuardPers (pos);
                        field.setValueIfGreater(i, j, v);
                        prog.advance(1.0);
                        prog.testTrigger();
                    }
                }
                break;
            }
            case GUARDIMPL: {
                Iterator<Vector3D> sweepIterator = sweep.iterator();
                while (sweepIterator.hasNext()) {
                    Vector3D base = sweepIterator.next();
                    swplane.setBasePoint(base);
                    Grid2D.GridIterator iterator = swplane.iterator();
                    while (iterator.hasNext()) {
                        int i = iterator.geti();
                        int j = iterator.getj();
                        Vector3D pos = iterator.next();
                        double v = isGuardImpl (pos);
                        field.setValueIfGreater(i, j, v);
                        prog.advance(1.0);
                        prog.testTrigger();
                    }
                }
                break;
            }
            case GUARDPERSIMPL: {
                Iterator<Vector3D> sweepIterator = sweep.iterator();
                while (sweepIterator.hasNext()) {
                    Vector3D base = sweepIterator.next();
                    swplane.setBasePoint(base);
                    Grid2D.GridIterator iterator = swplane.iterator();
                    while (iterator.hasNext()) {
                        int i = iterator.geti();
                        int j = iterator.getj();
                        Vector3D pos = iterator.next();
                        double v = isGuardPersImpl (pos);
                        field.setValueIfGreater(i, j, v);
                        prog.advance(1.0);
                        prog.testTrigger();
                    }
                }
                break;
            }
            default: break;
            }

        }

        // Signals completion once every evaluated point has been counted.
        prog.doTriggerFinished();

        /*  store results  */

        Result res = new Result (scenario);
        // The Result carries the matrix, the field type that gives its values meaning, and the
        // antenna positions projected earlier.
        res.setField (field, type);
        res.setAntennaPos (antennaPos);
        return res;
    }

    // ##################################################################################
    // CALCULATION HELPERS
    // ##################################################################################

    private ArrayList<AntPosInfo> calcAntennaPositions (Grid2D plane) {

        // Projection axes for mapping antenna positions onto the plane.
        Vector3D xv = plane.getxDirection();
        Vector3D yv = plane.getyDirection();

        ArrayList<AntPosInfo> antennaPos = new ArrayList<AntPosInfo>();
        // Every antenna is placed, active or not.
        for (Antenna a : scenario.getAntennas()) {
            Vector3D pos = a.getPosition();
            pos.sub (plane.getBasePoint());         // antenna position relative to the reference point of the plane
            // Dot products with the plane axes give the plane coordinates. For example, with base
            // (0,0,0), axes (1,0,0) and (0,1,0), an antenna at (3,4,10) maps to (3,4), and its
            // height is dropped.
            double x = Vector3D.dot (pos, xv);      // antenna position as it would be displayed on a planar image display
            double y = Vector3D.dot (pos, yv);
            AntPosInfo p = new AntPosInfo (x, y, a);
            antennaPos.add (p);
        }

        return antennaPos;
    }

    /** combined (rms) electric field value for one point */
    public final double calcE (Vector3D pos) throws ErrorCalculation {

        // Root-sum-square of each active antenna's rms E value: fields of 3 and 4 give 5. With no
        // active antenna the result is 0.
        double totalField = 0;
        // One Field object is reused; each a.field call fills it before erms is read.
        Field field = new Field();
        for (Antenna a : scenario.getAntennas()) {
            if (!a.isActive()) continue;
            a.field(pos, field);
            totalField += field.erms * field.erms;
        }
        return Math.sqrt (totalField);
    }

    /**  combined (rms) magnetic field value for one point */
    public final double calcH (Vector3D pos) throws ErrorCalculation {

        // Same root-sum-square as calcE, but using hrms.
        double totalField = 0;
        Field field = new Field();
        for (Antenna a : scenario.getAntennas()) {
            if (!a.isActive()) continue;
            a.field(pos, field);
            totalField += field.hrms * field.hrms;
        }
        return Math.sqrt (totalField);
    }

    /** 1 if a guard distance of personnel is exceeded for a point, 0 otherwise */
    public final double isGuardPers (Vector3D pos) throws ErrorCalculation {

        // Sums the absolute check value of each active antenna. With at most one active antenna, a
        // point counts as exceeded when that sum reaches 1 (0.98 gives 0, 1.0 gives 1). With two
        // or more, the sum is not used, and only the Exhaustion conditions decide.
        double exhaustion = 0;
        Exhaustion exh = new Exhaustion();
        Field field = new Field();
        int num = 0;
        for (AntennaCheck ac : antChecks) {
            if (!ac.antenna.isActive()) continue;
            ac.antenna.field(pos, field);
            double ehpers = Math.abs (ac.check.checkLimitPers(field.erms, field.hrms, exh));
            exhaustion += ehpers;
            num++;
        }
        if (num <= 1) {
            return (exhaustion >= 1) ?  1 : 0;
        }
        // Uses strictly greater than 1, unlike the test of at least 1 in the single-antenna case.
        return (exh.cond1 > 1  || exh.cond2 > 1  || exh.cond3 > 1  || exh.cond4 > 1 )  ?  1 : 0;
    }

    /** 1 if a guard distance of implants is exceeded for a point, 0 otherwise */
    public final double isGuardImpl (Vector3D pos) throws ErrorCalculation {

        // The implant check uses ep and hp rather than the rms values, and always decides by the
        // summed value. For example, values of 0.6 and 0.5 from two antennas sum to 1.1, giving 1.
        double exhaustion = 0;
        Exhaustion exh = new Exhaustion();
        Field field = new Field();
        for (AntennaCheck ac : antChecks) {
            if (!ac.antenna.isActive()) continue;
            ac.antenna.field(pos, field);
            double ehimpl = Math.abs (ac.check.checkLimitImpl(field.ep, field.hp, exh));
            exhaustion += ehimpl;
        }
        return (exhaustion >= 1) ?  1 : 0;
    }

    /** 1 if a guard distance of personnel or implants is exceeded for a point, 0 otherwise */
    public final double isGuardPersImpl (Vector3D pos) throws ErrorCalculation {

        // Runs both checks for each active antenna against one shared Exhaustion.
        double exhaustionp = 0;
        double exhaustioni = 0;
        Exhaustion exh = new Exhaustion();
        Field field = new Field();
        int num = 0;
        for (AntennaCheck ac : antChecks) {
            if (!ac.antenna.isActive()) continue;
            ac.antenna.field(pos, field);
            double ehpers = Math.abs (ac.check.checkLimitPers(field.erms, field.hrms, exh));
            double ehimpl = Math.abs (ac.check.checkLimitImpl(field.ep, field.hp, exh));
            exhaustionp += Math.abs(ehpers);
            exhaustioni += Math.abs(ehimpl);
            num++;
        }
        // An implant exceedance decides on its own. Only when there is none is the personnel rule
        // of isGuardPers applied.
        if (exhaustioni >= 1) {
            return 1;
        }
        if (num <= 1) {
            return (exhaustionp >= 1) ?  1 : 0;
        }
        return (exh.cond1 > 1   || exh.cond2 > 1   || exh.cond3 > 1   || exh.cond4 > 1 )  ?  1 : 0;
    }

}
