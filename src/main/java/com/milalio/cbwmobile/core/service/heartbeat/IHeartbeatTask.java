/*
 * A unit of work run on a heartbeat service's beats.
 */
package com.milalio.cbwmobile.core.service.heartbeat;

public interface IHeartbeatTask {
    void execute();
    void heartbeatInterval(long i);
    boolean runOnStart();
}
