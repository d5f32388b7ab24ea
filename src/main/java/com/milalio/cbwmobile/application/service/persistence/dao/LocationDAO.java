/*
 * Maps Location entities to and from the "locations" table. It uses the shared insert, update,
 * delete and query logic of CommonDataEntityDAO. buildContentValues writes named columns.
 * getFields fixes the column order that getEntityFromCursor reads by index, so the two must change
 * together. Results are sorted by state and then by name.
 */
package com.milalio.cbwmobile.application.service.persistence.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.milalio.cbwmobile.application.service.persistence.entities.Location;

import java.util.ArrayList;

public class LocationDAO extends CommonDataEntityDAO
{
    //--------------------------------------------------------------------------
    // Constants
    
    static private final String TAG  = "LocationDAO";
    static public  final String NAME = "LocationDAO";
    
    //--------------------------------------------------------------------------
    // Constructor
    
    public LocationDAO()
    {
        // Table name "locations", with "id" as the key column used for lookups and inserts.
        super(Location.class, "locations", "id");
    }

    //--------------------------------------------------------------------------
    // CommonDataEntityDAO Implementation

    @Override
    protected ContentValues buildContentValues(Object entity)
    {
        ContentValues values = new ContentValues();
        Location loc = (Location) entity;
        String   id = loc.getId();
        // Leaves out the id column when the id is null or empty. The base upsert generates an id
        // before calling this on insert.
        if (id != null && !id.isEmpty()) values.put("id",            loc.getId());
        // Both dates are turned into text by the hydrator, and getEntityFromCursor turns them
        // back.
        values.put("date_created",        hydrator.convertDateToSqlString(loc.getDateCreated()));
        values.put("date_updated",        hydrator.convertDateToSqlString(loc.getDateUpdated()));
        values.put("name",                loc.getName());
        values.put("notes",               loc.getNotes());
        // Stores the text form of getIsActive. getCursorForActive matches this column against "1".
        values.put("is_active",           loc.getIsActive().toString());
        values.put("address1",            loc.getAddress1());
        values.put("address2",            loc.getAddress2());
        values.put("city",                loc.getCity());
        values.put("state",               loc.getState());
        values.put("postal_code",         loc.getPostalCode());
        values.put("email_information",   loc.getEmailInformation());
        values.put("email_request",       loc.getEmailRequest());
        // Fax number, phone, hours and coordinates are stored as given, with no conversion.
        values.put("fax_number",         loc.getFaxNumber());
        values.put("geo_latitude",        loc.getGeoLatitude());
        values.put("geo_longitude",       loc.getGeoLongitude());
        values.put("hours_monday",        loc.getHoursMonday());
        values.put("hours_tuesday",       loc.getHoursTuesday());
        values.put("hours_wednesday",     loc.getHoursWednesday());
        values.put("hours_thursday",      loc.getHoursThursday());
        values.put("hours_friday",        loc.getHoursFriday());
        values.put("hours_saturday",      loc.getHoursSaturday());
        values.put("hours_sunday",        loc.getHoursSunday());
        values.put("phone_number",        loc.getPhoneNumber());
        values.put("services_offered",    loc.getServicesOffered());
        values.put("website_url",         loc.getWebsiteUrl());
        // Each key here is a column name and must exist in the table.
        values.put("locale",              loc.getLocale());
        
        return values;
    }
    
    //--------------------------------------------------------------------------
    // CommonDataEntityDAO Implementation

    @Override
    public String[] getFields()
    {
        // The position in this list is the cursor index. For example, "city" is at 8 and is read
        // by getString(8).
        ArrayList<String> fields = new ArrayList<String>();
        fields.add("id");
        fields.add("date_created");
        fields.add("date_updated");
        fields.add("name");
        fields.add("notes");
        fields.add("is_active");
        fields.add("address1");
        fields.add("address2");
        fields.add("city");
        fields.add("state");
        fields.add("postal_code");
        fields.add("email_information");
        fields.add("email_request");
        fields.add("fax_number");
        fields.add("geo_latitude");
        fields.add("geo_longitude");
        fields.add("hours_monday");
        fields.add("hours_tuesday");
        fields.add("hours_wednesday");
        fields.add("hours_thursday");
        fields.add("hours_friday");
        fields.add("hours_saturday");
        fields.add("hours_sunday");
        fields.add("phone_number");
        fields.add("services_offered");
        fields.add("website_url");
        // Twenty-seven columns in all, indexes 0 to 26.
        fields.add("locale");

        return fields.toArray(new String[fields.size()]);
    }
    
    @Override
    public Location getById(String id)
    {
        // Narrows the base result. A missing id still gives null.
        return (Location) super.getById(id);
    }

    @Override
    public Location getEntityFromCursor(Cursor cursor)
    {
        // Get the location information
        Location location = new Location();
        // Index 0 is "id", as in getFields.
        location.setId(cursor.getString(0));
        // Starts empty so the log message has a value even if getString throws.
        String dateStr = "";
        // If either date fails to convert, the whole location is given up and null is returned.
        try              { dateStr = cursor.getString(1); location.setDateCreated(hydrator.convertSqlStringToDate(dateStr)); }
        catch (Exception e) { Log.e(TAG, "Cound not convert SQL string to date for date created '" + dateStr + "'"); return null; }
        try              { dateStr = cursor.getString(2); location.setDateUpdated(hydrator.convertSqlStringToDate(dateStr)); }
        catch (Exception e) { Log.e(TAG, "Cound not convert SQL string to date for date updated '" + dateStr + "'"); return null; }
        location.setName               (cursor.getString(3));
        location.setNotes              (cursor.getString(4));
        // Index 5, is_active, is read as an int.
        location.setIsActive           (cursor.getInt(5));
        location.setAddress1           (cursor.getString(6));
        location.setAddress2           (cursor.getString(7));
        location.setCity               (cursor.getString(8));
        location.setState              (cursor.getString(9));
        location.setPostalCode         (cursor.getString(10));
        location.setEmailInformation   (cursor.getString(11));
        location.setEmailRequest       (cursor.getString(12));
        location.setFaxNumber          (cursor.getString(13));
        // Latitude and longitude come back as strings.
        location.setGeoLatitude        (cursor.getString(14));
        location.setGeoLongitude       (cursor.getString(15));
        location.setHoursMonday        (cursor.getString(16));
        location.setHoursTuesday       (cursor.getString(17));
        location.setHoursWednesday     (cursor.getString(18));
        location.setHoursThursday      (cursor.getString(19));
        location.setHoursFriday        (cursor.getString(20));
        location.setHoursSaturday      (cursor.getString(21));
        location.setHoursSunday        (cursor.getString(22));
        location.setPhoneNumber        (cursor.getString(23));
        // Index 24, services_offered, is read as an int.
        location.setServicesOffered    (cursor.getInt(24));
        location.setWebsiteUrl         (cursor.getString(25));
        // Index 26 is the last column, "locale".
        location.setLocale             (cursor.getString(26));
        
        return location;
    }

    @Override
    public String getSortColumn()
    {
        // Used as the ORDER BY. For example, ("OH", "Zed") comes before ("TX", "Ace"), and names
        // within the same state sort A to Z.
        return "state ASC, name ASC";
    }
    
    //--------------------------------------------------------------------------
    // Instance Methods
    
    /**
     * Determines whether this is the user's favorite location or not.
     * Currently every location is treated as a favorite.
     */
    public boolean isFavoriteLocation(Location location)
    {
        // TODO: Actually integrate with the user's profile.
        return true;
    }
}
