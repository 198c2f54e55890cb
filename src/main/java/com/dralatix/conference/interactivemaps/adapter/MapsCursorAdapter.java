/*
 * Lists maps, one row per cursor row, in a row layout with a title and two subtitles. bindContents
 * builds the map model from the current row, writes its name and HTML-rendered description, and
 * hides lines it does not fill. styleContents then formats the title and first subtitle stored by
 * that bind.
 */
package com.dralatix.conference.interactivemaps.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dralatix.adapter.QMCursorAdapter2;
import com.dralatix.conference.interactivemaps.dao.MapDAO;
import com.dralatix.conference.interactivemaps.model.QMMap;
import com.dralatix.conference13.R;
import com.dralatix.qmstylesheet.QMStyleSheet;
import com.dralatix.utility.HtmlTagHandler;
import com.dralatix.utility.TextUtility;

public class MapsCursorAdapter extends QMCursorAdapter2{

    protected TextView qMapNameTextView;
    protected TextView qMapSubtitleTextView;
    protected TextView qMapSubtitle2TextView;

    /**
     * Turns the cursor's current row into a map model.
     */
    private MapDAO mapDAO;

    public MapsCursorAdapter(Context context, QMStyleSheet styleSheet, MapDAO mapDAO, Cursor cursor, int type, boolean shouldShowIndexerColumn) {
        super(context, styleSheet, cursor, shouldShowIndexerColumn);
        this.mapDAO = mapDAO;
    }

    @Override
    protected void bindContents(View v, Context context, Cursor cursor) {
        QMMap qMap = mapDAO.init(cursor);

        qMapNameTextView = (TextView) v.findViewById(R.id.listTwoSubtitleRowTitle);
        qMapSubtitleTextView = (TextView) v.findViewById(R.id.listTwoSubtitleRowSubtitle);
        qMapSubtitle2TextView = (TextView) v.findViewById(R.id.listTwoSubtitleRowSecondSubtitle);

        TextUtility.setText(qMapNameTextView, qMap.getName());

        String rowSubtitle = qMap.getDescription();
        if (!TextUtils.isEmpty(rowSubtitle)) {
            // The description is parsed as HTML, with HtmlTagHandler receiving the tags the
            // platform parser does not handle itself; a null or empty description hides the line
            // instead.
            qMapSubtitleTextView.setText(Html.fromHtml(rowSubtitle, null, new HtmlTagHandler()));
            TextUtility.setTextVisibility(qMapSubtitleTextView, View.VISIBLE);
        } else {
            TextUtility.setTextVisibility(qMapSubtitleTextView, View.GONE);
        }

        // The second subtitle is hidden on every row, which is why styleContents leaves it
        // unstyled.
        TextUtility.setTextVisibility(qMapSubtitle2TextView, View.GONE);
    }

    /**
     * Formats the text views stored by the latest bindContents call, so it must run after that
     * call for the same row.
     */
    protected void styleContents(View v) {
        TextUtility.setTextStyle(qMapNameTextView, styleSheet.getDefaultTextSize() + 2.0F, styleSheet.getPrimaryColor(), Typeface.BOLD);
        TextUtility.setTextStyle(qMapSubtitleTextView, styleSheet.getDefaultTextSize(), styleSheet.getSecondaryColor(), Typeface.NORMAL);
    }

    protected int getLayoutByViewType(int viewType) {
        return R.layout.venues_row;
    }

}
