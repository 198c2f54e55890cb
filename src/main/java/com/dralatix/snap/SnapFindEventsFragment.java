/*
 * Lists snap events from the local store, lets the user filter them by name, and refreshes the
 * store from the network on request. update() asks the container component for events using a
 * SnapFactory callback; that callback saves them and then calls back here, and the list is redrawn
 * on the UI thread. The host activity must implement SnapEventDownloadListener, which receives
 * download requests from the row action buttons. A single cursor, mCursor, is replaced by both UI
 * binding and the adapter filter, which runs its query off the main thread; every replacement and
 * the final close happen while holding the fragment's monitor. setupFragment reads the DAOs set in
 * initData, so initData must run before initUI.
 */
package com.dralatix.snap;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.TextView;

import com.dralatix.conference13.R;
import com.dralatix.core.conference.container.QMContainerComponent;
import com.dralatix.core.data.dao.MySnapEventDAO;
import com.dralatix.core.data.dao.SnapEventDAO;
import com.dralatix.core.data.model.QMSnapEvent;
import com.dralatix.qmactivity.QMClassicListFragment;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.TextUtility;

import java.util.ArrayList;
import java.util.Iterator;

public class SnapFindEventsFragment extends QMClassicListFragment implements SnapFactory.SnapFactoryGetSnapEventsCallback {

	//##################################################################################################
	//	Constants
	//##################################################################################################
	@SuppressWarnings("unused")
	private static final String TAG = SnapFindEventsFragment.class.getName();
	
	
	//##################################################################################################
	//	Event Listener Interface
	//##################################################################################################
	public static interface SnapEventDownloadListener{
		/**
		 * Receives the app id of the tapped row; this fragment always passes an empty event name.
		 */
		public void downloadSnapEvent(String appId, String eventName);
	}
	
	//##################################################################################################
	//	Custom Fields
	//##################################################################################################
	private Cursor mCursor;
	/**
	 * Rebuilt on each bind; also the target of the search filter's results.
	 */
	private SnapEventHeaderAdapter mAdapter;
	private EditText mSearchEditText;
	/**
	 * Passed to the adapter; a message's obj becomes the filter text and triggers a rebind without
	 * animation.
	 */
	private Handler mHandlerFilter = null;
	private ListView mListView;
	/**
	 * Name filter for the next bind; null or blank means the full listing.
	 */
	private String mFilter = null;
	private ViewGroup loadingViewGroup = null;
	private TextView mLoadingTv;
	private SnapEventDAO mSnapEventDAO;
	private MySnapEventDAO mMySnapEventDAO;
	private SnapFactory mFactory;
	private QMContainerComponent mQPContainerComponent;
	private SnapEventDownloadListener mSnapEventDownloadListener;
	
	
	

	
	public static SnapFindEventsFragment newInstance() {
		SnapFindEventsFragment frag = new SnapFindEventsFragment();
		return frag;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// Any failure of the cast, not only ClassCastException, is turned into an
			// IllegalArgumentException naming the activity.
			mSnapEventDownloadListener = (SnapEventDownloadListener) activity;
		} catch (Exception e) {
			throw new IllegalArgumentException(activity.getClass().getSimpleName() + " must implemenet "+SnapEventDownloadListener.class.getSimpleName());
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//keep this fragment instance across configuration changes such as rotation
		setRetainInstance(true);
		//define the fragment's own analytics name
		qComponentAnalyticsNameOverride = "SnapApp";
	}

	@Override
	public void onDestroy() {
		// Same lock as bindContents and the filter thread, so the cursor is not closed while one
		// of them is swapping it.
		synchronized (this) {
			if(null != mCursor){
				mCursor.close();
				mCursor = null;
			}
		}
		super.onDestroy();
	}

	@Override
	protected void initData() {
		super.initData();
		// Requires the component to be a QMContainerComponent; both DAOs come from it.
		mQPContainerComponent = (QMContainerComponent)qmComponent;
		mSnapEventDAO = mQPContainerComponent.getSnapEventDAO();
		mMySnapEventDAO = mQPContainerComponent.getMySnapEventDAO();
	}

	@Override
	protected void initUI() {
		super.initUI();
		setupFragment(mView);
		bindContents();
		styleViews();
	}

	@Override
	protected int getFragmentLayout() {
		return R.layout.snap_search;
	}

	@Override
	public void refresh() {
		super.refresh();
		mSearchEditText.setHint(L.getString(L.LABEL_SNAP_FIND_EVENTS, getString(R.string.SNAP_SEARCH_HINT)));
		mLoadingTv.setText(L.getString(L.ALERT_LOADING_MESSAGE, getString(R.string.ALERT_LOADING_MESSAGE)));
	}//end refresh

	@Override
	protected void setupFragment(View view) {
		super.setupFragment(view);
		mFilter = null;
		// msg.obj must be non-null, as toString is called on it.
		mHandlerFilter = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				mFilter = msg.obj.toString();
				bindContents(false);
			}
		};
		// Only the events callback is given; info results and dialog clicks have no listener here.
		mFactory = new SnapFactory(mContext, mMySnapEventDAO, this, null, null);
		mSearchEditText = (EditText) view.findViewById(R.id.search_editText);
		mListView = (ListView) view.findViewById(R.id.listView);
		loadingViewGroup = (ViewGroup) view.findViewById(R.id.loader_viewgroup);
		mLoadingTv = (TextView)view.findViewById(R.id.progressBarTV);
	}

	public void hideSearch() {
		mSearchEditText.setText("");
		TextUtility.hideKeyboardFromTextView(mSearchEditText);
	}
	/**
	 * Clears the search text first. When online it starts a fetch whose result comes back through
	 * getEventsDidFinishWithLists or getEventsDidFailWithMessage.
	 */
	public void update() {
		mSearchEditText.setText("");
		if (ActivityUtility.isOnlineForAction(mContext)) {
			QMContainerComponent containerComponent = (QMContainerComponent)qmComponent;
			containerComponent.getEvents(mFactory.getGetSnapEventCallback());

			TextUtility.showToast(mContext, L.getString(L.ALERT_CONNECTING, mContext.getString(R.string.ALERT_CONNECTING)));

			// The loading view replaces the list only when there is nothing to show yet; an
			// existing list stays visible during the fetch.
			if (mAdapter == null || mAdapter.isEmpty()){
				loadingViewGroup.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.INVISIBLE);
			}
		}else{
			loadingViewGroup.setVisibility(View.GONE);
		}
	}

	private void bindContents(boolean shouldAnimate){
		loadingViewGroup.setVisibility(View.GONE);
		mListView.setVisibility(View.VISIBLE);
		ArrayList<Object> list;
		synchronized (this) {
			// The previous cursor is closed before a new one is stored; the new one stays open
			// until replaced or the fragment is destroyed.
			if(null != mCursor){
				mCursor.close();
			}
			// Whitespace-only text counts as no filter, e.g. "  " trims to empty and loads the
			// full listing.
			boolean flag = (mFilter != null && !TextUtils.isEmpty(mFilter.trim()));
			if (flag) {
				mCursor = mSnapEventDAO.getSnapEventsFilterByName(mFilter);
			} else {
				mCursor = mSnapEventDAO.getListingData();
			}
			list = mSnapEventDAO.convertToMixedObjectList(mCursor);
		}

		String title = L.getString(L.LABEL_NO_EVENTS_AVAILABLE_NOW, mContext.getString(R.string.LABEL_NO_EVENTS_AVAILABLE_NOW));
		String subText ="";
		// A new adapter on every bind, wired with the action callback and the filter handler.
		mAdapter = new SnapEventHeaderAdapter(mContext, qmQuickEvent, mSnapEventDAO, mMySnapEventDAO, R.layout.snap_row, list, true, getSnapActionClickCallback(), mHandlerFilter, shouldAnimate,null);
		mAdapter.setShowArrow(true);
		mAdapter.setShowDetails(true);
		mAdapter.setFilter(getSearchFilter());
		setListAdapter(mAdapter, R.drawable.bg_master_app,  null, title, subText);
		mListView.setOnItemClickListener(getOnItemClickListener());
	}

	@Override
	protected void showListView(){
		TextUtility.setViewVisibility(mListView, View.VISIBLE);
		TextUtility.setViewVisibility(mEmptyListTextView, View.GONE);
		TextUtility.setViewVisibility(mEmptyDetailsView, View.GONE);
		TextUtility.setViewVisibility(mListLoadingProgressBar, View.GONE);
	}

	@Override
	protected void bindContents() {
		mSearchEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (null != mAdapter) {
					// Filtering is skipped when start + count equals before, e.g. replacing 3
					// characters at start 0 with 3 new ones gives 0 + 3 == 3; typing one character
					// at position 5 gives 5 + 1 != 0 and filters.
					if (start + count != before) {
						mAdapter.setShouldAnimate(false);
						mAdapter.getFilter().filter(s);
					}
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}
			@Override
			public void afterTextChanged(Editable s) {}
		});
		// Adds one more text listener on each call, then binds the list.
		bindContents(false);
	}

	@Override
	protected void bindListViewContents(){
		bindContents(false);
	}

	private SnapEventHeaderAdapter.SnapActionClickCallback getSnapActionClickCallback() {
		return new SnapEventHeaderAdapter.SnapActionClickCallback() {
			@Override
			public void onActionButtonClick(long id) {
				// The row id is the event's local id; the loaded record is released after its app
				// id is handed to the host activity.
				QMSnapEvent sEvent = (QMSnapEvent) mSnapEventDAO.init(id);
				mSnapEventDownloadListener.downloadSnapEvent(sEvent.getAppId(), "");
				sEvent.invalidate();
			}
		};
	}

	/**
	 * Detaches the adapter; the next bind or filter result attaches one again.
	 */
	public void hideContents() {
		mListView.setAdapter(null);
	}

	@Override
	protected AdapterView.OnItemClickListener getOnItemClickListener(){
		return new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Gets the row's view group from the adapter so its description can be toggled in
				// place.
				ViewGroup vg = (ViewGroup) mListView.getAdapter().getView(position, view, mListView);
				SnapEventHeaderAdapter adap = (SnapEventHeaderAdapter) mListView.getAdapter();
				adap.toggleDescription(position, vg);
				QMSnapEvent event = (QMSnapEvent) mSnapEventDAO.init(id);
				// Analytics are reported only when a stored event matches the row id.
				if(event.exists()){
					reportAnalytics("details:primary", event.getAppId());
				}
				event.invalidate();
			}
		};
	}

	@Override
	protected void styleViews() {
		mView.setBackgroundResource(R.drawable.bg_master_app);
	}

	@Override
	protected String getAnalyticsViewKey(){
		return "listing:primary";
	}

	@Override
	public boolean shouldReportFragmentIsActiveAnalytics(){
		return true;
	}

	@Override
	public void getEventsDidFinishWithLists(ArrayList<QMSnapEvent> lists, Bundle bundle){
		// The result may arrive off the main thread, so the refresh is posted to the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				refresh();
			}
		});
	}

	@Override
	public void getEventsDidFailWithMessage(String err, final Bundle bundle) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				loadingViewGroup.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
				// A missing bundle or a false flag falls back to the generic error toast.
				if(null != bundle && bundle.getBoolean("appDeletedFromQP", false)) {
					ActivityUtility.showShortToastMessage(mContext, L.getString(L.ALERT_EVENT_NOT_AVAILABLE, getString(R.string.ALERT_EVENT_NOT_AVAILABLE)));
				} else {
					ActivityUtility.showShortToastMessage(mContext, L.getString(L.ALERT_ERROR_MESSAGE, getString(R.string.ALERT_ERROR_MESSAGE)));
				}
				refresh();
			}
		});
	}

	private Filter getSearchFilter(){
		return new Filter() {
			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				// Copied before clearing so the adapter is refilled from a separate list.
				ArrayList<Object> resultingList = (ArrayList<Object>)results.values;
				ArrayList<Object> tempList = new ArrayList<Object>(resultingList);
				mAdapter.clear();
				Iterator<Object> iter = tempList.iterator();
				while (iter.hasNext()) {
					Object qObj = iter.next();
					mAdapter.add(qObj);
				}
				mAdapter.notifyDataSetChanged();
				// Reattaching the adapter also undoes hideContents.
				mListView.setAdapter(mAdapter);
			}

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults results = new FilterResults();
				ArrayList<Object> searchListItems = new ArrayList<Object>();
				// Runs on the filter's worker thread; the lock keeps the cursor swap apart from
				// UI-thread binds and onDestroy.
				synchronized (SnapFindEventsFragment.this) {
					if(null != mCursor){
						mCursor.close();
					}
					// Uses the raw constraint, not mFilter, so a blank constraint still goes to
					// the name query.
					mCursor = mSnapEventDAO.getSnapEventsFilterByName(constraint.toString());
					searchListItems = mSnapEventDAO.convertToMixedObjectList(mCursor);
				}
				results.values = searchListItems;
				results.count = searchListItems.size();

				return results;
			}
		};
	}
}
