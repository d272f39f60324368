package com.pellaren.wasa.core;

/**
 * Class for tracking progress of calculations.
 * The total run time of the calculation job and the number of work unites
 * is not known in advance. To make this run time predictable, the progress
 * class allows to set a load factor for each individual job. This load factor is
 * simply added to an internal variable. The progress is run time between 0 and 100 percent.
 * The load factor needs not be scaled to a time unit. The absolute progress is calculated
 * with respect to the total load. The Progress class can call an event in regular intervals
 * during execution. This enables the user to update the progress bar in regular intervals.
 */
public class Progress {

    public interface ProgressListener {
        void progressTriggered(double percent);
    }

    private double maxTicks = 0;
    private double currentTicks = 0;
    private double triggerInterval = 0;
    int oldN;
    ProgressListener progressListener = null;

    public Progress() {}
    /**
     * Jobs register their expected load before start(). t * w lets a job give a count of units
     * times a weight per unit.
     */
    final void load(double t, double w) { maxTicks += t * w; }
    public double getLoad() { return maxTicks; }

    public void setTrigger(ProgressListener l) { progressListener = l; }
    public final void start(double triggerPercent) {
        currentTicks = 0;
        // The interval is fixed from the load at this moment. Example: 5 percent of a load of 2000
        // triggers every 100 ticks.
        triggerInterval = triggerPercent / 100.0 * maxTicks;
        // Set to -1 so the first testTrigger call, where n is 0, fires.
        oldN = -1;
    }
    public final void advance(double w) {
        currentTicks += w;
    }
    public final void advance(double t, double w) {
        currentTicks += t * w;
    }
    public final double progress() {
        // With no registered load the job counts as finished, and the division by zero is avoided.
        if (maxTicks <= 0) return 100.0;
        final double p = 100 * currentTicks / maxTicks;
        if (p > 100) return 100.0;
        return p;
    }
    public final boolean testTrigger() throws InterruptedException {
        // Thread.interrupted clears the flag, so the interrupt survives only as this exception.
        if (Thread.interrupted()) throw new InterruptedException();
        // A zero trigger percent or zero load disables listener calls.
        if (triggerInterval <= 0) return false;
        final int n = (int) Math.floor(currentTicks / triggerInterval);
        // Fires at most once per call, even if several intervals were crossed since the last one.
        if (n > oldN) {
            oldN = n;
            if (progressListener != null) progressListener.progressTriggered(progress());
            return true;
        }
        return false;
    }
    public final void doTriggerFinished() throws InterruptedException {
        if (Thread.interrupted()) throw new InterruptedException();
        if (progressListener != null) progressListener.progressTriggered(100.0);
    }

}
