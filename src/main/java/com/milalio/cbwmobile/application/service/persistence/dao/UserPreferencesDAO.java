/*
 * Keeps a client id and a list of favorite location ids through the CommonSharedPreferencesDAO
 * base class, storing the list as one string joined with DELIM in favorite_locations. The favorite
 * methods load that string once into cacheFavoriteLocations and then work on the in-memory list.
 * Add and remove join the list back and upsert the whole entity. Id matching ignores case
 * throughout.
 */
package com.milalio.cbwmobile.application.service.persistence.dao;

import android.content.ContentValues;
import android.text.TextUtils;

import com.milalio.cbwmobile.application.service.persistence.entities.Location;
import com.milalio.cbwmobile.application.service.persistence.entities.UserPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class UserPreferencesDAO extends CommonSharedPreferencesDAO {
    public static final String NAME                    = "UserPreferencesDAO";
    public static final String SHARED_PREFERENCES_KEY  = "UserPreferences";

    /** Delimiter used for the entity's list of favorites. */
    public static final String DELIM                       = ",";

    /**
     * Filled from storage by whichever favorite method runs first and never reloaded afterwards,
     * so later favorite reads come from this list.
     */
    public ArrayList<String> cacheFavoriteLocations;


    /**
     * Constructs a new UserPreferencesDAO.
     */
    public UserPreferencesDAO() {
        // Initialize the base entity class.
        entityClass = UserPreferences.class;
    }

    @Override
    protected ContentValues buildContentValues(final Object entity) {
        ContentValues values = new ContentValues();
        UserPreferences userPreferences = (UserPreferences)entity;

        values.put("client_id",            userPreferences.getClientId());
        values.put("favorite_locations",   userPreferences.getFavoriteLocations());

        return values;
    }

    @Override
    public String[] getFields() {
        ArrayList<String> arrayList = new ArrayList<String>();
        arrayList.add("client_id");
        arrayList.add("favorite_locations");

        // Convert the array list to a string array and return it.
        return arrayList.toArray(new String[arrayList.size()]);
    }

    /**
     * Null or empty client id and favorites become "", so the base upsert gets non-null strings
     * for both columns.
     */
    @Override
    public void upsert(final Object entity) {
        UserPreferences userPreferences = (UserPreferences)entity;

        // Set default values for properties with null or empty values.
        if (TextUtils.isEmpty(userPreferences.getClientId())) userPreferences.setClientId("");
        if (TextUtils.isEmpty(userPreferences.getFavoriteLocations())) userPreferences.setFavoriteLocations("");

        super.upsert(entity);
    }

    /**
     * Builds a fresh entity on each call and has the base hydrateEntity fill it; it does not
     * consult cacheFavoriteLocations.
     */
    @Override
    public UserPreferences getEntity() {
        UserPreferences entity = new UserPreferences();
        super.hydrateEntity(entity);
        return entity;
    }

    @Override
    public HashMap<String, String> getFieldMapping() {
        HashMap<String, String> mapping = new HashMap<String, String>();
        mapping.put("clientId",            "client_id");
        mapping.put("favoriteLocations",   "favorite_locations");
        return mapping;
    }

    /**
     * Goes through getEntity and bypasses the cache; a null or empty string gives an empty list,
     * while "a12,B7" gives [a12, B7].
     */
    public ArrayList<String> getFavoriteLocations() {
        String favorites = getEntity().getFavoriteLocations();
        if (TextUtils.isEmpty(favorites)) {
            return new ArrayList<String>();
        }
        String[] ids = TextUtils.split(favorites, DELIM);
        return new ArrayList<String>(Arrays.asList(ids));
    }

    /**
     * Returns without writing if the cache already holds the id in any case, so "b7" is not added
     * when "B7" exists; otherwise it appends the id and persists.
     */
    public void addFavoriteLocation(Location l) {
        if (null == cacheFavoriteLocations) {
            cacheFavoriteLocations = getFavoriteLocations();
        }
        String locationId = l.getId();
        for (String existingFavoriteId : cacheFavoriteLocations) {
            if (existingFavoriteId.equalsIgnoreCase(locationId)) {
                return; // already a favorite so we're done.
            }
        }
        cacheFavoriteLocations.add(l.getId());
        writeFavoriteLocations();
    }

    /**
     * Removes only the first case-insensitive match and writes the list back even when nothing
     * matched.
     */
    public void removeFavoriteLocation(Location l) {
        if (null == cacheFavoriteLocations) {
            cacheFavoriteLocations = getFavoriteLocations();
        }
        String idToRemove = null;
        String locationId = l.getId();
        for (String existingFavoriteId : cacheFavoriteLocations) {
            if (existingFavoriteId.equalsIgnoreCase(locationId)) {
                idToRemove = existingFavoriteId;
                break;
            }
        }
        if (null != idToRemove) {
            cacheFavoriteLocations.remove(idToRemove);
        }
        writeFavoriteLocations();
    }

    /**
     * Returns the cached list itself rather than a copy, so a caller's changes alter what later
     * favorite calls see.
     */
    public ArrayList<String> getFavoriteIds() {
        if (null == cacheFavoriteLocations) {
            cacheFavoriteLocations = getFavoriteLocations();
        }
        return cacheFavoriteLocations;
    }

    /**
     * Checks the cache only; with cached [a12, B7], a location id "b7" returns true.
     */
    public boolean isFavoriteLocation(Location l) {
        if (null == cacheFavoriteLocations) {
            cacheFavoriteLocations = getFavoriteLocations();
        }
        String locationId = l.getId();
        for (String existingFavoriteId : cacheFavoriteLocations) {
            if (existingFavoriteId.equalsIgnoreCase(locationId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Drops null and empty ids and joins the rest with DELIM, so cached [12, "", 40] is saved as
     * "12,40" and a list with no usable ids is saved as "".
     */
    protected void writeFavoriteLocations() {
        if (null == cacheFavoriteLocations) {
            cacheFavoriteLocations = getFavoriteLocations();
        }
        String favorites = "";

        // clean out NULLs and then set to shared pref
        ArrayList<String> keeper = new ArrayList<String>();
        for (String existingFavoriteId : cacheFavoriteLocations) {
            if (null != existingFavoriteId && !TextUtils.isEmpty(existingFavoriteId)) {
                keeper.add(existingFavoriteId);
            }
        }
        if (keeper.size() > 0) {
            favorites = TextUtils.join(DELIM, keeper);
        }
        // Reloads the entity so the stored client id is kept and only the favorites string is
        // replaced.
        UserPreferences entity = getEntity();
        entity.setFavoriteLocations(favorites);
        upsert(entity);
    }
}
