/*
 * Shows a given string as one left-aligned size 20 line in the secondary color, with the
 * right-side image and action view made visible. This styling is applied on top of the base
 * styleView.
 */
package com.dralatix.qmactivity.detailwidget.widget.presentation.text;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import com.dralatix.core.QMContext;
import com.dralatix.qmactivity.detailwidget.datamapper.QMPresentationWidgetDataMapper;
import com.dralatix.qmstylesheet.QMStyleSheet;
import com.dralatix.utility.TextUtility;

public class QMSingleThinTextWidget extends QMSmartTextBlockWidget {

    public QMSingleThinTextWidget(Context context, QMContext qmContext, QMStyleSheet styleSheet, String data) {
        super(context, qmContext, styleSheet, null);
        QMPresentationWidgetDataMapper dataMapper = new QMPresentationWidgetDataMapper(styleSheet);
        // Only the text goes into the mapper; its look is set in styleView.
        dataMapper.setTextView1Data(data);

        setDataMapper(dataMapper);
    }

    @Override
    public void styleView(){
        super.styleView();

        TextUtility.setTextGravity(textView1, Gravity.LEFT);
        TextUtility.setTextColor(textView1,qpStyleSheet.getSecondaryColor());
        TextUtility.setTextSize(textView1,20);

        // Set after super.styleView, so both views are visible whatever the base styling chose for
        // them.
        TextUtility.setViewVisibility(imageView2, View.VISIBLE);
        TextUtility.setViewVisibility(mRightActionView, View.VISIBLE);

        // Pixels: the text area has no bottom padding, and the action view has 2 on every side
        // except the left.
        textViewsLayout.setPadding(3,2,2,0);
        mRightActionView.setPadding(0,2,2,2);
    }
}
