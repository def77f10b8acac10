/*
 * Returns a new, stateless DAO on each call; the database is passed to each DAO method instead.
 */
package com.norralix.secla2018.dao;

import com.norralix.secla2018.Leads.LeadsDAOImplem;

public class DAOFactory {

    public LeadsDAOImplem createLeadsDAOImplem() {
        return new LeadsDAOImplem();
    }

    public AttendeeDAOImplem createAttendeeDAO() {
        return new AttendeeDAOImplem();
    }
}
