/*
 * Opens event.db at schema version 1 through a lazily built, process-wide helper; onCreate makes
 * both tables the first time the file is opened.
 */
package com.norralix.secla2018.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The local attendee table, filled by the attendee sync, and lead table.
 */
public class EventDatabase extends SQLiteOpenHelper {

    private static EventDatabase instance;

    private EventDatabase(Context context) {
        super(context, "event.db", null, 1);
    }

    public static synchronized EventDatabase getInstance(Context context) {
        if(instance==null){
            instance = new EventDatabase(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE attendee (id INTEGER PRIMARY KEY, name TEXT, last_name TEXT, company TEXT, position TEXT, contactmail TEXT, img TEXT)");
        // lead has no key or constraint, so a duplicate id is stored as a separate row, while
        // attendee's id is its primary key.
        db.execSQL("CREATE TABLE lead (id INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
