/*
 * Styles two left-aligned, primary-colored text lines beside the block's image: a size 24 first
 * line and an italic size 20 second line. They are set after the base styleView, so these values
 * override it.
 */
package com.dralatix.qmactivity.detailwidget.widget.presentation.text;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;

import com.dralatix.core.QMContext;
import com.dralatix.qmstylesheet.QMStyleSheet;
import com.dralatix.utility.TextUtility;
import com.dralatix.utility.picasso.QPicQMContext;

public class QMLeftImageTwoTextWidget extends QMSmartTextBlockWidget {

    public QMLeftImageTwoTextWidget(Context context, QMContext qmContext, QMStyleSheet styleSheet, QPicQMContext mPic) {
        // The image-loader context is handed to the base class unchanged.
        super(context, qmContext, styleSheet, mPic);
    }

    @Override
    public void styleView(){
        super.styleView();

        TextUtility.setTextGravity(textView1, Gravity.LEFT);
        TextUtility.setTextColor(textView1,qpStyleSheet.getPrimaryColor());
        TextUtility.setTextSize(textView1,24);

        TextUtility.setTextGravity(textView2, Gravity.LEFT);
        TextUtility.setTextColor(textView2,qpStyleSheet.getPrimaryColor());
        TextUtility.setTextTypeFace(textView2, Typeface.ITALIC);
        TextUtility.setTextSize(textView2,20);
    }
}
