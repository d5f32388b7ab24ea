/*
 * Holds the DAO event type names as string constants, and builds an event for one of them, with or
 * without attached data, through AbstractEvent's constructors.
 */
package com.milalio.cbwmobile.core.service.persistent.dao;

import com.milalio.cbwmobile.core.AbstractEvent;

/**
 * A simple definition for a DAOEvent
 */
public class DAOEvent extends AbstractEvent {

    public static final String EVENT_DAO_UPDATE = "EVENT_DAO_UPDATE";
    public static final String EVENT_DAO_READ = "EVENT_DAO_READ";
    public static final String EVENT_DAO_UPDATE_COMPLETE = "EVENT_DAO_UPDATE_COMPLETE";
    public static final String EVENT_DAO_DELETE = "EVENT_DAO_DELETE";
    public static final String EVENT_DAO_INSERT = "EVENT_DAO_INSERT";

    public DAOEvent(String type) {
        super(type);
    }

    public DAOEvent(String type, Object data) {
        super(type, data);
    }
}
