/*
 * Builds one list row per personal note: a truncated two-text widget shows the note's formatted
 * time above the note text, and a tap opens the notes component's detail screen on that note. A
 * new widget and mapper are made for every row, so convertView goes unused.
 */
package com.dralatix.qmactivity.detailwidget.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.dralatix.conference.mynotes.QMMyNotesComponent;
import com.dralatix.conference.mynotes.model.QMMyNote;
import com.dralatix.qmactivity.detailwidget.action.QMWidgetAction;
import com.dralatix.qmactivity.detailwidget.datamapper.QMPresentationWidgetDataMapper;
import com.dralatix.qmactivity.detailwidget.widget.presentation.text.QMTwoTextTruncatedWidget;
import com.dralatix.qmstylesheet.QMStyleSheet;
import com.dralatix.quickstart.configuration.QMComponent;
import com.dralatix.quickstart.configuration.QMQuickEvent;
import com.dralatix.utility.DateTimeExtensions;

import java.util.List;

public class MyNotesPseudoListAdapter extends ArrayAdapter<QMMyNote> {

	private Context mContext;
	private LayoutInflater mLayoutInflater;
	private QMQuickEvent qmQuickEvent;
	private QMStyleSheet styleSheet;
	
	public MyNotesPseudoListAdapter(QMQuickEvent qmEvent, Context context, int resource, int textViewResourceId, List<QMMyNote> objects, QMStyleSheet styleSheet) {
		super(context, resource, textViewResourceId, objects);
		mContext = context;
		mLayoutInflater = LayoutInflater.from(getContext());
		qmQuickEvent = qmEvent;
		this.styleSheet = styleSheet;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final QMMyNote myNote = getItem(position);
		QMTwoTextTruncatedWidget widget = new QMTwoTextTruncatedWidget(getContext(), qmQuickEvent.getQMContext(), styleSheet);
		QMPresentationWidgetDataMapper mapper = new QMPresentationWidgetDataMapper(styleSheet);
		// The note's time is turned into text with this fixed pattern and shown as the first text;
		// the note body is the second.
		String time = DateTimeExtensions.formatTime(myNote.getTime(), "EEE, MMM d, yyyy, h:mm a");
		mapper.setTextView1Data(time);
		mapper.setTextView2Data(myNote.getNote());
		widget.setDataMapper(mapper);
		
		// The click body uses the captured myNote, not the obj argument.
		widget.setItemClick(new QMWidgetAction<QMMyNote>(mContext, myNote) {
			@Override
			public void click(View view, QMMyNote obj) throws Exception {								
					// The component is found by name on each click, and its detail intent is built
					// with a null second argument.
					QMComponent detailComponent = qmQuickEvent.getQMComponentsByName().get(QMMyNotesComponent.getComponentName());
					Intent intent = detailComponent.getDetailIntent(mContext, null);
					
					Bundle b = new Bundle();
					// The extras tell the detail screen which note to open ("ID"), that it is an
					// existing note rather than a new one, and the note's object type.
					b.putLong("ID", myNote.getId());
					b.putBoolean("myNoteIsNewNote", false);
					b.putString("myNotesObjectType", myNote.getObjectType());
					intent.putExtras(b);
					
					mContext.startActivity(intent);
			}
		});
		
		// The widget runs in this order: create, set up, style, then bind, with a null view
		// (bindView works on the views found in setupView).
		View rowView = widget.createView(parent, mLayoutInflater);
		widget.setupView(rowView);
		widget.styleView();
		widget.bindView(null);

		return widget.getView();
	}
}
