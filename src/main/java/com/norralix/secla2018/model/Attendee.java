/*
 * Plain bean for one attendee that mirrors the attendee table's columns, with last_name becoming
 * lastName, and is filled by AttendeeDAOImplem. It is Serializable so a list of attendees can
 * travel in an Intent extra, which DetailAttendeeActivity reads with getSerializableExtra; every
 * field must stay serializable for that.
 */
package com.norralix.secla2018.model;

import java.io.Serializable;

public class Attendee implements Serializable {

    private int id;
    private String name, lastName, company, position, contactmail, img;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getLastName() { return lastName; }
    public void setLastName(String lastName) { this.lastName = lastName; }
    public String getCompany() { return company; }
    public void setCompany(String company) { this.company = company; }
    public String getPosition() { return position; }
    public void setPosition(String position) { this.position = position; }
    public String getContactmail() { return contactmail; }
    public void setContactmail(String contactmail) { this.contactmail = contactmail; }
    public String getImg() { return img; }
    public void setImg(String img) { this.img = img; }
}
