/*
 * Builds one list row per speaker with a speaker widget, which takes the speaker itself plus the
 * event's image context, so no data mapper is set here. A tap opens the speakers component's
 * detail screen for that speaker's ID. Each call builds a fresh widget, leaving convertView
 * unused.
 */
package com.dralatix.qmactivity.detailwidget.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.dralatix.conference.speakers.QMSpeakersComponent;
import com.dralatix.conference.speakers.model.QMSpeaker;
import com.dralatix.qmactivity.detailwidget.action.QMWidgetAction;
import com.dralatix.qmactivity.detailwidget.widget.presentation.text.QMSpeakerWidget;
import com.dralatix.qmstylesheet.QMStyleSheet;
import com.dralatix.quickstart.configuration.QMComponent;
import com.dralatix.quickstart.configuration.QMQuickEvent;

import java.util.List;

public class SpeakerPseudoListAdapter extends ArrayAdapter<QMSpeaker> {

	private Context mContext;
	/**
	 * Field initializers run right after the super constructor call, so getContext() already
	 * returns the context passed to it.
	 */
	private LayoutInflater mLayoutInflator = LayoutInflater.from(getContext());
	private QMQuickEvent qmQuickEvent;
	private QMStyleSheet styleSheet;
	
	public SpeakerPseudoListAdapter(QMQuickEvent qmEvent, Context context, int resource, int textViewResourceId, List<QMSpeaker> objects, QMStyleSheet styleSheet) {
		super(context, resource, textViewResourceId, objects);
		qmQuickEvent = qmEvent;
		mContext = context;
		this.styleSheet = styleSheet;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final QMSpeaker speaker = getItem(position);
		QMSpeakerWidget widget = new QMSpeakerWidget(getContext(), qmQuickEvent.getQMContext(), styleSheet, qmQuickEvent.getQPicContext(), speaker);
		// The click reads the captured speaker rather than obj, and unlike the other row actions
		// this one declares no checked exception.
		widget.setItemClick(new QMWidgetAction<QMSpeaker>(mContext, speaker) {
			@Override
			public void click(View view, QMSpeaker obj) {								
					// The component is looked up by name on every click; the intent gets the
					// speaker ID under "ID".
					QMComponent detailComponent = qmQuickEvent.getQMComponentsByName().get(QMSpeakersComponent.getComponentName());
					Intent intent = detailComponent.getDetailIntent(mContext, null);
					
					Bundle b = new Bundle();
					b.putLong("ID", speaker.getId());

					intent.putExtras(b);
					
					mContext.startActivity(intent);
			}
		});
		
		// The widget runs in this order: create, set up, style, then bind, with a null view
		// (bindView works on the views found in setupView).
		View rowView = widget.createView(parent, mLayoutInflator);
		widget.setupView(rowView);
		widget.styleView();
		widget.bindView(null);

		return widget.getView();
	}
}
