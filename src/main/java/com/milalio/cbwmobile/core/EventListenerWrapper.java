package com.milalio.cbwmobile.core;

/**
 * A listener registered for one event name, with the priority that orders it among the others.
 */
public class EventListenerWrapper
{
    protected String eventName;
    protected IEventListener listener;
    protected int priority;

    public EventListenerWrapper(String eventName, IEventListener listener, int priority)
    {
        this.eventName = eventName;
        this.listener = listener;
        this.priority = priority;
    }

    public String getEventName()
    {
        return eventName;
    }

    public IEventListener getListener()
    {
        return listener;
    }

    public int getPriority()
    {
        return priority;
    }
}
