/*
 * Runs queries on the Documents table of ConferenceDB and wraps rows as QMDocument objects. The
 * init overloads hand the DAO's database context and manager to the matching QMDocument
 * constructor: empty, the cursor's current row, a cursor position, or an id. The listing and the
 * title search both keep active, published rows whose documentType is in the regular list. Both
 * order by category order, category, sort order and title, which keeps each category's rows
 * together for the adapter's headers. The event lookup instead joins EventDocumentLinks and keeps
 * only event-type documents.
 */
package com.dralatix.conference.documents.dao;

import android.database.Cursor;

import com.dralatix.conference.documents.model.QMDocument;
import com.dralatix.core.QMContext;
import com.dralatix.core.database.QMDatabaseManager;
import com.dralatix.core.database.QMDatabaseQuery;
import com.dralatix.quickstart.configuration.QMLocaleAccessor;

public class DocumentDAOImpl extends DocumentDAO {

    /**
     * Builds the SQL list 'document', '', 'none' for IN (...), so rows typed blank or none count
     * as regular documents, matching how QMDocument.getDocumentType reads those two values.
     */
    String regularDocumentTypes = "'" + QMDocument.DOCUMENT_TYPE.document.name() + "', '', 'none'";

    public DocumentDAOImpl(QMContext dbContext,QMLocaleAccessor QMLocaleAccessor, QMDatabaseManager dbManager) {
        super(dbContext,QMLocaleAccessor,dbManager);
    }

    @Override
    public QMDocument init() {
        QMDocument document = new QMDocument(getDbContext(), getDBManager());
        return document;
    }

    @Override
    public QMDocument init( Cursor cursor) {
        QMDocument document = new QMDocument(getDbContext(), getDBManager(), cursor);
        return document;
    }

    @Override
    public QMDocument init( Cursor cursor, int position) {
        QMDocument document = new QMDocument(getDbContext(), getDBManager(), cursor, position);
        return document;
    }

    @Override
    public QMDocument init( String id) {
        QMDocument document = new QMDocument(getDbContext(), getDBManager(), id);
        return document;
    }

    @Override
    public QMDocument init( long id) {
        QMDocument document = new QMDocument(getDbContext(), getDBManager(), id);
        return document;
    }

    @Override
    public Cursor getListingData() {
        return  createQuery(getDbContext(), "ConferenceDB")
                .setSelect("*")
                .setFrom(QMDocument.TABLE_NAME)
                .setWhereClause(QMDocument.QmActive, "1")
                .setWhereClause(QMDocument.Publish, "1")
                .setWhere(QMDocument.DocumentType + " IN (" + regularDocumentTypes + ")")
                .setOrderBy(QMDocument.CategoryTypeOrder, QMDocument.CategoryType, QMDocument.SortOrder, QMDocument.Title)
                .execute();
    }

    @Override
    public Cursor getDocumentsByTitle(String constraint) {
        // Quotes are doubled so the search text stays inside the SQL string literal
        String escapedConstraint = constraint == null ? null : constraint.replace("'", "''");
        // String.format turns %% into a literal %, so a search for Bob's becomes title like
        // '%Bob''s%', matching the text anywhere in the title; a null constraint is formatted as
        // the text null.
        return createQuery(getDbContext(), "ConferenceDB")
                .setSelect("*")
                .setFrom("Documents")
                .setWhere(String.format("title like '%%%s%%' and qmActive=1 and publish='1'", escapedConstraint))
                .setWhere(QMDocument.DocumentType + " IN (" + regularDocumentTypes + ")")
                .setOrderBy(QMDocument.CategoryTypeOrder, QMDocument.CategoryType, QMDocument.SortOrder, QMDocument.Title)
                .execute();
    }

    @Override
    public Cursor getDocumentsByEventId(String eventId) {
        // Table-qualified conditions tie qmActive and documentType to Documents after the join,
        // eventId filters on the link rows, and results sort by sortOrder and title only, with no
        // category ordering.
        return createQuery(getDbContext(), "ConferenceDB")
                .setSelect("*")
                .setFrom(QMDocument.TABLE_NAME)
                .setJoinClause(QMDatabaseQuery.JOIN_TYPE.INNER_JOIN, "EventDocumentLinks", "documentId", "documentId")
                .setWhereClause(QMDocument.TABLE_NAME, QMDocument.QmActive, "1")
                .setWhereClause(QMDocument.Publish, "1")
                .setWhereClause(QMDocument.TABLE_NAME, QMDocument.DocumentType, QMDocument.DOCUMENT_TYPE.event.name())
                .setWhereClause("eventId", eventId)
                .setOrderBy(QMDocument.SortOrder, QMDocument.Title)
                .execute();
    }
}
