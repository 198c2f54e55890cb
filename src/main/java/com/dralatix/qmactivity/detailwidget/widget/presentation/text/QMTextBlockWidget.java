/*
 * Shows one block of text in row 1. The constructor gives it a fixed style of size 16,
 * left-aligned, in the secondary colour, and adds small padding around the text on every bind.
 */
package com.dralatix.qmactivity.detailwidget.widget.presentation.text;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import com.dralatix.core.QMContext;
import com.dralatix.qmactivity.detailwidget.datamapper.QMPresentationWidgetDataMapper;
import com.dralatix.qmactivity.detailwidget.style.QMWidgetStyle;
import com.dralatix.qmstylesheet.QMStyleSheet;
import com.dralatix.utility.picasso.QPicQMContext;

public class QMTextBlockWidget extends QMSmartTextBlockWidget {

    public QMTextBlockWidget(Context mContext, QMContext qmContext, QMStyleSheet qpStyleSheet, String data, QPicQMContext mQPicContext) {
        super(mContext, qmContext, qpStyleSheet, mQPicContext);
        QMPresentationWidgetDataMapper templateDataMapper = new QMPresentationWidgetDataMapper(qpStyleSheet);
        templateDataMapper.setTextView1Data(data);
        // Because this style is non-null, the parent's styleView sends it to setTextStyle and
        // skips its size-14 default for row 1.
        templateDataMapper.setTextView1Style(new QMWidgetStyle().setTextSize(16).setTextAlignment(Gravity.LEFT).setTextColor(qpStyleSheet.getSecondaryColor()));
        setDataMapper(templateDataMapper);

    }

    @Override
    public void bindView(View v) {
        super.bindView(v);
        // Runs after the parent bind so the padding is applied on each bind. setPadding takes raw
        // pixels, so this is 6 px on every side rather than a density-scaled value.
        textView1.setPadding(6, 6, 6, 6);
    }
}
