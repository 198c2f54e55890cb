/*
 * Holds what multi-image widgets share: the QPicQMContext given to the constructor, and a list of
 * image URLs that stays empty until setImageResources is called. Both fields are protected for
 * subclasses to read.
 */
package com.dralatix.qmactivity.detailwidget.widget.image;

import android.content.Context;

import com.dralatix.core.QMContext;
import com.dralatix.qmactivity.detailwidget.widget.QMWidget;
import com.dralatix.qmstylesheet.QMStyleSheet;
import com.dralatix.utility.picasso.QPicQMContext;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of widgets that show images from a list of image URLs, loaded through the event's image
 * context.
 */
public abstract class QMMultiImageWidget extends QMWidget {

    protected QPicQMContext mQPicContext;
    protected List<String> imageResources = new ArrayList<String>();

    public QMMultiImageWidget(Context context, QMContext qmContext, QMStyleSheet qpStyleSheet, QPicQMContext qPicContext) {
        super(context, qmContext, qpStyleSheet);
        this.mQPicContext = qPicContext;
    }

    public void setImageResources(List<String> imageUrls) {
        // A null argument is replaced by a new empty list, so imageResources is never null after
        // this call. A non-null list is stored as given, not copied.
        imageResources = imageUrls != null ? imageUrls : new ArrayList<String>();
    }
}
