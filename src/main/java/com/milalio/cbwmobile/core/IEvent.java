package com.milalio.cbwmobile.core;

/**
 * The name is the lookup key for listeners; dispatch skips events with a null or empty name.
 */
public interface IEvent
{
    /**
     * Returns the name of the event
     * @return name of event
     */
    String getName();
    
    /**
     * Returns the object associated with the event
     * @return object
     */
    Object getObject();
    
    /**
     * Checks if the argument is equal to the name of the event
     * @param eventName, name of event
     * @return boolean
     */
    boolean isEvent(String eventName);
}
