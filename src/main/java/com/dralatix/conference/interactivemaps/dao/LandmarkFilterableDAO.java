package com.dralatix.conference.interactivemaps.dao;

import com.dralatix.core.database.QMDatabaseQuery;

/**
 * A DAO whose rows can be linked to map landmarks. The landmark DAOs join its listing query to
 * their link table and search its rows by its search columns.
 */
public interface LandmarkFilterableDAO {

    /**
     * The unexecuted listing query of the object table.
     */
    QMDatabaseQuery getListingQuery();

    /**
     * The object table, e.g. "Exhibitors".
     */
    String getTableName();

    /**
     * The object id column of the table, e.g. "exhibitorId".
     */
    String getObjectIdColumnName();

    /**
     * Columns searched when looking objects up by text.
     */
    String[] getSearchColumnNames();
}
