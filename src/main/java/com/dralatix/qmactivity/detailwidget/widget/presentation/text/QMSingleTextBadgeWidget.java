/*
 * Styles one left-aligned, primary-colored size 22 text line with a badge text in the same color
 * at size 18, on top of the base styleView.
 */
package com.dralatix.qmactivity.detailwidget.widget.presentation.text;

import android.content.Context;
import android.view.Gravity;

import com.dralatix.core.QMContext;
import com.dralatix.qmstylesheet.QMStyleSheet;
import com.dralatix.utility.TextUtility;

public class QMSingleTextBadgeWidget extends QMSmartTextBlockWidget {

    public QMSingleTextBadgeWidget(Context context, QMContext qmContext, QMStyleSheet styleSheet) {
        super(context, qmContext, styleSheet, null);
    }

    @Override
    public void styleView(){
        super.styleView();

        TextUtility.setTextGravity(textView1, Gravity.LEFT);
        TextUtility.setTextColor(textView1,qpStyleSheet.getPrimaryColor());
        TextUtility.setTextSize(textView1,22);

        TextUtility.setTextColor(badgeText, qpStyleSheet.getPrimaryColor());
        TextUtility.setTextSize(badgeText,18);

        textViewsLayout.setPadding(3,2,2,2);
        // Padding in pixels, in left, top, right, bottom order: the badge gets 2 on the top and
        // right only.
        badgeText.setPadding(0,2,2,0);
    }
}
