/*
 * Shows only the large round image widget's picture, because styleView hides the side image and
 * the text.
 */
package com.dralatix.qmactivity.detailwidget.widget.presentation;

import android.content.Context;
import android.view.View;

import com.dralatix.core.QMContext;
import com.dralatix.qmstylesheet.QMStyleSheet;
import com.dralatix.utility.TextUtility;
import com.dralatix.utility.picasso.QPicQMContext;

public class QMRoundImageWidget extends QMLargeRoundImageWidget {
    public QMRoundImageWidget(Context context, QMContext qmContext, QMStyleSheet styleSheet, QPicQMContext mQPic) {
        super(context, qmContext, styleSheet, mQPic);
    }

    /**
     * super.styleView is not called, so these two visibility changes are the only styling done.
     */
    @Override
    public void styleView() {
        TextUtility.setViewVisibility(leftImageView, View.GONE);
        TextUtility.setViewVisibility(textView, View.GONE);
    }
}
