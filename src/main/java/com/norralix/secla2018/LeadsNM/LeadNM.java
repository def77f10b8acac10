/*
 * Carries what one row of the leads list shows: name, last name, company, position and email.
 * LeadsAdapter reads these for the row and hands the whole object back to its click listener. It
 * also carries an id, which has a setter only, and an Attendee.
 */
package com.norralix.secla2018.LeadsNM;

import com.norralix.secla2018.model.Attendee;

public class LeadNM {

    private String name, last_name, company, position, email;
    private int id;
    private Attendee attendee;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getLast_name() { return last_name; }
    public void setLast_name(String last_name) { this.last_name = last_name; }
    public String getCompany() { return company; }
    public void setCompany(String company) { this.company = company; }
    public String getPosition() { return position; }
    public void setPosition(String position) { this.position = position; }
    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }
    public void setId(int id) { this.id = id; }
    public Attendee getAttendee() { return attendee; }
    public void setAttendee(Attendee attendee) { this.attendee = attendee; }
}
