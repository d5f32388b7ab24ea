/*
 * Serves entities held in memory. setDataSource installs a caller-owned HashMap keyed by id,
 * getById and getAll read from it, and subclasses supply getFields, upsert and remove. Listener
 * registration and dispatch go to an EventDispatcher owned by each instance.
 */
package com.milalio.cbwmobile.core.service.persistent.dao;

import com.milalio.cbwmobile.core.EventDispatcher;
import com.milalio.cbwmobile.core.IEvent;
import com.milalio.cbwmobile.core.IEventListener;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * An abstract DAO class, implements basic hydrator and event dispatching functionality
 */
public abstract class AbstractTransientDAO implements ITransientDAO {
    protected IHydrator hydrator;
    protected EventDispatcher eventDispatcher = new EventDispatcher();
    protected HashMap<String, Object> data;

    /**
     * Set the datasource for the DAO to read/write data from
     */
    public void setDataSource(Object source) {
        // The cast is unchecked, and the same map object is kept rather than a copy, so changes
        // made by the caller and by this DAO are visible to both.
        this.data = (HashMap<String, Object>) source;
    }

    public void setHydrator(IHydrator hydrator) {
        this.hydrator = hydrator;
    }

    public ArrayList getAll() {
        // Needs setDataSource first, or data is null and this throws. Values come out in the
        // HashMap's unspecified key order, and an empty map gives an empty list.
        ArrayList<Object> allItems = new ArrayList<Object>(this.data.size());
        for(String key : this.data.keySet()) { allItems.add(this.data.get(key)); }
        return  allItems;
    }

    public Object getById(String id) {
        // Gives null both for an unknown id and for an id stored with a null value.
        return data.get(id);
    }

    public void dispatchEvent(IEvent event) { this.eventDispatcher.dispatchEvent(event); }

    public void dispatchEvent(IEvent event, boolean onMainThread) { this.eventDispatcher.dispatchEvent(event, onMainThread); }

    public void addEventListener(String type, IEventListener listener) {
        this.eventDispatcher.addEventListener(type, listener);
    }

    public void addEventListener(String type, IEventListener listener, int priority) {
        this.eventDispatcher.addEventListener(type, listener, priority);
    }

    public void removeEventListener(String type, IEventListener listener) {
        this.eventDispatcher.removeEventListener(type, listener);
    }

    public abstract String[] getFields();
    public abstract void upsert(Object data);

    public abstract void remove(Object data);
}
