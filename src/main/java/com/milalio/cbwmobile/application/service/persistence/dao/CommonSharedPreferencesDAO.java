package com.milalio.cbwmobile.application.service.persistence.dao;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.util.Log;

import com.milalio.cbwmobile.core.service.persistent.dao.AbstractSharedPreferencesDAO;

import java.util.HashMap;
import java.util.Map;

/**
 * Please note that classes extending this DAO must contain a single associated entity,
 * as there is only one set of data being persisted in this way.
 */
public abstract class CommonSharedPreferencesDAO extends AbstractSharedPreferencesDAO
{
    //--------------------------------------------------------------------------
    // Constants
    
    static private final String TAG = "CommonSharedPrefsDAO";
    
    //--------------------------------------------------------------------------
    // AbstractSharedPreferencesDAO Getters

    protected abstract ContentValues buildContentValues(Object entity);

    //--------------------------------------------------------------------------
    // AbstractSharedPreferencesDAO Implementation
    
    @Override
    public void upsert(Object entity)
    {
        // Generate editor
        SharedPreferences.Editor editor = dataSource.edit();
        
        // Generate content values
        ContentValues values = buildContentValues(entity);

        // Save the data
        Object obj;
        // Each value is written according to its runtime type. Values of any other type are logged
        // and skipped while the remaining keys are still saved.
        for (String key : values.keySet())
        {
            obj = values.get(key);
            Log.d(TAG, "Saving " + key + " " + obj.toString());
            if      (obj instanceof String ) editor.putString (key, (String)  obj);
            else if (obj instanceof Boolean) editor.putBoolean(key, (Boolean) obj);
            else if (obj instanceof Float  ) editor.putFloat  (key, (Float)   obj);
            else if (obj instanceof Long   ) editor.putLong   (key, (Long)    obj);
            else                             Log.w(TAG, "Could not save " + key + " to the shared preferences.");
        }
        
        // Save the preferences
        editor.commit();
    }

    /**
     * Removes only the keys that buildContentValues produces for this entity. Any other stored
     * preference keys stay in place.
     */
    @Override
    public void remove(Object entity)
    {
        // Generate editor
        SharedPreferences.Editor editor = dataSource.edit();

        // Generate content values
        ContentValues values = buildContentValues(entity);

        // Remove each key
        for (String key : values.keySet()) editor.remove(key);

        // Save the preferences
        editor.commit();
    }

    /**
     * Fills the given entity from every stored preference through getFieldMapping. It returns null
     * if hydration throws, so callers must check the result.
     */
    public Object hydrateEntity(Object entity)
    {
        // Get all of the preferences
        Map prefs = dataSource.getAll();
        
        // Hydrate the entity
        HashMap<String, String> fields = getFieldMapping();
        try                      { hydrator.hydrate(entity, fields, prefs);}
        catch (Exception e)      { entity = null; e.printStackTrace();    }
        
        return entity;
    }
}
