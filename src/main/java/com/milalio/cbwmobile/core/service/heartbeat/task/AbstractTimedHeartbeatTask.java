package com.milalio.cbwmobile.core.service.heartbeat.task;

import com.milalio.cbwmobile.core.service.heartbeat.IHeartbeatTask;

/**
 * Task that runs at most once per its own interval, however often the heartbeat fires.
 */
public abstract class AbstractTimedHeartbeatTask implements IHeartbeatTask {
    long interval;
    /**
     * Lets a run happen slightly early, so jitter in beat timing does not skip a whole beat.
     */
    long fuzzyOffset = 50;
    /**
     * Negative means never run, so the first execute always runs.
     */
    long lastRun = -1;
    boolean runOnStart = false;

    public AbstractTimedHeartbeatTask(long i) {
        interval = i;
    }

    public long getInterval() {
        return interval;
    }

    public void setInterval(long i) {
        interval = i;
    }

    public long getFuzzyOffset() {
        return fuzzyOffset;
    }

    public void setFuzzyOffset(long offset) {
        fuzzyOffset = offset;
    }

    public long getLastRun() {
        return lastRun;
    }

    public void setLastRun(long time) {
        lastRun = time;
    }

    public boolean isRunOnStart() {
        return runOnStart;
    }

    public void setRunOnStart(boolean value) {
        runOnStart = value;
    }

    @Override
    public boolean runOnStart() {
        return runOnStart;
    }

    /**
     * Runs the task if it never ran or its interval, less the fuzzy offset, has passed
     */
    @Override
    public void execute() {
        long time = getTime();
        long differenceTimeLastRun = getTimeSinceLastRun(time, lastRun);
        // For example interval 1000 and offset 50 give 950: a beat at 960 ms after the last run
        // triggers it.
        long runTime = interval - fuzzyOffset;
        // The check is strict, so exactly runTime elapsed does not run yet.
        if ( differenceTimeLastRun < 0 || differenceTimeLastRun > runTime ) {
            run();
            // Stamped with the time read before run, so a slow run does not shift the schedule.
            lastRun = time;
        }
    }

    /**
     * The task's interval is never shorter than the heartbeat interval
     * @param i heartbeat interval
     */
    @Override
    public void heartbeatInterval(long i) {
        // Only raises the interval, so a task never expects to run more often than beats occur.
        if ( i > interval )
            interval = i;
    }

    protected abstract void run();

    /**
     * Kept separate so tests can supply their own clock.
     */
    protected long getTime() {
        return System.currentTimeMillis();
    }

    /**
     * @param time current time
     * @param previous time of the last run, negative if never run
     * @return elapsed time, or -1 if the task never ran
     */
    protected long getTimeSinceLastRun(long time, long previous) {
        if ( previous < 0 )
            return -1;
        return time - previous;
    }
}
