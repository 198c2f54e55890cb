/*
 * Reads announcement targeting rules from ConferenceDB. The init overloads let the base DAO build
 * QMAnnouncementTargeting objects from its DB context and manager in each of the ways QMObject
 * supports. The two queries return only rows with qmActive "1", ordered so that the rules of an
 * announcement come out in the order they are combined.
 */
package com.dralatix.conference.announcementtargetings.dao;

import android.database.Cursor;

import com.dralatix.conference.announcementtargetings.model.QMAnnouncementTargeting;
import com.dralatix.core.QMContext;
import com.dralatix.core.data.QMBaseDAO;
import com.dralatix.core.database.QMDatabaseManager;
import com.dralatix.quickstart.configuration.QMLocaleAccessor;

/**
 * Targeting rules of announcements, read from ConferenceDB.
 */
public class AnnouncementTargetingsDAO extends QMBaseDAO<QMAnnouncementTargeting> {

    public AnnouncementTargetingsDAO(QMContext qmContext, QMLocaleAccessor localeAccessor, QMDatabaseManager dbManager) {
        super(qmContext, localeAccessor, dbManager);
    }

    @Override
    public QMAnnouncementTargeting init() {
        return new QMAnnouncementTargeting(getDbContext(), getDBManager());
    }

    @Override
    public QMAnnouncementTargeting init(Cursor cursor) {
        return new QMAnnouncementTargeting(getDbContext(), getDBManager(), cursor);
    }

    @Override
    public QMAnnouncementTargeting init(Cursor cursor, int position) {
        return new QMAnnouncementTargeting(getDbContext(), getDBManager(), cursor, position);
    }

    @Override
    public QMAnnouncementTargeting init(String objectId) {
        return new QMAnnouncementTargeting(getDbContext(), getDBManager(), objectId);
    }

    @Override
    public QMAnnouncementTargeting init(long _id) {
        return new QMAnnouncementTargeting(getDbContext(), getDBManager(), _id);
    }

    /**
     * Every active rule, grouped by announcement in evaluation order.
     */
    @Override
    public Cursor getListingData() {
        // Ordering by announcementId first keeps each announcement's rules together. _id breaks
        // ties between equal sortOrder values, so the order is stable from run to run.
        return createQuery(getDbContext(), "ConferenceDB")
                .setSelect("*")
                .setFrom(QMAnnouncementTargeting.TABLE_NAME)
                .setWhereClause("qmActive", "1")
                .setOrderBy("announcementId", "sortOrder", "_id")
                .execute();
    }

    /**
     * Active rules of the announcement in the order they are applied: sortOrder, then row id.
     */
    public Cursor getItemsForAnnouncement(String announcementId) {
        // The order matters because each rule's operation joins it to the rules before it. For
        // rules A, then B with OR, then C with AND, the result reads as (A OR B) AND C.
        return createQuery(getDbContext(), "ConferenceDB")
                .setSelect("*")
                .setFrom(QMAnnouncementTargeting.TABLE_NAME)
                .setWhereClause("announcementId", announcementId)
                .setWhereClause("qmActive", "1")
                .setOrderBy("sortOrder", "_id")
                .execute();
    }
}
