/*
 * Runs one search screen across the conference's events, speakers, attendees, exhibitors and
 * sponsors, on top of the shared SearchActivity base. The quick event's component map is read into
 * fields. setupAdapters then builds one cursor adapter for each publicly available kind and picks
 * the first as the current adapter. setupActionItems adds one filter item for each of those same
 * kinds and takes the search state and query hint from the first. mCurrentUniversalSearchState
 * holds one of the SEARCH_ codes and decides both which detail screen a tapped row opens and which
 * type name goes to analytics.
 */
package com.dralatix.conference.search.view;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.attendees.QMAttendeesComponent;
import com.dralatix.conference.attendees.adapter.AttendeeRowCursorAdapter;
import com.dralatix.conference.attendees.dao.AttendeeDAO;
import com.dralatix.conference.attendees.model.QMAttendee;
import com.dralatix.conference.attendees.view.search.AttendeeSearchActivity;
import com.dralatix.conference.events.QMEventsComponent;
import com.dralatix.conference.events.adapter.EventRowCursorAdapter;
import com.dralatix.conference.events.dao.EventDAO;
import com.dralatix.conference.events.model.QMEvent;
import com.dralatix.conference.events.view.search.EventSearchActivity;
import com.dralatix.conference.exhibitors.QMExhibitorsComponent;
import com.dralatix.conference.exhibitors.adapter.ExhibitorRowCursorAdapter;
import com.dralatix.conference.exhibitors.dao.ExhibitorDAO;
import com.dralatix.conference.exhibitors.model.QMExhibitor;
import com.dralatix.conference.exhibitors.view.search.ExhibitorSearchActivity;
import com.dralatix.conference.speakers.QMSpeakersComponent;
import com.dralatix.conference.speakers.adapter.SpeakerRowCursorAdapter;
import com.dralatix.conference.speakers.model.QMSpeaker;
import com.dralatix.conference.speakers.view.search.SpeakerSearchActivity;
import com.dralatix.conference.sponsors.QMSponsorsComponent;
import com.dralatix.conference.sponsors.adapter.SponsorRowCursorAdapter;
import com.dralatix.conference.sponsors.dao.SponsorDAO;
import com.dralatix.conference.sponsors.model.QMSponsor;
import com.dralatix.conference.sponsors.view.search.SponsorSearchActivity;
import com.dralatix.conference.tracks.QMTracksComponent;
import com.dralatix.conference.venues.QMVenuesComponent;
import com.dralatix.conference.venues.dao.VenueDAO;
import com.dralatix.conference13.R;
import com.dralatix.core.view.search.SearchActivity;
import com.dralatix.core.view.search.adapter.QMSearchFilterItem;
import com.dralatix.qmstylesheet.QMStyleSheet;
import com.dralatix.quickstart.configuration.QMComponent;
import com.dralatix.quickstart.configuration.QMQuickEvent;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.picasso.QPicQMContext;

import java.util.Map;

/**
 * Extends SearchActivity, which supplies mSearchView, mCurrentAdapter, mListOfFilterItems,
 * mCurrentUniversalSearchState, qmQuickEvent and localer. This subclass only fills them in for the
 * five searchable kinds.
 */
public class UniversalSearchActivity extends SearchActivity {

	/**
	 * Search-state codes stored in mCurrentUniversalSearchState and handed to each filter item.
	 * SEARCH_EVENTS is also the fallback when the launching intent gives no index. The values must
	 * stay distinct, because the click listener and getAnalyticsParams both switch on them.
	 */
	private static final int SEARCH_EVENTS = 1;
	private static final int SEARCH_SPEAKERS = 2;
	private static final int SEARCH_ATTENDEES = 3;
	private static final int SEARCH_EXHIBITORS = 4;
	private static final int SEARCH_SPONSORS = 5;

    /**
     * Filled by initializeComponents from the component map. Each one is null when the map has no
     * entry under that component's name.
     */
    private QMAttendeesComponent mAttendeesComponent;
    private QMEventsComponent mEventsComponent;
    private QMExhibitorsComponent mExhibitorsComponent;
    private QMSpeakersComponent mSpeakersComponent;
    private QMSponsorsComponent mSponsorsComponent;
    /**
     * Tracks is used only as the second choice in getScheduleComponent. Venues only supplies the
     * VenueDAO given to the event adapter.
     */
    private QMTracksComponent mTracksComponent;
    private QMVenuesComponent mVenuesComponent;
    
	/**
	 * One adapter per searchable kind, left null when that kind is not publicly available. The
	 * filter items built in setupActionItems hold these same references.
	 */
	protected EventRowCursorAdapter mEventRowAdapter;
	protected SpeakerRowCursorAdapter mSpeakerRowAdapter;
	protected SponsorRowCursorAdapter mSponsorRowAdapter;
	protected AttendeeRowCursorAdapter mAttendeeRowAdapter;
	protected ExhibitorRowCursorAdapter mExhibitorRowAdapter;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The base setup runs first, then the component fields are filled. setupAdapters fills
        // them again itself, so it works whether or not it runs before this line.
        super.onCreate(savedInstanceState);
        initializeComponents();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When the screen returns with text still in the search view, the query is run again
        // through the current adapter so the list matches it. An empty query leaves the list
        // unfiltered.
        String enteredText = mSearchView.getQuery().toString();
        if (!TextUtils.isEmpty(enteredText)) {
			mCurrentAdapter.getFilter().filter(enteredText);
		}
    }

    @Override
    protected void bindContents() {
        super.bindContents();

        // The launching intent may carry SEARCH_INDEX to choose the starting kind; for example, an
        // int 3 selects attendees. Without that key the state falls back to SEARCH_EVENTS.
        // setupActionItems also assigns this state, so whichever of the two runs later decides it.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.containsKey(QMBundleKeys.SEARCH_INDEX)) {
            final int index = bundle.getInt(QMBundleKeys.SEARCH_INDEX);
            mCurrentUniversalSearchState = index;
        }
        else {
            mCurrentUniversalSearchState = SEARCH_EVENTS;
        }
    }

    @Override
    public void setupAdapters() {
        // The image context and style sheet are shared by every adapter built below.
        final QMQuickEvent qv = getQMQuickEvent();
        final QPicQMContext qpContext = qv.getQPicContext();
        final QMStyleSheet styleSheet = qv.getStyleSheet();

        // Components are looked up again here rather than relying on the fields set in onCreate.
        initializeComponents();

        // Venue data is optional: with no venues component, the event adapter gets a null
        // VenueDAO.
        VenueDAO venueDAO = null;
        if(mVenuesComponent != null) {
            venueDAO = mVenuesComponent.getVenueDAO();
        }

        // Events are searchable only when a schedule component (events, or else tracks) is visible
        // and public, and the events component itself exists, since rows come from its EventDAO.
        // setupActionItems uses the same three-part test, so the adapter and its filter item
        // appear or vanish together.
        QMComponent scheduleComponent = getScheduleComponent();
        if (scheduleComponent != null && scheduleComponent.isPubliclyAvailable() && mEventsComponent != null) {
            EventDAO eventDAO = mEventsComponent.getEventDAO();
            Cursor cursor = eventDAO.getListingData();
            mEventRowAdapter = new EventRowCursorAdapter(this, styleSheet, eventDAO, venueDAO, cursor);
            // Event rows are matched by title and shown with their date.
            mEventRowAdapter.setSearchType(EventSearchActivity.SEARCH_TITLE);
            mEventRowAdapter.setShowDate(true);
            if(cursor != null) {
                cursor.close();
            }
        }

        // Speakers, attendees, exhibitors and sponsors each need only their own component to exist
        // and be publicly available.
        if (mSpeakersComponent != null && mSpeakersComponent.isPubliclyAvailable()) {
            Cursor cursor = mSpeakersComponent.getSpeakerDAO().getListingData();
            mSpeakerRowAdapter = new SpeakerRowCursorAdapter(this, qpContext, styleSheet, mSpeakersComponent, cursor, R.layout.speakers_row);
            mSpeakerRowAdapter.setSearchType(SpeakerSearchActivity.SEARCH_UNIVERSAL);
            if(cursor != null) {
                cursor.close();
            }
        }

        if (mAttendeesComponent != null && mAttendeesComponent.isPubliclyAvailable()) {
            AttendeeDAO attendeeDAO = mAttendeesComponent.getQPAttendeeDAO();
            Cursor cursor = attendeeDAO.getListingData();
            mAttendeeRowAdapter = new AttendeeRowCursorAdapter(this, attendeeDAO, styleSheet, mAttendeesComponent, cursor, true);
            mAttendeeRowAdapter.setSearchType(AttendeeSearchActivity.SEARCH_UNIVERSAL);
            if(cursor != null) {
                cursor.close();
            }
        }

        if (mExhibitorsComponent != null && mExhibitorsComponent.isPubliclyAvailable()) {
            final ExhibitorDAO exhibitorDAO = mExhibitorsComponent.getExhibitorDAO();
            // Exhibitor rows come from a list sorted by company rather than from the plain listing
            // query used for the other kinds.
            Cursor cursor = exhibitorDAO.getExhibitorsListSortedByCompany();
            // The exhibitors component is read from the map once more to decide on the
            // placeholder. A null result passes false and a null drawable to the adapter.
            final QMExhibitorsComponent exhibitorsComponent = (QMExhibitorsComponent)qmQuickEvent.getQMComponentsByName().get(QMExhibitorsComponent.getComponentName());
            mExhibitorRowAdapter = new ExhibitorRowCursorAdapter(this, exhibitorDAO, qpContext, styleSheet, cursor, exhibitorsComponent != null, exhibitorsComponent == null ? null : exhibitorsComponent.getPlaceholderDrawable(this));
            mExhibitorRowAdapter.setSearchType(ExhibitorSearchActivity.SEARCH_UNIVERSAL);
            if(cursor != null) {
            	cursor.close();
            }
        }

        if (mSponsorsComponent != null && mSponsorsComponent.isPubliclyAvailable()) {
            SponsorDAO sponsorDAO = mSponsorsComponent.getSponsorDAO();
            Cursor cursor = sponsorDAO.getListingData();
            mSponsorRowAdapter = new SponsorRowCursorAdapter(this, qpContext, styleSheet, sponsorDAO, cursor, true, true, mSponsorsComponent.getPlaceholderDrawable(this));
            if(cursor != null) {
                cursor.close();
            }
        }

        // The current adapter is the first one built, in the fixed order events, speakers,
        // attendees, exhibitors, sponsors. For example, with the schedule hidden and speakers
        // private, attendees is chosen. Filter items are added in the same order under the same
        // tests, so item 0 in setupActionItems names the same kind as this adapter.
        if (mEventRowAdapter != null) {
            mCurrentAdapter = mEventRowAdapter;
        } else if (mSpeakerRowAdapter != null) {
            mCurrentAdapter = mSpeakerRowAdapter;
        } else if (mAttendeeRowAdapter != null){
            mCurrentAdapter = mAttendeeRowAdapter;
        } else if (mExhibitorRowAdapter != null) {
            mCurrentAdapter = mExhibitorRowAdapter;
        } else if(mSponsorRowAdapter != null) {
            mCurrentAdapter = mSponsorRowAdapter;
        } else {
            // no components are publicly visible
            mCurrentAdapter = mEventRowAdapter;
        }
    }

    @Override
    public void setupActionItems() {
        // Each block below mirrors an adapter block in setupAdapters. An item pairs the component
        // title (passed twice) with a kind-specific search type, the SEARCH_ code and the adapter
        // built earlier.
        QMComponent scheduleComponent = getScheduleComponent();
        if (scheduleComponent != null && scheduleComponent.isPubliclyAvailable() && mEventsComponent != null) {
            // The title comes from the schedule component, which may be the tracks component when
            // events is not visible.
            String title = scheduleComponent.getTitle();
            QMSearchFilterItem filterByEvents = QMSearchFilterItem.buildSearchFilterItem(title, title, EventSearchActivity.SEARCH_TITLE, SEARCH_EVENTS, mEventRowAdapter);
            mListOfFilterItems.add(filterByEvents);
        }

        if (mSpeakersComponent != null && mSpeakersComponent.isPubliclyAvailable()) {
            String title = mSpeakersComponent.getTitle();
            QMSearchFilterItem filterBySpeakers = QMSearchFilterItem.buildSearchFilterItem(title, title, SpeakerSearchActivity.SEARCH_UNIVERSAL, SEARCH_SPEAKERS, mSpeakerRowAdapter);
            mListOfFilterItems.add(filterBySpeakers);
        }

        if (mAttendeesComponent != null && mAttendeesComponent.isPubliclyAvailable()) {
            String title = mAttendeesComponent.getTitle();
            QMSearchFilterItem filterByAttendees = QMSearchFilterItem.buildSearchFilterItem(title, title, AttendeeSearchActivity.SEARCH_UNIVERSAL, SEARCH_ATTENDEES, mAttendeeRowAdapter);
            mListOfFilterItems.add(filterByAttendees);
        }

        if (mExhibitorsComponent != null && mExhibitorsComponent.isPubliclyAvailable()) {
            String title = mExhibitorsComponent.getTitle();
            QMSearchFilterItem filterByExhibitors = QMSearchFilterItem.buildSearchFilterItem(title, title, ExhibitorSearchActivity.SEARCH_UNIVERSAL, SEARCH_EXHIBITORS, mExhibitorRowAdapter);
            mListOfFilterItems.add(filterByExhibitors);
        }

        if (mSponsorsComponent != null && mSponsorsComponent.isPubliclyAvailable()) {
            String title = mSponsorsComponent.getTitle();
            // Sponsors are searched by name; the other non-event kinds use their SEARCH_UNIVERSAL
            // type.
            QMSearchFilterItem filterBySponsors = QMSearchFilterItem.buildSearchFilterItem(title, title, SponsorSearchActivity.SEARCH_NAME, SEARCH_SPONSORS, mSponsorRowAdapter);
            mListOfFilterItems.add(filterBySponsors);
        }

        // With no filter items, the search view is disabled and shows an unavailable hint plus a
        // header message. Otherwise the first item's kind becomes the search state and its hint
        // becomes the query hint.
        boolean hasAtLeastOneFeatureToSearch = mListOfFilterItems != null && mListOfFilterItems.size() > 0;
        mSearchView.setEnabled(hasAtLeastOneFeatureToSearch);
        if(!hasAtLeastOneFeatureToSearch) {
            mSearchView.setQueryHint(
                    localer.getString(L.LABEL_SEARCH_UNAVAILABLE, getString(R.string.LABEL_SEARCH_UNAVAILABLE)));
            setListHeaderMessage(0, null,
                    localer.getString(L.ALERT_SEARCH_LOGIN_REQUIRED_MESSAGE, getString(R.string.ALERT_SEARCH_LOGIN_REQUIRED_MESSAGE)));
        } else {
            QMSearchFilterItem item = mListOfFilterItems.get(0);
            mCurrentUniversalSearchState = item.getUniversalSearchType();
            final String hint = item.getSearchHint();
            mSearchView.setQueryHint(hint);
        }
    }

    @Override
	public AdapterView.OnItemClickListener getItemClickListener() {
        AdapterView.OnItemClickListener onListClick = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The row id is the database id. It goes to the kind's DAO init to load the
                // record, then onto the detail intent as the long extra "ID".
                Map<String, QMComponent> componentMap = qmQuickEvent.getQMComponentsByName();

                // The branch follows the current search state, so the state and the shown adapter
                // must refer to the same kind. Otherwise a row id from one kind would be looked up
                // in another kind's DAO.
                switch (mCurrentUniversalSearchState) {
                    case SEARCH_EVENTS:
                        // The event is loaded through the field's DAO, but the detail intent comes
                        // from the map's entry. If that entry is missing, break leaves the whole
                        // switch, so nothing opens and the invalidate call below is skipped.
                        QMEvent event = mEventsComponent.getEventDAO().init(id);
                        if (event != null) {
                            QMComponent eventComponent = componentMap.get(QMEventsComponent.getComponentName());
                            if (eventComponent == null) {
                                break;
                            }
                            Intent intent = eventComponent.getDetailIntent(
                                    UniversalSearchActivity.this, null);
                            intent.putExtra("ID", id);
                            startActivity(intent);
                        }
                        event.invalidate();
                        break;
                    case SEARCH_SPEAKERS:
                        // Speakers are looked up through the map entry cast to the speakers type,
                        // not through mSpeakersComponent as the other branches do.
                        QMSpeakersComponent speakerComponent = (QMSpeakersComponent)componentMap.get(QMSpeakersComponent.getComponentName());
                        QMSpeaker speaker = speakerComponent.getSpeakerDAO().init(id);
                        if (speaker != null) {
                            if (speakerComponent == null) {
                                break;
                            }
                            Intent intent = speakerComponent.getDetailIntent(
                                    UniversalSearchActivity.this, null);
                            intent.putExtra("ID", id);
                            startActivity(intent);
                        }
                        speaker.invalidate();
                        break;
                    case SEARCH_ATTENDEES:
                        // Attendee records come from getQPAttendeeDAO, the same DAO setupAdapters
                        // used to build the attendee rows.
                        QMAttendee attendee = mAttendeesComponent.getQPAttendeeDAO().init(id);
                        if (attendee != null) {
                            QMComponent attendeeComponent = componentMap.get(QMAttendeesComponent.getComponentName());
                            if (attendeeComponent == null) {
                                break;
                            }
                            Intent intent = attendeeComponent.getDetailIntent(
                                    UniversalSearchActivity.this, null);
                            intent.putExtra("ID", id);
                            startActivity(intent);
                            attendee.invalidate();
                        }
                        attendee.invalidate();
                        break;
                    case SEARCH_EXHIBITORS:
                        // Exhibitor ids are resolved through the same ExhibitorDAO whose sorted
                        // list fed the exhibitor adapter.
                        QMExhibitor exhibitor = mExhibitorsComponent.getExhibitorDAO().init(id);
                        if (exhibitor != null) {
                            QMComponent exhibitorComponent = componentMap.get(QMExhibitorsComponent.getComponentName());
                            if (exhibitorComponent == null) {
                                break;
                            }
                            Intent intent = exhibitorComponent.getDetailIntent(
                                    UniversalSearchActivity.this, null);
                            intent.putExtra("ID", id);
                            startActivity(intent);
                        }
                        exhibitor.invalidate();
                        break;
                    case SEARCH_SPONSORS:
                        // Sponsor ids are resolved through the sponsors component's DAO, matching
                        // the cursor given to the sponsor adapter.
                        QMSponsor sponsor = mSponsorsComponent.getSponsorDAO().init(id);
                        if(sponsor != null) {
                            QMComponent sponsorComponent = componentMap.get(QMSponsorsComponent.getComponentName());
                            if (sponsorComponent == null) {
                                break;
                            }
                            Intent intent = sponsorComponent.getDetailIntent(
                                    UniversalSearchActivity.this, null);
                            intent.putExtra("ID", id);
                            startActivity(intent);
                        }
                        sponsor.invalidate();
                        break;
                    // Any other state code opens an event detail. A bundle carries the row id as
                    // "ID", the event's EVENT_ID string and showAddToSchedule set to false,
                    // whereas the SEARCH_EVENTS branch sets only "ID".
                    default:
                        QMComponent eventsComponent = componentMap.get(QMEventsComponent.getComponentName());
                        if (eventsComponent != null) {
                        	Intent intent = eventsComponent.getDetailIntent(UniversalSearchActivity.this, null);
                        	QMEvent newEvent = mEventsComponent.getEventDAO().init(id);
							if(newEvent != null) {
								Bundle b = new Bundle();
								b.putLong("ID", id);
								b.putString(QMBundleKeys.EVENT_ID, newEvent.getEventId());
								b.putBoolean("showAddToSchedule", false);
								intent.putExtras(b);
								startActivity(intent);
							}
							newEvent.invalidate();
                        }
                        break;
                }
            }
        };
        return onListClick;
    }

    @Override
    public String[] getAnalyticsParams() {

        // Turns the current state into a lowercase kind name for analytics. An unlisted state
        // keeps the empty string; for example, state 0 returns { "" }.
        String usType = "";
        switch (mCurrentUniversalSearchState) {
            case SEARCH_EVENTS:
                usType = "events";
                break;
            case SEARCH_SPEAKERS:
                usType = "speakers";
                break;
            case SEARCH_ATTENDEES:
                usType = "attendees";
                break;
            case SEARCH_EXHIBITORS:
                usType = "exhibitors";
                break;
            case SEARCH_SPONSORS:
                usType = "sponsors";
                break;
        }

        return new String[] { usType };
    }


    /**
     * Each field gets the map's entry under that component's name, or null. The casts rely on each
     * name mapping to a component of the matching type.
     */
    private void initializeComponents() {
        Map<String, QMComponent> componentMap = getQMQuickEvent().getQMComponentsByName();
        mAttendeesComponent = (QMAttendeesComponent) componentMap.get(QMAttendeesComponent.getComponentName());
        mEventsComponent = (QMEventsComponent) componentMap.get(QMEventsComponent.getComponentName());
        mExhibitorsComponent = (QMExhibitorsComponent) componentMap.get(QMExhibitorsComponent.getComponentName());
        mSpeakersComponent = (QMSpeakersComponent) componentMap.get(QMSpeakersComponent.getComponentName());
        mSponsorsComponent = (QMSponsorsComponent) componentMap.get(QMSponsorsComponent.getComponentName());
        mTracksComponent = (QMTracksComponent) componentMap.get(QMTracksComponent.getComponentName());
        mVenuesComponent = (QMVenuesComponent) componentMap.get(QMVenuesComponent.getComponentName());
    }

    /**
     * Events takes precedence: tracks counts only when events is missing or not visible. The
     * result is null when neither is visible, which turns off event search in both setup methods.
     */
    private QMComponent getScheduleComponent() {
        QMComponent scheduleComponent = null;
        if(mEventsComponent != null && mEventsComponent.isVisible()) {
            scheduleComponent = mEventsComponent;
        }
        else if(mTracksComponent != null && mTracksComponent.isVisible()) {
            scheduleComponent = mTracksComponent;
        }
        return scheduleComponent;
    }
}
