/*
 * Draws a horizontal bar along the bottom edge of a LinearLayout, thicker and in its own color
 * while the view is selected. Default heights in dp are converted to pixels, then styled
 * attributes may override them; each setter stores its value and calls invalidate so the bar is
 * redrawn.
 */
package com.viewpagerindicator.swipey;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;

import com.dralatix.conference13.R;

public class ViewPagerTabViewGroup extends LinearLayout{
	
	private int mLineColor = 0xFF6F8FC7;
	private int mLineColorSelected = 0xFF6F8FC7;
	private int mLineHeight = 2;
	private int mLineHeightSelected = 6;
	
	private Paint mLinePaint = new Paint();
	
	public ViewPagerTabViewGroup(Context context) {
		this(context, null);
	}
	
	public ViewPagerTabViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Layouts skip onDraw by default when they have no background, so without this the bar
		// would never appear.
		setWillNotDraw(false);
		// Converts dp to pixels; at density 2.0 the default 2 dp becomes 4 px, and the int cast
		// drops any fraction.
		mLineHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mLineHeight, context.getResources().getDisplayMetrics());
		mLineHeightSelected = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mLineHeightSelected, context.getResources().getDisplayMetrics());
		final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ViewPagerExtensions, 0, 0);
		// indices into the ViewPagerExtensions styleable: line color, selected line color, line height, selected line height
		mLineColor = a.getColor(3, mLineColor);
		mLineColorSelected = a.getColor(4, mLineColorSelected);
		mLineHeight = a.getDimensionPixelSize(5, mLineHeight);
		mLineHeightSelected = a.getDimensionPixelSize(6, mLineHeightSelected);
		// Returns the TypedArray to the system once all four values have been read.
		a.recycle();
	}
	
	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		final Paint linePaint = mLinePaint;
		// isSelected is the View's selected state, so calling setSelected on this view switches
		// between the two styles.
		linePaint.setColor(isSelected() ? mLineColorSelected : mLineColor);
		final int lineHeight = isSelected() ? mLineHeightSelected : mLineHeight;
		// With a measured height of 48 px and a 12 px selected bar, the rectangle spans y from 36
		// to 48 across the full width.
		canvas.drawRect(0, this.getMeasuredHeight()-lineHeight, this.getMeasuredWidth(), this.getMeasuredHeight(), linePaint);
	}
	
	public void setLineColorSelected(final int color) {
		mLineColorSelected = color;
		invalidate();
	}
	
	public int getLineColorSelected() {
		return mLineColorSelected;
	}
	
	public void setLineColor(final int color) {
		mLineColor = color;
		invalidate();
	}
	
	public int getLineColor() {
		return mLineColor;
	}
	
	/**
	 * The value is stored as pixels, with no dp conversion, unlike the defaults in the
	 * constructor.
	 */
	public void setLineHeight(final int height) {
		mLineHeight = height;
		invalidate();
	}
	
	public int getLineHeight() {
		return mLineHeight;
	}
	
	public void setLineHeightSelected(final int height) {
		mLineHeightSelected = height;
		invalidate();
	}
	
	public int getLineHeightSelected() {
		return mLineHeightSelected;
	}
	
}
