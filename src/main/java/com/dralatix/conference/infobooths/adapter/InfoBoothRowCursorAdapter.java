/*
 * Binds each cursor row of the info_booth_row layout by turning it into a QMInfoBooth through the
 * DAO and showing its title. styleContents styles whichever title view bindContents found last, so
 * it depends on bindContents running first for the same row.
 */
package com.dralatix.conference.infobooths.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.dralatix.adapter.QMCursorAdapter2;
import com.dralatix.conference.infobooths.dao.InfoBoothDAO;
import com.dralatix.conference.infobooths.model.QMInfoBooth;
import com.dralatix.conference13.R;
import com.dralatix.qmstylesheet.QMStyleSheet;
import com.dralatix.utility.TextUtility;

/**
 * Lists info booths by title.
 */
public class InfoBoothRowCursorAdapter extends QMCursorAdapter2 {

    protected InfoBoothDAO mInfoBoothDAO;
    /**
     * Holds the title view of the most recently bound row.
     */
    protected TextView mTitleTextView;

    public InfoBoothRowCursorAdapter(Context context, InfoBoothDAO infoBoothDAO, QMStyleSheet styleSheet, Cursor c, boolean allowListItemClick) {
        super(context, styleSheet, c, allowListItemClick);
        mInfoBoothDAO = infoBoothDAO;
    }

    @Override
    protected void bindContents(View view, Context context, Cursor cursor) {
        QMInfoBooth infoBooth = mInfoBoothDAO.init(cursor);
        mTitleTextView = (TextView) view.findViewById(R.id.infoBoothRowTitle);
        TextUtility.setText(mTitleTextView, infoBooth.getTitle());
    }

    @Override
    protected void styleContents(View view) {
        TextUtility.setTextStylePrimary(mTitleTextView, styleSheet);
    }

    @Override
    protected int getLayoutByViewType(int viewType) {
        // Every view type uses one layout, the same one the component reports as its row layout.
        return R.layout.info_booth_row;
    }
}
