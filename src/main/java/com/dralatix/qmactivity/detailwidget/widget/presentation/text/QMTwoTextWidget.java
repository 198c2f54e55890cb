/*
 * Shows two text rows in the primary colour, at sizes 18 and 16, with fixed container padding.
 * Unlike the sibling widgets, it applies this styling in bindView after the parent bind rather
 * than in styleView. So it runs on every bind and overrides both mapper styles and the parent's
 * defaults.
 */
package com.dralatix.qmactivity.detailwidget.widget.presentation.text;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import com.dralatix.core.QMContext;
import com.dralatix.qmstylesheet.QMStyleSheet;
import com.dralatix.utility.TextUtility;

public class QMTwoTextWidget extends QMSmartTextBlockWidget {

    public QMTwoTextWidget(Context mContext, QMContext qmContext, QMStyleSheet qpStyleSheet) {
        super(mContext, qmContext, qpStyleSheet, null);
    }

    @Override
    public void bindView(View v) {
        // The parent bind must come first; the styling below then replaces whatever styleView
        // applied earlier, for each bind.
        super.bindView(v);

        TextUtility.setTextGravity(textView1, Gravity.LEFT);
        TextUtility.setTextColor(textView1, qpStyleSheet.getPrimaryColor());
        TextUtility.setTextSize(textView1, 18f);

        TextUtility.setTextGravity(textView2, Gravity.LEFT);
        TextUtility.setTextColor(textView2, qpStyleSheet.getPrimaryColor());
        TextUtility.setTextSize(textView2, 16f);

        textViewsLayout.setPadding(3, 2, 2, 0);
    }
}
