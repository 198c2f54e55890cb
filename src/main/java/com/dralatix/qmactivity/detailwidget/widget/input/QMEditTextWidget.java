/*
 * Shows a single text entry field whose layout the caller can replace. The constructors store the
 * hint, the typeface and an optional layout id. setupView pulls the EditText out of the ViewHolder
 * found in the view's tag. styleView applies text size 20, the primary colour and the stored
 * typeface, and bindView then puts the hint on the field.
 */
package com.dralatix.qmactivity.detailwidget.widget.input;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.dralatix.conference13.R;
import com.dralatix.core.QMContext;
import com.dralatix.core.tools.log.QL;
import com.dralatix.core.view.ViewHolder;
import com.dralatix.qmactivity.detailwidget.widget.QMWidget;
import com.dralatix.qmstylesheet.QMStyleSheet;
import com.dralatix.utility.TextUtility;

public class QMEditTextWidget extends QMWidget {
	
	private EditText mEditText;
	private String mDisplayText;
	private String mHintText;
	private int mTypeface;
	private int mLayout;
	
	public QMEditTextWidget(Context context, QMContext qmContext,
			QMStyleSheet qpStyleSheet, String displayText, String hintText, int typeface) {
		// Passes 0 as the layout, which getLayout treats as "use the default layout".
		this(context, qmContext, qpStyleSheet, displayText, hintText, typeface, 0);
	}
	
	public QMEditTextWidget(Context context, QMContext qmContext,
			QMStyleSheet qpStyleSheet, String displayText, String hintText, int typeface,int layout) {
		super(context, qmContext, qpStyleSheet);
		this.mContext = context;
		this.mTypeface = typeface;
		this.mDisplayText = displayText;
		this.mHintText = hintText;
		this.mLayout = layout;
	}

	@Override
	public ViewHolder createWidgetViewHolder() {
		ViewHolder viewHolder = new ViewHolder();
    	viewHolder.putViewFromParent(getView(), R.id.editText);
		return viewHolder;
	}
	
	@Override
	public void setupView(View v) {
		super.setupView(v);
		
		View thisView = getView();
		ViewHolder viewHolder = (ViewHolder)thisView.getTag();
		if(viewHolder != null){
			this.mEditText = (EditText)viewHolder.get(R.id.editText);
		}else{
			QL.with(qmContext, this).e("ViewHolder should not be null at this point. Please verify createWidgetViewHolder() is implemented and correctly fills the viewHolder in this widget");
		}
	}

	@Override
	public void styleView() {
		// Relies on setupView having found mEditText; if it logged an error instead, mEditText is
		// still null here.
		TextUtility.setTextStyle(mEditText, 20.0F, qpStyleSheet.getPrimaryColor(), mTypeface);

	}

	@Override
	public void bindView(View v) {
		mEditText.setHint(mHintText);
	}

	@Override
	protected int getLayout() {
		// 0 is the "no custom layout" marker: a layout argument of 0 yields qm_edittext_widget,
		// and any other id is used as given.
		return mLayout != 0 ? mLayout : R.layout.qm_edittext_widget;
	}
}
