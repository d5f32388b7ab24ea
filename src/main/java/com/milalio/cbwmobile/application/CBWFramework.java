/*
 * Keeps one CBWFramework per process, created lazily by getInstance with double-checked locking on
 * a private mutex; on pause it fetches the user preferences DAO from the persistence service
 * before deferring to SwivelFramework.
 */
package com.milalio.cbwmobile.application;

import android.content.Context;

import com.milalio.cbwmobile.application.service.persistence.dao.UserPreferencesDAO;
import com.milalio.cbwmobile.core.service.persistent.IPersistentService;
import com.milalio.cbwmobile.swivel.SwivelFramework;

public class CBWFramework extends SwivelFramework {

    /**
     * Volatile so a thread that reads a non-null instance outside the lock also sees it fully
     * constructed.
     */
    protected static volatile CBWFramework instance = null;
    protected static final Object mutex = new Object();

    /**
     * Only the first caller's context is used; later calls return the existing instance and ignore
     * their argument.
     */
    public static CBWFramework getInstance(Context context) {
        if ( instance == null ) {
            synchronized (mutex) {
                if ( instance == null ) {
                    instance = new CBWFramework(context);
                }
            }
        }
        return instance;
    }

    private CBWFramework(Context context) {
        super(context);
    }

    @Override
    public void onFrameworkPause() {
        IPersistentService persistentService = (IPersistentService) getFirstServicesByRole("SERVICE_PERSISTENCE");
        UserPreferencesDAO prefDAO = (UserPreferencesDAO) persistentService.getDAO("UserPreferencesDAO");
        super.onFrameworkPause();
    }

}
