package com.milalio.cbwmobile.core;

/**
 * Base event: a name that listeners register under, and an optional object handed to them. Network
 * results travel as the payload, which is the same object.
 */
public abstract class AbstractEvent implements IEvent
{
    protected String name;
    protected Object object;

    public AbstractEvent(String name)
    {
        this(name, null);
    }

    public AbstractEvent(String name, Object object)
    {
        this.name = name;
        this.object = object;
    }

    @Override
    public String getName()
    {
        return name;
    }

    @Override
    public Object getObject()
    {
        return object;
    }

    @Override
    public boolean isEvent(String eventName)
    {
        return name != null && name.equals(eventName);
    }

    public Object getPayload()
    {
        return object;
    }

    public void setPayload(Object payload)
    {
        this.object = payload;
    }
}
