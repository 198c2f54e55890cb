/*
 * Lays an adapter's rows into a plain ViewGroup rather than a scrolling list. When collapsed it
 * shows at most three rows, when expanded it shows all of them, and a Show More / Show Less button
 * switches between the two. setupView finds the container and the button, empties the container
 * and wires the button. Each click flips showMore and calls bindView again. bindView adds or
 * removes only the row views needed to reach the target count, using how many children already
 * exist. When every row fits in the collapsed view, the button is hidden and the last row gets a
 * rounded bottom background.
 */
package com.dralatix.qmactivity.detailwidget.widget.list;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.dralatix.conference13.R;
import com.dralatix.core.QMContext;
import com.dralatix.core.tools.log.QL;
import com.dralatix.core.view.ViewHolder;
import com.dralatix.qmactivity.detailwidget.widget.QMWidget;
import com.dralatix.qmstylesheet.QMStyleSheet;
import com.dralatix.utility.TextUtility;

public class QMBaseListWidget<T> extends QMWidget implements QMBaseListWidgetInterface {

	private Button mPseudoListExpanderButton;
	private ViewGroup mPseudoListLayout;
	/**
	 * false means collapsed, showing at most getMaxNumberOfRowsToShowForLessRows() rows.
	 */
	private boolean showMore = false;
	private BaseAdapter mViewAdapter;
	/**
	 * Recomputed on every bindView; while true, no row gets the rounded bottom corners.
	 */
	private boolean isExpandable = false;
	public QMBaseListWidget(Context context, QMContext qmContext,
			BaseAdapter adapter, QMStyleSheet qpStyleSheet
			) {
		super(context, qmContext, qpStyleSheet);
		this.mViewAdapter = adapter;
	}

	@Override
	public ViewHolder createWidgetViewHolder() {
		ViewHolder viewHolder = new ViewHolder();
    	viewHolder.putViewFromParent(getView(), R.id.pseudoListLayout);
    	viewHolder.putViewFromParent(getView(), R.id.pseudoListExpander);
		return viewHolder;
	}
	
	@Override
	public void setupView(View v) {
		super.setupView(v);
		View thisView = getView();
		ViewHolder viewHolder = (ViewHolder)thisView.getTag();
		if(viewHolder != null){
			this.mPseudoListLayout = (ViewGroup)viewHolder.get(R.id.pseudoListLayout);
			this.mPseudoListExpanderButton = (Button)viewHolder.get(R.id.pseudoListExpander);
			// Starts from an empty container, because bindView decides what to add from the
			// current child count.
			clearListView();
			mPseudoListExpanderButton.setOnClickListener(getExpanderButtonOnClickListener());
		}else{
			QL.with(qmContext, this).e("ViewHolder should not be null at this point. Please verify createWidgetViewHolder() is implemented and correctly fills the viewHolder in this widget");
		}
	}
	
	protected void clearListView(){
		mPseudoListLayout.removeAllViewsInLayout();
	}

	@Override
	public void styleView() {
		getView().setBackgroundColor(Color.TRANSPARENT);
		TextUtility.setTextColor(mPseudoListExpanderButton, qpStyleSheet.getPrimaryColor());
		TextUtility.setTextSize(mPseudoListExpanderButton, qpStyleSheet.getDefaultTextSize());
	}
		
	@Override
	public void bindView(View v) {
		View viewAdapterCreatedView;
		// -1 marks "nothing decided yet" and becomes 0 below, so the loop fills from the first
		// row.
		int index = -1;
		
		int maxNumberOfRowsToShow = getMaxNumberOfRowsToShowForLessRows();
		
		if(showMore){
			maxNumberOfRowsToShow = mViewAdapter.getCount();
			TextUtility.setText(mPseudoListExpanderButton, "Show Less");
			// If every row is already present, index = count and the loop adds nothing. Otherwise
			// the first collapsed rows are assumed present and adding starts after them; for
			// example, 5 rows with 3 children gives index 3, and rows 3 and 4 are appended.
			if(mPseudoListLayout.getChildCount() == maxNumberOfRowsToShow){
				index = mViewAdapter.getCount();
			}else{
				index = getMaxNumberOfRowsToShowForLessRows();
			}
		}else{
			TextUtility.setText(mPseudoListExpanderButton, "Show More");
			
			// With no children yet, index stays -1 and the loop fills the first collapsed rows
			// from scratch.
			if(mPseudoListLayout.getChildCount() > 0){
				if(mPseudoListLayout.getChildCount() > maxNumberOfRowsToShow){
					// Removes every row past the collapsed limit; for example, 5 rows with the
					// limit 3 removes 2 views starting at child 3.
					int numberOfViewsToRemove = mViewAdapter.getCount() - getMaxNumberOfRowsToShowForLessRows();
					mPseudoListLayout.removeViews(getMaxNumberOfRowsToShowForLessRows(), numberOfViewsToRemove);
				}
				// Rows are already in place up to the limit, so the loop below adds nothing.
				index = maxNumberOfRowsToShow;
			}
		}
		
		// Since the limit is min(count, 3), this is true only for more than 3 rows; for example, a
		// count of 2 gives a limit of 2, so the button is hidden.
		if(mViewAdapter.getCount() > getMaxNumberOfRowsToShowForLessRows()){
			TextUtility.setViewVisibility(mPseudoListExpanderButton, View.VISIBLE);
			isExpandable = true;
		}else
		{
			TextUtility.setViewVisibility(mPseudoListExpanderButton, View.GONE);
			isExpandable = false;
		}
		
		
		if(index == -1){
			index = 0;
		}

        // Adds rows from index up to maxNumberOfRowsToShow - 1, passing a null convertView so the
        // adapter builds a fresh view for each row.
        for (;index < maxNumberOfRowsToShow; index++) {
        	viewAdapterCreatedView = mViewAdapter.getView(index, null, mPseudoListLayout);
			
			mPseudoListLayout.addView(viewAdapterCreatedView);
			// Rounds only the final visible row, and only when the list cannot expand, that is,
			// when it is the true last row.
			if(index == maxNumberOfRowsToShow-1 && !isExpandable){
				setRoundedCornersForLastWidget(viewAdapterCreatedView);
			}
        }
	}

	/**
	 * Replaces the row's background with the rounded-bottom drawable and tints it with the style
	 * sheet's background colour; the cast relies on that resource producing a GradientDrawable.
	 */
	public void setRoundedCornersForLastWidget(View view){
		view.setBackgroundResource(R.drawable.bg_rounded_bottom_no_color);
		GradientDrawable headerDrawable = (GradientDrawable)view.getBackground();
		headerDrawable.setColor(qpStyleSheet.getBackgroundColor());
		view.setBackgroundDrawable(headerDrawable);
	}
	
	protected View.OnClickListener getExpanderButtonOnClickListener() {

		return new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// The flag is flipped before rebinding so bindView reads the new state and picks
				// the matching row count and button label.
				showMore = !showMore;
				bindView(null);//pass null here because setup has already been done and bindView will be going through the motions using the adapter provided
			}
		};
	}
	
	@Override
	public int getLayout() {
		return R.layout.list_view_pseudo;
	}
	
    /**
     * Returns min(count, 3): for example, 7 rows give 3, 2 rows give 2 and an empty adapter gives
     * 0.
     */
    protected int getMaxNumberOfRowsToShowForLessRows(){
    	return mViewAdapter.getCount() < 3 ? mViewAdapter.getCount() : 3;
    }
	
}
