/*
 * Holds a lead as just the id kept in the lead table.
 */
package com.norralix.secla2018.Leads;

public class Lead {

    private int id;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
}
