package com.dralatix.qmactivity.detailwidget.datamapper;

import android.view.View;

/**
 * Presentation data that also carries a click listener for each of the three images (for
 * example the action buttons beside a profile photo). A null listener means the image is not
 * clickable.
 */
public interface QMPresentationWidgetWithListenersDataMapperInterface extends QMPresentationWidgetDataMapperInterface {

    public View.OnClickListener getImageView1ClickListener();

    public View.OnClickListener getImageView2ClickListener();

    public View.OnClickListener getImageView3ClickListener();
}
