package com.milalio.cbwmobile.core.service.persistent.dao;

/**
 * ISharedPreferenceDAO.java
 * An accessor for storing and retrieving data in the SharedPreferences container
 */
public interface ISharedPreferenceDAO extends IDAO {
    /**
     * Returns the single object stored under this DAO's preference key.
     */
    public Object getEntity();
}
