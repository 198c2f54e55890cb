/*
 * Shows an event date as two centered lines: the weekday name above the month, day and year. Both
 * lines are formatted from the same eventDate string and use size 16, the secondary color and
 * normal weight. The constructor puts all of this into a new data mapper.
 */
package com.dralatix.qmactivity.detailwidget.widget.presentation.text;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;

import com.dralatix.core.QMContext;
import com.dralatix.qmactivity.detailwidget.datamapper.QMPresentationWidgetDataMapper;
import com.dralatix.qmactivity.detailwidget.style.QMWidgetStyle;
import com.dralatix.qmstylesheet.QMStyleSheet;
import com.dralatix.utility.DateTimeExtensions;

public class QMEventDateWidget extends QMSmartTextBlockWidget {

    public QMEventDateWidget(Context context, QMContext qmContext, QMStyleSheet styleSheet, String eventDate) {
        // No image-loader context is passed, and no image is set in the mapper.
        super(context, qmContext, styleSheet, null);

        QMPresentationWidgetDataMapper data = new QMPresentationWidgetDataMapper(styleSheet);

        // The EEEE pattern gives the full weekday name.
        data.setTextView1Data(DateTimeExtensions.formatDateString(eventDate, "EEEE"));
        data.setTextView1Style(new QMWidgetStyle()
                .setTextSize(16)
                .setTextAlignment(Gravity.CENTER)
                .setTextColor(styleSheet.getSecondaryColor())
                .setTextTypeface(Typeface.NORMAL));

        // The MMM d, yyyy pattern gives a short month name, the day without padding and a
        // four-digit year.
        data.setTextView2Data(DateTimeExtensions.formatDateString(eventDate, "MMM d, yyyy"));
        data.setTextView2Style(new QMWidgetStyle()
                .setTextSize(16)
                .setTextAlignment(Gravity.CENTER)
                .setTextColor(styleSheet.getSecondaryColor())
                .setTextTypeface(Typeface.NORMAL));


        setDataMapper(data);
    }
}
