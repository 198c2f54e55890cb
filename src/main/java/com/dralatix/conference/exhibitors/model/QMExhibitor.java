/*
 * Maps one row of the Exhibitors table in ConferenceDB to getters. Every getter reads through the
 * object's data mapper, using the column-name constants declared here. The class has no setters,
 * so the row is only read. getMainContactFullName is the one derived value, built from the two
 * contact-name columns.
 */
package com.dralatix.conference.exhibitors.model;

import android.database.Cursor;

import com.dralatix.core.data.QMDBContext;
import com.dralatix.core.database.QMDatabaseDataMapper;
import com.dralatix.core.database.QMDatabaseManager;
import com.dralatix.core.database.QMObject;

/**
 * One row of the Exhibitors table in ConferenceDB.
 */
public class QMExhibitor extends QMObject {

    public static final String TABLE_NAME = "Exhibitors";

    /**
     * Each constant is both the table's column name and the mapper key, so changing one breaks
     * every getter that reads it.
     */
    public static final String ExhibitorId = "exhibitorId";
    public static final String Company = "company";
    public static final String Address = "address";
    public static final String City = "city";
    public static final String State = "state";
    public static final String ZipCode = "zipCode";
    public static final String Country = "country";
    public static final String Url = "url";
    public static final String Phone = "phone";
    public static final String Email = "email";
    public static final String ImageUrl = "imageUrl";
    public static final String Description = "description";
    public static final String BoothNumber = "boothNumber";
    public static final String MainContactFirstName = "mainContactFirstName";
    public static final String MainContactLastName = "mainContactLastName";
    public static final String MainContactEmail = "mainContactEmail";
    public static final String MainContactTitle = "mainContactTitle";
    public static final String MainContactPhone = "mainContactPhone";
    public static final String SortOrder = "sortOrder";

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public String getDbName() {
        // Exhibitors are read from ConferenceDB, while the unlock records for their files are kept
        // in UserInfoDB by QMMyExhibitorFile.
        return "ConferenceDB";
    }

    /**
     * The constructors only pass their source on to QMObject: nothing, a cursor's current row, a
     * cursor row at a position, a string or numeric id, or a mapper.
     */
    public QMExhibitor(QMDBContext dbContext, QMDatabaseManager dbManager) {
        super(dbContext, dbManager);
    }

    public QMExhibitor(QMDBContext dbContext, QMDatabaseManager dbManager, Cursor cursor) {
        super(dbContext, dbManager, cursor);
    }

    public QMExhibitor(QMDBContext dbContext, QMDatabaseManager dbManager, Cursor cursor, int position) {
        super(dbContext, dbManager, cursor, position);
    }

    public QMExhibitor(QMDBContext dbContext, QMDatabaseManager dbManager, String exhibitorId) {
        super(dbContext, dbManager, exhibitorId);
    }

    public QMExhibitor(QMDBContext dbContext, QMDatabaseManager dbManager, long id) {
        super(dbContext, dbManager, id);
    }

    public QMExhibitor(QMDBContext dbContext, QMDatabaseManager dbManager, QMDatabaseDataMapper dbMapper) {
        super(dbContext, dbManager, dbMapper);
    }

    public String getExhibitorId() {
        return getDataMapper().getString(ExhibitorId);
    }

    public String getCompany() {
        return getDataMapper().getString(Company);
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

    public String getZipCode() {
        return getDataMapper().getString(ZipCode);
    }

    public String getCountry() {
        return getDataMapper().getString(Country);
    }

    public String getUrl() {
        return getDataMapper().getString(Url);
    }

    public String getPhone() {
        return getDataMapper().getString(Phone);
    }

    public String getEmail() {
        return getDataMapper().getString(Email);
    }

    /**
     * When this is empty, the details fragment shows a placeholder image instead of loading one.
     */
    public String getImageUrl() {
        return getDataMapper().getString(ImageUrl);
    }

    public String getDescription() {
        return getDataMapper().getString(Description);
    }

    /**
     * The details fragment hides the booth line when this is null or empty; otherwise it puts the
     * localized booth label in front of the value.
     */
    public String getBoothNumber() {
        return getDataMapper().getString(BoothNumber);
    }

    public String getMainContactFirstName() {
        return getDataMapper().getString(MainContactFirstName);
    }

    public String getMainContactLastName() {
        return getDataMapper().getString(MainContactLastName);
    }

    /**
     * First and last name of the main contact joined by a space; "" when both are empty.
     */
    public String getMainContactFullName() {
        // Each part falls back to "" before joining, so a null never becomes the text "null".
        String first = getMainContactFirstName();
        String last = getMainContactLastName();
        String fullName = (first == null ? "" : first) + " " + (last == null ? "" : last);
        // Trimming drops the joining space when one side is missing. "A" and null give "A " and
        // then "A"; null and null give " " and then "", which the details fragment treats as no
        // contact name.
        return fullName.trim();
    }

    public String getMainContactEmail() {
        return getDataMapper().getString(MainContactEmail);
    }

    public String getMainContactTitle() {
        return getDataMapper().getString(MainContactTitle);
    }

    public String getMainContactPhone() {
        return getDataMapper().getString(MainContactPhone);
    }

    /**
     * This is the only numeric column, so it is read with getInt rather than getString.
     */
    public int getSortOrder() {
        return getDataMapper().getInt(SortOrder);
    }
}
