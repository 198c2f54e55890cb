/*
 * Search-filter spinner built on IcsSpinner; the two-argument constructor uses the action-bar
 * drop-down style attribute as its default style, while the three-argument one takes any style.
 */
package com.dralatix.core.view.search;

import android.content.Context;
import android.util.AttributeSet;

import com.actionbarsherlock.internal.widget.IcsSpinner;
import com.dralatix.conference13.R;

public class QMSearchFilterSpinnerView extends IcsSpinner{

	public QMSearchFilterSpinnerView(Context context, AttributeSet attrs) {
		super(context, attrs, R.attr.actionDropDownStyle);
   	}


	public QMSearchFilterSpinnerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

}
