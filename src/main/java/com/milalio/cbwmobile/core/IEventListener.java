package com.milalio.cbwmobile.core;

/**
 * Interface of event listener
 */
public interface IEventListener
{
    /**
     * Handles a dispatched event
     *
     * @param event, event passed from the dispatcher
     */
    void handleEvent(IEvent event);
}
