/*
 * Abstract base for presentation widgets. It holds slots for up to five text views, a badge text
 * view and three image views that subclasses assign in setupView, plus a data mapper that supplies
 * their content and the image-loading context passed at construction. Subclasses read the mapper
 * in styleView and bindView and apply it through setTextStyle and setTextData.
 */
package com.dralatix.qmactivity.detailwidget.widget.presentation;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralatix.core.QMContext;
import com.dralatix.qmactivity.detailwidget.datamapper.QMPresentationWidgetDataMapperInterface;
import com.dralatix.qmactivity.detailwidget.style.QMWidgetStyle;
import com.dralatix.qmactivity.detailwidget.widget.QMWidget;
import com.dralatix.qmstylesheet.QMStyleSheet;
import com.dralatix.utility.TextUtility;
import com.dralatix.utility.picasso.QPicQMContext;

public abstract class QMPresentationWidget extends QMWidget {

    //View Variables
    protected TextView textView1, textView2, textView3, textView4, textView5, badgeText;
    protected ImageView imageView1, imageView2, imageView3;

    //Data mapper
    protected QMPresentationWidgetDataMapperInterface dataMapper;

    protected QPicQMContext mQPicContext;

    public QMPresentationWidget(Context ctx, QMContext qmContext, QMStyleSheet qpStyleSheet, QPicQMContext qPicContext) {
        super(ctx, qmContext, qpStyleSheet);
        this.mQPicContext = qPicContext;
    }

    public void setDataMapper(QMPresentationWidgetDataMapperInterface dataMapper) {
        this.dataMapper = dataMapper;
    }

    /**
     * A null style leaves the view as it is; otherwise color, gravity, typeface and size are all
     * applied from the style.
     */
    protected void setTextStyle(TextView tv, QMWidgetStyle style) {
        if (style != null) {
            TextUtility.setTextColor(tv, style.textColor);
            TextUtility.setTextGravity(tv, style.textAlignment);
            TextUtility.setTextTypeFace(tv, style.textTypeface);
            TextUtility.setTextSize(tv, style.textSize);
        }
    }

    protected void setTextData(TextView tv, String data) {
        TextUtility.setText(tv, data);
    }

}
