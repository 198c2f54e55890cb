/*
 * Shows one italic, left-aligned, primary-colored line of text beside a circular-cropped icon. The
 * constructor puts the text, its style and the icon source into a new data mapper. T is the type
 * of that icon source, which is passed to setImageView1 together with the image id, the
 * alternative text and the crop transform. styleView applies only the text style and the icon's
 * scale type.
 */
package com.dralatix.qmactivity.detailwidget.widget.presentation.text;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import com.dralatix.core.QMContext;
import com.dralatix.qmactivity.detailwidget.datamapper.QMPresentationWidgetDataMapper;
import com.dralatix.qmactivity.detailwidget.style.QMWidgetStyle;
import com.dralatix.qmstylesheet.QMStyleSheet;
import com.dralatix.utility.picasso.CropCircleTransformation;
import com.dralatix.utility.picasso.QPicQMContext;

public class QMSingleItemIconAndTextWidget<T> extends QMSmartTextBlockWidget {

    public QMSingleItemIconAndTextWidget(Context context, QMContext qmContext, QMStyleSheet styleSheet, String data, T data2, int dataImageId, QPicQMContext mPic, String altText) {
        super(context, qmContext, styleSheet, mPic);

        QMPresentationWidgetDataMapper dataMapper = new QMPresentationWidgetDataMapper(styleSheet);
        dataMapper.setTextView1Data(data);
        dataMapper.setTextView1Style(new QMWidgetStyle()
                .setTextSize(16)
                .setTextAlignment(Gravity.LEFT)
                .setTextColor(styleSheet.getPrimaryColor())
                .setTextTypeface(Typeface.ITALIC));

        // The circle crop is stored with the image settings in the mapper rather than applied
        // here.
        dataMapper.setImageView1(data2, dataImageId, altText, new CropCircleTransformation());

        setDataMapper(dataMapper);
    }

    @Override
    public void styleView(){
        // super.styleView is not called, so the only styling is the mapper's textView1 style and
        // the scale type below.
        setTextStyle(textView1, dataMapper.getTextView1Style());

        // CENTER_INSIDE scales the icon down to fit without cropping and never enlarges it.
        imageView1.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

    }

    @Override
    public void bindView(View v) {
        // Adds nothing to the base binding.
        super.bindView(v);
    }

}
