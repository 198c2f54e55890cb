/*
 * Shows an image button with a badge on it, for the widget framework's create, setup, style and
 * bind sequence. The button image is a generic value that styleView applies as either a resource
 * id or a Drawable. Badge settings sit in fields until styleView and bindView push them to a
 * BadgeAccessor, which setupView builds around the button with the style sheet's bar tint color.
 * So setupView must run before styleView or bindView, and a setter called afterwards shows only on
 * the next style or bind pass.
 */
package com.dralatix.qmactivity.detailwidget.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageButton;

import com.dralatix.conference.start.view.BadgeAccessor;
import com.dralatix.conference13.R;
import com.dralatix.core.QMContext;
import com.dralatix.core.tools.log.QL;
import com.dralatix.core.view.ViewHolder;
import com.dralatix.qmstylesheet.QMStyleSheet;
import com.dralatix.quickstart.configuration.QMNotificationProvider;

/**
 * QMWidget for a QMButton
 * @param <T> Can be either Integer for a resource id or a Drawable
 */
public class QMButtonWidget<T> extends QMWidget implements
		QMNotificationProvider {

	/**
	 * Set from the view holder in setupView and null until then.
	 */
	ImageButton btn;

	private String badgeText = "10";
	private float badgeTextSize = 8F;
	private int badgeTextColor = Color.WHITE;
	private int badgeBackgroundColor = 0;
	private int badgeHorizontalMargin = 0;
	private int badgeVerticalMargin = 0;
	/**
	 * The type parameter is erased at runtime, so styleView picks the branch with instanceof
	 * checks.
	 */
	T btnImageRsc;

	private BadgeAccessor accessor;

	public QMButtonWidget(Context ctx, QMContext qmContext,
			QMStyleSheet styleSheet, T imageRsc) {
		super(ctx, qmContext, styleSheet);
		this.btnImageRsc = imageRsc;
	}

	@Override
	protected int getLayout() {
		return R.layout.qm_button_widget;
	}

	@Override
	public ViewHolder createWidgetViewHolder() {
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.putViewFromParent(getView(), R.id.qmButton);
		return viewHolder;
	}

	@Override
	public void setupView(View view) {
		super.setupView(view);
		View thisView = getView();
		ViewHolder viewHolder = (ViewHolder) thisView.getTag();
		if (viewHolder != null) {
			this.btn = (ImageButton) viewHolder.get(R.id.qmButton);
			// A new accessor is built on each setupView, replacing any one given earlier through
			// setBadgeAccessor.
			accessor = new BadgeAccessor(mContext, btn, qpStyleSheet
					.getBarTintColor());
		} else {
			QL.with(qmContext, this)
					.e("ViewHolder should not be null at this point. Please verify createWidgetViewHolder() is implemented and correctly fills the viewHolder in this widget");
		}
	}

	@Override
	public void styleView() {
		if (this.btnImageRsc instanceof Integer) {
			btn.setBackgroundResource((Integer) this.btnImageRsc);
		} else if (this.btnImageRsc instanceof Drawable) {
			btn.setBackgroundDrawable((Drawable) this.btnImageRsc);
		} else {
			// Any other type only logs an error, and the badge styling below still runs.
			QL.with(qmContext, this).e(
					"The image resource set for QMButtonWidget is not supported.");
		}
		accessor.setBadgeTextSize(this.badgeTextSize);
		accessor.setBadgeTextColor(this.badgeTextColor);
		accessor.setBadgeBackground(this.badgeBackgroundColor);
		accessor.setBadgeMargins(this.badgeHorizontalMargin,
				this.badgeVerticalMargin);
	}

	@Override
	public void bindView(View v) {
		// The text comes through getNotificationText, so the badge shows the badgeText field, "10"
		// unless setBadgeText was called.
		accessor.setBadgeText(getNotificationText());
		accessor.showBadge();
	}

	public void setBadgeText(String s) {
		this.badgeText = s;
	}

	public void setBadgeTextSize(int size) {
		// The int is widened to the float field, so 12 becomes 12.0F.
		this.badgeTextSize = size;
	}

	public void setBadgeTextColor(int color) {
		this.badgeTextColor = color;
	}

	public void setBadgeBackgroundColor(int color) {
		this.badgeBackgroundColor = color;
	}

	public void setBadgeMargin(int horizontal, int vertical) {
		badgeHorizontalMargin = horizontal;
		badgeVerticalMargin = vertical;
	}

	@Override
	public String getNotificationText() {
		return badgeText;
	}

	@Override
	public BadgeAccessor getBadgeAccessor() {
		return accessor;
	}

	@Override
	public void setBadgeAccessor(BadgeAccessor badgeAccessor) {
		this.accessor = badgeAccessor;
	}

}
