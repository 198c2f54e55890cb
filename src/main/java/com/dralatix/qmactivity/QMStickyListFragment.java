/*
 * Adapts the base list fragment to a StickyListHeadersListView by forwarding position, adapter and
 * selection calls to it.
 */
package com.dralatix.qmactivity;

import com.dralatix.conference13.R;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public abstract class QMStickyListFragment 
		extends QMBaseListFragment<StickyListHeadersListView, StickyListHeadersAdapter> {

	@Override
	protected int getListViewFirstVisiblePosition() {
		return mListView.getFirstVisiblePosition();
	}

	@Override
	protected StickyListHeadersAdapter getListViewAdapter() {
		return mListView.getAdapter();
	}

	@Override
	protected void setListViewSelectionFromTop(int position, int y) {
		mListView.setSelectionFromTop(position, y);
	}

	@Override
	protected void setListViewAdapter(StickyListHeadersAdapter adapter) {
		mListView.setAdapter(adapter);
	}
	
	/**
	 * Shares this layout with QMStickyListLoaderFragment.
	 */
	@Override
	protected int getFragmentLayout() {
		return R.layout.list_view_sticky_new;
	}

}
