/*
 * Opens the app's SQLite file through Android's SQLiteOpenHelper, which calls onCreate when the
 * file does not exist yet. Table creation is handed to DatabaseV1's create sequence.
 */
package com.milalio.cbwmobile.application.service.persistence;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.milalio.cbwmobile.application.service.persistence.structure.DatabaseV1;

public class DatabaseHelper extends SQLiteOpenHelper
{
    //--------------------------------------------------------------------------
    // Constants

    private static final String TAG = "DatabaseHelper";
    /**
     * SQLiteOpenHelper compares this number with the version stored in the file to choose between
     * onCreate, onUpgrade and onDowngrade.
     */
    static public final int     DATABASE_VERSION = 1;
    static public final String  DATABASE_NAME    = "CbwData.db";

    //--------------------------------------------------------------------------
    // Constructors

    public DatabaseHelper(Context context)
    {
        // No CursorFactory is passed, so the default cursor type is used.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        DatabaseV1 databaseV1 = new DatabaseV1();
        // Runs only for a new file.
        databaseV1.runCreateSequence(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) 
    {
        // TODO: Handle database downgrades
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // TODO: Handle database upgrades
    }
}
