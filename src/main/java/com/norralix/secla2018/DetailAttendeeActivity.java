/*
 * Shows one attendee on the item_lead layout, used here as the whole screen and filled through
 * LeadsAdapter.bind just as a lead row is; the name line is the first and last name joined by one
 * space.
 */
package com.norralix.secla2018;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.norralix.secla2018.LeadsNM.LeadsAdapter;
import com.norralix.secla2018.model.Attendee;

import java.util.ArrayList;

/**
 * Shows the attendee at "indexAttendee" of the "listaAttendees" extra, laid out as a lead row.
 */
public class DetailAttendeeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.item_lead);
        ArrayList<Attendee> attendees = (ArrayList<Attendee>) getIntent().getSerializableExtra("listaAttendees");
        // Without an indexAttendee extra, index 0 picks the first attendee of the list.
        Attendee attendee = attendees.get(getIntent().getIntExtra("indexAttendee", 0));
        LeadsAdapter.bind(findViewById(android.R.id.content), attendee.getName()+" "+attendee.getLastName(),
                attendee.getCompany(), attendee.getPosition(), attendee.getContactmail());
    }
}
