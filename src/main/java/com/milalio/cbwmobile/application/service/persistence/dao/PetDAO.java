/*
 * Maps Pet entities to and from the "pets" table through the shared logic of CommonDataEntityDAO.
 * It adds a "type" column to the common ones. It also adds two lookups: getByIds, which calls
 * getById once per id, and getByName, which queries directly on name. getFields and
 * getEntityFromCursor must keep the same column order.
 */
package com.milalio.cbwmobile.application.service.persistence.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.milalio.cbwmobile.application.service.persistence.entities.Pet;

import java.util.ArrayList;

public class PetDAO extends CommonDataEntityDAO
{
    //--------------------------------------------------------------------------
    // Constants
    
    static private final String TAG  = "PetDAO";
    static public  final String NAME = "PetDAO";
    /**
     * Bound placeholder, so the name is passed as an argument.
     */
    static public  final String NAME_WHERE_CLAUSE = "name = ?";
    
    public PetDAO()
    {
        // Table "pets", with "id" as the key column.
        super(Pet.class, "pets", "id");
    }

    //--------------------------------------------------------------------------
    // CommonDataEntityDAO Extensions

    @Override
    protected ContentValues buildContentValues(Object entity)
    {
        ContentValues values = new ContentValues();
        Pet pet = (Pet) entity;
        String id = pet.getId();
        // The id column is omitted when the id is empty.
        if (id != null && !id.isEmpty()) values.put("id", pet.getId());
        values.put("date_created",        hydrator.convertDateToSqlString(pet.getDateCreated()));
        values.put("date_updated",        hydrator.convertDateToSqlString(pet.getDateUpdated()));
        values.put("name",                pet.getName());
        values.put("notes",               pet.getNotes());
        // Type is stored as returned by getType.
        values.put("type",                pet.getType());
        values.put("is_active",           pet.getIsActive().toString());
        
        return values;
    }

    @Override
    public String[] getFields()
    {
        ArrayList<String> fields = new ArrayList<String>();
        // "type" sits at index 5, which moves "is_active" to index 6.
        fields.add("id");
        fields.add("date_created");
        fields.add("date_updated");
        fields.add("name");
        fields.add("notes");
        fields.add("type");
        fields.add("is_active");

        return fields.toArray(new String[fields.size()]);
    }

    @Override
    public Pet getEntityFromCursor(Cursor cursor)
    {
        // Get the pet information
        Pet pet = new Pet();
        pet.setId(cursor.getString(0));
        String dateStr = "";
        // A date that cannot be parsed makes the whole pet null.
        try              { dateStr = cursor.getString(1); pet.setDateCreated(hydrator.convertSqlStringToDate(dateStr)); }
        catch (Exception e) { Log.e(TAG, "Cound not convert SQL string to date for date created '" + dateStr + "'"); return null; }
        try              { dateStr = cursor.getString(2); pet.setDateUpdated(hydrator.convertSqlStringToDate(dateStr)); }
        catch (Exception e) { Log.e(TAG, "Cound not convert SQL string to date for date updated '" + dateStr + "'"); return null; }
        pet.setName                  (cursor.getString(3));
        pet.setNotes                 (cursor.getString(4));
        // Type and is_active are both read as ints, at indexes 5 and 6.
        pet.setType                  (cursor.getInt(5));
        pet.setIsActive              (cursor.getInt(6));
        
        return pet;
    }

    @Override
    public String getSortColumn()
    {
        // Orders pets by name, A to Z.
        return "name ASC";
    }

    //--------------------------------------------------------------------------
    // Instance Methods
    
    /**
     * Retrieves a list of pets from list of IDs.
     * @param ids    ID list to search against.
     * @return       Pet array.
     */
    public Pet[] getByIds(String[] ids)
    {
        // Loop through requested IDs
        ArrayList<Pet> pets = new ArrayList<Pet>(ids.length);
        // Runs one query per id. Each hit also fires a read event through getById.
        for(int i = 0; i < ids.length; i++)
        {
            // Ids with no row are skipped. For example, ids {a, b, c} with b missing give an array
            // of 2.
            Pet pet = (Pet) getById(ids[i]);
            if (pet != null) pets.add(pet);
        }
        
        // Return the pets
        return pets.toArray(new Pet[pets.size()]);
    }
    
    /**
     * Retrieves the first pet found with the given name.
     * @param name                Name to search for.
     * @return                    Pet object.
     */
    public Pet getByName(String name)
    {
        // With no database attached, logs an error and returns null.
        if (database == null)
        {
            Log.e(TAG, "Cannot get cursor data without a database.");
            return null;
        }

        // Query the table
        String[] fields = getFields();
        String[] selectionArgs = new String[1];
        selectionArgs[0] = name;
        // The name must match exactly, and no ORDER BY is given.
        Cursor   cursor = database.query(tableName, fields, NAME_WHERE_CLAUSE, selectionArgs, null, null, null);
        
        // Return the entity
        if (cursor.getCount() == 0) { cursor.close(); return null; }
        // When several pets share the name, only the first row returned is used.
        cursor.moveToFirst();
        Pet pet = getEntityFromCursor(cursor);
        cursor.close();
        // Unlike getById, no read event is dispatched.
        return pet;
    }
}
