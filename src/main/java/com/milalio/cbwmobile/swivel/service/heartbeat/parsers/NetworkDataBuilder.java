/*
 * Creates heartbeat tasks from the configuration map under "service.heartbeat.network-tasks". Each
 * entry is a property map that names a task class. The builder adds the shared network,
 * configuration and persistent services to that map, creates an instance of the class by
 * reflection, passes the map in through ISetProperties and registers the task with the heartbeat
 * service.
 */
package com.milalio.cbwmobile.swivel.service.heartbeat.parsers;

import com.milalio.cbwmobile.core.service.configuration.IConfigurationService;
import com.milalio.cbwmobile.core.service.heartbeat.IHeartbeatService;
import com.milalio.cbwmobile.core.service.heartbeat.task.AbstractTimedHeartbeatTask;
import com.milalio.cbwmobile.core.service.network.INetworkService;
import com.milalio.cbwmobile.core.service.persistent.IPersistentService;
import com.milalio.cbwmobile.swivel.service.configuration.ISetProperties;

import java.util.HashMap;

public class NetworkDataBuilder {

    public static void loadNetworkData(IConfigurationService configurationService, IHeartbeatService heartbeatService, INetworkService networkService, IPersistentService persistentService){
        HashMap<String, Object> networkTasks = configurationService.getHashMap("service.heartbeat.network-tasks");

        // Load any data from the server.
        for (String key : networkTasks.keySet()) {
            // Each value must itself be a HashMap, otherwise this cast throws outside the try
            // block and ends the whole loop.
            HashMap<String, Object> taskProperties = (HashMap<String, Object>)networkTasks.get(key);
            taskProperties.put("network-service", networkService);
            taskProperties.put("configuration-service", configurationService);
            taskProperties.put("persistent-service", persistentService);

            AbstractTimedHeartbeatTask task;
            try {
                // The class needs a public no-argument constructor, must extend
                // AbstractTimedHeartbeatTask and must implement ISetProperties. Any failure here,
                // including a bad property inside setProperties, prints the stack trace and skips
                // only this entry.
                task = (AbstractTimedHeartbeatTask)Class.forName((String) taskProperties.get("class")).newInstance();
                ((ISetProperties)task).setProperties(taskProperties);
            } catch(Exception ex) {
                ex.printStackTrace();
                continue;
            }
            heartbeatService.addHeartbeatTask(task);
        }
    }
}
