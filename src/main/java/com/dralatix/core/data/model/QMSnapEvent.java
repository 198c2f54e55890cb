package com.dralatix.core.data.model;

import android.database.Cursor;

import com.dralatix.core.data.QMDBContext;
import com.dralatix.core.database.QMDatabaseDataMapper;
import com.dralatix.core.database.QMDatabaseManager;
import com.dralatix.core.database.QMObject;
import com.dralatix.core.database.QMTestColumn;
import com.dralatix.utility.DateTimeExtensions;

import org.json.JSONObject;

import java.util.Locale;

/**
 * One event of the container's catalogue (table SnapEvents of the container's ConferenceDB). The
 * object id (snapEventId) is the event's app id, so the row is found by either. Locales and
 * languages are comma-separated lists in the same order ("en_US,fr_FR" / "English,Français");
 * dates are "yyyy-MM-dd".
 */
public class QMSnapEvent extends QMObject {

    public static final String TABLE_NAME = "SnapEvents";

    @QMTestColumn(type = String.class)
    public static final String SnapEventId = "snapEventId";

    @QMTestColumn(type = String.class)
    public static final String AppId = "appId";

    @QMTestColumn(type = String.class)
    public static final String Name = "name";

    @QMTestColumn(type = String.class)
    public static final String Description = "description";

    @QMTestColumn(type = String.class)
    public static final String Location = "location";

    @QMTestColumn(type = String.class)
    public static final String ThumbnailUrl = "thumbnailUrl";

    @QMTestColumn(type = String.class)
    public static final String StartDate = "startDate";

    @QMTestColumn(type = String.class)
    public static final String EndDate = "endDate";

    @QMTestColumn(type = String.class)
    public static final String Status = "status";

    @QMTestColumn(type = String.class)
    public static final String Platforms = "platforms";

    @QMTestColumn(type = String.class)
    public static final String Locales = "locales";

    @QMTestColumn(type = String.class)
    public static final String Languages = "languages";

    /**
     * The event columns shared with QMMySnapEvent, in the order of the JSON of the server.
     */
    public static final String[] EVENT_COLUMNS = {
            AppId, Name, Description, Location, ThumbnailUrl, StartDate, EndDate, Status, Platforms, Locales, Languages
    };

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public String getDbName() {
        return "ConferenceDB";
    }

    public QMSnapEvent(QMDBContext dbContext, QMDatabaseManager dbManager) {
        super(dbContext, dbManager);
    }

    public QMSnapEvent(QMDBContext dbContext, QMDatabaseManager dbManager, Cursor cursor) {
        super(dbContext, dbManager, cursor);
    }

    public QMSnapEvent(QMDBContext dbContext, QMDatabaseManager dbManager, Cursor cursor, int index) {
        super(dbContext, dbManager, cursor, index);
    }

    public QMSnapEvent(QMDBContext dbContext, QMDatabaseManager dbManager, String objectId) {
        super(dbContext, dbManager, objectId);
    }

    public QMSnapEvent(QMDBContext dbContext, QMDatabaseManager dbManager, long id) {
        super(dbContext, dbManager, id);
    }

    public QMSnapEvent(QMDBContext dbContext, QMDatabaseManager dbManager, QMDatabaseDataMapper mapper) {
        super(dbContext, dbManager, mapper);
    }

    /**
     * Takes the event fields of a server event object; other keys are ignored. The row is made
     * active and keyed by the app id.
     */
    @Override
    public void setWithJSONObject(JSONObject json) {
        for (String column : EVENT_COLUMNS) {
            if (json.has(column) && !json.isNull(column)) {
                getDataMapper().setValue(column, json.optString(column));
            }
        }
        getDataMapper().setValue(SnapEventId, getAppId());
        setIsActive(true);
    }

    public String getAppId() {
        return getDataMapper().getString(AppId);
    }

    public String getName() {
        return getDataMapper().getString(Name);
    }

    /**
     * HTML.
     */
    public String getDescription() {
        return getDataMapper().getString(Description);
    }

    public String getLocation() {
        return getDataMapper().getString(Location);
    }

    public String getThumbnailUrl() {
        return getDataMapper().getString(ThumbnailUrl);
    }

    public String getStartDate() {
        return getDataMapper().getString(StartDate);
    }

    public String getEndDate() {
        return getDataMapper().getString(EndDate);
    }

    /**
     * Start and end date as one text for the locale, e.g. "Apr 1 - 3, 2015"; "" when the dates
     * cannot be read.
     */
    public String getMergedDate(Locale locale) {
        return mergeDates(getStartDate(), getEndDate(), locale);
    }

    public String getStatus() {
        return getDataMapper().getString(Status);
    }

    public String getPlatforms() {
        return getDataMapper().getString(Platforms);
    }

    public String getLocales() {
        return getDataMapper().getString(Locales);
    }

    public String getLanguages() {
        return getDataMapper().getString(Languages);
    }

    static String mergeDates(String startDate, String endDate, Locale locale) {
        try {
            return DateTimeExtensions.mergeDateString(startDate, endDate, locale);
        } catch (RuntimeException e) {
            return "";
        }
    }
}
