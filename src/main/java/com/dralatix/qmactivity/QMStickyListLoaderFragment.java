/*
 * Loader-backed version of the sticky-header list that forwards the base class's position, adapter
 * and selection calls to the StickyListHeadersListView.
 */
package com.dralatix.qmactivity;

import com.dralatix.conference13.R;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public abstract class QMStickyListLoaderFragment<Adapter extends StickyListHeadersAdapter, AdapterDataType> 
		extends QMListLoaderFragment2<StickyListHeadersListView, Adapter, AdapterDataType>{

	@Override
	protected int getListViewFirstVisiblePosition() {
		return ((StickyListHeadersListView) mListView).getFirstVisiblePosition();
	}

	@SuppressWarnings("unchecked")
	@Override
	protected Adapter getListViewAdapter() {
		// Unchecked cast; it relies on setListViewAdapter having set an adapter of the declared
		// type.
		return (Adapter) ((StickyListHeadersListView) mListView).getAdapter();
	}

	@Override
	protected void setListViewSelectionFromTop(int position, int y) {
		((StickyListHeadersListView) mListView).setSelectionFromTop(position, y);
	}

	@Override
	protected void setListViewAdapter(Adapter adapter) {
		((StickyListHeadersListView) mListView).setAdapter(adapter);
	}

	@Override
	protected int getFragmentLayout() {
		// Same layout as QMStickyListFragment.
		return R.layout.list_view_sticky_new;
	}

}
