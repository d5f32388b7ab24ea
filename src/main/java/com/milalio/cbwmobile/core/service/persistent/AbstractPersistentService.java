/*
 * Base for the persistence service, which holds one SQLite database, a name-keyed registry of DAOs
 * and a hydrator, and forwards every event method to its own dispatcher. setFramework builds the
 * database helper from the framework's context, while setDatabase supplies the database
 * separately. setDatabase must come before any setDAO, because setDAO refuses to register anything
 * while no database is set. getDAO then looks DAOs up by the name they were registered under.
 */
package com.milalio.cbwmobile.core.service.persistent;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.milalio.cbwmobile.application.service.persistence.DatabaseHelper;
import com.milalio.cbwmobile.core.EventDispatcher;
import com.milalio.cbwmobile.core.IEvent;
import com.milalio.cbwmobile.core.IEventListener;
import com.milalio.cbwmobile.core.IFramework;
import com.milalio.cbwmobile.core.service.persistent.dao.BasicHydrator;
import com.milalio.cbwmobile.core.service.persistent.dao.IDAO;
import com.milalio.cbwmobile.core.service.persistent.dao.IEntityDAO;
import com.milalio.cbwmobile.core.service.persistent.dao.IHydrator;

import java.util.HashMap;

public abstract class AbstractPersistentService implements IPersistentService {
    private static final String TAG = "AbsPersistentService";

    protected SQLiteDatabase database;
    DatabaseHelper databaseHelper;
    EventDispatcher eventDispatcher = new EventDispatcher();
    HashMap<String, IDAO> daos = new HashMap<>();
    protected IHydrator hydrator = new BasicHydrator();

    @Override
    public SQLiteOpenHelper getDatabaseHelper() {
        return databaseHelper;
    }

    /**
     * Registers a DAO under the given name; entity DAOs get the service's database
     * @param name name to register the DAO under
     * @param dao the DAO
     **/
    @Override
    public void setDAO(String name, IDAO dao) {
        // Without a database the DAO is dropped with only an error log, so a later getDAO for that
        // name returns null.
        if ( database == null ) {
            Log.e(TAG, "Cannot add DAO without a datasource in the service.");
            return;
        } else if ( database.isReadOnly() ) {
            Log.w(TAG, "Adding DAO with read only database.");
        }
        // Only entity DAOs are handed the database; any other DAO is stored without a data source.
        if ( dao instanceof IEntityDAO ) {
            dao.setDataSource(database);
        }
        // HashMap put replaces any DAO already registered under the same name.
        daos.put(name, dao);
    }

    @Override
    public IDAO getDAO(String name) {
            // Returns null for a name that was never registered or whose registration was refused.
            return daos.get(name);
    }

    @Override
    public void setDatabase(SQLiteDatabase db) {
        this.database = db;
    }

    @Override
    public IHydrator getHydrator() {
        return hydrator;
    }

    @Override
    public String getRole() {
        return "SERVICE_PERSISTENCE";
    }

    @Override
    public void setFramework(IFramework framework) {
        // Only the helper is built here, from the framework's context; the database field is still
        // set through setDatabase.
        databaseHelper = new DatabaseHelper(framework.getContext());
    }

    @Override
    public abstract String getName();


    @Override
    public void dispatchEvent(IEvent event) {
        eventDispatcher.dispatchEvent(event);
    }

    @Override
    public void dispatchEvent(IEvent event, boolean onMainThread) {
        eventDispatcher.dispatchEvent(event, onMainThread);
    }

    @Override
    public void addEventListener(String eventName, IEventListener listener) {
        eventDispatcher.addEventListener(eventName, listener);
    }

    @Override
    public void addEventListener(String eventName, IEventListener listener, int priority) {
        eventDispatcher.addEventListener(eventName, listener, priority);
    }

    @Override
    public void removeEventListener(String eventName, IEventListener listener) {
        eventDispatcher.removeEventListener(eventName, listener);
    }
}
