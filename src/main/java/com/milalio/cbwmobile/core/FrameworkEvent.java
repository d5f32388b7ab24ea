/*
 * Event type for the framework's lifecycle hooks; listeners must register under these four exact,
 * case-sensitive names.
 */
package com.milalio.cbwmobile.core;

/**
 * A framework event
 */
public class FrameworkEvent extends AbstractEvent
{
    public static final String EVENT_START = "Start";
    public static final String EVENT_STOP = "Stop";
    public static final String EVENT_RESUME = "Resume";
    public static final String EVENT_PAUSE = "Pause";

    public FrameworkEvent(String name)
    {
        super(name);
    }
    
    public FrameworkEvent(String name, Object object)
    {
        super(name, object);
    }
}
