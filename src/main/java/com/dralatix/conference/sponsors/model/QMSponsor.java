/*
 * Wraps one Sponsors row of ConferenceDB behind read-only getters. Each getter reads its column
 * from the data mapper by the matching name constant. getContactFullName, getContactState and
 * getContactPostalCode turn a null value into text, so callers can join them without null checks.
 * The class has no setters, so its values come only from the constructors' sources.
 */
package com.dralatix.conference.sponsors.model;

import android.database.Cursor;

import com.dralatix.core.data.QMDBContext;
import com.dralatix.core.database.QMDatabaseDataMapper;
import com.dralatix.core.database.QMDatabaseManager;
import com.dralatix.core.database.QMObject;

/**
 * One row of the Sponsors table in ConferenceDB. Contact and address columns follow the names
 * of the Exhibitors table.
 */
public class QMSponsor extends QMObject {

    public static final String TABLE_NAME = "Sponsors";

    /**
     * These constants are the keys the data mapper reads, so each one must match the column's
     * spelling in ConferenceDB exactly.
     */
    public static final String SponsorId = "sponsorId";
    public static final String Company = "company";
    public static final String ImageUrl = "imageUrl";
    public static final String Url = "url";
    public static final String Description = "description";
    public static final String SponsorType = "sponsorType";
    public static final String SponsorTypeOrder = "sponsorTypeOrder";
    public static final String SortOrder = "sortOrder";
    public static final String MainContactFirstName = "mainContactFirstName";
    public static final String MainContactLastName = "mainContactLastName";
    public static final String MainContactTitle = "mainContactTitle";
    public static final String MainContactEmail = "mainContactEmail";
    public static final String MainContactPhone = "mainContactPhone";
    public static final String Address = "address";
    public static final String City = "city";
    public static final String State = "state";
    public static final String ZipCode = "zipCode";
    public static final String Country = "country";

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public String getDbName() {
        // Sponsors are conference data in ConferenceDB, unlike the attendee data (speak-outs,
        // schedules) that is kept in UserInfoDB.
        return "ConferenceDB";
    }

    /**
     * Each constructor passes straight to QMObject, which fills the mapper from the given source:
     * nothing, a cursor, a cursor position, an object id, a row _id or an existing mapper.
     */
    public QMSponsor(QMDBContext dbContext, QMDatabaseManager dbManager) {
        super(dbContext, dbManager);
    }

    public QMSponsor(QMDBContext dbContext, QMDatabaseManager dbManager, Cursor cursor) {
        super(dbContext, dbManager, cursor);
    }

    public QMSponsor(QMDBContext dbContext, QMDatabaseManager dbManager, Cursor cursor, int position) {
        super(dbContext, dbManager, cursor, position);
    }

    public QMSponsor(QMDBContext dbContext, QMDatabaseManager dbManager, String sponsorId) {
        super(dbContext, dbManager, sponsorId);
    }

    public QMSponsor(QMDBContext dbContext, QMDatabaseManager dbManager, long id) {
        super(dbContext, dbManager, id);
    }

    public QMSponsor(QMDBContext dbContext, QMDatabaseManager dbManager, QMDatabaseDataMapper dbMapper) {
        super(dbContext, dbManager, dbMapper);
    }

    public String getSponsorId() {
        return getDataMapper().getString(SponsorId);
    }

    public String getCompany() {
        return getDataMapper().getString(Company);
    }

    public String getImageUrl() {
        return getDataMapper().getString(ImageUrl);
    }

    public String getUrl() {
        return getDataMapper().getString(Url);
    }

    public String getDescription() {
        return getDataMapper().getString(Description);
    }

    /**
     * The sponsor level (e.g. "Gold"), used as the list section header.
     */
    public String getType() {
        return getDataMapper().getString(SponsorType);
    }

    /**
     * First and last name of the contact joined by a space; never null.
     */
    public String getContactFullName() {
        String first = getDataMapper().getString(MainContactFirstName);
        String last = getDataMapper().getString(MainContactLastName);
        // A null part becomes "" before joining, and trim removes the space left over. For
        // example, first "Ana" with last null gives "Ana " and then "Ana", and both null give " "
        // and then "".
        return ((first == null ? "" : first) + " " + (last == null ? "" : last)).trim();
    }

    public String getContactTitle() {
        return getDataMapper().getString(MainContactTitle);
    }

    public String getContactEmail() {
        return getDataMapper().getString(MainContactEmail);
    }

    public String getContactPhone() {
        return getDataMapper().getString(MainContactPhone);
    }

    public String getContactStreet() {
        return getDataMapper().getString(Address);
    }

    public String getContactCity() {
        return getDataMapper().getString(City);
    }

    /**
     * State, and postal code below, are joined into one address piece by the details screen;
     * never null.
     */
    public String getContactState() {
        String value = getDataMapper().getString(State);
        // null becomes "" so that joining state and postal code never shows the text "null".
        return value == null ? "" : value;
    }

    public String getContactPostalCode() {
        // Same null-to-empty rule as getContactState, so both pieces can be joined safely.
        String value = getDataMapper().getString(ZipCode);
        return value == null ? "" : value;
    }

    public String getContactCountry() {
        // Unlike the state and postal code getters, this one and the other contact getters may
        // return null.
        return getDataMapper().getString(Country);
    }
}
