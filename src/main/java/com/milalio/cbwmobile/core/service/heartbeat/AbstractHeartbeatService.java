package com.milalio.cbwmobile.core.service.heartbeat;

import android.util.Log;

import com.milalio.cbwmobile.core.AbstractFramework;
import com.milalio.cbwmobile.core.EventDispatcher;
import com.milalio.cbwmobile.core.IEvent;
import com.milalio.cbwmobile.core.IEventDispatcher;
import com.milalio.cbwmobile.core.IEventListener;
import com.milalio.cbwmobile.core.IFramework;

import java.util.ArrayList;

/**
 * Heartbeat base: subclasses decide how beats are scheduled; this class runs tasks, counts beats
 * and forwards framework lifecycle events.
 */
public abstract class AbstractHeartbeatService implements IHeartbeatService, IEventListener {
    private static final String TAG = "AbsHeartbeatService";
    public static final int STATUS_RUNNING = 0;
    public static final int STATUS_STOPPED = 1;
    public static final int STATUS_PAUSED = 2;

    /**
     * -1 until the first start from stopped resets it to 0; each executed batch then adds one.
     */
    protected int beats = -1;
    /**
     * Passed to each task as it is added, so changing it later does not reach tasks already added.
     */
    long interval = 1;
    // Read by the timer thread and set by the caller's thread.
    volatile int status = STATUS_STOPPED;
    IEventDispatcher dispatcher = new EventDispatcher();
    ArrayList<IHeartbeatTask> tasks = new ArrayList<>();

    public long getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    /**
     * Runs the given tasks, counts the beat and dispatches a heartbeat event; one batch at a time,
     * since the timer thread and a start on the caller's thread both run batches
     */
    protected synchronized void executeTasks(ArrayList<IHeartbeatTask> tasks) {
        Log.v(TAG, "Executing " + tasks.size() + " tasks.");
        for ( int i = 0; i < tasks.size(); ++i ) {
            IHeartbeatTask task = tasks.get(i);
            task.execute();
        }
        // The beat counts even when the list is empty, so the start-up batch always adds one beat.
        ++beats;
        this.dispatchHeartbeatEvent();
    }

    protected abstract void scheduleExecution();

    /**
     * Start the heartbeat, running the tasks flagged to run on start right away
     */
    public void start() {
        Log.d(TAG, "Start");
        // Only a start from stopped resets the count; starting while paused or running keeps
        // counting.
        if ( status == STATUS_STOPPED )
            beats = 0;
        // Set before scheduling, because scheduleExecution only schedules while status is running.
        status = STATUS_RUNNING;
        // Start-up tasks run at once, before the first scheduled beat, which then runs every task
        // again.
        ArrayList<IHeartbeatTask> runOnStartTasks = new ArrayList<>(tasks.size());
        for ( int i = 0; i < tasks.size() ; ++i ) {
            IHeartbeatTask task = tasks.get(i);
            if ( task.runOnStart() )
                runOnStartTasks.add(task);
        }
        executeTasks(runOnStartTasks);
        scheduleExecution();
    }

    /**
     * method to conform with IService determining the capabilities of the service
     */
    @Override
    public String getRole() {
        return "SERVICE_HEARTBEAT";
    }

    /**
     * method used to identify a service this will be needed by derived classes
     * @return string containing the unique name of the service
     */
    @Override
    public abstract String getName();

    /**
     * Pause the heartbeat of services
     */
    public void pause() {
        // Only changes the status; a pending timer beat still fires once, then stops rescheduling.
        status = STATUS_PAUSED;
    }

    /**
     * Stop the heart beat of services
     * All tasks will still exist and be able to started once the start method is called,
     * this will reset the beats to 0
     */
    public void stop() {
        // Does not reset beats here; the reset happens on the next start.
        status = STATUS_STOPPED;
    }

    @Override
    public int getBeats() {
        return beats;
    }

    protected void dispatchHeartbeatEvent() {
        dispatchEvent(new HeartbeatEvent(beats));
    }

    /**
     * method used to set the framework within the service in the case that this is needed
     * @param framework the framework controlling the service
     */
    @Override
    public void setFramework(IFramework framework) {
        // The cast throws if the framework is not an AbstractFramework.
        AbstractFramework f = (AbstractFramework) framework;
        f.addEventListener("Start", this);
        f.addEventListener("Pause", this);
        f.addEventListener("Resume", this);
        f.addEventListener("Stop", this);
    }

    public void addHeartbeatTask(IHeartbeatTask task) {
        task.heartbeatInterval(interval);
        tasks.add(task);
    }

    // event dispatcher things
    @Override
    public void dispatchEvent(IEvent event) {
        dispatcher.dispatchEvent(event);
    }

    @Override
    public void dispatchEvent(IEvent event, boolean onMainThread) {
        dispatcher.dispatchEvent(event, onMainThread);
    }

    @Override
    public void addEventListener(String eventName, IEventListener listener) {
        dispatcher.addEventListener(eventName, listener);
    }

    @Override
    public void addEventListener(String eventName, IEventListener listener, int priority) {
        dispatcher.addEventListener(eventName, listener, priority);
    }

    @Override
    public void removeEventListener(String eventName, IEventListener listener) {
        dispatcher.removeEventListener(eventName, listener);
    }

    /**
     * Forwards the framework lifecycle events to the matching handler
     * @param event the received event
     */
    public void handleEvent(IEvent event) {
        // The event name is mapped to a code first; unknown names stay -1 and are ignored.
        int eventCode = -1;
        switch (event.getName()) {
            case "Start":
                eventCode = 0;
                break;
            case "Pause":
                eventCode = 1;
                break;
            case "Resume":
                eventCode = 2;
                break;
            case "Stop":
                eventCode = 3;
                break;
        }
        switch (eventCode) {
            case 0:
                this.onFrameworkStart(event);
                break;
            case 1:
                this.onFrameworkPause(event);
                break;
            case 2:
                this.onFrameworkResume(event);
                break;
            case 3:
                this.onFrameworkStop(event);
                break;
        }
    }
    abstract protected void onFrameworkStart(IEvent event);
    abstract protected void onFrameworkResume(IEvent event);
    abstract protected void onFrameworkPause(IEvent event);
    abstract protected void onFrameworkStop(IEvent event);
}
