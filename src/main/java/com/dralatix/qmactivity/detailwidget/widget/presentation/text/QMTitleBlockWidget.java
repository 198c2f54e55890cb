/*
 * Shows a single centred title in row 1. The constructor builds its data mapper with a size-28
 * style in the primary colour. styleView then puts the sans-serif-light typeface on top of the
 * parent's styling.
 */
package com.dralatix.qmactivity.detailwidget.widget.presentation.text;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;

import com.dralatix.core.QMContext;
import com.dralatix.qmactivity.detailwidget.datamapper.QMPresentationWidgetDataMapper;
import com.dralatix.qmactivity.detailwidget.style.QMWidgetStyle;
import com.dralatix.qmstylesheet.QMStyleSheet;
import com.dralatix.utility.TextUtility;

public class QMTitleBlockWidget extends QMSmartTextBlockWidget {

    public QMTitleBlockWidget(Context mContext, QMContext qmContext, QMStyleSheet qpStyleSheet, String title) {
        super(mContext, qmContext, qpStyleSheet, null);
        QMPresentationWidgetDataMapper dataMapper = new QMPresentationWidgetDataMapper(qpStyleSheet);
        dataMapper.setTextView1Data(title);
        // This style is non-null, so the parent's styleView sends it to setTextStyle instead of
        // applying its left-aligned size-14 default.
        dataMapper.setTextView1Style(new QMWidgetStyle()
                .setTextColor(qpStyleSheet.getPrimaryColor())
                .setTextAlignment(Gravity.CENTER)
                .setTextSize(28));
        setDataMapper(dataMapper);

    }

    @Override
    public void styleView() {
        super.styleView();

        // Set after super.styleView, so this is the last typeface call on row 1 and replaces
        // whatever setTextStyle applied.
        TextUtility.setTextTypeFace(textView1, Typeface.create("sans-serif-light", Typeface.NORMAL));
    }
}
