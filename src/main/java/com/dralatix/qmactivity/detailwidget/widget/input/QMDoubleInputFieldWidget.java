/*
 * Shows two labelled text inputs, a "to" field and a "subject" field, from one fixed layout, and
 * lets callers read back what was typed. createWidgetViewHolder gathers the four label and field
 * views from the inflated view. setupView then reads them back from the ViewHolder held in the
 * view's tag. styleView colours both labels with the style sheet's primary colour and both fields
 * with its secondary colour. Because the view references are set only when setupView finds a
 * ViewHolder, styleView and the getters depend on that step having succeeded first.
 */
package com.dralatix.qmactivity.detailwidget.widget.input;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dralatix.conference13.R;
import com.dralatix.core.QMContext;
import com.dralatix.core.tools.log.QL;
import com.dralatix.core.view.ViewHolder;
import com.dralatix.qmactivity.detailwidget.widget.QMWidget;
import com.dralatix.qmstylesheet.QMStyleSheet;
import com.dralatix.utility.TextUtility;

public class QMDoubleInputFieldWidget extends QMWidget {
	TextView toLabel;
	EditText toField;
	TextView subjectLabel;
	EditText subjectField;
	private String toText;
	private String subjectText;
	public QMDoubleInputFieldWidget(Context context,
			QMContext qmContext, QMStyleSheet qpStyleSheet
			) {
		super(context, qmContext, qpStyleSheet);
		this.mContext = context;
	}

	@Override
	public ViewHolder createWidgetViewHolder() {
		ViewHolder viewHolder = new ViewHolder();
    	viewHolder.putViewFromParent(getView(), R.id.toLabel);
    	viewHolder.putViewFromParent(getView(), R.id.toField);
    	viewHolder.putViewFromParent(getView(), R.id.subjectLabel);
    	viewHolder.putViewFromParent(getView(), R.id.subjectField);
		return viewHolder;
	}
	
	@Override
	public void setupView(View v) {
		super.setupView(v);
		
		View thisView = getView();
		ViewHolder viewHolder = (ViewHolder)thisView.getTag();
		if(viewHolder != null){
			this.toLabel = (TextView)viewHolder.get(R.id.toLabel);
			this.toField = (EditText)viewHolder.get(R.id.toField);
			this.subjectLabel = (TextView)viewHolder.get(R.id.subjectLabel);
			this.subjectField= (EditText)viewHolder.get(R.id.subjectField);
		}else{
			// The error is only logged, so all four view references stay null and later calls that
			// use them will fail.
			QL.with(qmContext, this).e("ViewHolder should not be null at this point. Please verify createWidgetViewHolder() is implemented and correctly fills the viewHolder in this widget");
		}
		
	}

	@Override
	public void styleView() {
		TextUtility.setTextColor(toLabel, qpStyleSheet.getPrimaryColor());
		TextUtility.setTextColor(toField, qpStyleSheet.getSecondaryColor());
		TextUtility.setTextColor(subjectLabel, qpStyleSheet.getPrimaryColor());
		TextUtility.setTextColor(subjectField, qpStyleSheet.getSecondaryColor());

	}

	/**
	 * Nothing is bound here; the two fields keep whatever the user types.
	 */
	@Override
	public void bindView(View v) {

	}

	@Override
	protected int getLayout() {
		return R.layout.qm_doubleinput_textfields_widget;
	}
	
	/**
	 * Reads the field's live content on each call, so it needs setupView to have assigned toField
	 * first.
	 */
	public String getToText(){
		return toField.getText().toString();
	}
	
	public String getSubjectText(){
		return subjectField.getText().toString();
	}
	

}
