/*
 * Gives table-backed DAOs shared SQLite create, read, update and delete logic, with a "1" in
 * is_active marking a row as active. Subclasses supply the column list, the sort order, the
 * entity-to-ContentValues conversion and the cursor-to-entity conversion. The database, hydrator
 * and event dispatch come from the base class. Every method first checks that a database is
 * present, logs an error and returns early or returns null if it is not. After each write or read
 * it dispatches an EVENT_DAO_* event.
 */
package com.milalio.cbwmobile.application.service.persistence.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.milalio.cbwmobile.core.service.persistent.dao.AbstractEntityDAO;
import com.milalio.cbwmobile.core.service.persistent.entities.BaseEntity;

import java.util.ArrayList;
import java.util.Date;

public abstract class CommonDataEntityDAO extends AbstractEntityDAO 
{
    //--------------------------------------------------------------------------
    // Constants
    
    static private final String TAG = "CommonDataEntityDAO";
    /**
     * Bound placeholder used by update and delete, so the id is passed as an argument and not
     * spliced into the SQL.
     */
    static public  final String ID_WHERE_CLAUSE = "id = ?";
    
    //--------------------------------------------------------------------------
    // Members
    
    String tableName;
    /**
     * Passed to insertWithOnConflict as its null-column argument.
     */
    String primaryKeyField;
    
    //--------------------------------------------------------------------------
    // Constructors
    
    public CommonDataEntityDAO(Class clazz, String tableName, String primaryKeyField)
    {
        super(clazz);
        this.tableName       = tableName;
        this.primaryKeyField = primaryKeyField;
    }

    //--------------------------------------------------------------------------
    // AbstractDatabaseDAO Getters
    
    abstract protected ContentValues buildContentValues(Object entity);

    abstract public String[] getFields();
    
    abstract public String getSortColumn();

    //--------------------------------------------------------------------------
    // AbstractDatabaseDAO Implementation
    
    @Override
    public void upsert(Object entity)
    {
        // With no database attached, an upsert is logged and dropped.
        if (database == null)
        {
            Log.e(TAG, "Cannot upsert data without a database.");
            return;
        }
        // Checked before any query, so a read-only connection writes nothing and fires no event.
        if (database.isReadOnly())
        {
            Log.e(TAG, "Upsert requires a writable database connection.");
            return;
        }

        // Test for insert / update
        BaseEntity be = (BaseEntity) entity;
        String     id = be.getId();
        // Starts false, so a null or empty id always takes the insert branch.
        boolean    update = false;
        // Only a non-empty id is looked up. For example, id "abc" with one matching row gives
        // update = true.
        if (id != null && !id.isEmpty()) update = containsRecordWithId(id);
        // An existing row is rewritten in place and an update event fires. Otherwise a missing id
        // is generated first, and only then are the values built, because buildContentValues adds
        // the id column only when the id is non-empty. The row is then inserted with
        // CONFLICT_REPLACE and an insert event fires.
        if (update)
        {
            // Generate content values
            ContentValues values = buildContentValues(entity);
            
            // Update
            String[] whereArgs = new String[1];
            whereArgs[0] = be.getId();
            // The return value (the number of rows changed) is not checked.
            database.update(tableName, values, ID_WHERE_CLAUSE, whereArgs);
            
            // Dispatch event
            dispatchDAOEvent("EVENT_DAO_UPDATE", be);
        }
        else
        {
            // Generate an id
            if (id == null || id.isEmpty()) be.generateId();
            
            // Generate content values
            ContentValues values = buildContentValues(entity);
            
            // Insert
            database.insertWithOnConflict(tableName, primaryKeyField, values, SQLiteDatabase.CONFLICT_REPLACE);
            
            // Dispatch event
            dispatchDAOEvent("EVENT_DAO_INSERT", be);
        }
    }
    
    /**
     * Checks whether the table contains a record with the given id.
     * @param id              Record id.
     * @return boolean        True if the table contains a record with that id, false otherwise.
     */
    protected boolean containsRecordWithId(String id)
    {
        // Counts rows instead of loading them. Any count above zero, for example 1, gives true.
        boolean result = false;
        long numEntries = DatabaseUtils.queryNumEntries(database, tableName, "id=?", new String[]{id});
        if (numEntries > 0) result = true;

        return result;
    }

    /**
     * Unlike upsert, this does not check for a read-only connection.
     */
    @Override
    public void remove(Object entity)
    {
        if (database == null)
        {
            Log.e(TAG, "Cannot remove data without a database.");
            return;
        }

        // Remove if valid
        BaseEntity be = (BaseEntity) entity;
        String     id = be.getId();
        if (id != null && !id.isEmpty())
        {
            String[] whereArgs = new String[1];
            whereArgs[0] = be.getId();
            // The delete event below fires even when no row matched the id.
            database.delete(tableName, ID_WHERE_CLAUSE, whereArgs);

            // Dispatch event
            dispatchDAOEvent("EVENT_DAO_DELETE", be);
        }
    }

    /**
     * Selects the subclass columns for rows with is_active "1", ordered by getSortColumn. The
     * cursor is returned open, and the caller must close it.
     */
    @Override
    public Cursor getCursorForActive()
    {
        if (database == null)
        {
            Log.e(TAG, "Cannot get cursor data without a database.");
            return null;
        }

        // Query the table
        String[] fields = getFields();
        String[] selectionArgs = new String[1];
        selectionArgs[0] = "1";
        // The order of getFields sets the column indexes that getEntityFromCursor reads.
        Cursor   cursor = database.query(tableName, fields, "is_active = ?", selectionArgs, null, null, getSortColumn());
        // Leaves the cursor on the first row, or past the end when there are no rows.
        cursor.moveToFirst();
        return cursor;
    }

    @Override
    public ArrayList<BaseEntity> getActive()
    {
        if (database == null)
        {
            Log.e(TAG, "Cannot get active data without a database.");
            return null;
        }

        Cursor cursor = getCursorForActive();
        // Sizes the list to the row count up front.
        ArrayList<BaseEntity> entities = new ArrayList<BaseEntity>(cursor.getCount());
        // The cursor from getCursorForActive already sits on row 0. Moving back to -1 lets the
        // first moveToNext land on row 0 instead of skipping it.
        cursor.moveToPosition(-1);
        while (cursor.moveToNext())
        {
            // Each row becomes an entity through the subclass conversion.
            BaseEntity entity = getEntityFromCursor(cursor);
            entities.add(entity);
        }
        // The cursor is closed before the event is dispatched.
        cursor.close();
        
        // Dispatch event
        dispatchDAOEvent("EVENT_DAO_READ", entities);

        // The event carries the whole list, even when it is empty.
        return entities;
    }

    /**
     * Same walk as getActive but without the is_active filter.
     */
    @Override
    public ArrayList<BaseEntity> getAll()
    {
        if (database == null)
        {
            Log.e(TAG, "Cannot get all data without a database.");
            return null;
        }

        // Query the table
        String[] fields = getFields();
        Cursor   cursor = database.query(tableName, fields, null, null, null, null, getSortColumn());
        cursor.moveToFirst();
        ArrayList<BaseEntity> entities = new ArrayList<BaseEntity>(cursor.getCount());
        // Resets to before the first row so the loop below reads row 0.
        cursor.moveToPosition(-1);
        while (cursor.moveToNext())
        {
            BaseEntity entity = getEntityFromCursor(cursor);
            entities.add(entity);
        }
        cursor.close();

        // Dispatch event
        dispatchDAOEvent("EVENT_DAO_READ", entities);

        return entities;
    }

    /**
     * Returns the first row with this id, or null when no row matches, in which case no event
     * fires.
     */
    @Override
    public Object getById(String id)
    {
        if (database == null)
        {
            Log.e(TAG, "Cannot get cursor data without a database.");
            return null;
        }

        // Query the table
        String[] fields = getFields();
        String[] selectionArgs = new String[1];
        selectionArgs[0] = id;
        // No ordering is given, because at most one row is expected per id.
        Cursor   cursor = database.query(tableName, fields, "id = ?", selectionArgs, null, null, null);
        
        // Return the entity
        if (cursor.getCount() == 0) { cursor.close(); return null; }
        cursor.moveToFirst();
        BaseEntity entity = getEntityFromCursor(cursor);
        cursor.close();
        
        // Dispatch event
        dispatchDAOEvent("EVENT_DAO_READ", entity);
        
        return entity;
    }
    
    /**
     * Returns the newest date_updated in the table, or null for an empty table or text that cannot
     * be parsed.
     */
    @Override
    public Date getLastModifiedDate()
    {
        if (database == null)
        {
            Log.e(TAG, "Cannot get cursor data without a database.");
            return null;
        }

        // Query database
        String[] columns = {"date_updated"};
        // The DESC sort with limit 1 keeps a single row and compares the stored text values.
        String   orderBy = "date_updated DESC";
        String   limit   = "1";
        Cursor   cursor = database.query(tableName, columns, null, null, null, null, orderBy, limit);
        
        // Check count
        if (cursor.getCount() == 0) { cursor.close(); return null; }
        
        // Get record and return it
        cursor.moveToFirst();
        // Read as text and converted by the hydrator afterwards.
        String dateStr = cursor.getString(0);
        cursor.close();
        try
        {
            return hydrator.convertSqlStringToDate(dateStr);
        }
        catch (Exception e)
        {
            // A parse failure is logged as a warning, not thrown.
            Log.w(TAG, "Cannot convert last updated to date (" + dateStr + ")");
            return null;
        }
    }
    
    /**
     * Must read columns in the order returned by getFields.
     */
    abstract public BaseEntity getEntityFromCursor(Cursor cursor);
}
