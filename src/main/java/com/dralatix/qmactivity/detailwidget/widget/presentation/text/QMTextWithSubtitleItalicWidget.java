/*
 * Shows a large title and an italic subtitle, with the right-arrow image and the row action view
 * made visible. It takes no picture context. styleView runs the parent styling first and then sets
 * rows 1 and 2 to fixed primary-colour values, so mapper styles for those rows are overridden.
 */
package com.dralatix.qmactivity.detailwidget.widget.presentation.text;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;

import com.dralatix.core.QMContext;
import com.dralatix.qmstylesheet.QMStyleSheet;
import com.dralatix.utility.TextUtility;

public class QMTextWithSubtitleItalicWidget extends QMSmartTextBlockWidget {

    public QMTextWithSubtitleItalicWidget(Context mContext, QMContext qmContext, QMStyleSheet qpStyleSheet) {
        super(mContext, qmContext, qpStyleSheet, null);
    }

    @Override
    public void styleView() {
        // The parent styling runs first so that the fixed sizes here (24 and 20) replace either
        // the mapper styles or the parent's default of 14.
        super.styleView();

        TextUtility.setTextGravity(textView1, Gravity.LEFT);
        TextUtility.setTextColor(textView1, qpStyleSheet.getPrimaryColor());
        TextUtility.setTextSize(textView1, 24f);

        TextUtility.setTextGravity(textView2, Gravity.LEFT);
        TextUtility.setTextColor(textView2, qpStyleSheet.getPrimaryColor());
        TextUtility.setTextTypeFace(textView2, Typeface.ITALIC);
        TextUtility.setTextSize(textView2, 20f);

        // Forces the right-arrow image visible, although the parent's bindView sets it to GONE
        // when the mapper has no source for it. Whichever call runs last decides.
        TextUtility.setViewVisibility(imageView2, View.VISIBLE);
        TextUtility.setViewVisibility(mRightActionView, View.VISIBLE);

        textViewsLayout.setPadding(3,2,2,0);
        // The action view gets no left padding, only 2 px on the top, right and bottom.
        mRightActionView.setPadding(0,2,2,2);
    }
}
