/*
 * Holds the SQL that creates the first schema: pets, locations and messages tables, each with a
 * TEXT primary key id. runCreateSequence executes the three statements one at a time on the given
 * database. getCreateString only joins the same text for display or logging.
 */
package com.milalio.cbwmobile.application.service.persistence.structure;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

/**
 * Handles database structure management.
 *
 */
public class DatabaseV1
{
    private static final String TAG = "DatabaseV1";

    /**
     * Each execSQL call runs one CREATE TABLE without IF NOT EXISTS, so running this on a database
     * that already has these tables throws; it belongs to first-time creation only.
     */
    public void runCreateSequence(SQLiteDatabase db)
    {
        String creation = getPetsCreation();
        db.execSQL(getPetsCreation());
        Log.v(TAG, "Created Database\n" + creation);

        creation = getLocationCreation();
        db.execSQL(creation);
        Log.v(TAG, "Created Database\n" + creation);

        creation = getMessagesCreation();
        db.execSQL(creation);
        Log.v(TAG, "Created Database\n" + creation);

    }


    /**
     * The joined text holds three statements separated by blank lines, so it is not suited to a
     * single execSQL call, which runs one statement.
     */
    public String getCreateString()
    {
        return  getPetsCreation() + "\n\n" +
                getLocationCreation() + "\n\n" +
                getMessagesCreation() + "\n\n";
    }



    /**
     * Column names are the snake_case forms of the fields LocationHelper.resetLocation clears.
     * Dates use DATE, coordinates use REAL, and is_active and services_offered use INTEGER.
     */
    protected String getLocationCreation()
    {
        return "CREATE TABLE `locations` (\n" +
                "  `id` TEXT PRIMARY KEY NOT NULL,\n" +
                "  `address1` TEXT,\n" +
                "  `address2` TEXT,\n" +
                "  `city` TEXT,\n" +
                "  `state` TEXT,\n" +
                "  `postal_code` TEXT,\n" +
                "  `date_created` DATE,\n" +
                "  `date_updated` DATE,\n" +
                "  `email_information` TEXT,\n" +
                "  `email_request` TEXT,\n" +
                "  `geo_latitude` REAL,\n" +
                "  `geo_longitude` REAL,\n" +
                "  `hours_monday` TEXT,\n" +
                "  `hours_tuesday` TEXT,\n" +
                "  `hours_wednesday` TEXT,\n" +
                "  `hours_thursday` TEXT,\n" +
                "  `hours_friday` TEXT,\n" +
                "  `hours_saturday` TEXT,\n" +
                "  `hours_sunday` TEXT,\n" +
                "  `name` TEXT,\n" +
                "  `notes` TEXT,\n" +
                "  `phone_number` TEXT,\n" +
                "  `fax_number` TEXT,\n" +
                "  `services_offered` INTEGER,\n" +
                "  `website_url` TEXT,\n" +
                "  `is_active` INTEGER ,\n" +
                "  `locale` TEXT\n" +
                ");";
    }

    /**
     * messages and pets share the id, date, name, notes and is_active columns; pets adds an
     * INTEGER type column.
     */
    protected String getMessagesCreation()
    {
        return "CREATE TABLE `messages` (\n" +
                "  `id` TEXT PRIMARY KEY NOT NULL,\n" +
                "  `date_created` DATE ,\n" +
                "  `date_updated` DATE ,\n" +
                "  `name` TEXT ,\n" +
                "  `notes` TEXT ,\n" +
                "  `is_active` INTEGER\n" +
                ");";
    }

    protected String getPetsCreation()
    {

        return "CREATE TABLE `pets` (\n" +
                "  `id` TEXT PRIMARY KEY NOT NULL ,\n" +
                "  `date_created` DATE ,\n" +
                "  `date_updated` DATE ,\n" +
                "  `name` TEXT ,\n" +
                "  `notes` TEXT ,\n" +
                "  `type` INTEGER ,\n" +
                "  `is_active` INTEGER\n" +
                ");";
    }
}
