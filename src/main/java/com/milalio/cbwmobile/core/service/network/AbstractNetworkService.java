/*
 * Base for network services that supplies the framework hookup, event methods, name and role,
 * leaving both request methods of INetworkService to subclasses. setFramework looks up the
 * framework's first service with the configuration role and keeps it for subclasses, so
 * configurationService stays null until setFramework has run. Each event method forwards to a
 * dispatcher owned by this instance, so listeners added here hear only events this service
 * dispatches.
 */
package com.milalio.cbwmobile.core.service.network;

import com.milalio.cbwmobile.core.EventDispatcher;
import com.milalio.cbwmobile.core.IEvent;
import com.milalio.cbwmobile.core.IEventDispatcher;
import com.milalio.cbwmobile.core.IEventListener;
import com.milalio.cbwmobile.core.IFramework;
import com.milalio.cbwmobile.core.service.configuration.IConfigurationService;

public abstract class AbstractNetworkService implements INetworkService {
    protected IEventDispatcher eventDispatcher = new EventDispatcher();
    protected IConfigurationService configurationService;

    @Override
    public void setFramework(IFramework framework) {
        // If the framework returns a service of that role that is not an IConfigurationService,
        // this cast throws.
        configurationService = (IConfigurationService) framework.getFirstServicesByRole("SERVICE_CONFIGURATION");
    }

    @Override
    public void dispatchEvent(IEvent event) {
        eventDispatcher.dispatchEvent(event);
    }

    @Override
    public void dispatchEvent(IEvent event, boolean onMainThread) {
        eventDispatcher.dispatchEvent(event, onMainThread);
    }

    @Override
    public void addEventListener(String eventName, IEventListener listener) {
        eventDispatcher.addEventListener(eventName, listener);
    }

    @Override
    public void addEventListener(String eventName, IEventListener listener, int priority) {
        eventDispatcher.addEventListener(eventName, listener, priority);
    }

    @Override
    public void removeEventListener(String eventName, IEventListener listener) {
        eventDispatcher.removeEventListener(eventName, listener);
    }

    @Override
    public String getName() {
        return "AbstractNetworkService";
    }

    @Override
    public String getRole() {
        return "SERVICE_NETWORK";
    }
}
