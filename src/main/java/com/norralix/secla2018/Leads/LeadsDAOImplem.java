/*
 * Keeps lead ids in the lead table of the EventDatabase passed to each call: insert adds one row,
 * delete removes all rows, and select reads every row back as a Lead. The table has no key, so
 * inserting an id twice stores it twice.
 */
package com.norralix.secla2018.Leads;

import android.content.ContentValues;
import android.database.Cursor;

import com.norralix.secla2018.sqlite.EventDatabase;

import java.util.ArrayList;

public class LeadsDAOImplem {

    public void insert(Lead lead, EventDatabase eventDatabase) {
        ContentValues values = new ContentValues();
        values.put("id", lead.getId());
        eventDatabase.getWritableDatabase().insert("lead", null, values);
    }

    /**
     * Empties the lead table.
     */
    public void delete(EventDatabase eventDatabase) {
        eventDatabase.getWritableDatabase().delete("lead", null, null);
    }

    public ArrayList<Lead> select(EventDatabase eventDatabase) {
        ArrayList<Lead> leads = new ArrayList<>();
        // There is no ORDER BY, so rows come back in whatever order SQLite returns them.
        Cursor cursor = eventDatabase.getReadableDatabase().rawQuery("SELECT id FROM lead", null);
        while(cursor.moveToNext()){
            Lead lead = new Lead();
            lead.setId(cursor.getInt(0));
            leads.add(lead);
        }
        cursor.close();
        return leads;
    }
}
