/*
 * Extends the paged list with a "Type a note..." placeholder that opens the notes editor. It adds
 * the placeholder's container and text view to the base class's ViewHolder and finds them after
 * the base list setup. It tints the container with the background colour and sets a white hint.
 * After the base rows are bound, a tap on the placeholder looks up the notes component in the
 * quick event's component map and asks it for an edit intent for qmObject. The note's object type
 * is added to that intent before the activity starts. The layout must hold both the base list
 * views and the placeholder views.
 */
package com.dralatix.qmactivity.detailwidget.widget.list;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dralatix.conference.mynotes.QMMyNotesComponent;
import com.dralatix.conference13.R;
import com.dralatix.core.database.QMObject;
import com.dralatix.core.tools.log.QL;
import com.dralatix.core.view.ViewHolder;
import com.dralatix.qmstylesheet.QMStyleSheet;
import com.dralatix.quickstart.configuration.QMQuickEvent;

public class QMMyNotesListWidget extends QMBaseListWidget {

	/**
	 * Context kept in this class's own field; the click listener uses it both to build the intent
	 * and to start the activity.
	 */
	private Context mContext;
	private ViewGroup mEditTextContainer;
	private TextView mEditText;
	private QMObject qmObject;
	private QMQuickEvent qmQuickEvent;
	private QMMyNotesComponent.NoteType from_type;
	
	public QMMyNotesListWidget(Context context,
			BaseAdapter adapter, QMStyleSheet qpStyleSheet, QMQuickEvent quickEvent, QMObject qmObject, QMMyNotesComponent.NoteType from_type
			) {
		// The QMContext handed to the base class comes from the quick event rather than from a
		// separate argument.
		super(context, quickEvent.getQMContext(), adapter, qpStyleSheet);
		this.mContext = context;
		this.qmQuickEvent = quickEvent;
		this.qmObject = qmObject;
		this.from_type = from_type;
				
	}

	@Override
	public ViewHolder createWidgetViewHolder() {
		// Extends the base holder instead of creating a new one, because the base setupView reads
		// the list container and expander from the same holder.
		ViewHolder viewHolder = super.createWidgetViewHolder();
    	viewHolder.putViewFromParent(getView(), R.id.textfield_bg);
    	viewHolder.putViewFromParent(getView(), R.id.textPlaceholder);
		return viewHolder;
	}
	
	@Override
	public void setupView(View v) {
		// The base setup runs first, so the list views are found and the container is cleared
		// before the placeholder views are looked up.
		super.setupView(v);
		View thisView = getView();
		ViewHolder viewHolder = (ViewHolder)thisView.getTag();
		if(viewHolder != null){
			this.mEditTextContainer = (ViewGroup)viewHolder.get(R.id.textfield_bg);
			this.mEditText = (TextView)viewHolder.get(R.id.textPlaceholder);
		}else{
			QL.with(qmContext, this).e("ViewHolder should not be null at this point. Please verify createWidgetViewHolder() is implemented and correctly fills the viewHolder in this widget");
		}
	}

	@Override
	public void styleView() {
		super.styleView();
		
		GradientDrawable headerDrawable = (GradientDrawable)mEditTextContainer.getBackground();
		headerDrawable.setColor(qpStyleSheet.getBackgroundColor());
		mEditTextContainer.setBackground(headerDrawable);
		
		mEditText.setTextSize(16);
		mEditText.setHintTextColor(Color.WHITE);
		mEditText.setHint("Type a note...");
	}
	
	@Override
	public void bindView(View v) {
		// The expander button calls bindView, which resolves to this override. Each toggle
		// therefore also re-sets this click listener, replacing the previous one.
		super.bindView(v);
		
		mEditText.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				
				// Finds the notes component by its component name in the quick event's map and
				// casts the entry to QMMyNotesComponent.
				QMMyNotesComponent detailComponent = (QMMyNotesComponent)qmQuickEvent.getQMComponentsByName().get(QMMyNotesComponent.getComponentName());
				Intent detailIntent = detailComponent.getDetailEditIntent(mContext, qmObject);
				
				Bundle args = new Bundle();
				// Records which kind of object the note belongs to under the key
				// "myNotesObjectType", taken from the type passed to the constructor.
				args.putString("myNotesObjectType", from_type.getObjectType());
				// putExtras merges these arguments into whatever extras the edit intent already
				// carries.
				detailIntent.putExtras(args);
				mContext.startActivity(detailIntent);		
			}
		});
	}

	
	@Override
	public int getLayout() {
		return R.layout.list_view_pseudo_with_textview;
	}

}
