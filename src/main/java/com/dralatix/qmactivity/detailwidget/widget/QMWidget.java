/*
 * Base class for the detail widgets: it inflates a subclass's layout, attaches a click or
 * long-click handler, stores the subclass's view holder as the view's tag and applies a
 * background. createView must run first, since subclasses read the tag in setupView; styleView and
 * bindView then fill the views. Click handlers and background choices are only held in fields
 * until createView reads them, so they must be set before it is called.
 */
package com.dralatix.qmactivity.detailwidget.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dralatix.core.QMContext;
import com.dralatix.core.tools.log.QL;
import com.dralatix.core.view.ViewHolder;
import com.dralatix.qmactivity.detailwidget.action.QMWidgetAction;
import com.dralatix.qmactivity.detailwidget.action.QMWidgetActionListener;
import com.dralatix.qmactivity.detailwidget.datamapper.QMWidgetDataMapperInterface;
import com.dralatix.qmstylesheet.QMStyleSheet;

public abstract class QMWidget implements QMWidgetInterface {

	/**
	 * Distinct markers compared in createView to pick which listener to attach; any other value,
	 * including the default 0, falls back to a click listener.
	 */
	private static final int ON_CLICK_ACTION = 1098;
	private static final int ON_LONG_CLICK_ACTION = 109817;
    private View mView;
	private int widgetAction;
	private boolean isBackgroundColorConfigured = false;
	private boolean isBackgroundResourceConfigured = false;
	private boolean isBackgroundDrawableConfigured = false;
	private int backgroundColor;
	private int backgroundResourceId;
	private Drawable backgroundDrawable;

	protected QMContext qmContext;

	protected Context mContext;

	protected QMStyleSheet qpStyleSheet;

	protected QMWidgetActionListener qmWidgetActionListener;

	protected QMWidgetDataMapperInterface dataMapper;

    public QMWidget(Context ctx, QMContext qmContext,
            QMStyleSheet styleSheet) {
        this.mContext = ctx;
		this.qpStyleSheet = styleSheet;
		this.qmContext = qmContext;
	}
    
    public View getView() {
        return mView;
    }
    
    public View createView(ViewGroup parentView,
            LayoutInflater layoutInflater) {
        mView = layoutInflater.inflate(
				getLayout(), parentView, false);
		// With no action set, the view gets no listener at all.
		if (qmWidgetActionListener != null) {
			switch (widgetAction) {
			case ON_CLICK_ACTION:
				mView
						.setOnClickListener(qmWidgetActionListener);
				break;
			case ON_LONG_CLICK_ACTION:
				mView
						.setOnLongClickListener(qmWidgetActionListener);
				break;
			default:
				mView
						.setOnClickListener(qmWidgetActionListener);
			}
		}

        // mView is already assigned, so the subclass can look up its child views from getView()
        // here.
        ViewHolder widgetViewHolder = createWidgetViewHolder();
        if (widgetViewHolder != null) {
            mView.setTag(widgetViewHolder);
        }

		// The branch order sets priority, not the call order: a drawable beats a color, which
		// beats a resource, and with none set the style sheet's background color is used. For
		// example, calling setBackgroundColor then setBackgroundDrawable still gives the drawable.
		if (isBackgroundDrawableConfigured) {
            mView.setBackgroundDrawable(backgroundDrawable);
		} else if (isBackgroundColorConfigured) {
            mView.setBackgroundColor(backgroundColor);
		} else if (isBackgroundResourceConfigured) {
            mView.setBackgroundResource(backgroundResourceId);
		} else {
            mView.setBackgroundColor(qpStyleSheet.getBackgroundColor());
		}
        return mView;
	}

    /**
     * A null view keeps the inflated one, so setupView(null) still works after createView.
     */
    protected void updateView(View view){
        if(view != null){
            mView = view;
        }
	}

    protected abstract int getLayout();
    
    public abstract ViewHolder createWidgetViewHolder();
    
    /**
     * This method is for setting ids and inflating other views within this view holder.
     * 
     * @param view The view for this widget
     */
    public void setupView(View view){
        updateView(view);
    };

    /** This method is intended to set the background and styling for the QMWidget.
     * 
     */
    public abstract void styleView();

    /** This method is intended to populate the views in the layout to populate the QM object or raw data that is to be displayed to the user.
     * 
     * @param v the base view for the QMWidget.
     */
    public abstract void bindView(View v);

	/**
	 * Replaces any earlier click or long-click handler, since only one listener field and one
	 * action marker are kept.
	 */
	public void setItemClick(QMWidgetAction func) {
		this.widgetAction = ON_CLICK_ACTION;
		this.qmWidgetActionListener = new QMWidgetActionListener(mContext) {
			@Override
			public void onClick(View v) {
				// Any exception from the action is logged and swallowed.
				try {
					func.click(v, func.getActionObj());
				} catch (Exception e) {
					QL.with(QMWidget.this.qmContext, this)
							.e("QMWidgetAction onClick failed", e);
				}

			}
		};
	}

	@Deprecated
	public void setItemLongClick(QMWidgetAction func) {
		this.widgetAction = ON_LONG_CLICK_ACTION;
		this.qmWidgetActionListener = new QMWidgetActionListener(mContext) {
			@Override
			public boolean onLongClick(View v) {
				// Returns false, leaving the long click unconsumed, when the action throws.
				boolean result=false;
				try {
					result = func.longClick(v, func.getActionObj());
				} catch (Exception e) {
					QL
							.with(QMWidget.this.qmContext, this)
							.e("QMWidgetAction onLongClick failed", e);
				}
				return result;

			}
		};
	}

	@Override
	public void refresh() {
		// No code, view objects in widgets save data automatically.
	}

	/**
	 * Each background setter only raises its own flag, and the flags are never cleared, so a later
	 * call to another setter does not undo an earlier one.
	 */
	@Override
	public void setBackgroundColor(int color) {
		this.backgroundColor = color;
		isBackgroundColorConfigured = true;
	}

	@Override
	public void setBackgroundDrawable(Drawable drawable) {
		this.backgroundDrawable = drawable;
		isBackgroundDrawableConfigured = true;
	}

	@Override
	public void setBackgroundResource(int resourceId) {
		this.backgroundResourceId = resourceId;
		isBackgroundResourceConfigured = true;
	}
}
