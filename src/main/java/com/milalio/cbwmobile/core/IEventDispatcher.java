package com.milalio.cbwmobile.core;

/**
 * An event dispatcher interface
 */
public interface IEventDispatcher
{
    /**
     * Dispatches IEvent to listeners
     * @param event, event to dispatch to listeners
     */
    void dispatchEvent(IEvent event);
    
    /**
     * Dispatches IEvent to listeners
     * @param event, event to dispatch to listener
     * @param isMainThread, indicates if listeners should run on main thread
     */
    void dispatchEvent(IEvent event, boolean isMainThread);
    
    /**
     * Adds TaskListener implementation
     * @param type, event type, i.e. "Session.Start"
     * @param listener, listener implementation
     */
    public void addEventListener(String type, IEventListener listener);
    
    /**
     * Adds TaskListener implementation
     * @param type, event type, i.e. "Session.Start"
     * @param listener, listener implementation
     * @param priority, order in list for execution, lower values are called first
     */
    public void addEventListener(String type, IEventListener listener, int priority);
    
    /**
     * Removes TaskListener implementation
     * @param type, event type, i.e. "Session.Start"
     * @param listener, to remove
     */
    public void removeEventListener(String type, IEventListener listener);
}
