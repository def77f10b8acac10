/*
 * Reads one attendee from the attendee table by id, using a bound query parameter, and copies its
 * seven columns into an Attendee.
 */
package com.norralix.secla2018.dao;

import android.database.Cursor;

import com.norralix.secla2018.model.Attendee;
import com.norralix.secla2018.sqlite.EventDatabase;

public class AttendeeDAOImplem {

    /**
     * Returns the local attendee with this id, or an Attendee whose id is 0 when there is none.
     */
    public Attendee selectAttendee(EventDatabase eventDatabase, int id) {

        Attendee attendee = new Attendee();
        Cursor cursor = eventDatabase.getReadableDatabase().rawQuery(
                "SELECT id, name, last_name, company, position, contactmail, img FROM attendee WHERE id = ?",
                new String[]{String.valueOf(id)});
        // id is the primary key, so at most one row matches; when none does, the new Attendee
        // keeps id 0 and null strings.
        if(cursor.moveToFirst()){

            attendee.setId(cursor.getInt(0));
            attendee.setName(cursor.getString(1));
            attendee.setLastName(cursor.getString(2));
            attendee.setCompany(cursor.getString(3));
            attendee.setPosition(cursor.getString(4));
            attendee.setContactmail(cursor.getString(5));
            attendee.setImg(cursor.getString(6));

        }
        cursor.close();
        return attendee;
    }
}
