package com.dralatix.qmactivity.detailwidget.action;

import android.content.Context;
import android.view.View;

/**
 * What a widget does when it is tapped or long-pressed. The action object is handed back to
 * click/longClick. Subclasses override the one they need.
 *
 * @param <T> the type of the object the action works on
 */
public abstract class QMWidgetAction<T> {

    private final Context actionContext;
    private final T actionObj;

    public QMWidgetAction(Context ctx, T actionObj) {
        this.actionContext = ctx;
        this.actionObj = actionObj;
    }

    /**
     * Called when the widget's view is tapped. Does nothing unless overridden.
     */
    public void click(View v, T obj) throws Exception {
    }

    /**
     * Called when the widget's view is long-pressed.
     *
     * @return true when the long press was consumed; false unless overridden
     */
    public boolean longClick(View v, T obj) throws Exception {
        return false;
    }

    public T getActionObj() {
        return actionObj;
    }

    public Context getContext() {
        return actionContext;
    }
}
