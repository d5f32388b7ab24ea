/*
 * Contract for a service that runs registered tasks on a repeating beat and counts beats.
 */
package com.milalio.cbwmobile.core.service.heartbeat;

import com.milalio.cbwmobile.core.IService;

public interface IHeartbeatService extends IService {
    int getBeats();

    void start();
    void pause();
    void stop();

    void addHeartbeatTask(IHeartbeatTask task);
}
