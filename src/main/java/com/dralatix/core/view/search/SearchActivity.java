/*
 * Base activity for search screens that show results in a sticky-header list. onCreate inflates
 * the layout, sets a SearchView into the action bar, wires the listeners, then calls the subclass
 * hooks setupAdapters and setupActionItems before setupFilterSpinner builds a popup menu from
 * mListOfFilterItems. Typing a query or picking a filter runs mCurrentAdapter's filter with the
 * query text, and a shared row-count observer switches between the list and the empty-results
 * view. Both listeners dereference mCurrentAdapter, so a subclass has to assign it before the user
 * types or picks a filter.
 */
package com.dralatix.core.view.search;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.SearchView;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dralatix.adapter.QMCursorAdapter2;
import com.dralatix.adapter.QMCursorBaseAdapter2;
import com.dralatix.adapter.RowCountObserver;
import com.dralatix.adapter.RowCountObserverHandler;
import com.dralatix.conference13.R;
import com.dralatix.core.view.search.adapter.QMSearchFilterItem;
import com.dralatix.qmactivity.QMStickyListActivity;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.BitmapDrawableUtility;
import com.dralatix.utility.TextUtility;

import java.util.ArrayList;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public abstract class SearchActivity extends QMStickyListActivity {

	/**
	 * Filter choices in menu order; a menu item's order is used directly as the index into this
	 * list when it is clicked.
	 */
	protected ArrayList<QMSearchFilterItem> mListOfFilterItems = new ArrayList<QMSearchFilterItem>();
	protected SearchView mSearchView;
	protected ImageView mSearchIconImageView;
	protected QMCursorBaseAdapter2 mCurrentAdapter;
	/**
	 * Search type of the last chosen filter, copied into the current adapter on filter click.
	 */
	protected int mCurrentState;
	/**
	 * Universal search type of the last chosen filter; it is only stored by this class.
	 */
	protected int mCurrentUniversalSearchState;
	protected PopupMenu mFilterMenu;
	protected View mEmptyResultsView;
	protected ProgressBar loadingProgressBar;

	protected SearchView.OnQueryTextListener mSearchBoxTextWatcher;
	private AdapterView.OnItemClickListener mListClickListener;
	protected PopupMenu.OnMenuItemClickListener mFilterClickListener;
	protected SearchView.SearchAutoComplete mSearchTextView;
	protected TextView mFilterText;
	protected ImageView mSearchCloseImageView;
	/**
	 * Wraps the observer created in bindContents and is attached to whichever adapter runs a
	 * search.
	 */
	protected RowCountObserverHandler mRowCountObserverHandler;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// The layout must be set before setupActivity, because its findViewById lookups need the
		// content view in place.
		setContentView(R.layout.search2);
        setupActivity();	
		// bindContents relies on mSearchView and mSearchCloseImageView, which setupActivity has
		// just looked up.
		bindContents();
		setupAdapters();
		setupActionItems();
		// The filter menu is built after the subclass hooks, so only filter items added by then
		// appear in it.
		setupFilterSpinner();
		styleViews();
    }
	
	@Override
	protected void setupActivity() {
		super.setupActivity();
		View v = getLayoutInflater().inflate(R.layout.search_action_view, null);
		getSupportActionBar().setCustomView(v);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		mSearchView = (SearchView)v.findViewById(R.id.searchEditText);
		// These ids belong to child views of the SearchView placed in the action bar, so they are
		// looked up on the activity rather than in the content layout.
		mSearchIconImageView = (ImageView)findViewById(R.id.search_mag_icon);
		mSearchCloseImageView = (ImageView)findViewById(R.id.search_close_btn);
		mSearchTextView = (SearchView.SearchAutoComplete)findViewById(R.id.search_src_text);
		mEmptyResultsView = (View)findViewById(R.id.emptyDetailsView);
		mFilterText = (TextView)findViewById(R.id.filterTextView);
		loadingProgressBar = (ProgressBar)findViewById(R.id.loadingProgressBar);
	}

	@Override
	protected void bindContents(){
		mListClickListener = getItemClickListener();
		
		mListView.setOnItemClickListener(mListClickListener);
		mListView.setOnScrollListener(getHideKeyboardOnScrollListener());


		mSearchBoxTextWatcher = getSearchListTextWatcher();
		mSearchView.setOnQueryTextListener(mSearchBoxTextWatcher);
		mSearchView.setIconifiedByDefault(false);
		// The close button stays hidden until the query becomes non-empty; both listeners toggle
		// it.
		mSearchCloseImageView.setVisibility(View.GONE);
		
		mRowCountObserverHandler = new RowCountObserverHandler( new RowCountObserver(){
			public void onRowCountUpdated(int count) {
				// A count of 5 shows the list and hides the empty view; a count of 0 or less hides
				// the list and shows the empty view with the no-results header message.
				if(count > 0) {
					((StickyListHeadersListView)mListView).setVisibility(View.VISIBLE);
					mEmptyResultsView.setVisibility(View.GONE);
				}else{
					((StickyListHeadersListView)mListView).setVisibility(View.GONE);
					mEmptyResultsView.setVisibility(View.VISIBLE);
					setListHeaderMessage( 0, null, localer.getString(L.LABEL_SEARCH_NO_RESULTS, getString(R.string.LABEL_SEARCH_NO_RESULTS)));
				}
			}
		});
	}
	
	protected AbsListView.OnScrollListener getHideKeyboardOnScrollListener() {
		return new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Fires on every scroll state change, so the keyboard is hidden whenever the list
				// starts or stops scrolling.
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		        imm.hideSoftInputFromWindow(mSearchView.getWindowToken(), 0);
			}
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		};
	}
	
	private void setupFilterSpinner(){
	
		mFilterText.setText(localer.getString(L.LABEL_FILTER, getString(R.string.LABEL_FILTER)));
		mFilterMenu = new PopupMenu(this, mFilterText);
		Menu mMenu = mFilterMenu.getMenu();
		mMenu.clear();
		int index=0;
		// The menu order is used as the index into mListOfFilterItems on click
		for (QMSearchFilterItem item : mListOfFilterItems) {
			// Every item gets id 0, so only the order tells them apart; the third filter item gets
			// order 2 and maps back to mListOfFilterItems.get(2).
			mMenu.add(0, 0, index++, item.getTitle());
		}
		mFilterClickListener = getFilterItemClickListener();
		mFilterMenu.setOnMenuItemClickListener(mFilterClickListener);
		mFilterText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mFilterMenu.show();
			}
		});
		// With no filter items the label is hidden, so the empty menu cannot be opened.
		if(mListOfFilterItems == null || mListOfFilterItems.isEmpty()){
			TextUtility.setViewVisibility(mFilterText,View.GONE);
		}
		
	}
	
	protected PopupMenu.OnMenuItemClickListener getFilterItemClickListener() {
		return new PopupMenu.OnMenuItemClickListener() {

			public boolean onMenuItemClick(MenuItem item) {
				QMSearchFilterItem qFilterItem = mListOfFilterItems.get(item.getOrder());
				
				mCurrentState = qFilterItem.getSearchType();
				QMCursorAdapter2 filterAdapter = qFilterItem.getAdapter();
				// A filter with its own adapter makes that adapter current; a filter without one
				// keeps the existing adapter and only changes its search type.
				if(filterAdapter != null){
					mCurrentAdapter = filterAdapter;
					if(mCurrentAdapter.getSearchType() != mCurrentState){
						mCurrentAdapter.setSearchType(mCurrentState);
					}	
				}else{
					mCurrentAdapter.setSearchType(mCurrentState);
				}
				
				mCurrentUniversalSearchState = qFilterItem.getUniversalSearchType();
				mSearchView.setQueryHint(qFilterItem.getSearchHint());
				
				String currentString = mSearchView.getQuery().toString();
				// Resubmits the unchanged query; the submit handler from getSearchListTextWatcher
				// returns false and does nothing else.
				mSearchView.setQuery(currentString, true);

				// Only filters with their own adapter refresh the list here, following the same
				// empty and non-empty paths as onQueryTextChange.
				if(qFilterItem.getAdapter() != null){
					mCurrentAdapter = qFilterItem.getAdapter();
					String searchText =mSearchView.getQuery().toString();
					try{
						// An empty query runs no filter; the old cursor is closed and the observer
						// is attached for the next search.
						if(searchText.length() == 0)
						{
							mSearchCloseImageView.setVisibility(View.GONE);
							Cursor adapterCursor = mCurrentAdapter.getCursor();
							if (adapterCursor != null) {
								adapterCursor.close();
							}
							mCurrentAdapter.setRowCountObserver(mRowCountObserverHandler);
						} 
						else
						{
							mSearchCloseImageView.setVisibility(View.VISIBLE);
							mCurrentAdapter.setRowCountObserver(mRowCountObserverHandler);
							mCurrentAdapter.getFilter().filter(searchText);
							// The list adapter is swapped only when it differs, and the row count
							// is then reported at once, so the empty view matches the cursor
							// before any new filter result arrives.
							if (((StickyListHeadersListView)mListView).getAdapter() != mCurrentAdapter
									) {
								((StickyListHeadersListView)mListView).setAdapter(mCurrentAdapter);
								mRowCountObserverHandler.updateRowCount(mCurrentAdapter.getCursor().getCount());
							}
						}

					}catch(NumberFormatException exception) {
					}
				}
				// Returning true marks the menu click as handled.
				return true;
			}

		
		};
	}
	
	@Override
	protected void styleViews() {
		TextUtility.setTextColor(mSearchTextView, styleSheet.getHeaderTitleColor());
		TextUtility.setTextColor(mFilterText, styleSheet.getHeaderTitleColor());
		// The hint colour is derived from the stylesheet's header title colour, so it follows the
		// theme rather than a fixed value.
		int hintTextColor = BitmapDrawableUtility.getPressedColor(styleSheet.getHeaderTitleColor(), 40);
		mSearchTextView.setHintTextColor(hintTextColor);
		
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT );
		layoutParams.gravity = Gravity.CENTER_VERTICAL;
		// These parameters replace the icon's existing ones, centring it vertically with a
		// 14-pixel gap on its right.
		layoutParams.setMargins(0, 0, 14, 0);
		mSearchIconImageView.setLayoutParams(layoutParams);
	}
	
	@Override
	public void onBackPressed() {
		// super is not called; the screen always closes through finishSearchView.
		finishSearchView();
	}

	public void finishSearchView(){
		finish();
		// Called straight after finish, so the screen closes with no transition animation.
		overridePendingTransition(0, 0);
	}

	protected SearchView.OnQueryTextListener getSearchListTextWatcher(){
		return new SearchView.OnQueryTextListener() {
			
			@Override
			public boolean onQueryTextSubmit(String s) {
				// Submit is not handled here; returning false leaves the SearchView's default
				// submit behaviour.
				return false;
			}
			
			@Override
			public boolean onQueryTextChange(String s) {
				try{

					// Same branches as the filter click path, except that no row count is pushed
					// after swapping the adapter, so the empty view waits for the observer.
					if(s.length() == 0)
					{
						mSearchCloseImageView.setVisibility(View.GONE);
						if(mCurrentAdapter.getCursor() != null){
							mCurrentAdapter.getCursor().close();
						}
						mCurrentAdapter.setRowCountObserver(mRowCountObserverHandler);
					} 
					else
					{
						mSearchCloseImageView.setVisibility(View.VISIBLE);
						mCurrentAdapter.setRowCountObserver(mRowCountObserverHandler);
						// Filter.filter works asynchronously, so results reach the list later.
						mCurrentAdapter.getFilter().filter(s);
						if (((StickyListHeadersListView)mListView).getAdapter() != mCurrentAdapter
								) {
							((StickyListHeadersListView)mListView).setAdapter(mCurrentAdapter);
						}
					}

				}catch(NumberFormatException exception) {
				}
				return true;
			}
		};
	}
	
	@Override
	protected void setListAdapter(StickyListHeadersAdapter adapter, String label) {

		// An empty adapter shows a header message with code -1, title "Search" and the given
		// label; either way the adapter is then set on the list.
		if (adapter.getCount() == 0) {
			setListHeaderMessage(-1, "Search", label);
		} else {
			showListView();
		}
		mListView.setAdapter(adapter);
	
	}
	
	@Override
	protected void bindListViewContents(){
		
	}
	
	/**
	 * Called from onCreate after bindContents and before setupFilterSpinner, so filter items added
	 * here appear in the menu.
	 */
	protected abstract void setupAdapters();
	/**
	 * Called right after setupAdapters and also before the filter menu is built.
	 */
	public abstract void setupActionItems();
	
}
