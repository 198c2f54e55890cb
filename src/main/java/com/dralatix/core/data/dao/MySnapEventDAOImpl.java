/*
 * Stores and reads the user's events as QMMySnapEvent rows. Each init variant builds an entity
 * with the DAO's database context of that moment, so a change of selected locale takes effect on
 * the next call. Saving first looks up the active entry by app id and copies the catalogue event
 * into it, so a known event is updated rather than added twice. Listing reads only active rows,
 * sorted by name without regard to case.
 */
package com.dralatix.core.data.dao;

import android.database.Cursor;
import android.text.TextUtils;

import com.dralatix.core.QMContext;
import com.dralatix.core.data.model.QMMySnapEvent;
import com.dralatix.core.data.model.QMSnapEvent;
import com.dralatix.core.database.QMDatabaseManager;
import com.dralatix.core.database.QMDatabaseQuery;
import com.dralatix.core.tools.log.QL;
import com.dralatix.quickstart.configuration.QMLocaleManager;

import java.util.ArrayList;

/**
 * The user's events in table MySnapEvents of the container's UserInfoDB. Removed events stay as
 * inactive rows and are not listed.
 */
public class MySnapEventDAOImpl extends MySnapEventDAO {

    static final String DB_NAME = "UserInfoDB";

    public MySnapEventDAOImpl(QMContext qmContext, QMLocaleManager localeManager, QMDatabaseManager dbManager) {
        // The QMLocaleManager is passed on as the locale accessor that getDbContext consults on
        // each call.
        super(qmContext, localeManager, dbManager);
    }

    @Override
    public QMMySnapEvent init() {
        return new QMMySnapEvent(getDbContext(), getDBManager());
    }

    @Override
    public QMMySnapEvent init(Cursor cursor) {
        return new QMMySnapEvent(getDbContext(), getDBManager(), cursor);
    }

    @Override
    public QMMySnapEvent init(Cursor cursor, int position) {
        return new QMMySnapEvent(getDbContext(), getDBManager(), cursor, position);
    }

    /**
     * The active entry of the event with this app id.
     */
    @Override
    public QMMySnapEvent init(String appId) {
        return new QMMySnapEvent(getDbContext(), getDBManager(), appId);
    }

    @Override
    public QMMySnapEvent init(long id) {
        return new QMMySnapEvent(getDbContext(), getDBManager(), id);
    }

    @Override
    public QMMySnapEvent init(QMSnapEvent snapEvent) {
        // When there is no active entry, the lookup still returns an entity whose exists() is
        // false, and copyFrom then fills it.
        QMMySnapEvent mySnapEvent = init(snapEvent.getAppId());
        mySnapEvent.copyFrom(snapEvent);
        return mySnapEvent;
    }

    @Override
    public boolean saveToMySnapEvent(QMSnapEvent snapEvent) {
        // Rejected before any database work, since the entry is found by its app id.
        if (snapEvent == null || TextUtils.isEmpty(snapEvent.getAppId())) {
            return false;
        }
        QMMySnapEvent mySnapEvent = init(snapEvent);
        try {
            mySnapEvent.save();
            return true;
        } catch (Exception e) {
            QL.with(getQMContext(), this).e("Could not add the event " + snapEvent.getAppId() + " to the user's events.", e);
            return false;
        } finally {
            // Runs after success and failure alike, once the return value is already fixed.
            mySnapEvent.invalidate();
        }
    }

    @Override
    public Cursor getListingData() {
        // Inactive rows are left out. Sorting on the lower-cased name puts, for example, "apex"
        // before "Beacon".
        return createQuery(getDbContext(), DB_NAME)
                .setSelect("*")
                .setFrom(QMMySnapEvent.TABLE_NAME)
                .setWhereClause("qmActive", "1")
                .setOrderBy(QMDatabaseQuery.lowerFunction(QMSnapEvent.Name))
                .execute();
    }

    @Override
    public ArrayList<Object> convertToMixedObjectList(Cursor cursor) {
        ArrayList<Object> list = new ArrayList<Object>();
        if (cursor != null && !cursor.isClosed()) {
            for (int i = 0; i < cursor.getCount(); i++) {
                // A null or closed cursor gives an empty list. Row i is read by its position, as
                // in convertToList.
                list.add(init(cursor, i));
            }
        }
        return list;
    }
}
