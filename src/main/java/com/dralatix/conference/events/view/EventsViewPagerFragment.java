/*
 * Shows a tabbed pager with one tab per distinct event date for a track, each page built by
 * EventFragmentPagerAdapter from the date list. initData resolves the events component, DAO and
 * stylesheet. initUI then inflates and styles the empty-state view, loads the dates, attaches the
 * adapter and tab strip, and opens today's tab when it exists. Page changes update
 * currentPageDateIndex and report analytics under the same key that getAnalyticsViewKey returns,
 * and search carries the current track.
 */
package com.dralatix.conference.events.view;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.events.QMEventsComponent;
import com.dralatix.conference.events.adapter.EventFragmentPagerAdapter;
import com.dralatix.conference.events.dao.EventDAO;
import com.dralatix.conference.events.model.QMEvent;
import com.dralatix.conference13.R;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.DateTimeExtensions;
import com.dralatix.utility.TextUtility;

import java.util.ArrayList;

public class EventsViewPagerFragment extends QMFragment implements
		ViewPager.OnPageChangeListener {

	private PagerSlidingTabStrip mStripTabsView;
	protected ViewPager mViewPager;
	private View mEmptyDetailsView;

	private EventDAO mEventDAO;

	private QMEventsComponent qmEventsComponent;

	protected ArrayList<String> eventDates;
	protected int currentPageDateIndex = 0;

	/**
	 * Null means no track filter; it is filled only from the arguments in onCreate.
	 */
	protected String mTrackName = null;

	public static EventsViewPagerFragment newInstance(Bundle args) {
		EventsViewPagerFragment frag = new EventsViewPagerFragment();
		if (args != null) {
			frag.setArguments(args);
		}
		return frag;
	}

	@Override
	protected int getFragmentLayout() {
		return R.layout.events_fragment_pager;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getArguments() != null) {
			mTrackName = getArguments().getString(
					QMBundleKeys.EVENT_TRACKS_TRACK_ID);
		}
	}

	@Override
	protected void initData() {
		super.initData();
		qmEventsComponent = (QMEventsComponent) qmComponent;

		mEventDAO = ((QMEventsComponent) qmComponent).getEventDAO();

		// setupFragment uses this stylesheet, so initData has to run before initUI.
		styleSheet = getStyleSheet();
	}

	@Override
	protected void initUI() {
		super.initUI();
		// Order matters: bindContents needs the pager, tab strip and empty view that setupFragment
		// finds, and styleViews styles the strip afterwards.
		setupFragment(mView);
		bindContents();
		styleViews();
	}

	@Override
	protected boolean providesOptionsMenu() {
		return true;
	}

	@Override
	protected void setupFragment(View view) {
		super.setupFragment(view);
		mViewPager = (ViewPager) view.findViewById(R.id.pager);
		mViewPager.setPageMargin(getResources().getDimensionPixelSize(
				R.dimen.view_pager_separator_width));
		mViewPager.setPageMarginDrawable(R.drawable.pager_separator);
		mStripTabsView = (PagerSlidingTabStrip) view
				.findViewById(R.id.strip_tabs);

		mEmptyDetailsView = (View) view.findViewById(R.id.emptyDetailsView);
		ImageView iconImageView;
		TextView titleTextView;
		TextView subtitleTextView;

		if (mEmptyDetailsView != null) {
			mEmptyDetailsView.setBackgroundColor(styleSheet
					.getBackgroundColor());
			iconImageView = (ImageView) mEmptyDetailsView
					.findViewById(R.id.background_icon_imageView);
			titleTextView = (TextView) mEmptyDetailsView
					.findViewById(R.id.title_textView);
			subtitleTextView = (TextView) mEmptyDetailsView
					.findViewById(R.id.subtitle_textView);

			// Without the component, a bundled drawable is used as the placeholder icon instead.
			if (qmEventsComponent != null) {
				iconImageView.setImageDrawable(qmEventsComponent
						.getPlaceholderDrawable(mContext));

			} else {
				iconImageView.setImageResource(R.drawable.bg_events);
			}

			TextUtility.setTextStylePrimary(titleTextView, styleSheet);
			TextUtility.setTextStylePrimary(subtitleTextView, styleSheet);

			TextUtility.setText(titleTextView, "");
			TextUtility.setText(
					subtitleTextView,
					L.getString(L.LABEL_NO_EVENTS_AVAILABLE_NOW,
							getString(R.string.LABEL_NO_DETAILS_AVAILABLE)));
		}
	}

	@Override
	protected void bindContents() {
		super.bindContents();

		// Getting all dates associated with the currently loaded track
		Cursor cursor = qmEventsComponent.getEventDAO().getAllDates(mTrackName);

		eventDates = new ArrayList<String>();

		for (int i = 0; i < cursor.getCount(); i++) {
			// Each cursor row becomes a QMEvent, and only its date is kept, so tab i shows the
			// date at row i.
			QMEvent qEvent = mEventDAO.init(cursor, i);
			eventDates.add(qEvent.getEventDate());
		}
		cursor.close();

		// The adapter is set even with no dates, leaving an empty pager behind the visible
		// empty-state view.
		EventFragmentPagerAdapter mPagerAdapter = new EventFragmentPagerAdapter(
				qmComponent.getQMQuickEvent().getAppId(),
				qmComponent.getComponentId(), getChildFragmentManager(),
				eventDates, mTrackName);
		mViewPager.setAdapter(mPagerAdapter);

		if (eventDates != null && eventDates.size() > 0) {
			mEmptyDetailsView.setVisibility(View.GONE);
			// The tab strip is bound and shown only when dates exist, so page-change callbacks
			// arrive only in that case.
			mStripTabsView.setViewPager(mViewPager);
			mStripTabsView.setOnPageChangeListener(this);
			mStripTabsView.setVisibility(View.VISIBLE);
		} else {
			mEmptyDetailsView.setVisibility(View.VISIBLE);
		}

		// Find today's tab
		boolean currentDateSet = false;

		String currentDateString = DateTimeExtensions.getCurrentDateString();
		for (int i = 0; i < eventDates.size(); i++) {
			// This is exact string equality, so the stored dates must use the same format as
			// getCurrentDateString. For dates ["d0","d1"] with today equal to "d1",
			// setCurrentItem(1) leads to onPageSelected, which does the reporting.
			if (eventDates.get(i).equals(currentDateString)) {
				mViewPager.setCurrentItem(i);
				if (i == 0) {
					// The first tab is already current, so no page-selected event follows.
					reportAnalytics("listing:primary", eventDates.get(i));
				}
				currentDateSet = true;
				break;
			}
		}

		if (!currentDateSet) {
			// As no tab was set, put first tab visible
			mViewPager.setCurrentItem(0);
			// Reports the page at currentPageDateIndex, which is 0 unless an earlier page
			// selection changed it; with no dates nothing is reported.
			if(!eventDates.isEmpty()){
				reportAnalytics("listing:primary",
						eventDates.get(currentPageDateIndex));
			}
		}
	}

	@Override
	protected void styleViews() {
		TextUtility.setTabStyle(mStripTabsView, getStyleSheet());
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.list_standard_menu, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		case R.id.search:
			Intent intent = qmComponent.getSearchIntent(mContext);
			// Search stays limited to this pager's track; every other menu item goes to the
			// superclass.
			intent.putExtra(QMBundleKeys.EVENT_TRACKS_TRACK_ID, mTrackName);
			startActivity(intent);
			handled = true;
			break;
		default:
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int position) {
		// Stored so the index points at the date tab now shown, which the fallback report in
		// bindContents also reads.
		currentPageDateIndex = position;
		reportAnalytics("listing:primary",
				eventDates.get(currentPageDateIndex));
	}

	@Override
	protected String getAnalyticsViewKey() {
		return "listing:primary";
	}
}
