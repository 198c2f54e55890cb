/*
 * Shows a given string as one left-aligned, primary-colored size 24 line. The constructor puts the
 * string into a new data mapper, and styleView adjusts the base styling.
 */
package com.dralatix.qmactivity.detailwidget.widget.presentation.text;

import android.content.Context;
import android.view.Gravity;

import com.dralatix.core.QMContext;
import com.dralatix.qmactivity.detailwidget.datamapper.QMPresentationWidgetDataMapper;
import com.dralatix.qmstylesheet.QMStyleSheet;
import com.dralatix.utility.TextUtility;

public class QMSingleTextWidget extends QMSmartTextBlockWidget {

    public QMSingleTextWidget(Context context, QMContext qmContext, QMStyleSheet styleSheet, String data) {
        super(context, qmContext, styleSheet, null);
        QMPresentationWidgetDataMapper dataMapper = new QMPresentationWidgetDataMapper(styleSheet);
        // Only the text is set, with no style, so the line's look comes from styleView.
        dataMapper.setTextView1Data(data);

        setDataMapper(dataMapper);
    }

    @Override
    public void styleView(){
        super.styleView();

        TextUtility.setTextGravity(textView1, Gravity.LEFT);
        TextUtility.setTextColor(textView1,qpStyleSheet.getPrimaryColor());
        TextUtility.setTextSize(textView1,24);

        // Pixels: 5 on the left and bottom, 2 on the top and right.
        textViewsLayout.setPadding(5,2,2,5);
    }


}
