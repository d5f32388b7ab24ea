package com.milalio.cbwmobile.core.service.persistent.dao;

import android.content.SharedPreferences;

import com.milalio.cbwmobile.core.EventDispatcher;
import com.milalio.cbwmobile.core.IEvent;
import com.milalio.cbwmobile.core.IEventListener;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

/**
 * An abstract SharedPreferenceDAO class, implements basic hydrator and event dispatching functionality
 */
public abstract class AbstractSharedPreferencesDAO implements ISharedPreferenceDAO {
    protected SharedPreferences dataSource;
    protected IHydrator hydrator;
    protected EventDispatcher eventDispatcher = new EventDispatcher();
    /**
     * Nothing in this class reads or assigns this key; subclasses are expected to set it.
     */
    protected String sharedPreferenceKey;
    /**
     * No constructor sets this, so a subclass must assign it before getFieldMapping is called.
     */
    protected Class entityClass;

    /**
     * Set the datasource for the DAO to read/write data from
     */
    public void setDataSource(Object dataSource) {
        // The cast fails with ClassCastException unless the source is a SharedPreferences.
        this.dataSource = (SharedPreferences) dataSource;
    }

    public void setHydrator(IHydrator hydrator) {
        this.hydrator = hydrator;
    }

    /**
     * Create a new DAOEvent - Dispatches a basic DAOEvent, whose listeners run off the main thread
     *
     * @param type The type of DAO Event
     * @param data The attached data (if relevant)
     */
    public void dispatchDAOEvent(String type, Object data) {
        this.dispatchEvent(new DAOEvent(type, data));
    }

    /**
     * Get a Map of the possible fields in the entity, where the key & value are the same (used to map response data to the entity fields)
     *
     * @return HashMap
     */
    public HashMap<String, String> getFieldMapping() {
        List<Field> fields = new LinkedList<Field>();
        // The hydrator must be set before this is called, or this line throws
        // NullPointerException.
        this.hydrator.getAllFields(fields, this.entityClass);
        ListIterator<Field> li = fields.listIterator();
        HashMap<String, String> mapping = new HashMap<String, String>();
        while (li.hasNext()) {
            Field f = li.next();
            String key = f.getName();
            mapping.put(key, key);
        }

        return mapping;
    }

    public void dispatchEvent(IEvent event) {
        this.eventDispatcher.dispatchEvent(event);
    }

    public void dispatchEvent(IEvent event, boolean onMainThread) {
        this.eventDispatcher.dispatchEvent(event, onMainThread);
    }

    public void addEventListener(String type, IEventListener listener) {
        this.eventDispatcher.addEventListener(type, listener);
    }

    public void addEventListener(String type, IEventListener listener, int priority) {
        this.eventDispatcher.addEventListener(type, listener, priority);
    }

    public void removeEventListener(String type, IEventListener listener) {
        this.eventDispatcher.removeEventListener(type, listener);
    }

    public abstract void upsert(Object data);

    public abstract void remove(Object data);

    public abstract Object getEntity();

    public abstract String[] getFields();
}
