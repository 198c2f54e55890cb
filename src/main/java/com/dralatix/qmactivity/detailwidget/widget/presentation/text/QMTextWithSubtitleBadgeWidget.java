/*
 * Shows a title row, an italic subtitle and a badge, with the row action view made visible. The
 * constructor passes null as the picture context. styleView first runs the parent's styling, then
 * overwrites rows 1 and 2 and the badge with fixed values. So any styles the mapper gives for
 * those three views have no effect.
 */
package com.dralatix.qmactivity.detailwidget.widget.presentation.text;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;

import com.dralatix.core.QMContext;
import com.dralatix.qmstylesheet.QMStyleSheet;
import com.dralatix.utility.TextUtility;

public class QMTextWithSubtitleBadgeWidget extends QMSmartTextBlockWidget {

    public QMTextWithSubtitleBadgeWidget(Context mContext, QMContext qmContext, QMStyleSheet qpStyleSheet) {
        super(mContext, qmContext, qpStyleSheet, null);
    }

    @Override
    public void styleView() {
        // The parent styling must run first so that the fixed values below win over mapper styles
        // and the parent's defaults.
        super.styleView();

        // The parent's bindView hides this view on every bind. It stays visible only if this
        // styleView runs after bindView.
        TextUtility.setViewVisibility(mRightActionView, View.VISIBLE);
        TextUtility.setTextGravity(textView1, Gravity.LEFT);
        TextUtility.setTextColor(textView1, qpStyleSheet.getPrimaryColor());
        TextUtility.setTextSize(textView1, 18f);

        TextUtility.setTextGravity(textView2, Gravity.LEFT);
        TextUtility.setTextColor(textView2, qpStyleSheet.getPrimaryColor());
        TextUtility.setTextTypeFace(textView2, Typeface.ITALIC);
        TextUtility.setTextSize(textView2, 16f);

        TextUtility.setTextColor(badgeText, qpStyleSheet.getPrimaryColor());
        TextUtility.setTextSize(badgeText, 16f);

        // Padding in raw pixels: left 3, top 2, right 2, bottom 0.
        textViewsLayout.setPadding(3,2,2,0);
    }
}
