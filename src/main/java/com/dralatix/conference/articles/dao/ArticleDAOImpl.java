/*
 * Concrete article DAO. Each init overload wraps the matching QMArticle constructor with the DAO's
 * database context and manager, and getListingData runs the active-article listing query.
 */
package com.dralatix.conference.articles.dao;

import android.database.Cursor;

import com.dralatix.conference.articles.model.QMArticle;
import com.dralatix.core.QMContext;
import com.dralatix.core.database.QMDatabaseManager;
import com.dralatix.core.database.QMDatabaseQuery;
import com.dralatix.quickstart.configuration.QMLocaleAccessor;

public class ArticleDAOImpl extends ArticleDAO {

    public ArticleDAOImpl(QMContext qmContext, QMLocaleAccessor localeAccessor, QMDatabaseManager dbManager) {
        super(qmContext, localeAccessor, dbManager);
    }

    @Override
    public QMArticle init() {
        return new QMArticle(getDbContext(), getDBManager());
    }

    @Override
    public QMArticle init(Cursor cursor) {
        return new QMArticle(getDbContext(), getDBManager(), cursor);
    }

    /**
     * Same as init(Cursor), but also hands the row position to the model.
     */
    @Override
    public QMArticle init(Cursor cursor, int position) {
        return new QMArticle(getDbContext(), getDBManager(), cursor, position);
    }

    @Override
    public QMArticle init(String objectId) {
        return new QMArticle(getDbContext(), getDBManager(), objectId);
    }

    @Override
    public QMArticle init(long _id) {
        return new QMArticle(getDbContext(), getDBManager(), _id);
    }

    /**
     * Active articles ordered by sortOrder, newest publication first, then title ignoring case.
     */
    @Override
    public Cursor getListingData() {
        // Runs against the database named "ConferenceDB" and returns only rows whose QmActive
        // column equals "1". The title is wrapped in a lower-case function, so for example "apple"
        // sorts before "Banana".
        return createQuery(getDbContext(), "ConferenceDB")
                .setSelect("*")
                .setFrom(QMArticle.TABLE_NAME)
                .setWhereClause(QMArticle.QmActive, "1")
                .setOrderBy(QMArticle.SortOrder, QMArticle.PubDate + " DESC", QMDatabaseQuery.lowerFunction(QMArticle.Title))
                .execute();
    }
}
