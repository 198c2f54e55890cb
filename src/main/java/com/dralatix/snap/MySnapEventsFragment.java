/*
 * Lists the user's saved snap events, with buttons to enter an event key, search or scan a code,
 * and tracks each event's download progress. initData fetches the DAOs and helpers from the
 * container component, initUI finds the views, wires listeners and styles them, and
 * bindListViewContents rebuilds the cursor-backed adapter. A tap on a row checks the event's
 * download state and then launches it, starts a download through the host activity, or shows a
 * toast. Progress reported through updateMyEventProgress is kept in the static mDownloading map,
 * which the adapter reads back through onCheckProgressStatus. The host activity must implement
 * OnSnapEventActionListener, or onAttach throws.
 */
package com.dralatix.snap;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dralatix.adapter.QMHeaderRowArrayAdapterNew;
import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.analytics.QMAnalyticsHelper;
import com.dralatix.conference.logon.QMLogonComponent;
import com.dralatix.conference13.R;
import com.dralatix.core.QMContext;
import com.dralatix.core.conference.container.QMContainerComponent;
import com.dralatix.core.data.dao.MySnapEventDAO;
import com.dralatix.core.data.dao.SnapEventDAO;
import com.dralatix.core.data.model.QMMySnapEvent;
import com.dralatix.core.data.model.QMSnapEvent;
import com.dralatix.core.tools.log.QL;
import com.dralatix.qmactivity.QMClassicListFragment;
import com.dralatix.qrcode.IntentIntegrator;
import com.dralatix.quickstart.configuration.QMComponent;
import com.dralatix.quickstart.configuration.QMQuickEvent;
import com.dralatix.quickstart.localization.L;
import com.dralatix.snap.dialogfragment.SnapErrorDialogFragment;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.TextUtility;
import com.dralatix.wrapper.TreeObserverWrapper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Acts as the list's touch listener, as the SnapFactory dialog listener, and as both the status
 * listener and the action-button callback of the row adapter.
 */
public class MySnapEventsFragment extends QMClassicListFragment implements View.OnTouchListener, SnapFactory.OnFragmentDialogClickListener, SnapEventHeaderAdapter.SnapEventStatusListener, SnapEventHeaderAdapter.SnapActionClickCallback {

	private LinearLayout mMenu;
	private View mViewListing;
	private Cursor mCursor;
	private SnapFactory mFactory;
	private MySnapEventDAO mMySnapEventDAO;
	private SnapEventHeaderAdapter mAdapterHeaderAdapter;
	private ListView mListView;
	private LinearLayout mEnterKeyButton;
	private LinearLayout mFindButton;
	private LinearLayout mScanButton;
	private TextView mPinTV;
	private TextView mFindTV;
	private TextView mScanTV;
	private QMAnalyticsHelper mQPAnalyticsHelper;
	private QMContainerComponent mQPContainerComponent;
	private LinearLayout mFragmentContainer;
	private SnapEventDAO mSnapEventDAO;
	private QuickEventDownloadStateManager mSnapFileManager;
	
    public static MySnapEventsFragment newInstance() {
    	MySnapEventsFragment f = new MySnapEventsFragment();
        return f;
    }
    
    /**
     * Assigned in onAttach; every call site still checks it for null before use.
     */
    private OnSnapEventActionListener onSnapActionListener;

    /**
     * Callbacks to the host activity; launching an event, starting a search and cancelling a
     * download are all left to the host.
     */
    public interface OnSnapEventActionListener {
    	public void onEnterKeyClicked();
    	public void onSnapSearchClicked();
        public void onMySnapEventLaunch(QMMySnapEvent snapEvent);
        public void onShouldCancelSnapEventDownload(QMMySnapEvent snapEvent);
    }
    
	/**
	 * Prefix for the tag placed on the list view each time a download reaches 100 percent.
	 */
	private String AUTOMATION_PROGRESS_BAR_TAG = "DONEDOWNLOADING ";
	/**
	 * Starts at 1, so the first finished download tags the list "DONEDOWNLOADING 1" and the
	 * counter moves to 2.
	 */
	private int snapEventCompleteCounter = 1;
	
	@Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
        	// A host that does not implement the interface fails at attach time rather than at the
        	// first callback.
        	onSnapActionListener = (OnSnapEventActionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnSnapEventSelectedListener");
        }
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		qComponentAnalyticsNameOverride = "SnapApp";		
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// Refreshing on every resume redraws the rows from the adapter's current data.
		refresh();
	}
	
	@Override
	protected void initData() {
		super.initData();
		// The cast assumes the fragment's component is a QMContainerComponent; any other type
		// throws ClassCastException here.
		mQPContainerComponent = (QMContainerComponent)qmComponent;
		mSnapEventDAO = mQPContainerComponent.getSnapEventDAO();
		mMySnapEventDAO = mQPContainerComponent.getMySnapEventDAO();
		mSnapFileManager = new QuickEventDownloadStateManager(mContext);
		mQPAnalyticsHelper = getQMQuickEvent().getQMAnalyticsHelper();
		// Passing this as the last argument makes the factory's dialogs report back through
		// onDialogDismiss.
		mFactory = new SnapFactory(mContext, mMySnapEventDAO, null, null, this);
		// mDownloading is static, so this replaces the map for every instance and drops any
		// progress recorded before.
		mDownloading = new HashMap<String, Integer>();
	}
	
	@Override
	protected void initUI() {
		super.initUI();
		setupFragment(mView);
		bindContents();
		styleViews();
	}
	
	@Override
	protected void setupFragment (View view)
	{
		super.setupFragment(view);
		mMenu =(LinearLayout) view.findViewById(R.id.snap_menu);
		mViewListing = view.findViewById(R.id.viewListing);
		mFragmentContainer = (LinearLayout) view.findViewById(R.id.fargmentContainer);
		
		// The menu has no measured height until layout has run, so it is read from the first
		// global layout pass.
		ViewTreeObserver vto = mMenu.getViewTreeObserver(); 
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() { 
		    @Override
		    public void onGlobalLayout() {
		    	mMenuHeight = mMenu.getMeasuredHeight();
		        // The listener removes itself after one reading, so later layouts do not overwrite
		        // mMenuHeight.
		        TreeObserverWrapper.removeOnGlobalLayoutListener(this, mMenu.getViewTreeObserver()); 
		    } 
		});
		mListView = (ListView) view.findViewById(R.id.listView);
		
		mEnterKeyButton = (LinearLayout)view.findViewById(R.id.pinLayout);
		mFindButton = (LinearLayout)view.findViewById(R.id.FindLayout);
		mScanButton = (LinearLayout)view.findViewById(R.id.scanLayout);
		mPinTV = (TextView)view.findViewById(R.id.pinText);
		mFindTV = (TextView)view.findViewById(R.id.findText);
		mScanTV = (TextView)view.findViewById(R.id.scanText);
	}
	
	@Override
	protected void bindContents() {
		super.bindContents();
		mListView.setLongClickable(true);
		// Lifting a finger on the list (ACTION_UP in onTouch) brings back the menu and listing if
		// search had hidden them.
		mListView.setOnTouchListener(this);
		
		mEnterKeyButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v)
			{
				mFactory.showEnterPinDialog();
				if(onSnapActionListener != null){
					onSnapActionListener.onEnterKeyClicked();
				}
			}
		});
		
		mScanButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v)
			{
				// The scan result is delivered to the activity, not to this fragment.
				IntentIntegrator.initiateScan(getActivity());
				
				reportAnalytics("details:tertiary", "");
			}
		});
		
		mFindButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v)
			{
				if(onSnapActionListener != null){
					onSnapActionListener.onSnapSearchClicked();
				}
				// Hides the menu and listing and shows the fragment container; isSearchVisible
				// reports this state.
				clearArea(true);
				
				reportAnalytics("listing:primary", "");
			}
		});
		mListView.setOnItemClickListener(getOnItemClickListener());
		mListView.setOnItemLongClickListener(getOnItemLongClickListener());
		
		// Returning true consumes touches on the root view, so they are not passed on to views
		// behind the fragment.
		mView.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch (View v, MotionEvent event)
			{
				return true;
			}
		});
		
	}
	
	@Override
	public void refresh(){
		super.refresh();
		// The cast assumes the list's adapter is a QMHeaderRowArrayAdapterNew.
		QMHeaderRowArrayAdapterNew<Object> cA = (QMHeaderRowArrayAdapterNew<Object>)mListView.getAdapter();
		cA.notifyDataSetChanged();
	}
	
	@Override
	protected int getFragmentLayout()
	{
		return R.layout.snap_event;
	}

	public void resetControls(){
		clearArea(false);
	}
	
	/**
	 * The cast requires the menu's parent to be a RelativeLayout.
	 */
	public void setTopMargin(int tm){
		RelativeLayout.LayoutParams param =(RelativeLayout.LayoutParams)mMenu.getLayoutParams();
		param.topMargin = tm;
		mMenu.setLayoutParams(param);
	}
	
	private void clearArea(boolean flag){
		if(flag){
			mMenu.setVisibility(View.GONE);
			mViewListing.setVisibility(View.GONE);
			mFragmentContainer.setVisibility(View.VISIBLE);
		}else{
			mMenu.setVisibility(View.VISIBLE);
			mViewListing.setVisibility(View.VISIBLE);
			mFragmentContainer.setVisibility(View.GONE);
		}
	}
	

	public boolean isSearchVisible(){
		return (mFragmentContainer != null && mFragmentContainer.getVisibility() == View.VISIBLE);	
	}
	
	@Override
	protected void bindListViewContents(){
		// The previous cursor is closed before a new one is queried, so each rebind holds only one
		// open cursor.
		if(mCursor != null){
			mCursor.close();
		}
		mCursor = mMySnapEventDAO.getListingData();
		mPinTV.setText(L.getString(L.BUTTON_EVENT_ID, getString(R.string.BUTTON_EVENT_ID)));
		mFindTV.setText(L.getString(L.BUTTON_FIND, getString(R.string.BUTTON_FIND)));
		mScanTV.setText(L.getString(L.BUTTON_SCAN_A_CODE, getString(R.string.SNAP_SCAN_EVENT_BUTTON)));
		
		String title = L.getString(L.LABEL_SNAP_NO_EVENTS, getString(R.string.LABEL_SNAP_NO_EVENTS));
		String subText = L.getString(L.LABEL_SNAP_ADD_EVENTS, getString(R.string.LABEL_SNAP_ADD_EVENTS));
		ArrayList<Object> list = mMySnapEventDAO.convertToMixedObjectList(mCursor);
    	QMQuickEvent quickEvent = getQMQuickEvent();
    	// This fragment is passed twice, as the status listener that supplies progress and as the
    	// action-button callback.
    	mAdapterHeaderAdapter = new SnapEventHeaderAdapter(
    			mContext, quickEvent, mSnapEventDAO, mMySnapEventDAO, R.layout.snap_row, list, true, this, null, false, this);
    	mAdapterHeaderAdapter.setShowDownloadibility(false);
    	mAdapterHeaderAdapter.setShowArrow(false);
    	mAdapterHeaderAdapter.setShowDetails(false);    	// My Snap Events page does not display details about event
    	// The title and sub text are the empty-state message shown when there are no saved events.
    	setListAdapter(mAdapterHeaderAdapter, R.drawable.bg_my_events, null, title, subText);
	}
	
	@Override
	protected AdapterView.OnItemClickListener getOnItemClickListener(){
		return new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> a, View v, int position, long id) {
            	// The row id is the database id of a saved event, which is used to load it and its
            	// app id.
            	QMMySnapEvent sEvent = (QMMySnapEvent) mMySnapEventDAO.init(id);
            	final QMContext qmContext = new QMContext(sEvent.getAppId());
            	QuickEventDownloadStatus eventDownloadStatus = mSnapFileManager.getDownloadStatus(qmContext);
        		// Checked in order: a ready event is launched, a downloadable one is downloaded,
        		// otherwise a toast says whether a download is already running or has failed.
        		if(mSnapFileManager.isReady(qmContext)){
        			launchSnapEvent(sEvent);
        		}else if (mSnapFileManager.canDownload(qmContext)){
        			downloadQuickEvent(sEvent.getAppId());
        		}else{
        			if (QuickEventDownloadStatus.inProgress.equals(eventDownloadStatus)) {
        				ActivityUtility.showShortToastMessage(mContext, L.getString(L.ALERT_DATABASE_DOWNLOAD, getString(R.string.ALERT_DATABASE_DOWNLOAD)));
        			} else {
        				ActivityUtility.showSmartToastMessage(mContext, L.getString(L.ALERT_SNAPAPP_EVENT_DOWNLOAD_FAIL_MESSAGE, getString(R.string.ALERT_SNAPAPP_EVENT_DOWNLOAD_FAIL_MESSAGE)));
        			}
        		}

        		// The loaded event is invalidated once the tap is handled, whichever branch ran.
        		sEvent.invalidate();
            }
		};
	}
	
	private AdapterView.OnItemLongClickListener getOnItemLongClickListener() {
		return new AdapterView.OnItemLongClickListener() {
			@Override
            public boolean onItemLongClick(AdapterView<?> a, View v, int position, long id) {
				// The long press reads the event from the adapter by position rather than loading
				// it from the DAO.
				final QMMySnapEvent sEvent = (QMMySnapEvent)mAdapterHeaderAdapter.getItem(position);
                final QMContext qmContext = new QMContext(sEvent.getAppId());
            	QuickEventDownloadStatus eventDownloadStatus = mSnapFileManager.getDownloadStatus(qmContext);
            	// Ready or downloadable events get a delete dialog and an in-progress one gets a
            	// cancel dialog; any other status still consumes the press with no dialog.
            	if(QuickEventDownloadStatus.ready.equals(eventDownloadStatus)
            			|| QuickEventDownloadStatus.ready.equals(eventDownloadStatus)
            			|| QuickEventDownloadStatus.downloadable.equals(eventDownloadStatus)){
	                mFactory.showDeleteEventDialog(sEvent.getAppId());
	                return true;
            	}else if (QuickEventDownloadStatus.inProgress.equals(eventDownloadStatus)){
            		mFactory.showCancelDownloadDialog(new SnapErrorDialogFragment.OnButtonClickListener(){
						@Override
						public void onCancelButtonClick(){
						}
						
						@Override
						public void onOkButtonClick(){
		            		// Confirming the cancel resets the stored download state, drops the
		            		// progress entry, tells the host, and redraws the rows on the UI
		            		// thread.
		            		mSnapFileManager.markInitialState(qmContext);
							mDownloading.remove(sEvent.getAppId());
							if(onSnapActionListener != null){
								onSnapActionListener.onShouldCancelSnapEventDownload(sEvent);
							}
							
							runOnUiThread(new Runnable(){
			        			@Override
			        			public void run()
			        			{
			                       mAdapterHeaderAdapter.notifyDataSetChanged();
			        			}
			        		});
						}
            			
            		});
                	return true;
            	}
                return true;
	        }
		};
	}
	
	/**
	 * Runs each component's onPostSetup, then either shows a toast when logon is unusable or
	 * closes the cursor, stops the container's scheduler and finishes the activity with RESULT_OK.
	 */
	public void launchEvent(QMMySnapEvent sEvent){
		QMQuickEvent qQPSnapEvent = getMultiEventManager().getQuickEvent(sEvent.getAppId());
		QMQuickEvent containerQuickEvent = getMultiEventManager().getContainerQuickEvent();	
		for(QMComponent component : qQPSnapEvent.getQMComponents()){
			//make sure we only perform onPostSetup on the main thread
			if(Looper.getMainLooper() == Looper.myLooper()){
				component.onPostSetup(mContext);
			}
		}
		
		if(!sEvent.exists()){
			QL.with(containerQuickEvent.getQMContext(),this).d("MySnapEvent with appId " + sEvent.getId() + " doesn't exist");
		}
		sEvent.invalidate();
		QMLogonComponent qmLogonComponent = (QMLogonComponent) qQPSnapEvent.getQMComponentsByName().get(QMLogonComponent.getComponentName());
		if (qmLogonComponent.getLogonType().equals(QMLogonComponent.LOGON_TYPE.Invalid) || !qmLogonComponent.isConfigured()
				|| !qmLogonComponent.isConfigured()) {
			ActivityUtility.showShortToastMessage(mContext, getString(R.string.LABEL_LOGIN_NOT_CONFIGURED));
		} else {
			if(mCursor != null){
				mCursor.close();
			}
			
			//stop the container's data update scheduler before leaving
			containerQuickEvent.getDataUpdateScheduler().stopScheduler();
			
			Bundle qBundle = new Bundle();
			qBundle.putBoolean(QMBundleKeys.APPLICATION_START_EVENT_CHOSEN, true);
			// The APPLICATION_START_EVENT_CHOSEN flag rides on the activity's own intent, which is
			// returned as the result.
			getActivity().getIntent().putExtras(qBundle);
			getActivity().setResult(Activity.RESULT_OK, getActivity().getIntent());
			getActivity().finish();

		}
	}
	
	/**
	 * Loads the saved event by app id and delegates to the overload above.
	 */
	public void launchEvent(String appId){	
		launchEvent(mMySnapEventDAO.init(appId));
	}
	
	@Override
	public void onDestroy(){
		// In-progress downloads in the adapter are reset and the cursor closed before the fragment
		// goes away.
		mAdapterHeaderAdapter.resetInProgressDownloads();
		if(mCursor != null){
			mCursor.close();
		}
		super.onDestroy();
	}

	private void launchSnapEvent(QMMySnapEvent sEvent) {
		
		// Launching is left to the host, which later decides whether to call launchEvent.
		if(onSnapActionListener != null){
			onSnapActionListener.onMySnapEventLaunch(sEvent);
		}
	}
	
    public void updateMyEventProgress(int progress, String appId){
    	if(TextUtils.isEmpty(appId)){
    		QMQuickEvent containerQuickEvent = getMultiEventManager().getContainerQuickEvent();
    		QL.with(containerQuickEvent.getQMContext(),this).d("--------appId is empty");
    	}
    	// At 100 the entry is removed so the row stops showing a progress bar; e.g. 40 stores 40,
    	// and 100 removes the key.
    	if(progress == 100){
    		mListView.setTag(AUTOMATION_PROGRESS_BAR_TAG+snapEventCompleteCounter);
    		snapEventCompleteCounter++;
    		//do not show a progress bar and an "open" button at the same time
    		mDownloading.remove(appId);
    	}else{
    		//show progress bar
    		mDownloading.put(appId,progress);
    	}
    	// The adapter re-reads progress through onCheckProgressStatus when it redraws.
    	QMHeaderRowArrayAdapterNew<Object> cA = (QMHeaderRowArrayAdapterNew<Object>)mListView.getAdapter();
		cA.notifyDataSetChanged();
    }
    
    /**
     * Maps app id to latest percent; being static, its contents are shared across instances.
     */
    public static HashMap<String, Integer> mDownloading = new HashMap<String, Integer>();
    private float mLastDragPoint =Float.MIN_VALUE;
  
    /**
     * Requires the host to be a SnapMainFragmentActivity; the second argument is always an empty
     * string.
     */
    private void downloadQuickEvent(String appId){
    	((SnapMainFragmentActivity)getActivity()).downloadSnapEvent(appId,"");
    }
       
    @Override
	protected void styleViews(){
    	mView.setBackgroundResource(R.drawable.bg_master_app);
    	TextUtility.setTextColor(mPinTV, getStyleSheet().getButtonTextColor());
    	TextUtility.setTextColor(mFindTV, getStyleSheet().getButtonTextColor());
    	TextUtility.setTextColor(mScanTV, getStyleSheet().getButtonTextColor());
    }

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false leaves the event to the list, so scrolling and clicks still work after
		// the controls are restored.
		if(event.getAction() == MotionEvent.ACTION_UP){
			resetControls();
		}
		return false;
	}
	
	@Override
	public void onDialogDismiss(String tag)
	{
		// Only the delete dialog's dismissal triggers a refresh, so a removed event leaves the
		// list.
		if (tag.equals("deletedialog"))
		{
			refresh();
		}
		
	}

	/**
	 * Set once by the global layout listener in setupFragment.
	 */
	private int mMenuHeight = 0;									/*houses the height of the menu*/

	@Override
	public int onCheckProgressStatus(String appid) {
		// Returns -2 when the app id has no progress entry; if it holds 40, that value is
		// returned.
		int kProgress = -2;
		if(mDownloading.get(appid) != null){
			kProgress = mDownloading.get(appid);
		}
		return kProgress;
	}

	@Override
	public void onActionButtonClick(long id)
	{
		// The action button carries an id from the snap event table, so it is loaded with
		// SnapEventDAO rather than the saved-events DAO.
		QMSnapEvent sEvent =  mSnapEventDAO.init(id);
		downloadQuickEvent(sEvent.getAppId());
		sEvent.invalidate();
	}

	@Override
	protected String getAnalyticsViewKey() {
		// The key this fragment reports under when it is shown.
		return "listing:secondary";
	}
	
	@Override
    public boolean shouldReportFragmentIsActiveAnalytics() {
    	// Returning true lets this fragment report that it is active to analytics.
    	return true;
    }
}
