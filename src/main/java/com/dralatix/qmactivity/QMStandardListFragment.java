/*
 * Standard sticky-header list that hands data, adapter, placeholders, clicks and menus to a
 * QMStandardListProvider obtained from the component. initData fetches the provider and throws if
 * it is missing, before super.initData calls getLoaderHelper, which reads it. Each load stores its
 * result in mData, and the click and menu handlers pass that same data to the provider.
 */
package com.dralatix.qmactivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.dralatix.core.loader.helper.LoaderAdapterHelper;
import com.dralatix.core.tools.log.QL;
import com.dralatix.quickstart.configuration.QMComponentBase;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * A standard list whose data, adapter and placeholder views are supplied by
 * the component's {@link QMStandardListProvider}.
 * 
 * The provider also handles list item clicks, the options menu and,
 * optionally, a context menu registered on the list.
 */
public class QMStandardListFragment<Adapter extends StickyListHeadersAdapter, AdapterData> 
	extends QMStickyListLoaderFragment<Adapter, AdapterData> {
	
    protected QMStandardListProvider<Adapter, AdapterData> mQMStandardListProvider;
    /**
     * Result of the latest getLoaderContents call; null until the first load.
     */
    protected AdapterData mData;

	@Override
	protected void initData() {

		// A failed lookup is only logged; the null check below then rejects a missing provider.
		try {
			mQMStandardListProvider = qmComponent.getListFragmentInterface();
		} catch (Exception e) {
			QL.with(qmQuickEvent.getQMContext(), this).e("Exception during oncreate()", e);
		}

		if (mQMStandardListProvider == null) 
			throw new IllegalArgumentException(QMStandardListProvider.class.getSimpleName() + " must be provided by the " + QMComponentBase.class.getSimpleName());

		// Must run after the provider is set, because super.initData calls getLoaderHelper, which
		// reads it.
		super.initData();
	}
	
	@Override
    protected boolean providesOptionsMenu() {
    	// Guards against calls made before initData has set the provider.
    	return mQMStandardListProvider != null
    			? mQMStandardListProvider.providesOptionsMenu()
				: super.providesOptionsMenu();
    }
	
	@Override
	protected void setupBaseListFragment() {
		super.setupBaseListFragment();

		// Registers the wrapped list, whose id onCreateContextMenu compares against.
		if (mQMStandardListProvider.getRegisterForContextMenu()) {
			registerForContextMenu(mListView.getWrappedList());
		}
	}
	
	@Override
    public AdapterData getLoaderContents() {
		// Caches the data the loader returns so later clicks and menus see the same rows.
		mData = mQMStandardListProvider.getListData(mContext);
        return mData;
    }
	
	@Override
	protected void onLoaderFinish(AdapterData data) {
		// The helper's adapter was created or updated in onLoadFinished just before this callback.
		setListAdapter(
				mLoaderHelper.getAdapter(), 
				mQMStandardListProvider.getPlaceholderResourceId(), 
				mQMStandardListProvider.getPlaceholderDrawable(mContext),
				mQMStandardListProvider.getListTitle(mContext),
				mQMStandardListProvider.getListHeaderMessage(mContext));
		
		mListView.setOnItemClickListener(getOnItemClickListener());
	}
	
	/**
	 * Gets the layout being used for every list row
	 * @return layout resource id being used
	 */
	@Deprecated
	protected int getRowLayout() {
		return mQMStandardListProvider.getListRowLayout();
	}

	@Override
	protected Adapter createListAdapter(AdapterData data) {
		// Unchecked cast; the provider must return the Adapter type the fragment is declared with.
		return (Adapter) mQMStandardListProvider.getListAdapter(mContext, data); 
	}


	@Override
	protected void styleViews() {
		
	}

	@Override
	protected LoaderAdapterHelper<Adapter, AdapterData> getLoaderHelper() {
		return mQMStandardListProvider.getLoaderHelper();
	}

	@Override
	protected AdapterView.OnItemClickListener getOnItemClickListener() {		
		return new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

				Intent intent = mQMStandardListProvider.getOnListItemClickedIntent(mContext, position, id, mData);
				// A null intent means the click starts nothing.
				if (intent != null) {
					startActivity(intent);
				}
			}
		};
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		
		boolean isSelected = mQMStandardListProvider.getOnContextItemSelected(mContext, item, mData);
		
		// The list is reloaded after every context item, whatever the provider returned.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				refresh();
			}
		});
		
		return isSelected;
		
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// Menus for views other than the wrapped list are ignored.
		if(v.getId() == mListView.getWrappedList().getId()) {
			mQMStandardListProvider.getOnCreateContextMenu(mContext, menu, v, menuInfo, mData);
		}
	}

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        mQMStandardListProvider.getOnCreateOptionsMenu(menu, inflater, mData);
        updateOptionsMenuTitle(menu); 
    }

    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return mQMStandardListProvider.getOnOptionsItemSelected(mContext, item, mData);
	}
	
	@Override
	public boolean shouldReportFragmentIsActiveAnalytics() {
		return true;
	}
	
	@Override
	protected String getAnalyticsViewKey() {
		Bundle b = getArguments();
		// An "analytics_key_override" argument replaces the default analytics key.
		if ( b != null && b.containsKey("analytics_key_override") ) {
			return b.getString("analytics_key_override");
		} else {
			return super.getAnalyticsViewKey();
		}
	}
	
}
