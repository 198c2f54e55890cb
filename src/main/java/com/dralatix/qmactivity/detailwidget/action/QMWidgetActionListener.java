package com.dralatix.qmactivity.detailwidget.action;

import android.content.Context;
import android.view.View;

/**
 * Click and long-click listener of a widget's view. Both callbacks do nothing by default, so a
 * subclass overrides only the one it handles.
 */
public abstract class QMWidgetActionListener implements View.OnClickListener, View.OnLongClickListener {

    private final Context listenerContext;

    public QMWidgetActionListener(Context context) {
        this.listenerContext = context;
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * @return false: the long press is not consumed unless a subclass handles it
     */
    @Override
    public boolean onLongClick(View v) {
        return false;
    }

    public Context getContext() {
        return listenerContext;
    }
}
