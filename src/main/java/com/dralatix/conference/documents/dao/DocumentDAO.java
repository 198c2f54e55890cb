package com.dralatix.conference.documents.dao;

import android.database.Cursor;

import com.dralatix.conference.documents.model.QMDocument;
import com.dralatix.core.QMContext;
import com.dralatix.core.data.QMBaseDAO;
import com.dralatix.core.data.QMObjectTypeNameProvider;
import com.dralatix.core.database.QMDatabaseManager;
import com.dralatix.quickstart.configuration.QMLocaleAccessor;

/**
 * Reads documents. The object type name is the value stored in MyFavorites.objectType for a
 * document kept in My Documents.
 */
public abstract class DocumentDAO extends QMBaseDAO<QMDocument> implements QMObjectTypeNameProvider {

    public DocumentDAO(QMContext qmContext, QMLocaleAccessor localeAccessor, QMDatabaseManager dbManager) {
        super(qmContext, localeAccessor, dbManager);
    }

    @Override
    public String getObjectTypeName() {
        return QMDocument.TABLE_NAME;
    }

    /**
     * Regular documents whose title contains the text.
     */
    public abstract Cursor getDocumentsByTitle(String constraint);

    /**
     * The event documents linked to the given event.
     */
    public abstract Cursor getDocumentsByEventId(String eventId);
}
