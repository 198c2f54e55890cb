package com.dralatix.qmactivity.detailwidget.widget;

import android.graphics.drawable.Drawable;

/**
 * A row of a detail page: it can be refreshed and given a background before its view exists.
 */
public interface QMWidgetInterface {

    public void refresh();

    public void setBackgroundColor(int color);

    public void setBackgroundDrawable(Drawable drawable);

    public void setBackgroundResource(int resourceId);
}
