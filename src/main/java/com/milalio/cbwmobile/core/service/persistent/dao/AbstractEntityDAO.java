package com.milalio.cbwmobile.core.service.persistent.dao;

import android.database.sqlite.SQLiteDatabase;

import com.milalio.cbwmobile.core.EventDispatcher;
import com.milalio.cbwmobile.core.IEvent;
import com.milalio.cbwmobile.core.IEventListener;
import com.milalio.cbwmobile.core.service.persistent.entities.BaseEntity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

/**
 * An abstract DAO class, implements basic hydrator and event dispatching functionality
 */
public abstract class AbstractEntityDAO implements IEntityDAO {
    protected IHydrator hydrator;
    protected EventDispatcher eventDispatcher = new EventDispatcher();
    protected SQLiteDatabase database;
    protected Class entityClass;
    private static final String TAG = "AbstractEntityDAO";

    public AbstractEntityDAO(Class entityClass) {
        this.entityClass = entityClass;
    }

    /**
     * Set the datasource for the DAO to read/write data from
     */
    public void setDataSource(Object dataSource) {
        // The cast fails with ClassCastException unless the source is a SQLiteDatabase.
        this.database = (SQLiteDatabase) dataSource;
    }

    public void setHydrator(IHydrator hydrator) {
        this.hydrator = hydrator;
    }

    /**
     * Get a Map of the possible fields in the entity, where the key & value are the same (used to map response data to the entity fields)
     *
     * @return HashMap
     */
    public HashMap<String, String> getFieldMapping() {
        // Holds fields from the entity class and every superclass, subclass fields first.
        List<Field> fields = new LinkedList<Field>();
        // The hydrator must be set before this is called, or this line throws
        // NullPointerException.
        this.hydrator.getAllFields(fields, this.entityClass);
        ListIterator<Field> li = fields.listIterator();
        HashMap<String, String> mapping = new HashMap<String, String>();
        while (li.hasNext()) {
            Field f = li.next();
            String key = f.getName();
            // A superclass field with the same name as a subclass field collapses into one entry.
            mapping.put(key, key);
        }

        return mapping;
    }

    /**
     * Create a new DAOEvent - Dispatches a basic DAOEvent, whose listeners run off the main thread
     *
     * @param type The type of DAO Event
     * @param data The attached data (if relevant)
     */
    public void dispatchDAOEvent(String type, Object data) {
        // Uses the one-argument dispatch, so the listeners run on a new thread, not the
        // main one.
        this.dispatchEvent(new DAOEvent(type, data));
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

    /**
     * Returns null unless a subclass overrides it.
     */
    public Object getById(String id) {
        return null;
    }

    /**
     * Returns null, not an empty list, unless a subclass overrides it.
     */
    public ArrayList<BaseEntity> getAll() {
        return null;
    }
}
