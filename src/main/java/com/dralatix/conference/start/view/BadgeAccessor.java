/*
 * Keeps one TextView badge whose rounded GradientDrawable background is set up in the constructor.
 * The setters change its text, size, colour and margins at any time. showBadge wraps the anchor
 * lazily; once mContainer is set, later margin changes apply at once instead of waiting for the
 * attach. Visibility follows the text: setBadgeText can hide the badge but never shows it, and
 * showBadge shows it only when the text is non-empty. hideBadge leaves the wrapper in place.
 */
package com.dralatix.conference.start.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A small count badge drawn over the top right corner of a view (a main-menu button). On first
 * show the anchor is wrapped, in its parent, in a FrameLayout that also holds the badge. An empty
 * text hides the badge.
 */
public class BadgeAccessor {

    /**
     * These sizes are in sp and dp. The dp values are converted to pixels once, in the
     * constructor.
     */
    private static final float DEFAULT_TEXT_SIZE_SP = 8F;
    private static final int PADDING_DP = 4;
    private static final int CORNER_RADIUS_DP = 8;

    private final Context mContext;
    private final View mAnchor;
    private final TextView mBadgeView;
    private final GradientDrawable mBadgeBackground;
    private final int mDefaultBackgroundColor;
    /**
     * mContainer stays null until an attach succeeds, and it also stops the anchor from being
     * wrapped twice.
     */
    private FrameLayout mContainer;
    /**
     * The margins are pixel values. Each one is applied on both of its sides.
     */
    private int mHorizontalMargin = 0;
    private int mVerticalMargin = 0;

    /**
     * barTintColor is the badge colour until setBadgeBackground names another.
     */
    public BadgeAccessor(Context context, View anchor, int barTintColor) {
        mContext = context;
        mAnchor = anchor;
        mDefaultBackgroundColor = barTintColor;

        mBadgeBackground = new GradientDrawable();
        mBadgeBackground.setShape(GradientDrawable.RECTANGLE);
        // For example, 8 dp at density 2.0 gives a 16 px corner radius.
        mBadgeBackground.setCornerRadius(dipToPixels(CORNER_RADIUS_DP));
        mBadgeBackground.setColor(barTintColor);

        mBadgeView = new TextView(context);
        mBadgeView.setTextColor(Color.WHITE);
        mBadgeView.setTypeface(Typeface.DEFAULT_BOLD);
        mBadgeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, DEFAULT_TEXT_SIZE_SP);
        mBadgeView.setGravity(Gravity.CENTER);
        int padding = dipToPixels(PADDING_DP);
        mBadgeView.setPadding(padding, 0, padding, 0);
        // This drawable is kept in mBadgeBackground, so setBadgeBackground recolours it in place.
        mBadgeView.setBackgroundDrawable(mBadgeBackground);
        mBadgeView.setVisibility(View.GONE);
    }

    public void setBadgeTextSize(float sizeSp) {
        mBadgeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
    }

    public void setBadgeTextColor(int color) {
        mBadgeView.setTextColor(color);
    }

    /**
     * 0 (no colour given) keeps the bar tint colour.
     */
    public void setBadgeBackground(int color) {
        // For example, 0 after a red colour restores the bar tint, and any non-zero value is used
        // as given. Colour value 0 itself therefore cannot be chosen.
        mBadgeBackground.setColor(color == 0 ? mDefaultBackgroundColor : color);
        mBadgeView.invalidate();
    }

    public void setBadgeMargins(int horizontalMargin, int verticalMargin) {
        mHorizontalMargin = horizontalMargin;
        mVerticalMargin = verticalMargin;
        // Before the attach the margins are only stored, and createBadgeLayoutParams reads them
        // when it attaches.
        if (mContainer != null) {
            mBadgeView.setLayoutParams(createBadgeLayoutParams());
        }
    }

    public void setBadgeText(String text) {
        mBadgeView.setText(text);
        // Non-empty text leaves the visibility as it is; showing the badge needs showBadge.
        if (TextUtils.isEmpty(text)) {
            mBadgeView.setVisibility(View.GONE);
        }
    }

    public void showBadge() {
        attachToAnchor();
        // Visibility is decided after the attach, from the text as it is now.
        mBadgeView.setVisibility(TextUtils.isEmpty(mBadgeView.getText()) ? View.GONE : View.VISIBLE);
    }

    public void hideBadge() {
        mBadgeView.setVisibility(View.GONE);
    }

    public boolean isShown() {
        return mBadgeView.getVisibility() == View.VISIBLE;
    }

    /**
     * Puts the anchor and the badge into one FrameLayout at the anchor's place. Nothing happens
     * while the anchor has no parent; the next showBadge tries again.
     */
    private void attachToAnchor() {
        // Once the wrapper exists, later calls return here.
        if (mContainer != null) {
            return;
        }
        ViewParent parent = mAnchor.getParent();
        if (!(parent instanceof ViewGroup)) {
            return;
        }
        ViewGroup parentGroup = (ViewGroup) parent;
        // The index and the params are read before removeView so the wrapper can take the anchor's
        // exact slot.
        int index = parentGroup.indexOfChild(mAnchor);
        ViewGroup.LayoutParams anchorParams = mAnchor.getLayoutParams();
        parentGroup.removeView(mAnchor);

        FrameLayout container = new FrameLayout(mContext);
        container.setId(View.NO_ID);
        // The wrapper takes over the anchor's own layout params, so any margins or weight it had
        // in the parent stay with the wrapper.
        parentGroup.addView(container, index, anchorParams);

        // Inside the wrapper the anchor keeps only its width and height. For example, MATCH_PARENT
        // by 48 px stays MATCH_PARENT by 48 px.
        int width = anchorParams != null ? anchorParams.width : ViewGroup.LayoutParams.WRAP_CONTENT;
        int height = anchorParams != null ? anchorParams.height : ViewGroup.LayoutParams.WRAP_CONTENT;
        container.addView(mAnchor, new FrameLayout.LayoutParams(width, height));
        // The badge is added after the anchor, so it is drawn on top of it.
        container.addView(mBadgeView, createBadgeLayoutParams());
        mContainer = container;
    }

    private FrameLayout.LayoutParams createBadgeLayoutParams() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.RIGHT);
        // With TOP|RIGHT gravity, the top and right margins set the badge's inset from the corner.
        params.setMargins(mHorizontalMargin, mVerticalMargin, mHorizontalMargin, mVerticalMargin);
        return params;
    }

    private int dipToPixels(int dip) {
        // The int cast truncates the result. For example, 4 dp at density 1.5 gives 6 px, and 8 dp
        // at 1.75 gives 14 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
                mContext.getResources().getDisplayMetrics());
    }
}
