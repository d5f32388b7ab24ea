package com.milalio.cbwmobile.core.service.heartbeat;

import android.util.Log;

import com.milalio.cbwmobile.core.IEvent;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Heartbeat driven by a java.util.Timer, one single-shot task per beat.
 */
public class TimerHeartbeatService extends AbstractHeartbeatService {
    Timer timer = new Timer();
    TimerTask timerTask;
    private static final String TAG = "TimerHeartbeatService";
    public static final String NAME = TAG;

    /**
     * Schedules the next beat on the timer while the service is running
     */
    @Override
    protected synchronized void scheduleExecution() {
        if ( status == STATUS_RUNNING ) {
            Log.v(TAG, "Scheduling Execution");
            // A beat still pending from an earlier start is cancelled, so only one chain of beats
            // runs however often start or resume is called.
            if ( timerTask != null )
                timerTask.cancel();
            // A new TimerTask each beat, since a TimerTask cannot be scheduled twice.
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    Log.v(TAG, "Timer Task Run");
                    // Runs on the timer thread, not the thread that called start.
                    executeTasks(tasks);
                    // Without this check a pause or stop would be ignored and beats would keep
                    // going.
                    if ( status == STATUS_RUNNING ) // need to check that we havent been paused or stopped
                        scheduleExecution();
                }
            };
            // One-shot delay; the next beat is scheduled only after this one finishes, so beats
            // drift by task run time.
            timer.schedule(timerTask, interval);
        }
    }

    @Override
    protected void onFrameworkStart(IEvent event) {
        start();
    }

    @Override
    protected void onFrameworkResume(IEvent event) {
        start();
    }

    @Override
    protected void onFrameworkPause(IEvent event) {
        pause();
    }

    @Override
    protected void onFrameworkStop(IEvent event) {
        stop();
    }

    @Override
    public String getName() {
        return NAME;
    }
}
