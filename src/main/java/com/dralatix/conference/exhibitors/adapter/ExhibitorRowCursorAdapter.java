/*
 * Row adapter that QMExhibitorsComponent creates for the exhibitors list. It passes every
 * constructor argument to ExhibitorParentRowCursorAdapter and keeps all of that class's binding,
 * header and filter behaviour.
 */
package com.dralatix.conference.exhibitors.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;

import com.dralatix.conference.exhibitors.dao.ExhibitorDAO;
import com.dralatix.qmstylesheet.QMStyleSheet;
import com.dralatix.utility.picasso.QPicQMContext;

public class ExhibitorRowCursorAdapter extends ExhibitorParentRowCursorAdapter {

    public ExhibitorRowCursorAdapter(Context context,
                                           ExhibitorDAO exhibitorDAO, QPicQMContext mQPicContext, QMStyleSheet styleSheet, Cursor c, boolean allowItemClick, Drawable placeholder) {
        super(context, exhibitorDAO, mQPicContext, styleSheet, c, allowItemClick, placeholder);
    }

    /**
     * Delegates straight to the parent, so filtering by search type works exactly as in
     * ExhibitorParentRowCursorAdapter.
     */
    @Override
    public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
        return super.runQueryOnBackgroundThread(constraint);
    }

}
