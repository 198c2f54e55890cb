/*
 * Builds one list row per document: each row is a two-text widget showing the document title, and
 * tapping it opens the documents component's detail screen for that document's ID. Rows are
 * rebuilt from a new widget and data mapper on every call, so convertView is not reused.
 */
package com.dralatix.qmactivity.detailwidget.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.dralatix.conference.documents.QMDocumentsComponent;
import com.dralatix.conference.documents.model.QMDocument;
import com.dralatix.qmactivity.detailwidget.action.QMWidgetAction;
import com.dralatix.qmactivity.detailwidget.datamapper.QMPresentationWidgetDataMapper;
import com.dralatix.qmactivity.detailwidget.widget.presentation.text.QMTwoTextWidget;
import com.dralatix.qmstylesheet.QMStyleSheet;
import com.dralatix.quickstart.configuration.QMComponent;
import com.dralatix.quickstart.configuration.QMQuickEvent;

import java.util.List;

public class DocumentsPseudoListAdapter extends ArrayAdapter<QMDocument> {

	private Context mContext;
	private LayoutInflater mLayoutInflater;
	private QMQuickEvent qmQuickEvent;
	private QMStyleSheet styleSheet;
	
	public DocumentsPseudoListAdapter(QMQuickEvent qmEvent, Context context, int resource, int textViewResourceId, List<QMDocument> objects, QMStyleSheet styleSheet) {
		super(context, resource, textViewResourceId, objects);
		mContext = context;
		// The inflater comes from the adapter's own context, which the super call above has
		// already stored.
		mLayoutInflater = LayoutInflater.from(getContext());
		qmQuickEvent = qmEvent;
		this.styleSheet = styleSheet;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final QMDocument document = getItem(position);
		QMTwoTextWidget widget = new QMTwoTextWidget(getContext(), qmQuickEvent.getQMContext(), styleSheet);
		QMPresentationWidgetDataMapper mapper = new QMPresentationWidgetDataMapper(styleSheet);
		// Only the first text is set on the mapper; the second is left unset.
		mapper.setTextView1Data(document.getTitle());
		widget.setDataMapper(mapper);
		
		// The click body reads the captured document, not the obj argument.
		widget.setItemClick(new QMWidgetAction<QMDocument>(mContext, document) {
			@Override
			public void click(View view, QMDocument obj) throws Exception {								
					// The documents component is looked up by name in the event's component map on
					// each click; its detail intent is built with a null second argument, and the
					// document ID is added under the key "ID".
					QMComponent detailComponent = qmQuickEvent.getQMComponentsByName().get(QMDocumentsComponent.getComponentName());
					Intent intent = detailComponent.getDetailIntent(mContext, null);
					
					Bundle b = new Bundle();
					b.putLong("ID", document.getId());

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
