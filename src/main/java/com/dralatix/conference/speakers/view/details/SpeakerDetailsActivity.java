/*
 * Shows one speaker's profile, with name, title, company, email, an HTML bio and a photo, as a
 * non-selectable header above a list of the events that speaker is in. onCreate loads the speaker
 * through the speakers component's DAO using the "ID" extra, adds the header, then runs
 * setupActivity, styleViews and bindContents in that order, so the views exist before they are
 * styled or filled. The event list is rebuilt from a fresh cursor in bindContents and again on
 * every onResume. Tapping an event opens the events component's detail screen; onDestroy closes
 * the last cursor and invalidates the speaker.
 */
package com.dralatix.conference.speakers.view.details;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.dralatix.conference.events.QMEventsComponent;
import com.dralatix.conference.events.adapter.EventRowCursorAdapter;
import com.dralatix.conference.events.dao.EventDAO;
import com.dralatix.conference.speakers.QMSpeakersComponent;
import com.dralatix.conference.speakers.dao.SpeakerDAO;
import com.dralatix.conference.speakers.model.QMSpeaker;
import com.dralatix.conference.venues.QMVenuesComponent;
import com.dralatix.conference.venues.dao.VenueDAO;
import com.dralatix.conference13.R;
import com.dralatix.qmactivity.QMActionBarFragmentActivity;
import com.dralatix.qmstylesheet.QMStyleSheet;
import com.dralatix.quickstart.configuration.QMComponent;
import com.dralatix.quickstart.configuration.QMQuickEvent;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.TextUtility;
import com.dralatix.utility.picasso.QPicQMContext;

public class SpeakerDetailsActivity extends QMActionBarFragmentActivity {

	private static final String TAG = SpeakerDetailsActivity.class.getName();

	protected TextView mNameTextView;
	protected TextView mTitleTextView;
	protected TextView mCompanyTextView;
	protected TextView mEmailTextView;

	protected WebView mDescriptionWebView;
	protected ImageView mProfileImageView;

	protected SlidingDrawer drawer;
	protected ListView mEventsListView;
	protected TextView mEventsBarTextView;

	protected Cursor mCursor;
	private QMSpeaker mDetailObject;

	private QPicQMContext mQPicContext;

	private SpeakerDAO speakerDAO;
	private QMSpeakersComponent speakersComponent;
	private QMEventsComponent mQPEventsComponent;

	/**
	 * Opens the tapped event's details by passing the adapter's row id as the "ID" extra. If no
	 * events component is registered under its name, the tap does nothing.
	 */
	protected AdapterView.OnItemClickListener onListClick = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			QMComponent eventComponent = qmQuickEvent.getQMComponentsByName().get(QMEventsComponent.getComponentName());

			if (eventComponent != null) {
				Intent intent = eventComponent.getDetailIntent(SpeakerDetailsActivity.this, null);
				intent.putExtra("ID", id);
				startActivity(intent);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_view);
		initializeDAOs();

		Bundle extras = getIntent().getExtras();
		// The launching intent must carry extras, since a missing bundle fails here; a missing
		// "ID" key makes Bundle.getLong return 0.
		long id = extras.getLong("ID");
		// initializeDAOs must already have run, because speakerDAO is set only there.
		mDetailObject = speakerDAO.init(id);

		// The speaker info is shown as a non-selectable header of the events list
		ListView mEventsListView = (ListView) findViewById(R.id.listView);
		LayoutInflater inflater = getLayoutInflater();
		View mHeaderView = inflater.inflate(R.layout.speaker_info_details, null);
		mHeaderView.setBackgroundColor(Color.TRANSPARENT);
		mHeaderView.setClickable(false);
		// The header goes on before bindContents sets the adapter, because older platform versions
		// reject addHeaderView once an adapter is set. Passing false keeps the header row from
		// being selectable, so clicks reach onListClick only for event rows.
		mEventsListView.addHeaderView(mHeaderView, null, false);

		setupActivity();
		styleViews();
		bindContents();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-queries the events on every resume, so changes made elsewhere show up when the user
		// returns. The first resume right after onCreate rebuilds the list a second time.
		setSpeakerEventsList(R.layout.events_row);
	}

	/**
	 * Finds the views and resolves the events component and image loader into fields. It has to
	 * run before styleViews and bindContents, which dereference these fields.
	 */
	protected void setupActivity() {
		super.setupActivity();

		mNameTextView = (TextView) findViewById(R.id.speakerDetailsName);
		mTitleTextView = (TextView) findViewById(R.id.speakerDetailsTitle);
		mCompanyTextView = (TextView) findViewById(R.id.speakerDetailsCompany);
		mEmailTextView = (TextView) findViewById(R.id.speakerDetailsEmail);
		mDescriptionWebView = (WebView) findViewById(R.id.descriptionWebView);
		mProfileImageView = (ImageView) findViewById(R.id.speakerDetailsImage);
		mEventsListView = (ListView) findViewById(R.id.listView);
		mEventsBarTextView = (TextView) findViewById(R.id.headerTextView);
		QMQuickEvent quickEvent = qmComponent.getQMQuickEvent();
		mQPEventsComponent = (QMEventsComponent) qmComponent.getQMQuickEvent().getQMComponentsByName().get(QMEventsComponent.getComponentName());
		mQPicContext = quickEvent.getQPicContext();
	}

	@Override
	protected void styleViews() {
		mNameTextView.setTextColor(styleSheet.getPrimaryColor());
		mTitleTextView.setTextColor(styleSheet.getSecondaryColor());
		mCompanyTextView.setTextColor(styleSheet.getSecondaryColor());
		mEmailTextView.setTextColor(styleSheet.getSecondaryColor());
		// The name is drawn 2 units larger than the other lines. With a default size of 14 it is
		// 16.
		TextUtility.setTextSize(mNameTextView, styleSheet.getDefaultTextSize() + 2f);
		TextUtility.setTextSize(mTitleTextView, styleSheet.getDefaultTextSize());
		TextUtility.setTextSize(mCompanyTextView, styleSheet.getDefaultTextSize());
		TextUtility.setTextSize(mEmailTextView, styleSheet.getDefaultTextSize());
		mNameTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		mTitleTextView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
		mCompanyTextView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
		mEmailTextView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

		mDescriptionWebView.setBackgroundColor(Color.TRANSPARENT);
	}

	@Override
	protected void bindContents() {
		TextUtility.setText(mNameTextView, mDetailObject.getFirstName() + " " + mDetailObject.getLastName());
		TextUtility.setText(mTitleTextView, mDetailObject.getTitle());
		TextUtility.setText(mCompanyTextView, mDetailObject.getCompany());
		TextUtility.setText(mEmailTextView, mDetailObject.getEmail());

		String bio = mDetailObject.getDescription();
		// The bio is wrapped as HTML in the secondary colour so it matches the title and company
		// lines. The emptiness check below is made on this wrapped result.
		bio = TextUtility.getHTMLStringContentForWebView(bio, styleSheet.toHexString(styleSheet.getSecondaryColor()));
		if (!TextUtils.isEmpty(bio)) {
			mDescriptionWebView.loadDataWithBaseURL("www.fake.com", bio, "text/html", "utf-8", "www.fake.com");
		} else {
			// With no bio, the localized "no details" label is shown, falling back to the app's
			// string resource when no localized text exists.
			mDescriptionWebView.loadDataWithBaseURL("www.fake.com", getQMQuickEvent().getLocaler().getString(L.LABEL_NO_DETAILS_AVAILABLE, getString(R.string.LABEL_NO_DETAILS_AVAILABLE)), "text/html", "utf-8", "www.fake.com");
		}

		// Prefer the largest available image
		String url = mDetailObject.getLargeImageUrl();
		// Falls back from large to medium to small. If all three are empty, the default speaker
		// drawable set as the placeholder is shown in its place.
		if (TextUtils.isEmpty(url)) {
			url = mDetailObject.getMediumImageUrl();
			if (TextUtils.isEmpty(url)) {

				url = mDetailObject.getSmallImageUrl();
			}
		}
		mQPicContext.with(this).load(url).placeholder(R.drawable.image_speaker_default).into(mProfileImageView);

		setSpeakerEventsList(R.layout.events_row);
		styleViews();
	}

	/**
	 * Replaces mCursor with a new query of events by the speaker's object id and binds it through
	 * a new EventRowCursorAdapter. The layout argument is not read.
	 */
	protected void setSpeakerEventsList(int layout) {
		QMEventsComponent qpEventsComponent = (QMEventsComponent) getQMQuickEvent().getQMComponentsByName().get(QMEventsComponent.getComponentName());
		EventDAO eventDAO = qpEventsComponent.getEventDAO();
		mCursor = eventDAO.getEventsListBySpeakerId(mDetailObject.getObjectId());

		manageCursor(mCursor, TAG);
		QMStyleSheet styleSheet = getQMQuickEvent().getStyleSheet();
		QMVenuesComponent qpVenuesComponent = (QMVenuesComponent) getQMQuickEvent().getQMComponentsByName().get(QMVenuesComponent.getComponentName());
		// The venues component is optional, so the adapter receives a null VenueDAO when it is
		// absent.
		VenueDAO venueDAO = null;
		if (qpVenuesComponent != null) {
			venueDAO = qpVenuesComponent.getVenueDAO();
		}
		EventRowCursorAdapter cAdapter = new EventRowCursorAdapter(this, styleSheet, mQPEventsComponent.getEventDAO(), venueDAO, mCursor);

		// The events bar and drawer show only when the speaker has at least one event and the
		// events component is configured. For example, a count of 0 hides both.
		if (mCursor.getCount() > 0 && qpEventsComponent.isConfigured()) {
			String componentTitle = mQPEventsComponent.getTitle();
			if (TextUtils.isEmpty(componentTitle)) {
				// An events component with no title of its own falls back to the localized events
				// header label.
				componentTitle = localer.getString(L.LABEL_EVENTS_HEADER,getResources().getString(R.string.LABEL_EVENTS_HEADER));
			}
				TextUtility.setTextVisibility(mEventsBarTextView, View.VISIBLE);
				TextUtility.setText(mEventsBarTextView, componentTitle);
				TextUtility.setTextColor(mEventsBarTextView, styleSheet.getRowHeaderTextColor());
				TextUtility.setTextBackgroundColor(mEventsBarTextView, styleSheet.getRowHeaderBackgroundColor());
				if (drawer != null) {
					drawer.setVisibility(View.VISIBLE);

				}
		} else {
			if (drawer != null) {
				drawer.setVisibility(View.GONE);
			}
			TextUtility.setTextVisibility(mEventsBarTextView, View.GONE);
		}

		ActivityUtility.showDebugMessage(this, mCursor.getCount() + " events found");

		// Rows show the event date with a short day name, since the list spans the whole
		// conference rather than one day.
		cAdapter.setShowDate(true);
		cAdapter.setShowShortDay(true);
		mEventsListView.setAdapter(cAdapter);
		mEventsListView.setOnItemClickListener(this.onListClick);

		super.manageCursor(mCursor, "prtSpkrDtl");
	}

	/**
	 * Analytics get a single value, the speaker's object id.
	 */
	public String[] getAnalyticsParams() {
		String[] analyticsValues = { mDetailObject.getObjectId() };
		return analyticsValues;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Closes only the cursor from the latest setSpeakerEventsList call; each call overwrites
		// mCursor.
		if (mCursor != null) {
			mCursor.close();

		}
		if (mDetailObject != null) {
			mDetailObject.invalidate();
		}
	}

	@Override
	public void refresh() {
	}

	/**
	 * Requires the speakers component to be registered, since its DAO is read without a null
	 * check.
	 */
	private void initializeDAOs() {
		speakersComponent = (QMSpeakersComponent) qmQuickEvent.getQMComponentsByName().get(QMSpeakersComponent.getComponentName());
		speakerDAO = speakersComponent.getSpeakerDAO();
	}
}
