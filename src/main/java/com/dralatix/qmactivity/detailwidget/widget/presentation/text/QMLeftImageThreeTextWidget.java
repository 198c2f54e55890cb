/*
 * Styles three text lines beside the block's image: a left-aligned, primary-colored size 18 first
 * line and two size 16 lines below it, the second of them italic.
 */
package com.dralatix.qmactivity.detailwidget.widget.presentation.text;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;

import com.dralatix.core.QMContext;
import com.dralatix.qmstylesheet.QMStyleSheet;
import com.dralatix.utility.TextUtility;
import com.dralatix.utility.picasso.QPicQMContext;

public class QMLeftImageThreeTextWidget extends QMSmartTextBlockWidget {

    public QMLeftImageThreeTextWidget(Context context, QMContext qmContext, QMStyleSheet styleSheet, QPicQMContext mPic) {
        super(context, qmContext, styleSheet, mPic);
    }

    @Override
    public void styleView(){
        super.styleView();

        TextUtility.setTextGravity(textView1, Gravity.LEFT);
        TextUtility.setTextColor(textView1,qpStyleSheet.getPrimaryColor());
        TextUtility.setTextSize(textView1,18);

        // Only size and typeface are set for the second and third lines; their alignment and color
        // stay as super.styleView left them.
        TextUtility.setTextSize(textView2,16);
        TextUtility.setTextTypeFace(textView2, Typeface.ITALIC);

        TextUtility.setTextSize(textView3,16);
    }
}
