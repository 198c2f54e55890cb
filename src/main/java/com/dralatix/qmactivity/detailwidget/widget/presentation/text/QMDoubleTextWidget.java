/*
 * Styles a two-line text block as a small secondary-colored label over a larger primary-colored
 * value, and shows the right-side image and action view. All other behaviour comes from
 * QMSmartTextBlockWidget.
 */
package com.dralatix.qmactivity.detailwidget.widget.presentation.text;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import com.dralatix.core.QMContext;
import com.dralatix.qmstylesheet.QMStyleSheet;
import com.dralatix.utility.TextUtility;

public class QMDoubleTextWidget extends QMSmartTextBlockWidget {

    public QMDoubleTextWidget(Context context, QMContext qmContext, QMStyleSheet styleSheet) {
        // No image-loader context is passed.
        super(context, qmContext, styleSheet, null);
    }

    @Override
    public void styleView(){
        // Runs first, so the paddings, sizes and colors below take precedence.
        super.styleView();
        // Paddings are in pixels, in left, top, right, bottom order.
        textViewsLayout.setPadding(3,2,2,2);
        mRightActionView.setPadding(0,0,2,0);
        textView2.setPadding(2,2,0,0);

        TextUtility.setTextGravity(textView1, Gravity.LEFT);
        TextUtility.setTextColor(textView1,qpStyleSheet.getSecondaryColor());
        TextUtility.setTextSize(textView1,14);

        TextUtility.setTextGravity(textView2, Gravity.LEFT);
        TextUtility.setTextColor(textView2,qpStyleSheet.getPrimaryColor());
        TextUtility.setTextSize(textView2,22);

        TextUtility.setViewVisibility(imageView2, View.VISIBLE);
        TextUtility.setViewVisibility(mRightActionView,View.VISIBLE);
    }

    @Override
    public void bindView(View v) {
        // Adds nothing to the base binding.
        super.bindView(v);
    }
}
