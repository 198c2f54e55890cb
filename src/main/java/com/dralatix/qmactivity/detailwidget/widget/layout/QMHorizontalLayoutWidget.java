package com.dralatix.qmactivity.detailwidget.widget.layout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dralatix.conference13.R;
import com.dralatix.core.QMContext;
import com.dralatix.core.view.ViewHolder;
import com.dralatix.qmactivity.detailwidget.widget.QMWidget;
import com.dralatix.qmstylesheet.QMStyleSheet;

import java.util.ArrayList;

/**
 * A widget made of other widgets, side by side in a horizontal LinearLayout, each child taking an
 * equal share of the width (for example the date and time of an event). Child i of the layout is
 * the view of the widget added i-th; setup, styling and binding are passed on to every child in
 * that order.
 */
public class QMHorizontalLayoutWidget extends QMWidget {

    protected ArrayList<QMWidget> widgets = new ArrayList<QMWidget>();

    public QMHorizontalLayoutWidget(Context context, QMContext qmContext, QMStyleSheet qpStyleSheet) {
        super(context, qmContext, qpStyleSheet);
    }

    /**
     * Widgets must be added before createView.
     */
    public void addWidget(QMWidget widget) {
        widgets.add(widget);
    }

    /**
     * Inflates the container, then creates each child's view and adds it with an equal weight.
     */
    @Override
    public View createView(ViewGroup parentView, LayoutInflater layoutInflater) {
        ViewGroup container = (ViewGroup) super.createView(parentView, layoutInflater);
        for (QMWidget widget : widgets) {
            View childView = widget.createView(container, layoutInflater);
            container.addView(childView, new LinearLayout.LayoutParams(0,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 1.0F));
        }
        return container;
    }

    @Override
    protected int getLayout() {
        return R.layout.qm_horizontal_layout_widget;
    }

    /**
     * The container has no child views of its own to look up.
     */
    @Override
    public ViewHolder createWidgetViewHolder() {
        return null;
    }

    @Override
    public void setupView(View view) {
        super.setupView(view);
        ViewGroup container = (ViewGroup) getView();
        for (int i = 0; i < widgets.size(); i++) {
            widgets.get(i).setupView(container.getChildAt(i));
        }
    }

    @Override
    public void styleView() {
        for (QMWidget widget : widgets) {
            widget.styleView();
        }
    }

    @Override
    public void bindView(View v) {
        for (QMWidget widget : widgets) {
            widget.bindView(widget.getView());
        }
    }

    @Override
    public void refresh() {
        for (QMWidget widget : widgets) {
            widget.refresh();
        }
    }
}
