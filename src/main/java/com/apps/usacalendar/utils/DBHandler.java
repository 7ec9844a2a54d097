/*
 * Stores settings as rows of one table, meta, which SQLiteOpenHelper creates the first time the
 * database opens. name is the primary key, so each name holds one value.
 */
package com.apps.usacalendar.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Keeps the app's settings, such as the chosen theme, as name/value pairs.
 */
public class DBHandler extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "usacalendar.db";
    private static final int DATABASE_VERSION = 1;

    public DBHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE meta (name TEXT PRIMARY KEY, value TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void updateMetaValue(String name, String value) {
        // Because name is the primary key, OR REPLACE overwrites an existing row instead of
        // failing. Both values are bound as arguments, not joined into the SQL.
        getWritableDatabase().execSQL("INSERT OR REPLACE INTO meta (name, value) VALUES (?, ?)",
                new Object[]{name, value});
    }

    /**
     * Returns null when nothing is stored under name.
     */
    public String getMetaValue(String name) {
        Cursor cursor = getReadableDatabase().rawQuery("SELECT value FROM meta WHERE name = ?",
                new String[]{name});
        try {
            // The finally block closes the cursor even when reading fails.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
