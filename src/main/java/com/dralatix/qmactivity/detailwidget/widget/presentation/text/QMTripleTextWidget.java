/*
 * Shows three text rows and a badge with fixed padding, sizes and colours. Row 1 is a small
 * secondary-colour line, row 2 is large, and row 3 is italic. All of these are applied after the
 * parent's styling, so mapper styles for rows 1 to 3 and the badge are overridden.
 */
package com.dralatix.qmactivity.detailwidget.widget.presentation.text;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;

import com.dralatix.core.QMContext;
import com.dralatix.qmstylesheet.QMStyleSheet;
import com.dralatix.utility.TextUtility;

public class QMTripleTextWidget extends QMSmartTextBlockWidget {

    public QMTripleTextWidget(Context mContext, QMContext qmContext, QMStyleSheet qpStyleSheet
    ) {
        super(mContext, qmContext, qpStyleSheet, null);
    }

    @Override
    public void styleView() {
        // The parent styling runs first, and every view touched below is then overwritten with
        // fixed values.
        super.styleView();

        // All padding values here are raw pixels. Rows 2 and 3 get 2 px on the left and top only.
        textViewsLayout.setPadding(3, 2, 2, 0);
        badgeText.setPadding(0, 2, 2, 2);
        textView2.setPadding(2, 2, 0, 0);
        textView3.setPadding(2, 2, 0, 0);

        // Row 1 uses the secondary colour at size 14, which matches the parent's row-2 default,
        // not its row-1 default of primary colour.
        TextUtility.setTextGravity(textView1, Gravity.LEFT);
        TextUtility.setTextColor(textView1, qpStyleSheet.getSecondaryColor());
        TextUtility.setTextSize(textView1, 14f);

        TextUtility.setTextGravity(textView2, Gravity.LEFT);
        TextUtility.setTextColor(textView2, qpStyleSheet.getPrimaryColor());
        TextUtility.setTextSize(textView2, 22f);

        // Row 3 is the only italic row, at size 20 in the primary colour.
        TextUtility.setTextGravity(textView3, Gravity.LEFT);
        TextUtility.setTextColor(textView3, qpStyleSheet.getPrimaryColor());
        TextUtility.setTextTypeFace(textView3, Typeface.ITALIC);
        TextUtility.setTextSize(textView3, 20f);

        // The badge gets the secondary colour and size 14 again; its gravity is left as the parent
        // or the mapper style set it.
        TextUtility.setTextColor(badgeText, qpStyleSheet.getSecondaryColor());
        TextUtility.setTextSize(badgeText, 14f);

    }
}
