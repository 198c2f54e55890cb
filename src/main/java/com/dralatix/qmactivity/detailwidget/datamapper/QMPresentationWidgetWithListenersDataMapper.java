/*
 * Adds a click listener for each of three image slots to the presentation data kept by the parent
 * mapper, so a widget that reads this mapper through
 * QMPresentationWidgetWithListenersDataMapperInterface can attach them to its images. Each setter
 * replaces the stored listener, and the matching getter returns that same reference. Nothing ties
 * the three slots to one another.
 */
package com.dralatix.qmactivity.detailwidget.datamapper;

import android.view.View;

import com.dralatix.qmstylesheet.QMStyleSheet;

/**
 * QMPresentationWidgetDataMapper plus one click listener per image. Listeners stay null until set.
 */
public class QMPresentationWidgetWithListenersDataMapper<T, S, R> extends QMPresentationWidgetDataMapper<T, S, R>
        implements QMPresentationWidgetWithListenersDataMapperInterface {

    /**
     * These fields are protected, so a subclass can assign a slot directly without going through
     * its setter.
     */
    protected View.OnClickListener mImageView1ClickListener;
    protected View.OnClickListener mImageView2ClickListener;
    protected View.OnClickListener mImageView3ClickListener;

    /**
     * The style sheet is only passed on to the parent constructor.
     */
    public QMPresentationWidgetWithListenersDataMapper(QMStyleSheet qpStyleSheet) {
        super(qpStyleSheet);
    }

    public void setImageView1ClickListener(View.OnClickListener listener) {
        mImageView1ClickListener = listener;
    }

    public void setImageView2ClickListener(View.OnClickListener listener) {
        mImageView2ClickListener = listener;
    }

    public void setImageView3ClickListener(View.OnClickListener listener) {
        mImageView3ClickListener = listener;
    }

    @Override
    public View.OnClickListener getImageView1ClickListener() {
        return mImageView1ClickListener;
    }

    @Override
    public View.OnClickListener getImageView2ClickListener() {
        return mImageView2ClickListener;
    }

    @Override
    public View.OnClickListener getImageView3ClickListener() {
        return mImageView3ClickListener;
    }
}
