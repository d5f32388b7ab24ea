/*
 * Persists a user profile (first name, last name, phone number and email address) through the
 * CommonSharedPreferencesDAO base class. It supplies the column list, the property-to-column
 * mapping and the values to write.
 */
package com.milalio.cbwmobile.application.service.persistence.dao;

import android.content.ContentValues;

import com.milalio.cbwmobile.application.service.persistence.entities.UserProfile;

import java.util.ArrayList;
import java.util.HashMap;

public class UserProfileDAO extends CommonSharedPreferencesDAO {
    public static final String NAME                    = "UserProfileDAO";
    public static final String SHARED_PREFERENCES_KEY  = "UserProfile";


    /**
     * Constructs a new UserProfileDAO.
     */
    public UserProfileDAO() {
        // Initialize the base entity class.
        entityClass = UserProfile.class;
    }

    /**
     * Values go in exactly as the getters return them, with no defaulting of null fields as
     * UserPreferencesDAO.upsert does.
     */
    @Override
    protected ContentValues buildContentValues(final Object entity) {
        ContentValues values = new ContentValues();
        UserProfile userProfile = (UserProfile)entity;

        values.put("first_name",    userProfile.getFirstName());
        values.put("last_name",     userProfile.getLastName());
        values.put("phone_number",  userProfile.getPhoneNumber());
        values.put("email_address", userProfile.getEmailAddress());

        return values;
    }

    /**
     * Lists the same four column names as buildContentValues and getFieldMapping, so a new field
     * must be added in all three.
     */
    @Override
    public String[] getFields() {
        ArrayList<String> arrayList = new ArrayList<String>();
        arrayList.add("first_name");
        arrayList.add("last_name");
        arrayList.add("phone_number");
        arrayList.add("email_address");

        // Convert the array list to a string array and return it.
        return arrayList.toArray(new String[arrayList.size()]);
    }

    /**
     * Creates an empty UserProfile and has the base hydrateEntity fill it.
     */
    @Override
    public UserProfile getEntity() {
        UserProfile entity = new UserProfile();
        super.hydrateEntity(entity);
        return entity;
    }

    /**
     * Keys are UserProfile property names and values are column names; for example, "phoneNumber"
     * maps to "phone_number".
     */
    @Override
    public HashMap<String, String> getFieldMapping() {
        HashMap<String, String> mapping = new HashMap<String, String>();
        mapping.put("firstName",    "first_name");
        mapping.put("lastName",     "last_name");
        mapping.put("phoneNumber",  "phone_number");
        mapping.put("emailAddress", "email_address");
        return mapping;
    }
}
