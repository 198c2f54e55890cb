/*
 * Exhibitor DAO that builds every query with the QMDatabaseQuery builder on "ConferenceDB" against
 * the Exhibitors table. The init overloads build QMExhibitor objects from a cursor, an id or a row
 * number. Listing queries keep rows with qmActive = 1, and the listing and search queries are
 * ordered by lowercased company. Search methods wrap the quote-escaped input in a LIKE '%...%'
 * pattern. The landmark variants join Landmarks to keep exhibitors placed on a map, taking the
 * default map from the current event's "interactiveMapId" literal when none is given.
 */
package com.dralatix.conference.exhibitors.dao;

import android.database.Cursor;
import android.text.TextUtils;

import com.dralatix.conference.exhibitors.model.QMExhibitor;
import com.dralatix.conference.interactivemaps.model.QMMap;
import com.dralatix.core.QMContext;
import com.dralatix.core.database.QMDatabaseManager;
import com.dralatix.core.database.QMDatabaseQuery;
import com.dralatix.quickstart.configuration.QMLocaleAccessor;
import com.dralatix.quickstart.configuration.QMMultiEventManager;
import com.dralatix.quickstart.configuration.QMMultiEventManagerImpl;
import com.dralatix.quickstart.configuration.QMQuickEvent;

public class ExhibitorDAOImpl extends ExhibitorDAO {

    public ExhibitorDAOImpl(QMContext qmContext, QMLocaleAccessor qmLocaleAccessor, QMDatabaseManager databaseManager) {
        super(qmContext, qmLocaleAccessor, databaseManager);
    }

    /**
     * Escapes single quotes so the value stays inside an SQL string literal.
     */
    private static String escapeQuotes(String value) {
        // For example, Smith's becomes Smith''s. A null stays null and is later formatted into the
        // pattern as the text null.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Each init overload passes the same context and database manager, and they differ only in how
     * the row is picked.
     */
    @Override
    public QMExhibitor init() {
        return new QMExhibitor(getDbContext(), getDBManager());
    }

    @Override
    public QMExhibitor init(Cursor cursor) {
        return new QMExhibitor(getDbContext(), getDBManager(), cursor);
    }

    @Override
    public QMExhibitor init(Cursor cursor, int entityPosition) {
        return new QMExhibitor(getDbContext(), getDBManager(), cursor, entityPosition);
    }

    @Override
    public QMExhibitor init(String exhibitorId) {
        return new QMExhibitor(getDbContext(), getDBManager(), exhibitorId);
    }

    @Override
    public QMExhibitor init(long _id) {
        return new QMExhibitor(getDbContext(), getDBManager(), _id);
    }

    @Override
    public Cursor getListingData() {
        return createQuery(getDbContext(), "ConferenceDB")
                .setSelect("*")
                .setFrom("Exhibitors")
                .setWhereClause("qmActive", "1")
                .setOrderBy(QMDatabaseQuery.lowerFunction("company"))
                .execute();
    }

    @Override
    public Cursor getExhibitorsListSortedByCompany() {
        // This query is identical to getListingData: active exhibitors ordered by lowercased
        // company.
        return createQuery(getDbContext(), "ConferenceDB")
                .setSelect("*")
                .setFrom("Exhibitors")
                .setWhereClause("qmActive", "1")
                .setOrderBy(QMDatabaseQuery.lowerFunction("company"))
                .execute();
    }

    @Override
    public Cursor getExhibitorsFilter(String searchCriteria, String constraint) {
        // searchCriteria is inserted as a column name. For example, "company" with constraint "ab"
        // gives Exhibitors.company like '%ab%'.
        Cursor cursor = createQuery(getDbContext(), "ConferenceDB")
                .setSelect("*")
                .addDistinct()
                .setFrom("Exhibitors")
                .setWhereOr(String.format("Exhibitors." + searchCriteria + " like '%%%s%%' ", escapeQuotes(constraint)))
                .setOrderBy(QMDatabaseQuery.lowerFunction("company"))
                .execute();

        return cursor;
    }

    @Override
    public Cursor getUniversalExhibitorsFilter(String searchCriteria) {
        // The two LIKE conditions are joined by OR, so "12" matches a company name or a booth
        // number containing 12.
        Cursor cursor = createQuery(getDbContext(), "ConferenceDB")
                .setSelect("*")
                .addDistinct()
                .setFrom("Exhibitors")
                .setWhereOr(String.format("Exhibitors.company like '%%%s%%' ", escapeQuotes(searchCriteria)),
                        String.format("Exhibitors.boothNumber like '%%%s%%' ", escapeQuotes(searchCriteria)))
                .setOrderBy(QMDatabaseQuery.lowerFunction("company"))
                .execute();

        return cursor;
    }

    @Override
    public Cursor getExhibitorsWithLandmarkFilterByName(String filter, QMMap qpMap) {
        // With no map given, this looks up the current event, falling back to the container event,
        // and reads its "interactiveMapId" literal.
        if (qpMap == null) {
            QMMultiEventManager multiEventMgr = QMMultiEventManagerImpl.getInstance();
            QMQuickEvent qmQuickEvent = multiEventMgr.getQuickEvent(multiEventMgr.getCurrentQuickEventId());
            if (qmQuickEvent == null) {
                qmQuickEvent = multiEventMgr.getContainerQuickEvent();
            }
            String defaultInteractiveMapId = qmQuickEvent.getLiteralDAO().getLiteralStringByKey("interactiveMapId");
            if (!TextUtils.isEmpty(defaultInteractiveMapId)) {
                qpMap = new QMMap(getDbContext(), getDBManager(), defaultInteractiveMapId);
                // A configured id with no stored map is treated the same as having no id.
                if (!qpMap.exists()) {
                    qpMap = null;
                }
            }


            if (qpMap == null) {
                // With no usable map, the search drops the Landmarks join and matches any
                // exhibitor by company.
                return getExhibitorsFilter("company", filter);
            }
        }
        String mapID = qpMap.getMapId();
        // The inner join on tableId = exhibitorId, together with the mapId and tableReference
        // conditions, keeps only exhibitors that have a landmark of this object type on the chosen
        // map.
        Cursor cursor = createQuery(getDbContext(), "ConferenceDB")
                .setSelect("*")
                .addDistinct()
                .setFrom("Exhibitors")
                .setJoinClause(QMDatabaseQuery.JOIN_TYPE.INNER_JOIN, "Landmarks", "tableId", "exhibitorId")
                .setWhereClause("Exhibitors.qmActive", "1")
                .setWhereClause("Landmarks.mapId", mapID)
                .setWhereClause("Landmarks.tableReference", getObjectTypeName())
                .setWhereOr(String.format("Exhibitors.company like '%%%s%%'", escapeQuotes(filter)))
                .setOrderBy(QMDatabaseQuery.lowerFunction("company"))
                .execute();

        return cursor;
    }

    @Override
    public Cursor getExhibitorsWithLandmarkFilterByBoothNumber(String filter, QMMap qpMap) {
        // This mirrors the name search, but both the map query and the no-map fallback match on
        // boothNumber.
        if (qpMap == null) {
            QMMultiEventManager multiEventMgr = QMMultiEventManagerImpl.getInstance();
            QMQuickEvent qmQuickEvent = multiEventMgr.getQuickEvent(multiEventMgr.getCurrentQuickEventId());
            if (qmQuickEvent == null) {
                qmQuickEvent = multiEventMgr.getContainerQuickEvent();
            }
            String defaultInteractiveMapId = qmQuickEvent.getLiteralDAO().getLiteralStringByKey("interactiveMapId");

            if (!TextUtils.isEmpty(defaultInteractiveMapId)) {
                qpMap = new QMMap(getDbContext(), getDBManager(), defaultInteractiveMapId);
                if (!qpMap.exists()) {
                    qpMap = null;
                }
            }


            if (qpMap == null) {
                return getExhibitorsFilter("boothNumber", filter);
            }
        }
        String mapID = qpMap.getMapId();
        Cursor cursor = createQuery(getDbContext(), "ConferenceDB")
                .setSelect("*")
                .addDistinct()
                .setFrom("Exhibitors")
                .setJoinClause(QMDatabaseQuery.JOIN_TYPE.INNER_JOIN, "Landmarks", "tableId", "exhibitorId")
                .setWhereClause("Exhibitors.qmActive", "1")
                .setWhereClause("Landmarks.mapId", mapID)
                .setWhereClause("Landmarks.tableReference", getObjectTypeName())
                .setWhereOr(String.format("Exhibitors.boothNumber like '%%%s%%'", escapeQuotes(filter)))
                .setOrderBy(QMDatabaseQuery.lowerFunction("company"))
                .execute();

        return cursor;
    }

    @Override
    public QMDatabaseQuery getListingQuery() {
        String tableExhibitors = "Exhibitors";
        // The query is returned unexecuted so callers can add to it before running it.
        QMDatabaseQuery query = createQuery(getDbContext(), "ConferenceDB")
                .setSelect("*")
                .setFrom(tableExhibitors)
                .setWhereClause(tableExhibitors, "qmActive", "1")
                .setOrderBy(QMDatabaseQuery.lowerFunction("company"));
        return query;
    }

    @Override
    public Cursor getExhibitorsWithValidLandmark(String landmarkId) {

        String tableExhibitors = "Exhibitors";
        String tableLandmarks = "Landmarks";
        // The join keeps exhibitors that have a landmark with the given landmarkId.
        QMDatabaseQuery query = createQuery(getDbContext(), "ConferenceDB")
                .setSelect("*")
                .addDistinct()
                .setFrom(tableExhibitors)
                .setJoinClause(QMDatabaseQuery.JOIN_TYPE.INNER_JOIN,tableLandmarks,"tableId","exhibitorId")
                .setWhere("qmActive", "1")
                .setWhere("qmActive","1")
                .setWhere(tableLandmarks,"landmarkId", landmarkId);

        return query.execute();
    }

    @Override
    public String getTableName() {
        return "Exhibitors";
    }

    @Override
    public String getObjectIdColumnName() {
        return "exhibitorId";
    }

    @Override
    public String[] getSearchColumnNames() {
        // These are the same two columns that getUniversalExhibitorsFilter searches.
        return new String[] { "company", "boothNumber" };
    }

    @Override
    public String[] getColumnNames() {
        return new String[] { "_id", "qmActive", "exhibitorId", "company", "address", "city", "state", "zipCode", "country", "url", "phone", "imageUrl", "description", "boothNumber", "mainContactFirstName", "mainContactLastName", "mainContactEmail", "mainContactTitle", "mainContactPhone", "sortOrder", "email" };
    }
}
