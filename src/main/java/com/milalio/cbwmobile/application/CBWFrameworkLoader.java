/*
 * Assembles this app's framework in two calls that must run in order: buildFramework attaches a
 * persistence service and a CBWNetworkService, then postBuild wires network success events to
 * DAO-backed handlers and sets a stored client id. getPersistentService opens the writable SQLite
 * database, logs its tables at verbose level and registers six DAOs by name, all sharing the
 * service's hydrator. A failure to create either service is logged and skipped, and postBuild then
 * stops before STATE_READY. Framework state moves from STATE_UNLOADED to STATE_LOADED in
 * buildFramework and to STATE_READY only at the end of postBuild.
 */
package com.milalio.cbwmobile.application;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.milalio.cbwmobile.application.action.handler.NetworkCameraHandler;
import com.milalio.cbwmobile.application.action.handler.NetworkLocationHandler;
import com.milalio.cbwmobile.application.action.handler.NetworkMessageHandler;
import com.milalio.cbwmobile.application.service.network.CBWNetworkService;
import com.milalio.cbwmobile.application.service.persistence.CBWPersistentService;
import com.milalio.cbwmobile.application.service.persistence.DatabaseHelper;
import com.milalio.cbwmobile.application.service.persistence.dao.CameraDAO;
import com.milalio.cbwmobile.application.service.persistence.dao.LocationDAO;
import com.milalio.cbwmobile.application.service.persistence.dao.MessageDAO;
import com.milalio.cbwmobile.application.service.persistence.dao.PetDAO;
import com.milalio.cbwmobile.application.service.persistence.dao.UserPreferencesDAO;
import com.milalio.cbwmobile.application.service.persistence.dao.UserProfileDAO;
import com.milalio.cbwmobile.application.service.persistence.entities.UserPreferences;
import com.milalio.cbwmobile.core.AbstractFramework;
import com.milalio.cbwmobile.core.IFramework;
import com.milalio.cbwmobile.core.service.network.INetworkService;
import com.milalio.cbwmobile.core.service.persistent.IPersistentService;
import com.milalio.cbwmobile.swivel.SwivelFrameworkLoader;
import com.milalio.cbwmobile.swivel.control.action.NetworkEventAction;
import com.milalio.cbwmobile.swivel.service.network.SwivelNetworkService;

import java.util.UUID;

public class CBWFrameworkLoader extends SwivelFrameworkLoader {

    private static final String TAG = "CBWFrameworkLoader";

    public CBWFrameworkLoader(IFramework framework) {
        super(framework);
    }

    @Override
    public void buildFramework() {
        // STATE_UNLOADED marks the build as in progress and STATE_LOADED as services attached;
        // postBuild moves it to STATE_READY only when both services exist.
        framework.setState(AbstractFramework.STATE_UNLOADED);
        // The base loader's build runs first; the app's own services are added after it.
        super.buildFramework();
        // Each service is created in its own try block, so if one fails the other can still be
        // attached.
        try {
            IPersistentService persistentService = getPersistentService();
            framework.setService(persistentService);
            Log.d(TAG, "Added the data service");
        } catch ( Exception ex ) {
            Log.e(TAG, "Error loading the persistent service.", ex );
        }
        try {
            INetworkService networkService = getNetworkService();
            framework.setService(networkService);
            Log.d(TAG, "Added the network service");
        } catch ( Exception ex ) {
            Log.e(TAG, "Error loading the network service.", ex );
        }
        // Set even when both services failed; postBuild's null check is what blocks the move to
        // ready.
        framework.setState(AbstractFramework.STATE_LOADED);
    }

    @Override
    public void postBuild() {
        super.postBuild();
        IPersistentService ps = (IPersistentService) framework.getFirstServicesByRole("SERVICE_PERSISTENCE");
        INetworkService ns = (INetworkService) framework.getFirstServicesByRole("SERVICE_NETWORK");

        // Both services are needed for the handlers and client id below; without them the state
        // stays at STATE_LOADED.
        if ( ps == null ||  ns == null ) {
            Log.e(TAG, "Cannot continue building the framework without the persistent and network service.");
            return;
        }

        // The DAO names here must match the keys registered in getPersistentService.
        LocationDAO locationDAO = (LocationDAO) ps.getDAO("LocationDAO");
        // One NetworkEventAction per handler, each keyed by its data name and subscribed to
        // successful requests, so location, camera and message payloads are routed separately.
        NetworkLocationHandler locationEventHandler = new NetworkLocationHandler(locationDAO);
        NetworkEventAction locationEventAction = new NetworkEventAction(framework, framework.getContext());
        locationEventAction.addHandler("location-data", locationEventHandler);
        ns.addEventListener("EVENT_REQUEST_SUCCESSFUL", locationEventAction);

        CameraDAO cameraDAO = (CameraDAO) ps.getDAO("CameraDAO");
        NetworkCameraHandler cameraEventHandler = new NetworkCameraHandler(cameraDAO);
        NetworkEventAction cameraEventAction = new NetworkEventAction(framework, framework.getContext());
        cameraEventAction.addHandler("camera-data", cameraEventHandler);
        ns.addEventListener("EVENT_REQUEST_SUCCESSFUL", cameraEventAction);

        MessageDAO messageDAO = (MessageDAO) ps.getDAO("MessageDAO");
        NetworkMessageHandler messageEventHandler = new NetworkMessageHandler(messageDAO);
        NetworkEventAction messageEventAction = new NetworkEventAction(framework, framework.getContext());
        // The message handler is keyed by a constant from CBWNetworkService rather than a string
        // literal.
        messageEventAction.addHandler(CBWNetworkService.NETWORK_TAG_MESSAGE, messageEventHandler);
        ns.addEventListener("EVENT_REQUEST_SUCCESSFUL", messageEventAction);

        UserPreferencesDAO userPreferencesDAO = (UserPreferencesDAO) ps.getDAO("UserPreferencesDAO");
        // The client id is created once and saved with upsert, so later builds reuse it: on first
        // launch it is empty and a random UUID is stored, and on the next launch that UUID is read
        // back.
        UserPreferences userPreferences = userPreferencesDAO.getEntity();
        String clientId = userPreferences.getClientId();
        if ( TextUtils.isEmpty(clientId) ) {
            clientId = UUID.randomUUID().toString();
            userPreferences.setClientId(clientId);
            userPreferencesDAO.upsert(userPreferences);
        }
        // setClientId is declared on SwivelNetworkService, so the service under this role must be
        // one or the cast throws ClassCastException.
        SwivelNetworkService service = (SwivelNetworkService) framework.getFirstServicesByRole("SERVICE_NETWORK");
        service.setClientId(clientId);

        // This is the only place that reaches STATE_READY, which lets TestActivity skip rebuilding
        // on later launches.
        framework.setState(AbstractFramework.STATE_READY);
    }

    /**
     * Builds the persistence service; it must run before postBuild, which looks up these DAOs by
     * the same names.
     */
    protected IPersistentService getPersistentService() {
        IPersistentService persistentService = new CBWPersistentService();

        DatabaseHelper dbHelper = new DatabaseHelper(framework.getContext());
        // getWritableDatabase opens the database on the calling thread and lets DatabaseHelper
        // create or upgrade it first.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        persistentService.setDatabase(db);
        // Logging runs once the database is set and before any DAO is registered.
        logDatabaseInformation(db);

        // Locations DAO
        LocationDAO locationDAO = new LocationDAO();
        // Every DAO gets the one hydrator from the service, so entity mapping is shared across
        // them.
        locationDAO.setHydrator(persistentService.getHydrator());
        persistentService.setDAO("LocationDAO", locationDAO);

        // Messages DAO
        MessageDAO messageDAO = new MessageDAO();
        messageDAO.setHydrator(persistentService.getHydrator());
        persistentService.setDAO("MessageDAO", messageDAO);

        // Pet DAO
        PetDAO petDAO = new PetDAO();
        petDAO.setHydrator(persistentService.getHydrator());
        persistentService.setDAO("PetDAO", petDAO);

        // Camera DAO
        CameraDAO cameraDAO = new CameraDAO();
        cameraDAO.setHydrator(persistentService.getHydrator());
        persistentService.setDAO("CameraDAO", cameraDAO);

        // UserProfile DAO
        SharedPreferences userProfilePreferences = framework.getContext().getSharedPreferences("UserProfile", Context.MODE_PRIVATE);
        UserProfileDAO userProfileDAO = new UserProfileDAO();
        userProfileDAO.setDataSource(userProfilePreferences);
        userProfileDAO.setHydrator(persistentService.getHydrator());
        persistentService.setDAO("UserProfileDAO", userProfileDAO);

        // UserPreferences DAO
        SharedPreferences userPreferencesPreferences = framework.getContext().getSharedPreferences("UserPreferences", Context.MODE_PRIVATE);
        UserPreferencesDAO userPreferencesDAO = new UserPreferencesDAO();
        userPreferencesDAO.setDataSource(userPreferencesPreferences);
        userPreferencesDAO.setHydrator(persistentService.getHydrator());
        persistentService.setDAO("UserPreferencesDAO", userPreferencesDAO);

        return persistentService;
    }

    @Override
    protected INetworkService getNetworkService() throws Exception {
        // Declared to throw, and buildFramework catches and logs whatever it throws.
        return new CBWNetworkService(framework.getContext());
    }

    /**
     * Lists every table in sqlite_master and dumps its rows, skipping android_metadata and
     * preferences; every other table must have id, name and date_updated columns or the row query
     * throws.
     */
    protected void logDatabaseInformation(SQLiteDatabase db) {

        Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null);
        // moveToFirst returns false when there are no tables, so the loop is skipped and the
        // cursor is just closed.
        if (c.moveToFirst()) {
            while ( !c.isAfterLast() ) {
                String tableName = c.getString(0);
                Log.v(TAG, "Table Name=> "+tableName);
                if ( !tableName.equalsIgnoreCase("android_metadata") && !tableName.equalsIgnoreCase("preferences") ) {
                    logDatabaseRecordsWithTable(tableName, db);
                }
                c.moveToNext();
            }
        }
        c.close();
    }

    protected void logDatabaseRecordsWithTable(String tableName, SQLiteDatabase db) {

        // Reads only the id, name and date_updated columns of each row.
        Cursor c = db.rawQuery("SELECT id, name, date_updated FROM "+tableName, null);
        if (c.moveToFirst()) {
            while ( !c.isAfterLast() ) {
                // getString returns each column as text, so ids and dates are logged however they
                // are stored.
                Log.v(TAG, tableName + " row ("+ c.getString(0) +") "  + c.getString(1) + " "+ c.getString(2));
                c.moveToNext();
            }

        }
        c.close();
    }
}
