package com.milalio.cbwmobile.core.service.persistent.dao;

import com.milalio.cbwmobile.core.IEventDispatcher;

/**
 * IDAO.java
 * The core elements of an application DAO (to set the datasource and read/write data)
 */
public interface IDAO extends IEventDispatcher {
    public String[] getFields();

    /**
     * Inserts or updates one item; the shape of the data is up to each implementation.
     */
    public void upsert(Object data);

    public void remove(Object data);

    /**
     * Each abstract DAO casts this to its own store type and fails on any other type.
     */
    public void setDataSource(Object dataSource);
}
