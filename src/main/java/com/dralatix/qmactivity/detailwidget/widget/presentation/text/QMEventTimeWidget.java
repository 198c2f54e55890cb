/*
 * Shows an event's start and end times as one text block, held in a data mapper that the
 * constructor builds. styleView then centers that block within its parent while keeping its lines
 * left-aligned.
 */
package com.dralatix.qmactivity.detailwidget.widget.presentation.text;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dralatix.core.QMContext;
import com.dralatix.qmactivity.detailwidget.datamapper.QMPresentationWidgetDataMapper;
import com.dralatix.qmactivity.detailwidget.style.QMWidgetStyle;
import com.dralatix.qmstylesheet.QMStyleSheet;
import com.dralatix.utility.DateTimeExtensions;

public class QMEventTimeWidget extends QMSmartTextBlockWidget {

    public QMEventTimeWidget(Context context, QMContext qmContext, QMStyleSheet styleSheet, String startTime, String endTime) {
        super(context, qmContext, styleSheet, null);

        QMPresentationWidgetDataMapper data = new QMPresentationWidgetDataMapper(styleSheet);
        // The dash ends the first line and the newline starts the second, so the start time and
        // dash sit on one line with the end time below.
        data.setTextView1Data(DateTimeExtensions.formatTime(startTime)+" - \n"+DateTimeExtensions.formatTime(endTime));
        data.setTextView1Style(new QMWidgetStyle()
                .setTextSize(16)
                .setTextColor(styleSheet.getSecondaryColor())
                .setTextAlignment(Gravity.CENTER)
                .setTextTypeface(Typeface.NORMAL));

        setDataMapper(data);
    }

    @Override
    public void styleView(){
        super.styleView();
        // Both dimensions wrap the text, so the CENTER layout gravity can place the block in the
        // middle of the parent instead of the text filling the width.
        LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        textLayoutParams.gravity = Gravity.CENTER;
        textView1.setLayoutParams(textLayoutParams);
        // Because this is set after super.styleView, the left alignment replaces the CENTER
        // alignment from the mapper style if that style was applied there, keeping the two time
        // lines flush with each other.
        textView1.setGravity(Gravity.LEFT);
    }
}
