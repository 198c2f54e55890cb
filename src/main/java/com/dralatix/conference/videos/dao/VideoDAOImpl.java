/*
 * Implements the video DAO. Each init overload creates a QMVideo bound to this DAO's database
 * context and manager, and the overloads differ only in their source: nothing, the cursor's
 * current row, a cursor index, an object id or a row id. getListingData runs the list query.
 */
package com.dralatix.conference.videos.dao;

import android.database.Cursor;

import com.dralatix.conference.videos.model.QMVideo;
import com.dralatix.core.QMContext;
import com.dralatix.core.database.QMDatabaseManager;
import com.dralatix.core.database.QMDatabaseQuery;
import com.dralatix.quickstart.configuration.QMLocaleAccessor;

public class VideoDAOImpl extends VideoDAO {

    public VideoDAOImpl(QMContext qmContext, QMLocaleAccessor localeAccessor, QMDatabaseManager dbManager) {
        super(qmContext, localeAccessor, dbManager);
    }



    @Override
    public QMVideo init() {
        return new QMVideo(getDbContext(), getDBManager());
    }

    @Override
    public QMVideo init(Cursor cursor) {
        return new QMVideo(getDbContext(), getDBManager(), cursor);
    }

    @Override
    public QMVideo init(Cursor cursor, int index) {
        return new QMVideo(getDbContext(), getDBManager(), cursor, index);
    }

    @Override
    public QMVideo init(String objectId) {
        return new QMVideo(getDbContext(), getDBManager(), objectId);
    }

    @Override
    public QMVideo init(long _id) {
        return new QMVideo(getDbContext(), getDBManager(), _id);
    }

    @Override
    public Cursor getListingData() {
        // Selects every column of active rows from the Videos table in ConferenceDB, ordered by
        // sortOrder and then by lowercase title. Among rows with equal sortOrder, "banana"
        // therefore comes before "Cherry" even though uppercase letters would sort first in a
        // case-sensitive order.
        Cursor cur = createQuery(getDbContext(), "ConferenceDB").
                setSelect("*").
                setFrom("Videos").
                setWhere("qmActive = 1").
                setOrderBy("sortOrder", QMDatabaseQuery.lowerFunction("title")).execute();
        return cur;
    }
}
