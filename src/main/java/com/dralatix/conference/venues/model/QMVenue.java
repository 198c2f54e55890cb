/*
 * Maps one Venues row. The static constants are column names, used both by the getters and by
 * queries such as VenueDAOImpl's. Their QMTestColumn annotations tag every column as String except
 * SortOrder, which is tagged Integer. Each getter reads through the data mapper inherited from
 * QMObject. Two getters derive their values: getStateAndZip joins two columns, and the coordinates
 * are stored as text and parsed to doubles on every read.
 */
package com.dralatix.conference.venues.model;

import android.database.Cursor;
import android.text.TextUtils;

import com.dralatix.core.data.QMDBContext;
import com.dralatix.core.database.QMDatabaseDataMapper;
import com.dralatix.core.database.QMDatabaseManager;
import com.dralatix.core.database.QMObject;
import com.dralatix.core.database.QMTestColumn;

/**
 * One row of the Venues table in ConferenceDB. Events are tied to venues through the
 * EventVenueLinks table (eventId, venueId).
 */
public class QMVenue extends QMObject {

    /**
     * Also used by VenueDAOImpl as the FROM table and as the table qualifier in joins, filters and
     * ordering.
     */
    public static final String TABLE_NAME = "Venues";

    @QMTestColumn(type = String.class)
    public static final String VenueId = "venueId";
    @QMTestColumn(type = String.class)
    public static final String Name = "name";
    @QMTestColumn(type = String.class)
    public static final String Description = "description";
    @QMTestColumn(type = String.class)
    public static final String Address = "address";
    @QMTestColumn(type = String.class)
    public static final String City = "city";
    @QMTestColumn(type = String.class)
    public static final String State = "state";
    @QMTestColumn(type = String.class)
    public static final String Zip = "zip";
    @QMTestColumn(type = String.class)
    public static final String Country = "country";
    @QMTestColumn(type = String.class)
    public static final String Phone = "phone";
    @QMTestColumn(type = String.class)
    public static final String Website = "website";
    /**
     * Latitude and longitude are tagged String; getLatitude and getLongitude convert them to
     * doubles.
     */
    @QMTestColumn(type = String.class)
    public static final String Latitude = "latitude";
    @QMTestColumn(type = String.class)
    public static final String Longitude = "longitude";
    @QMTestColumn(type = String.class)
    public static final String MapFileUrl = "mapFileUrl";
    /**
     * The only column tagged Integer. The venue queries sort on it before the name.
     */
    @QMTestColumn(type = Integer.class)
    public static final String SortOrder = "sortOrder";

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public String getDbName() {
        return "ConferenceDB";
    }

    /**
     * Each constructor passes its arguments unchanged to the QMObject constructor of the same
     * shape. VenueDAOImpl's init overloads use all of them except the data-mapper one.
     */
    public QMVenue(QMDBContext dbContext, QMDatabaseManager databaseManager) {
        super(dbContext, databaseManager);
    }

    public QMVenue(QMDBContext dbContext, QMDatabaseManager databaseManager, Cursor cursor) {
        super(dbContext, databaseManager, cursor);
    }

    public QMVenue(QMDBContext dbContext, QMDatabaseManager databaseManager, Cursor cursor, int position) {
        super(dbContext, databaseManager, cursor, position);
    }

    public QMVenue(QMDBContext dbContext, QMDatabaseManager databaseManager, String venueId) {
        super(dbContext, databaseManager, venueId);
    }

    public QMVenue(QMDBContext dbContext, QMDatabaseManager databaseManager, long rowId) {
        super(dbContext, databaseManager, rowId);
    }

    public QMVenue(QMDBContext dbContext, QMDatabaseManager databaseManager, QMDatabaseDataMapper dataMapper) {
        super(dbContext, databaseManager, dataMapper);
    }

    public String getVenueId() {
        return getDataMapper().getString(VenueId);
    }

    public String getName() {
        return getDataMapper().getString(Name);
    }

    public String getDescription() {
        return getDataMapper().getString(Description);
    }

    public String getAddress() {
        return getDataMapper().getString(Address);
    }

    public String getCity() {
        return getDataMapper().getString(City);
    }

    public String getState() {
        return getDataMapper().getString(State);
    }

    public String getZip() {
        return getDataMapper().getString(Zip);
    }

    /**
     * State and zip joined by a space, each left out when empty; "" when both are.
     */
    public String getStateAndZip() {
        // Null and empty values both become "". getState and getZip are each read twice.
        String state = TextUtils.isEmpty(getState()) ? "" : getState();
        String zip = TextUtils.isEmpty(getZip()) ? "" : getZip();
        // State "ST" with zip "12345" gives "ST 12345". With no state, " 12345" is trimmed to
        // "12345".
        return (state + " " + zip).trim();
    }

    public String getCountry() {
        return getDataMapper().getString(Country);
    }

    public String getPhone() {
        return getDataMapper().getString(Phone);
    }

    public String getWebsite() {
        return getDataMapper().getString(Website);
    }

    /**
     * 0 stands for an unknown coordinate (the map then centres on the address).
     */
    public double getLatitude() {
        return parseCoordinate(getDataMapper().getString(Latitude));
    }

    public double getLongitude() {
        return parseCoordinate(getDataMapper().getString(Longitude));
    }

    public String getMapFileUrl() {
        return getDataMapper().getString(MapFileUrl);
    }

    /**
     * Null, empty or unparsable text gives 0, and surrounding spaces are trimmed first. For
     * example, " 12.5 " gives 12.5 and "abc" gives 0.
     */
    private static double parseCoordinate(String value) {
        if (TextUtils.isEmpty(value)) {
            return 0;
        }
        try {
            return Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
