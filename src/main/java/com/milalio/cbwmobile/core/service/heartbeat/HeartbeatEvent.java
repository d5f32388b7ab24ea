package com.milalio.cbwmobile.core.service.heartbeat;

import com.milalio.cbwmobile.core.AbstractEvent;

/**
 * Dispatched after each executed batch of heartbeat tasks; the object is the beat count.
 */
public class HeartbeatEvent extends AbstractEvent
{
    public static final String EVENT_HEARTBEAT = "EVENT_HEARTBEAT";

    public HeartbeatEvent(int beats)
    {
        super(EVENT_HEARTBEAT, beats);
    }
}
