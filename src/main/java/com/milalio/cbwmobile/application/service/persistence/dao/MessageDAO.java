/*
 * Maps Message entities to and from the "messages" table through the shared logic of
 * CommonDataEntityDAO. It stores only the six common columns: id, two dates, name, notes and
 * is_active. Rows are sorted by name, and getFields and getEntityFromCursor must keep the same
 * column order.
 */
package com.milalio.cbwmobile.application.service.persistence.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.milalio.cbwmobile.application.service.persistence.entities.Message;

import java.util.ArrayList;

public class MessageDAO extends CommonDataEntityDAO
{
    //--------------------------------------------------------------------------
    // Constants
    
    static private final String TAG  = "MessageDAO";
    static public  final String NAME = "MessageDAO";
    
    //--------------------------------------------------------------------------
    // Constructor
    
    public MessageDAO()
    {
        // Table "messages", with "id" as the key column.
        super(Message.class, "messages", "id");
    }

    //--------------------------------------------------------------------------
    // CommonDataEntityDAO Extensions

    @Override
    protected ContentValues buildContentValues(Object entity)
    {
        ContentValues values = new ContentValues();
        Message msg = (Message) entity;
        String  id = msg.getId();
        // Leaves out the id when it is empty, so the base upsert must generate one before
        // inserting.
        if (id != null && !id.isEmpty()) values.put("id", msg.getId());
        values.put("date_created",        hydrator.convertDateToSqlString(msg.getDateCreated()));
        values.put("date_updated",        hydrator.convertDateToSqlString(msg.getDateUpdated()));
        values.put("name",                msg.getName());
        values.put("notes",               msg.getNotes());
        // Stored as text and matched against "1" when active rows are selected.
        values.put("is_active",           msg.getIsActive().toString());
        
        return values;
    }

    @Override
    public String[] getFields()
    {
        // This order sets the cursor indexes, 0 to 5.
        ArrayList<String> fields = new ArrayList<String>();
        fields.add("id");
        fields.add("date_created");
        fields.add("date_updated");
        fields.add("name");
        fields.add("notes");
        fields.add("is_active");

        return fields.toArray(new String[fields.size()]);
    }

    @Override
    public Message getEntityFromCursor(Cursor cursor)
    {
        // Get the message information
        Message message = new Message();
        message.setId(cursor.getString(0));
        // Starts empty so the log message has a value even if reading fails.
        String dateStr = "";
        // A date that cannot be parsed makes the whole message null.
        try              { dateStr = cursor.getString(1); message.setDateCreated(hydrator.convertSqlStringToDate(dateStr)); }
        catch (Exception e) { Log.e(TAG, "Cound not convert SQL string to date for date created '" + dateStr + "'"); return null; }
        try              { dateStr = cursor.getString(2); message.setDateUpdated(hydrator.convertSqlStringToDate(dateStr)); }
        catch (Exception e) { Log.e(TAG, "Cound not convert SQL string to date for date updated '" + dateStr + "'"); return null; }
        message.setName                  (cursor.getString(3));
        message.setNotes                 (cursor.getString(4));
        // Index 5, is_active, is read as an int.
        message.setIsActive              (cursor.getInt(5));
        
        return message;
    }

    @Override
    public String getSortColumn()
    {
        // Orders messages by name, A to Z.
        return "name ASC";
    }
}
