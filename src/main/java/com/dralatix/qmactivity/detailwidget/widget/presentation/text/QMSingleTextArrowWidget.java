/*
 * Styles a single left-aligned, primary-colored size 22 text line with a right-side arrow area, on
 * top of the base styleView. It shows imageView2 and the right action view and tightens the
 * paddings.
 */
package com.dralatix.qmactivity.detailwidget.widget.presentation.text;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import com.dralatix.core.QMContext;
import com.dralatix.qmstylesheet.QMStyleSheet;
import com.dralatix.utility.TextUtility;

public class QMSingleTextArrowWidget extends QMSmartTextBlockWidget {

    public QMSingleTextArrowWidget(Context context, QMContext qmContext, QMStyleSheet styleSheet) {
        // No image-loader context is passed.
        super(context, qmContext, styleSheet, null);
    }

    @Override
    public void styleView(){
        super.styleView();

        TextUtility.setTextGravity(textView1, Gravity.LEFT);
        TextUtility.setTextColor(textView1,qpStyleSheet.getPrimaryColor());
        TextUtility.setTextSize(textView1,22);

        TextUtility.setViewVisibility(imageView2, View.VISIBLE);
        TextUtility.setViewVisibility(mRightActionView, View.VISIBLE);

        // Paddings are in pixels, in left, top, right, bottom order; the action view keeps only 2
        // on its right.
        textViewsLayout.setPadding(3,2,2,2);
        mRightActionView.setPadding(0,0,2,0);
    }
}
