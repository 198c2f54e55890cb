/*
 * Models the user's saved copy of a catalogue event. copyFrom fills it from a QMSnapEvent column
 * by column, and the constructors hand their source to QMObject: nothing, a cursor row, an object
 * id, a row id or a data mapper. The getters read the column names QMSnapEvent defines, so both
 * tables must have those columns. getMergedDate reuses QMSnapEvent's date merging, which gives ""
 * when the dates cannot be read.
 */
package com.dralatix.core.data.model;

import android.database.Cursor;

import com.dralatix.core.data.QMDBContext;
import com.dralatix.core.database.QMDatabaseDataMapper;
import com.dralatix.core.database.QMDatabaseManager;
import com.dralatix.core.database.QMObject;
import com.dralatix.core.database.QMTestColumn;

import java.util.Locale;

/**
 * An event the user added to the device (table MySnapEvents of the container's UserInfoDB): a copy
 * of its catalogue row. The object id (mySnapEventId) is the event's app id; a removed event is
 * kept inactive.
 */
public class QMMySnapEvent extends QMObject {

    public static final String TABLE_NAME = "MySnapEvents";

    @QMTestColumn(type = String.class)
    public static final String MySnapEventId = "mySnapEventId";

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public String getDbName() {
        // This is the same name as QMDatabaseFileManager.USER_INFO_DB. That file has no locale
        // suffix, so one copy serves all locales of an event.
        return "UserInfoDB";
    }

    public QMMySnapEvent(QMDBContext dbContext, QMDatabaseManager dbManager) {
        super(dbContext, dbManager);
    }

    public QMMySnapEvent(QMDBContext dbContext, QMDatabaseManager dbManager, Cursor cursor) {
        super(dbContext, dbManager, cursor);
    }

    public QMMySnapEvent(QMDBContext dbContext, QMDatabaseManager dbManager, Cursor cursor, int index) {
        super(dbContext, dbManager, cursor, index);
    }

    /**
     * Pass the event's app id here, because copyFrom keys the row with it.
     */
    public QMMySnapEvent(QMDBContext dbContext, QMDatabaseManager dbManager, String objectId) {
        super(dbContext, dbManager, objectId);
    }

    public QMMySnapEvent(QMDBContext dbContext, QMDatabaseManager dbManager, long id) {
        super(dbContext, dbManager, id);
    }

    public QMMySnapEvent(QMDBContext dbContext, QMDatabaseManager dbManager, QMDatabaseDataMapper mapper) {
        super(dbContext, dbManager, mapper);
    }

    /**
     * Takes every event field of the catalogue row, keys the row by its app id and makes it
     * active.
     */
    public void copyFrom(QMSnapEvent snapEvent) {
        // Values pass through getString, so a whole-number double arrives as "5". A column the
        // source lacks is set to null and still marked changed, so a save writes NULL for it.
        for (String column : QMSnapEvent.EVENT_COLUMNS) {
            getDataMapper().setValue(column, snapEvent.getDataMapper().getString(column));
        }
        // Both key columns get the app id: MySnapEventId is this row's object id, and SnapEventId
        // keeps the catalogue key that QMSnapEvent itself derives from the app id.
        getDataMapper().setValue(MySnapEventId, snapEvent.getAppId());
        getDataMapper().setValue(QMSnapEvent.SnapEventId, snapEvent.getAppId());
        // Copying an event again reactivates a row that was kept inactive after removal.
        setIsActive(true);
    }

    public String getAppId() {
        // This reads the AppId column, not MySnapEventId; copyFrom sets both to the same value.
        return getDataMapper().getString(QMSnapEvent.AppId);
    }

    public String getName() {
        return getDataMapper().getString(QMSnapEvent.Name);
    }

    /**
     * HTML.
     */
    public String getDescription() {
        return getDataMapper().getString(QMSnapEvent.Description);
    }

    public String getLocation() {
        return getDataMapper().getString(QMSnapEvent.Location);
    }

    public String getThumbnailUrl() {
        return getDataMapper().getString(QMSnapEvent.ThumbnailUrl);
    }

    public String getStartDate() {
        return getDataMapper().getString(QMSnapEvent.StartDate);
    }

    public String getEndDate() {
        return getDataMapper().getString(QMSnapEvent.EndDate);
    }

    public String getMergedDate(Locale locale) {
        // QMSnapEvent.mergeDates catches a RuntimeException from parsing and returns "" instead.
        return QMSnapEvent.mergeDates(getStartDate(), getEndDate(), locale);
    }

    public String getStatus() {
        return getDataMapper().getString(QMSnapEvent.Status);
    }

    public String getPlatforms() {
        return getDataMapper().getString(QMSnapEvent.Platforms);
    }

    public String getLocales() {
        return getDataMapper().getString(QMSnapEvent.Locales);
    }

    public String getLanguages() {
        return getDataMapper().getString(QMSnapEvent.Languages);
    }
}
