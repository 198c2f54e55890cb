/*
 * Styles four stacked text lines beside the block's image, all left-aligned and in the primary
 * color: a size 24 first line, a bold size 24 second line, an italic size 20 third line and a
 * plain size 20 fourth line. The image-loader context is passed through to the base class.
 */
package com.dralatix.qmactivity.detailwidget.widget.presentation.text;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;

import com.dralatix.core.QMContext;
import com.dralatix.qmstylesheet.QMStyleSheet;
import com.dralatix.utility.TextUtility;
import com.dralatix.utility.picasso.QPicQMContext;

public class QMLeftImageFourTextWidget extends QMSmartTextBlockWidget {

    public QMLeftImageFourTextWidget(Context context, QMContext qmContext, QMStyleSheet styleSheet, QPicQMContext mPic) {
        super(context, qmContext, styleSheet, mPic);
    }

    @Override
    public void styleView(){
        // Runs first, so the settings for each line below override the base ones.
        super.styleView();

        TextUtility.setTextGravity(textView1, Gravity.LEFT);
        TextUtility.setTextColor(textView1,qpStyleSheet.getPrimaryColor());
        TextUtility.setTextSize(textView1,24);

        TextUtility.setTextGravity(textView2, Gravity.LEFT);
        TextUtility.setTextColor(textView2,qpStyleSheet.getPrimaryColor());
        TextUtility.setTextTypeFace(textView2, Typeface.BOLD);
        TextUtility.setTextSize(textView2,24);

        TextUtility.setTextGravity(textView3, Gravity.LEFT);
        TextUtility.setTextColor(textView3,qpStyleSheet.getPrimaryColor());
        TextUtility.setTextTypeFace(textView3, Typeface.ITALIC);
        TextUtility.setTextSize(textView3,20);

        TextUtility.setTextGravity(textView4, Gravity.LEFT);
        TextUtility.setTextColor(textView4,qpStyleSheet.getPrimaryColor());
        TextUtility.setTextSize(textView4,20);
    }
}
