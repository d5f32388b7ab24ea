package com.milalio.cbwmobile.core.service.persistent.dao;

import java.util.ArrayList;

/**
 * ITransientDAO.java
 * An accessor for storing and retrieving data held in memory
 */
public interface ITransientDAO extends IDAO {
    /**
     * Returns every stored item in map order.
     */
    public ArrayList getAll();

    public Object getById(String id);
}
