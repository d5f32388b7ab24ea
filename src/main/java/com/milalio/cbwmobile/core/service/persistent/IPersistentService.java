/*
 * Contract for the persistence service: a name-keyed DAO registry over one SQLite database, plus
 * access to the database helper and the hydrator.
 */
package com.milalio.cbwmobile.core.service.persistent;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.milalio.cbwmobile.core.IService;
import com.milalio.cbwmobile.core.service.persistent.dao.IDAO;
import com.milalio.cbwmobile.core.service.persistent.dao.IHydrator;

public interface IPersistentService extends IService {

    public void setDAO(String daoName, IDAO dao);
    public IDAO getDAO(String daoName);

    public void setDatabase(SQLiteDatabase db);

    public SQLiteOpenHelper getDatabaseHelper();

    public IHydrator getHydrator();

}
