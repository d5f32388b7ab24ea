/*
 * Adds database reads to IDAO: a Cursor over active entities, active and all entities as lists,
 * lookup by id, and the latest modification date.
 */
package com.milalio.cbwmobile.core.service.persistent.dao;

import android.database.Cursor;

import com.milalio.cbwmobile.core.service.persistent.entities.BaseEntity;

import java.util.ArrayList;
import java.util.Date;

/**
 * IEntityDAO.java
 */
public interface IEntityDAO extends IDAO {
    public Cursor getCursorForActive();

    public ArrayList<BaseEntity> getActive();

    public Object getById(String id);

    public Date getLastModifiedDate();

    public ArrayList<BaseEntity> getAll();
}
