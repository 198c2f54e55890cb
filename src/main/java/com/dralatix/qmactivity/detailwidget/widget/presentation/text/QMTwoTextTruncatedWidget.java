/*
 * Shows two text rows. Row 1 is a small 12-size label. Row 2 is an 18-size value, indented by 8 px
 * and cut off with an ellipsis after two lines. All of this is set after the parent's styling, so
 * mapper styles for the two rows have no effect.
 */
package com.dralatix.qmactivity.detailwidget.widget.presentation.text;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;

import com.dralatix.core.QMContext;
import com.dralatix.qmstylesheet.QMStyleSheet;
import com.dralatix.utility.TextUtility;

public class QMTwoTextTruncatedWidget extends QMSmartTextBlockWidget {

    public QMTwoTextTruncatedWidget(Context mContext, QMContext qmContext, QMStyleSheet qpStyleSheet) {
        super(mContext, qmContext, qpStyleSheet, null);
    }

    @Override
    public void styleView() {
        // The parent styling runs first so that the padding, sizes and truncation below are the
        // final values.
        super.styleView();

        textView1.setPadding(2, 2, 2, 2);
        textView2.setPadding(8, 0, 2, 2);

        TextUtility.setTextGravity(textView1, Gravity.LEFT);
        TextUtility.setTextColor(textView1, qpStyleSheet.getPrimaryColor());
        TextUtility.setTextSize(textView1, 12f);

        TextUtility.setTextGravity(textView2, Gravity.LEFT);
        TextUtility.setTextColor(textView2, qpStyleSheet.getPrimaryColor());
        TextUtility.setTextSize(textView2, 18f);

        // Text longer than two lines in row 2 ends with an ellipsis; shorter text is shown in
        // full.
        textView2.setEllipsize(TextUtils.TruncateAt.END);
        textView2.setMaxLines(2);
    }
}
