/*
 * Shows exhibitor documents as one flat list by turning off the section headers of the inherited
 * document row adapter. It also keeps the exhibitor-typed DAO and the user's attendee id for
 * per-user lookups.
 */
package com.dralatix.conference.exhibitorfiles.adapter;

import android.content.Context;
import android.database.Cursor;

import com.dralatix.conference.documents.adapter.DocumentRowCursorAdapter;
import com.dralatix.conference.exhibitorfiles.dao.ExhibitorDocumentDAO;
import com.dralatix.qmstylesheet.QMStyleSheet;

public class ExhibitorDocumentRowCursorAdapter extends DocumentRowCursorAdapter {

    protected ExhibitorDocumentDAO mDocumentDAO;
    protected String attendeeId;

    public ExhibitorDocumentRowCursorAdapter(Context context, ExhibitorDocumentDAO documentDAO, QMStyleSheet styleSheet, Cursor c, int layout, boolean autoRequery, String attendeeId) {
        super(context, documentDAO, styleSheet, c, layout, autoRequery);
        mDocumentDAO = documentDAO;
        this.attendeeId = attendeeId;
    }

    @Override
    protected String getHeaderViewText(int position) {
        return null;
    }

    @Override
    public long getHeaderId(int position) {
        return 0;
    }
}
