package com.dralatix.core.view;

import android.util.SparseArray;
import android.view.View;

/**
 * Row holder: keeps the views of a row looked up once by id, plus the row view itself.
 */
public class ViewHolder {

    private final SparseArray<View> views = new SparseArray<View>();
    private View parent;

    public ViewHolder() {
    }

    /**
     * Looks the view with the given id up in parent and keeps it under that id (null when
     * parent does not hold it).
     */
    public void putViewFromParent(View parent, int id) {
        View view = parent == null ? null : parent.findViewById(id);
        views.put(id, view);
    }

    /**
     * The view kept under id, or null.
     */
    public View get(int id) {
        return views.get(id);
    }

    public void putParent(View parent) {
        this.parent = parent;
    }

    public View getParent() {
        return parent;
    }
}
