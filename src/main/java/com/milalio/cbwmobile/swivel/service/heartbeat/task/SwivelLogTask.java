/*
 * Heartbeat task built with 5000 ms for the base class, whose run logs the current getTime value
 * at info level.
 */
package com.milalio.cbwmobile.swivel.service.heartbeat.task;

import android.util.Log;

import com.milalio.cbwmobile.core.service.heartbeat.task.AbstractTimedHeartbeatTask;

public class SwivelLogTask extends AbstractTimedHeartbeatTask {

    public SwivelLogTask(){
        super(5000L);
    }

    @Override
    protected void run() {
        Log.i("SwivelLogTask", "Running time task: " + new Long(getTime()));

    }
}
