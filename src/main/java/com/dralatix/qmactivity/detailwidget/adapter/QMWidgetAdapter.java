package com.dralatix.qmactivity.detailwidget.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.dralatix.adapter.QMArrayViewHolderAdapter2;
import com.dralatix.core.view.ViewHolder;
import com.dralatix.qmactivity.detailwidget.section.QMWidgetSectionInterface;
import com.dralatix.quickstart.configuration.QMQuickEvent;

import java.util.ArrayList;

/**
 * Each section creates, sets up and binds its own view, so the view holder hooks below are left
 * empty.
 */
public class QMWidgetAdapter extends QMArrayViewHolderAdapter2<QMWidgetSectionInterface> {

	public QMWidgetAdapter(Context context, QMQuickEvent qmQuickEvent, ArrayList<QMWidgetSectionInterface> sections) {
		super(context, qmQuickEvent, sections);
		this.mContext = context;
	}

	private Context mContext;	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		QMWidgetSectionInterface section = getList().get(position); 
		// A section creates its view only when no recycled view is given. Because each position
		// has its own view type, a recycled view always comes from this same section.
		if(convertView == null){
			section.createView();
			convertView = section.getView();
		}
		section.setupView(convertView);
		section.bindView();
		return section.getView();
	}

	@Override
	public int getCount() {
		return getList().size();
	}

	@Override
	protected void bindContents(ViewHolder holder, int position) {
		// Not applicable; each section binds its own view.
	}

	@Override
	protected void styleContents(ViewHolder viewHolder) {
		// Not applicable; each section styles its own view.
	}

	@Override
	protected int getLayoutByViewType(int viewType) {
		return 0;
	}

	@Override
	protected ViewHolder createRowViewHolder(View view) {
		return new ViewHolder();
	}
	
	@Override
	public boolean isEnabled(int childPosition) {
		return false;
	}
	
	/**
	 * Overrides methods from base class to enforce ViewType logic to always use an index relative to the data.
	 */
	
	@Override
	public int getViewTypeCount() {
		// There is one view type per section, and at least one in all. With 5 sections the types
		// are 0 to 4, matching getItemViewType.
		return Math.max(1, getList().size());
	}
	
	@Override
	public int getItemViewType(int position) {
		return position;
	}
	
}
