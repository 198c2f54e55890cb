/*
 * Shows like-minded attendees in a sticky list with a search box and pull-to-refresh. Retrieval
 * and search go through the component with one callback shape that returns a map from
 * like-mindedness score to attendees. A result is accepted only when the term it was requested for
 * still equals the box's text, ignoring case; it is then flattened in descending score order into
 * the display list and the adapter is rebuilt. Typing is debounced: each change records a time,
 * and a timer started after it refreshes only if no newer key arrived within 500 ms.
 */
package com.dralatix.conference.attendees.likeminded.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;

import com.dralatix.conference.activityfeed.adapter.QMSwipeRefreshListener;
import com.dralatix.conference.attendees.likeminded.QMLikeMindedAttendeesComponent;
import com.dralatix.conference.attendees.likeminded.model.QMAttendeeLikeMindedness;
import com.dralatix.conference13.R;
import com.dralatix.core.pattern.observer.ObservableSubject;
import com.dralatix.qmactivity.QMStickyListFragment;
import com.dralatix.quickstart.configuration.QMBundleCallback;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.localization.Localer;
import com.dralatix.ui.widget.QMSwipeRefreshLayout;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.TextUtility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class LikeMindedAttendeesListFragment extends QMStickyListFragment
        implements SwipeRefreshLayout.OnRefreshListener,
                QMSwipeRefreshListener{
    
   protected ImageView mSearchButton;

   protected EditText mSearchEditText;

   protected QMLikeMindedAttendeesComponent qmLikeMindedAttendeesComponent;

   protected Localer mLocaler;

   protected QMLikeMindedAttendeeListHelper mLikeMindedAttendeeListHelper;
   
   /**
    * The same list instance is wrapped by every adapter made in bindListViewContents and is
    * refilled in place by updateAdapter.
    */
   private ArrayList<QMAttendeeLikeMindedness> mLikeMindedDisplayList = new ArrayList<>();
   
   
   /**
    * Both flags start true so the first binding, before any result, shows the normal header; the
    * callback updates them.
    */
   protected boolean retrievalSuccess = true;
   protected boolean hasResults = true;
   protected QMSwipeRefreshLayout mSwipeRefreshLayout;

   /**
    * Written on each text change and read from the timer's thread to decide whether typing has
    * paused.
    */
   private long mLastKeyPressedTime = 0;
   /**
    * Used both as the timer delay and as the quiet period the timer checks.
    */
   private final long DELAY = 500L;

   private TextWatcher mSearchTextWatcher;

    public static LikeMindedAttendeesListFragment newInstance() {
        LikeMindedAttendeesListFragment frag = new LikeMindedAttendeesListFragment();
        return frag;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException unless the host activity is an ObservableSubject.
        mObserverable = (ObservableSubject) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLayout = getFragmentLayout();
    }

    @Override
    protected void initData() {
            super.initData();
            mLocaler = qmQuickEvent.getLocaler();
            // The component is looked up by name in the event's component map; the helper and
            // localizer fetched here are used by bindContents and bindListViewContents.
            qmLikeMindedAttendeesComponent = (QMLikeMindedAttendeesComponent) qmQuickEvent.getQMComponentsByName().get(QMLikeMindedAttendeesComponent.getComponentName());
            mLikeMindedAttendeeListHelper = qmLikeMindedAttendeesComponent.getLikeMindedAttendeeListHelper();
    }

    @Override
    protected void initUI() {
        super.initUI();
        setupFragment(mView);
        setupLikeMindedAttendeeUI();
    }

    /**
     * The list is bound first around the empty display list, then retrieval starts and refills it
     * through the callback.
     */
    protected void setupLikeMindedAttendeeUI() {
        styleViews();
        bindContents();
        bindListViewContents();
        retrieveLikeMindedAttendees();
    }
    
    protected void retrieveLikeMindedAttendees(){
         // Nothing starts and no progress bar shows when isOnlineForAction returns false.
         if (ActivityUtility.isOnlineForAction(mContext)) {
             setLoadingProgressBarVisible(true);
             qmLikeMindedAttendeesComponent.getMyLikeMindedAttendees(getMyLikeMindedCallback());
         }
    }
    
    protected void searchLikeMindedAttendees(final String criteria){
        if (ActivityUtility.isOnlineForAction(mContext)) {
            setLoadingProgressBarVisible(true);
            qmLikeMindedAttendeesComponent.searchMyLikeMindedAttendees(getMyLikeMindedCallback(),criteria);
        }
    }

    @Override
    protected int getFragmentLayout() {
        return R.layout.list_view_sticky_swipe_refresh;
    }

    @Override
    protected void setupBaseListFragment() {
        super.setupBaseListFragment();
        mSearchEditText = (EditText) mView.findViewById(R.id.searchEditText);
        mSearchButton = (ImageView) mView.findViewById(R.id.searchButton);
        // Retrieve the SwipeRefreshLayout instance
        mSwipeRefreshLayout =
                (QMSwipeRefreshLayout) mView.findViewById(R.id.swipe_container);
        

        // Set the refresh listener so that the SwipeRefreshLayout
        // can be used to trigger a refresh
        mSwipeRefreshLayout.setOnRefreshListener(this, this);

        // Set a color scheme to represent the ability to pull to refresh for the SwipeRefreshLayout
        mSwipeRefreshLayout.setColorSchemeColors(
                styleSheet.getPrimaryColor(),
                styleSheet.getSecondaryColor(),
                styleSheet.getBarTintColor(),
                styleSheet.getHeaderTitleColor()
                                                );

        // Any touch on the refresh layout hides the keyboard; returning false leaves the touch
        // unconsumed, so scrolling and pulling still work.
        mSwipeRefreshLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager)
                                                 mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mSearchEditText.getWindowToken(), 0);
                return false;
            }
        });
    }

    @Override
    protected void bindListViewContents() {
        // A new adapter is made on every call, each wrapping the same display list.
        mAdapter = mLikeMindedAttendeeListHelper
                .getArrayListAdapter(mContext,mLikeMindedDisplayList);
         String headerMessage;
        // Choice order: a failed retrieval shows the fail message; otherwise text in the search
        // box shows the no-results label; otherwise an empty result with selected interests shows
        // the calculating message; anything else shows the default header.
        if (retrievalSuccess) {
            if (!TextUtils.isEmpty(getEditTextString())) {
                headerMessage =
                        mLocaler.getString(L.LABEL_SEARCH_NO_RESULTS, getString(R.string.LABEL_SEARCH_NO_RESULTS));

            } else if (!hasResults && qmLikeMindedAttendeesComponent.hasSelectedInterests()){
               
                headerMessage =  mLikeMindedAttendeeListHelper.getCalculatingMessage(mContext);
                
            }
            else {
                headerMessage = mLikeMindedAttendeeListHelper.getListHeaderMessage(mContext);
            }
        } else {
            headerMessage = mLikeMindedAttendeeListHelper.getListHeaderFailMessage(mContext);
        }
        
        setListAdapter(mAdapter, mLikeMindedAttendeeListHelper.getPlaceholderResourceId(),
                mLikeMindedAttendeeListHelper.getPlaceholderDrawable(mContext),
                mLikeMindedAttendeeListHelper.getListTitle(mContext),headerMessage);

        mListView.setOnItemClickListener(getOnItemClickListener());

        // The search button is hidden; searches run from typing alone.
        TextUtility.setViewVisibility(mSearchButton, View.GONE);

        // The previous watcher is removed first because this method runs again after each result;
        // without it watchers would stack and each keystroke would start several searches.
        mSearchEditText.removeTextChangedListener(mSearchTextWatcher);
        mSearchTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
               mLastKeyPressedTime = System.currentTimeMillis();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(final Editable s) {

                // A single character starts no search; clearing the box to zero characters runs
                // one with the empty term, and two or more characters search.
                if (s.length() == 0 || s.length() >= 2) {
                    // A new Timer is created per qualifying change; its task cancels the timer
                    // when it runs, so each one fires once.
                    final Timer timer = new Timer();
                    final TimerTask timerTask = new TimerTask() {
                        @Override
                        public void run() {
                            timer.cancel();
                            // if DELAY (half a second) has passed since the last key press
                            final long currentTime = System.currentTimeMillis();
                            // Example: keys at 0 ms and 300 ms. The first timer fires near 500 ms,
                            // sees 300 + 500 = 800 > 500 and skips; the second fires near 800 ms
                            // and refreshes once.
                            if (mLastKeyPressedTime + DELAY <= currentTime) {
                                // must run on ui thread
                                    mSearchEditText.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            onRefresh();
                                        }
                                    });
                                }
                            }
                    };
                    timer.schedule(timerTask, DELAY);
                }
            }
        };
        mSearchEditText.addTextChangedListener(mSearchTextWatcher);


    }

    @Override
    protected void bindContents() {
        super.bindContents();
        mSearchEditText.setHint(mLocaler.getString(L.LABEL_SEARCH,
                mContext.getString(R.string.LABEL_SEARCH)));
    }

    @Override
    protected AdapterView.OnItemClickListener getOnItemClickListener() {
        return qmLikeMindedAttendeesComponent.getOnListItemClickedIntent(mContext);
    }

    protected String getEditTextString() {
        return mSearchEditText.getText().toString();
    }

    @Override
    protected void styleViews() {
        mSearchEditText.setTextColor(getStyleSheet().getPrimaryColor());
        mSearchEditText.setHintTextColor(getStyleSheet().getTertiaryColor());
    }

    protected QMBundleCallback<HashMap<Double,ArrayList<QMAttendeeLikeMindedness>>> getMyLikeMindedCallback() {
        return new QMBundleCallback<HashMap<Double,ArrayList<QMAttendeeLikeMindedness>>>(){

            @Override
            public void done(final HashMap<Double,ArrayList<QMAttendeeLikeMindedness>> qmMyLikeMindedList, Bundle bundle,
                    Exception exception) {

                // Results arriving after the fragment is detached are ignored.
                if(isAdded()) {
                    if (exception == null) {
                        retrievalSuccess = true;
                        // On success the returned map is read directly, so it must not be null
                        // then.
                        hasResults = !qmMyLikeMindedList.isEmpty();
                    } else {
                        retrievalSuccess = false;
                    }
                    // The bundle carries the term the request was made with. Responses for any
                    // other term are dropped and the progress bar stays until a matching one
                    // arrives; a null term never matches. The flags above are set before this
                    // check, so a dropped response still changes them.
                    final String returnedTerm = bundle.getString("likeMindedSearchCriteria");
                    final String currentSearchTerm = getEditTextString();

                    if (currentSearchTerm.equalsIgnoreCase(returnedTerm)) {
                        setLoadingProgressBarVisible(false);
                        updateAdapter(qmMyLikeMindedList);
                    }
                }

            }};
    }
    
    protected void updateAdapter(final HashMap<Double,ArrayList<QMAttendeeLikeMindedness>> myLikeMindedList){
        // The list and views are rebuilt on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mLikeMindedDisplayList.clear();
                // Example: keys 87.0, 92.5 and 87.6 come out as 92.5, 87.6, 87.0; attendees within
                // one key keep their list order, and the truncated header ids become 92, 87, 87.
                ArrayList<Map.Entry<Double, ArrayList<QMAttendeeLikeMindedness>>> sortedList = sortMapByKeyDescending(myLikeMindedList);
                for (int i = 0; i < sortedList.size(); i++) {
                    Map.Entry<Double, ArrayList<QMAttendeeLikeMindedness>> likeMindedEntry = sortedList.get(i);
                    final ArrayList<QMAttendeeLikeMindedness> attendeesList = likeMindedEntry.getValue();
                    for (QMAttendeeLikeMindedness attendeeLikeMindedness : attendeesList) {
                        mLikeMindedDisplayList.add(attendeeLikeMindedness);
                    }
                }
                bindListViewContents();
            }
        });
    }
    
    /**
     * HashMap iteration order is unspecified, so entries are copied out and sorted by their Double
     * key, highest first.
     */
    private ArrayList<Map.Entry<Double, ArrayList<QMAttendeeLikeMindedness>>> sortMapByKeyDescending(final HashMap<Double, ArrayList<QMAttendeeLikeMindedness>> myLikeMindedList){
        ArrayList<Map.Entry<Double, ArrayList<QMAttendeeLikeMindedness>>> sortedList = new ArrayList<>(
                myLikeMindedList.entrySet());
        
        Collections.sort(sortedList,
                new Comparator<Map.Entry<Double, ArrayList<QMAttendeeLikeMindedness>>>() {            
                    @Override
                    public int compare(
                            java.util.Map.Entry<Double, ArrayList<QMAttendeeLikeMindedness>> lhs,
                            java.util.Map.Entry<Double, ArrayList<QMAttendeeLikeMindedness>> rhs) {

                        // Comparing rhs to lhs gives descending order; Double.compareTo puts NaN
                        // above every number, and a null key would throw.
                        return rhs.getKey().compareTo(lhs.getKey());
                    }
                });
        
        
        return sortedList;
    }

    @Override
    public void onRefresh() {
        // Both a swipe and the typing debounce go through search with the box's current text, even
        // when it is empty.
        searchLikeMindedAttendees(getEditTextString());
    }

    @Override
    public void onActivitySwipeRefreshing() {
        mSwipeRefreshLayout.setRefreshing(true);
    }

    @Override
    public void onActivitySwipeReset() {
        mSwipeRefreshLayout.setRefreshing(false);
    }
}
