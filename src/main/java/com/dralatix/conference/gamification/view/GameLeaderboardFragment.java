/*
 * Shows the game leaderboard: a list of attendees, plus a header row with the user's own rank,
 * score and name, all filled from the gamification component. initUI fetches the full board once
 * if the device is online. After that, a swipe or the search button calls onRefresh, which asks
 * for a search filtered by the text field. Both requests report back through
 * getLeaderboardCallback, and the activity can also push a fresh list as an observer message;
 * every path ends in updateAdapter, which replaces the rows on the UI thread.
 * mLastPullToRefreshDisplayTime, stamped on each update, feeds the subtitle shown while a swipe is
 * in progress.
 */
package com.dralatix.conference.gamification.view;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dralatix.conference.activityfeed.adapter.QMSwipeRefreshListener;
import com.dralatix.conference.gamification.QMGamificationComponent;
import com.dralatix.conference.gamification.adapter.LeaderboardRowArrayAdapter;
import com.dralatix.conference.gamification.model.QMLeaderboardAttendee;
import com.dralatix.conference13.R;
import com.dralatix.core.pattern.observer.ObservableSubject;
import com.dralatix.qmactivity.QMClassicListFragment;
import com.dralatix.quickstart.configuration.QMBundleCallback;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.localization.Localer;
import com.dralatix.ui.widget.QMSwipeRefreshLayout;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.DateTimeExtensions;
import com.dralatix.utility.TextUtility;

import java.util.ArrayList;

public class GameLeaderboardFragment extends QMClassicListFragment implements SwipeRefreshLayout.OnRefreshListener, QMSwipeRefreshListener {

    public static final String TAG = "SearchLeaderboardFragment";

    public static final int MSG_OBSERVER_GAME_SUBMIT_SUCCESS = 1132;

    private TextView mYourRank;
    private TextView mYourScore;
    private TextView mYourName;
    private EditText mSearchEditText;
    private ImageView mSearchButton;
    private View mYourScoreDivider;

    /**
     * Backing list handed to the adapter when it is created; updateAdapter clears it together with
     * the adapter before each new result is added.
     */
    private ArrayList<QMLeaderboardAttendee> leaderboardList = new ArrayList<>();
    private LeaderboardRowArrayAdapter mAdapter;

    private Localer mLocaler;
    private QMSwipeRefreshLayout mSwipeRefreshLayout;
    private ListView mListView;
    /**
     * Time of the last update in whole seconds since the epoch, not milliseconds; it stays 0 until
     * the first result or observer message arrives.
     */
    private long mLastPullToRefreshDisplayTime = 0;

    /**
     * Cast from qmComponent in initUI; onRefresh uses it, so it must be set there before any
     * refresh or search can run.
     */
    private QMGamificationComponent mGamificationComp;

    public static GameLeaderboardFragment newInstance(Bundle b) {
        GameLeaderboardFragment f = new GameLeaderboardFragment();
        f.setArguments(b);
        return f;
    }

    public static GameLeaderboardFragment newInstance(String quickEventId, String componentId) {
        Bundle args = new Bundle();
        args.putString("snapEventAppId", quickEventId);
        args.putString("component_id", componentId);
        return newInstance(args);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement ObservableSubject; if it does not, this cast throws
        // ClassCastException as soon as the fragment attaches.
        mObserverable = (ObservableSubject) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stores the layout id before onCreateView runs.
        mLayout = getFragmentLayout();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void initData() {
        super.initData();
        // Every label lookup in this class goes through mLocaler, with the bundled string resource
        // as the fallback text.
        mLocaler = qmQuickEvent.getLocaler();
    }

    @Override
    protected void initUI() {
        super.initUI();
        // The views are looked up first because styleViews, bindContents and bindListViewContents
        // all use them.
        setupFragment(mView);
        styleViews();
        bindContents();
        bindListViewContents();
        // The component is cast only after the list is wired, but before the first network request
        // below needs it.
        mGamificationComp = (QMGamificationComponent) qmComponent;

        // When offline there is no initial fetch, so the list stays empty until a later refresh or
        // observer message fills it.
        if (ActivityUtility.isOnline(mContext)) {
            mGamificationComp.getGameLeaderboard(getLeaderboardCallback());
        } else {
            ActivityUtility.showMissingInternetToast(mContext);
        }
    }

    @Override
    protected int getFragmentLayout() {
        return R.layout.game_leaderboard_layout;
    }

    @Override
    protected void setupBaseListFragment() {
        mYourRank = (TextView) mView.findViewById(R.id.yourRankTV);
        mYourScore = (TextView) mView.findViewById(R.id.yourScoreTV);
        mYourName = (TextView) mView.findViewById(R.id.yourNameTV);
        mYourScoreDivider = mView.findViewById(R.id.yourScoreDivider);
        mSearchEditText = (EditText) mView.findViewById(R.id.leaderboardEditText);
        mSearchButton = (ImageView) mView.findViewById(R.id.leaderboardSearchButton);

        mSwipeRefreshLayout = (QMSwipeRefreshLayout) mView.findViewById(R.id.swipe_container);
        // This fragment is passed in as both listener types it implements, so swipe events reach
        // onRefresh and the onActivitySwipe callbacks.
        mSwipeRefreshLayout.setOnRefreshListener(this, this);
        mSwipeRefreshLayout.setColorSchemeColors(styleSheet.getPrimaryColor(), styleSheet.getSecondaryColor(), styleSheet.getBarTintColor(), styleSheet.getHeaderTitleColor());
        mListView = (ListView) mView.findViewById(R.id.listView);

    }

    @Override
    protected void bindListViewContents() {
        mAdapter = new LeaderboardRowArrayAdapter(mContext, qmQuickEvent, leaderboardList);
        mListView.setAdapter(mAdapter);
        // The search button reuses the pull-to-refresh path, so searching and refreshing send the
        // same kind of request.
        mSearchButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onRefresh();
                    }
                });
    }

    @Override
    public void onRefresh() {
        if (ActivityUtility.isOnline(mContext)) {
            // Searches with whatever text is in the field, so an empty field still goes through
            // searchGameLeaderboard rather than getGameLeaderboard.
            mGamificationComp.searchGameLeaderboard(getLeaderboardCallback(), mSearchEditText.getText().toString());
        } else {
            ActivityUtility.showMissingInternetToast(mContext);
        }
    }

    @Override
    public void onActivitySwipeRefreshing() {
        setActivityTitle(mLocaler.getString(L.LABEL_PULL_REFRESH, getString(R.string.LABEL_PULL_REFRESH)));
        // The stored time is in seconds, the unit passed here; before any update it is still 0.
        setActivitySubtitle(DateTimeExtensions.showDelayedTimeFromDateTimeForActivityFeed(mLastPullToRefreshDisplayTime, "MMM d").trim());
        mSwipeRefreshLayout.setRefreshing(true);
    }

    @Override
    public void onActivitySwipeReset() {
        // Restores the normal leaderboard title and clears the "last refreshed" subtitle set while
        // the swipe was in progress.
        setActivityTitle(mLocaler.getString(L.LABEL_GAME_LEADERBOARD, getResources().getString(R.string.LABEL_GAME_LEADERBOARD)));
        setActivitySubtitle(null);
        mSwipeRefreshLayout.setRefreshing(false);
    }

    @Override
    protected void bindContents() {
        super.bindContents();
        mSearchEditText.setHint(mLocaler.getString(L.LABEL_SEARCH, getString(R.string.LABEL_SEARCH)));
    }

    @Override
    protected void styleViews() {
        mYourScoreDivider.setBackgroundColor(styleSheet.getBarTintColor());
        mSearchEditText.setTextColor(styleSheet.getPrimaryColor());
        mSearchEditText.setHintTextColor(styleSheet.getTertiaryColor());
        TextUtility.setTextStyle(mYourRank, styleSheet.getDefaultTextSize() + 1, styleSheet.getPrimaryColor(), Typeface.BOLD);
        TextUtility.setTextStyle(mYourScore, styleSheet.getDefaultTextSize() + 1, styleSheet.getPrimaryColor(), Typeface.BOLD);
        TextUtility.setTextStyle(mYourName, styleSheet.getDefaultTextSize() + 1, styleSheet.getPrimaryColor(), Typeface.BOLD);
    }

    /**
     * Handles the activity's message that a game submission succeeded. The message carries the new
     * list in obj and the rank-and-score bundle in getData(). Any other message code returns
     * false, which reports it as unhandled.
     */
    @Override
    protected boolean handleObserverMessage(Message msg) {
        boolean handled = false;

        switch (msg.what) {
            case MSG_OBSERVER_GAME_SUBMIT_SUCCESS:
                // This cast is unchecked, so the sender must put an ArrayList of
                // QMLeaderboardAttendee in obj.
                ArrayList<QMLeaderboardAttendee> updatedList = (ArrayList<QMLeaderboardAttendee>) msg.obj;
                updateAdapter(updatedList, msg.getData());
                // The spinner is stopped and the time is stamped here on the calling thread;
                // updateAdapter stamps the time again when it runs.
                mSwipeRefreshLayout.setRefreshing(false);
                setSwipeRefreshLastRefreshTime();
                handled = true;
                break;
        }

        return handled;
    }

    /**
     * All results land here. A null bundle is the failure signal: the current rows are kept and a
     * connection error toast is shown. Otherwise the rows are cleared and replaced by
     * attendeesList, which must then be non-null, and the header is rewritten. The work is posted
     * to the UI thread, so adapter and view changes happen there whatever thread the caller is on.
     */
    private void updateAdapter(final ArrayList<QMLeaderboardAttendee> attendeesList, final Bundle bundle) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (bundle != null) {
                    mAdapter.clear();
                    leaderboardList.clear();

                    String myScore = bundle.getString("gameMyScore");
                    String myRank = bundle.getString("gameMyRank");

                    // The fragment may have been detached between posting and running, and
                    // getString needs it attached. In that case the header is skipped, but the
                    // list is still refilled.
                    if (isAdded()) {
                        // Both an empty value and the literal string "null" count as a missing
                        // rank. For example, "null" is shown as "-", while "7" stays "7".
                        if (TextUtils.isEmpty(myRank) || TextUtils.equals(myRank, "null")) {
                            myRank = "-";
                        }
                        TextUtility.setText(mYourRank, myRank);
                        // A missing score is shown as "0" rather than "-".
                        if (TextUtils.isEmpty(myScore) || TextUtils.equals(myScore, "null")) {
                            myScore = "0";
                        }
                        TextUtility.setText(mYourScore, myScore);
                        TextUtility.setText(mYourName, mLocaler.getString(L.LABEL_GAME_YOU, getString(R.string.LABEL_GAME_YOU)));
                    }

                    for (QMLeaderboardAttendee attendee : attendeesList) {
                        mAdapter.add(attendee);
                    }

                    setSwipeRefreshLastRefreshTime();
                    mAdapter.notifyDataSetChanged();
                } else {
                    ActivityUtility.showSmartToastMessage(mContext, mLocaler.getString(L.ALERT_CONNECTION_ERROR_MESSAGE, getString(R.string.ALERT_CONNECTION_ERROR_MESSAGE)));
                }

            }
        });
    }

    @Override
    protected AdapterView.OnItemClickListener getOnItemClickListener() {
        // The rows are not clickable, because no item click listener is supplied.
        return null;
    }

    private void setSwipeRefreshLastRefreshTime() {
        // Integer division drops the remainder; for example, 1,234,567 ms becomes 1,234 s.
        mLastPullToRefreshDisplayTime = System.currentTimeMillis() / 1000;
    }

    /**
     * Returns a new callback for each request. The Exception argument is ignored, so a failure is
     * recognised only through a null bundle in updateAdapter.
     */
    private QMBundleCallback<ArrayList<QMLeaderboardAttendee>> getLeaderboardCallback() {
        return new QMBundleCallback<ArrayList<QMLeaderboardAttendee>>() {
            @Override
            public void done(ArrayList<QMLeaderboardAttendee> quizInfos, Bundle bundle, Exception e) {
                // Results that arrive after the fragment has been removed are dropped.
                if (isAdded()) {
                    updateAdapter(quizInfos, bundle);
                }
            }
        };
    }

}
