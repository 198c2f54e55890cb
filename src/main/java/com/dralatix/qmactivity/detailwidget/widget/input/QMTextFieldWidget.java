/*
 * Shows a tappable text placeholder inside a tinted box; on the session Q&A component it opens a
 * dialog for the current record. setupView finds the container and the placeholder TextView.
 * styleView tints the container's background drawable with the style sheet's background colour and
 * sets a white hint. bindView installs the click handler, which builds the dialog with the record
 * id and the caller's listener and shows it through the given FragmentManager. updateText lets
 * outside code put a message into the placeholder afterwards.
 */
package com.dralatix.qmactivity.detailwidget.widget.input;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dralatix.conference.events.view.details.EventDetailsSessionQADialogFragment;
import com.dralatix.conference.sessionqa.QMSessionQAComponent;
import com.dralatix.conference13.R;
import com.dralatix.core.QMContext;
import com.dralatix.core.tools.log.QL;
import com.dralatix.core.view.ViewHolder;
import com.dralatix.qmactivity.detailwidget.listener.QMTextFieldWidgetListener;
import com.dralatix.qmactivity.detailwidget.widget.QMWidget;
import com.dralatix.qmstylesheet.QMStyleSheet;

public class QMTextFieldWidget extends QMWidget {

	private ViewGroup mEditTextContainer;
	/**
	 * Holds the most recently shown dialog; each qualifying click replaces it with a new instance.
	 */
	private EventDetailsSessionQADialogFragment mDialog;
	private TextView mEditText;
	private String mTag;
	private String hintStr;
	private FragmentManager mFragmentManager;
	private QMTextFieldWidgetListener mCallback;
	/**
	 * Id of the record the dialog is opened for; it is passed to the dialog under the key "ID".
	 */
	private long recordId;
	
	public QMTextFieldWidget(Context context, QMContext qmContext, String hint, QMStyleSheet qpStyleSheet,FragmentManager fm, String tag, QMTextFieldWidgetListener callback, long objectRecordId) {
		super(context, qmContext, qpStyleSheet);
		
		this.mContext = context;
		this.hintStr = hint;
		this.mFragmentManager = fm;
		this.mTag = tag;
		this.mCallback = callback;
		this.recordId = objectRecordId;
	}

	@Override
	public ViewHolder createWidgetViewHolder() {
		ViewHolder viewHolder = new ViewHolder();
    	viewHolder.putViewFromParent(getView(), R.id.textfield_bg);
    	viewHolder.putViewFromParent(getView(), R.id.textfieldPlaceholder);
		return viewHolder;
	}
	
	@Override
	public void setupView(View v) {
		super.setupView(v);
		View thisView = getView();
		ViewHolder viewHolder = (ViewHolder)thisView.getTag();
		if(viewHolder != null){
			this.mEditTextContainer = (ViewGroup)viewHolder.get(R.id.textfield_bg);
			this.mEditText = (TextView)viewHolder.get(R.id.textfieldPlaceholder);
		}else{
			QL.with(qmContext, this).e("ViewHolder should not be null at this point. Please verify createWidgetViewHolder() is implemented and correctly fills the viewHolder in this widget");
		}
	}

	@Override
	public void styleView() {
		// The cast requires the container's background from the layout to be a GradientDrawable;
		// any other drawable type throws ClassCastException.
		GradientDrawable headerDrawable = (GradientDrawable)mEditTextContainer.getBackground();
		headerDrawable.setColor(qpStyleSheet.getBackgroundColor());
		// The same drawable object is set back after being recoloured.
		mEditTextContainer.setBackgroundDrawable(headerDrawable);
		
		mEditText.setTextSize(16);
		mEditText.setHintTextColor(Color.WHITE);
		mEditText.setHint(hintStr);
	}

	@Override
	public void bindView(View v) {
		mEditText.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				// mTag must be non-null. Any tag other than the session Q&A component's name makes
				// the tap do nothing.
				if(mTag.equals(QMSessionQAComponent.getComponentName())){
					Bundle arguments = new Bundle();
					arguments.putLong("ID", recordId);
					mDialog = EventDetailsSessionQADialogFragment.newInstance(mCallback, arguments);
					// The widget's tag also serves as the fragment tag for the dialog.
					mDialog.show(mFragmentManager, mTag);
				}
			}
		});
	}

	@Override
	protected int getLayout() {
		return R.layout.qm_textfield_widget;
	}
	
	/**
	 * Needs setupView to have assigned mEditText; the text replaces whatever is currently in the
	 * placeholder.
	 */
	public void updateText(String message){
		mEditText.setText(message);
	}

}
