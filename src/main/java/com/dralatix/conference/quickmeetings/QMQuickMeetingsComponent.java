/*
 * Runs the Quick Meetings feature: DAOs over the meeting tables, a network helper that syncs and
 * sends meetings, and the intents and fragment of its screens. setup creates both DAOs, and
 * onPostSetup then builds the injected network helper around those same DAO instances. refresh and
 * the meeting calls all go through that helper, so they need onPostSetup to have run.
 * createMeeting first turns the screen's date-time text into a day string and epoch seconds.
 */
package com.dralatix.conference.quickmeetings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dralatix.conference.attendees.QMAttendeesComponent;
import com.dralatix.conference.events.QMEventsComponent;
import com.dralatix.conference.myschedule.QMMyScheduleComponent;
import com.dralatix.conference.quickmeetings.dao.AttendeeMeetingsLinkDAO;
import com.dralatix.conference.quickmeetings.dao.AttendeeMeetingsLinkDAOImpl;
import com.dralatix.conference.quickmeetings.dao.MeetingDAO;
import com.dralatix.conference.quickmeetings.dao.MeetingDAOImpl;
import com.dralatix.conference.quickmeetings.view.MyScheduleAndMeetingsPagerFragment;
import com.dralatix.conference.quickmeetings.view.details.MeetingResponseActivity;
import com.dralatix.conference.quickmeetings.view.details.NewQuickMeetingActivity;
import com.dralatix.conference.quickmeetings.view.details.QuickMeetingDetailsActivity;
import com.dralatix.conference.quickmeetings.service.QuickMeetingsNetworkHelper;
import com.dralatix.conference.quickmeetings.service.QuickMeetingsNetworkHelperImpl;
import com.dralatix.core.dagger.Injector;
import com.dralatix.core.database.QMObject;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.qmactivity.QMStandardListFragmentActivity;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.configuration.QMComponent;
import com.dralatix.quickstart.configuration.QMComponentBase;
import com.dralatix.quickstart.configuration.QMQuickEvent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Quick meetings between attendees: the schedule-and-meetings screen (My Schedule entries plus
 * meeting invitations and responses), new meetings, the owner's meeting screen and the invitee's
 * answer screen. Meetings live in UserInfoDB.Meetings/AttendeeMeetingLinks and are kept in step
 * with the server by refresh.
 */
public class QMQuickMeetingsComponent extends QMComponentBase {

    /**
     * Argument of the main fragment: true shows meetings next to the schedule.
     */
    public static final String ARG_SHOW_SCHEDULE_AND_MEETINGS = "myScheduleShowScheduleAndMeetings";

    private MeetingDAO mMeetingDAO;
    private AttendeeMeetingsLinkDAO mAttendeeMeetingsLinkDAO;
    /**
     * Created in onPostSetup and replaceable through setNetworkHelper; it stays null until then.
     */
    private QuickMeetingsNetworkHelper mNetworkHelper;

    public QMQuickMeetingsComponent(Context context, QMQuickEvent quickEvent, Injector injector) {
        super(context, quickEvent, injector);
    }

    /**
     * The key under which other code looks this component up in getQMComponentsByName, as the
     * invitations adapter does.
     */
    public static String getComponentName() {
        return "Quick Meetings";
    }

    @Override
    public void setup(Context context) {
        // No initialisers on these fields: setup runs inside the super constructor.
        mMeetingDAO = new MeetingDAOImpl(getQMQuickEvent().getQMContext(), getQMQuickEvent().getQMEventLocaleManager(), getDatabaseManager());
        mAttendeeMeetingsLinkDAO = new AttendeeMeetingsLinkDAOImpl(getQMQuickEvent().getQMContext(), getQMQuickEvent().getQMEventLocaleManager(), getDatabaseManager());
    }

    @Override
    public void onPostSetup(Context context) {
        super.onPostSetup(context);
        // Gets the component's own DAO instances, so rows the helper writes during a sync are the
        // rows getMeetingDAO readers see.
        QuickMeetingsNetworkHelperImpl networkHelper = new QuickMeetingsNetworkHelperImpl(getQMQuickEvent(), mMeetingDAO, mAttendeeMeetingsLinkDAO);
        // Injected before it is stored, so the field never holds a helper whose injected members
        // are still unset.
        getInjector().inject(networkHelper);
        mNetworkHelper = networkHelper;
    }

    @Override
    protected Set<String> getDependentComponentNames() {
        // The schedule screens read My Schedule, Events and Attendees without null checks.
        Set<String> dependentComponents = new HashSet<String>();
        dependentComponents.add(QMEventsComponent.getComponentName());
        dependentComponents.add(QMMyScheduleComponent.getComponentName());
        dependentComponents.add(QMAttendeesComponent.getComponentName());
        return dependentComponents;
    }

    @Override
    public void tearDown() {
    }

    @Override
    public void refresh() {
        // Same sync with no callback.
        refresh(null);
    }

    /**
     * Syncs the user's meetings with the server.
     */
    @Override
    public void refresh(QMCallback callback) {
        mNetworkHelper.getMeetings(callback);
    }

    public MeetingDAO getMeetingDAO() {
        return mMeetingDAO;
    }

    public AttendeeMeetingsLinkDAO getAttendeeMeetingsLinkDAO() {
        return mAttendeeMeetingsLinkDAO;
    }

    /**
     * Overrides the helper built in onPostSetup; a later onPostSetup replaces it again.
     */
    public void setNetworkHelper(QuickMeetingsNetworkHelper networkHelper) {
        mNetworkHelper = networkHelper;
    }

    /**
     * Every intent built here carries the component id and the event's app id under these extra
     * keys.
     */
    private Intent createIntent(Context context, Class<?> activityClass) {
        Intent intent = new Intent(context, activityClass);
        intent.putExtra("component_id", getComponentId());
        intent.putExtra("snapEventAppId", getQMQuickEvent().getAppId());
        return intent;
    }

    /**
     * The new-meeting screen; an "ID" extra (Attendees row id) pre-fills an invitee.
     */
    public Intent getNewMeetingIntent(Context context, QMObject object) {
        Intent intent = createIntent(context, NewQuickMeetingActivity.class);
        intent.putExtra("activity_title", getTitle());
        return intent;
    }

    /**
     * The owner's screen of a meeting; callers add "ID" (Meetings row id).
     */
    public Intent getMeetingOwnerDetailIntent(Context context, QMObject object) {
        Intent intent = createIntent(context, QuickMeetingDetailsActivity.class);
        intent.putExtra("activity_title", getTitle());
        return intent;
    }

    /**
     * The invitee's answer screen of a meeting; callers add "ID" (Meetings row id).
     */
    public Intent getMeetingResponseIntent(Context context, QMObject object) {
        Intent intent = createIntent(context, MeetingResponseActivity.class);
        intent.putExtra("activity_title", getTitle());
        return intent;
    }

    /**
     * Sends a new meeting. start and end are "yyyy-M-d " followed by a time in the device's
     * time format ("h:mm a" or "HH:mm").
     */
    public void createMeeting(QMCallback<Boolean> callback, String title, String start, String end, String description,
                              String location, String status, ArrayList<String> inviteeAttendeeIds,
                              String ownerAttendeeId, String meetingType) {
        // Both ends must parse; a start of "... 2:30 PM" and an end of "... 3:00 PM" on the same
        // day become Dates 1800000 ms apart.
        Date startDate = parseMeetingTime(start);
        Date endDate = parseMeetingTime(end);
        // Either unreadable value fails the whole call: nothing goes to the server, and without a
        // callback the failure is silent.
        if (startDate == null || endDate == null) {
            if (callback != null) {
                callback.done(false, new Exception("Unreadable meeting time: " + start + " / " + end));
            }
            return;
        }
        // The meeting day comes from the start only and is written with US-locale digits, so it
        // does not depend on the device language; an end on a later day still shares the start's
        // day.
        String meetingDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(startDate);
        // Date.getTime is in milliseconds, so dividing by 1000 sends epoch seconds and drops the
        // sub-second part; the 1800000 ms gap above arrives as 1800 seconds.
        mNetworkHelper.createMeeting(callback, title, description, location, meetingDate,
                startDate.getTime() / 1000L, endDate.getTime() / 1000L, status,
                inviteeAttendeeIds, ownerAttendeeId, meetingType);
    }

    public void editMeeting(QMCallback<Boolean> callback, String meetingId, String status, String attendeeId) {
        mNetworkHelper.editMeeting(callback, meetingId, status, attendeeId);
    }

    /**
     * The current user's answer to an invitation.
     */
    public void respondToMeeting(QMCallback<Boolean> callback, String meetingId, String status, String response) {
        mNetworkHelper.respondToMeeting(callback, meetingId, status, response);
    }

    public void ownerHasReadMeetingResponse(QMCallback<Boolean> callback, String meetingId, String inviteeAttendeeId, String viewed) {
        mNetworkHelper.ownerHasReadMeetingResponse(callback, meetingId, inviteeAttendeeId, viewed);
    }

    /**
     * Reads "yyyy-M-d <time>" with a 12 or 24 hour time, in the device locale or in English.
     */
    static Date parseMeetingTime(String text) {
        if (text == null) {
            return null;
        }
        // Trims and collapses runs of whitespace, so text like "2:30  PM" with two spaces matches
        // the single-space patterns.
        String value = text.trim().replaceAll("\\s+", " ");
        // Tried in order: 12-hour with an AM/PM marker, then 0-23 hours, then 1-24 hours. "2:30
        // PM" is read by the first as 14:30, while "14:30" fails it (no marker and hour above 12)
        // and is read by H:mm.
        String[] patterns = {"yyyy-M-d h:mm a", "yyyy-M-d H:mm", "yyyy-M-d k:mm"};
        // The device locale comes first so its localized AM/PM markers match; US covers English
        // markers on devices in other languages.
        Locale[] locales = {Locale.getDefault(), Locale.US};
        for (String pattern : patterns) {
            for (Locale locale : locales) {
                SimpleDateFormat format = new SimpleDateFormat(pattern, locale);
                // Non-lenient parsing rejects out-of-range fields such as month 13 or hour 14 for
                // h, instead of rolling them into the next month or day.
                format.setLenient(false);
                try {
                    return format.parse(value);
                } catch (ParseException e) {
                    // try the next form
                }
            }
        }
        // No pattern and locale pair matched; createMeeting turns this null into a failed
        // callback.
        return null;
    }

    @Override
    public Intent getDetailIntent(Context context, QMObject object) {
        // Detail screens of this component are the owner's meeting screen; "ID" is added only when
        // an object is given.
        Intent intent = getMeetingOwnerDetailIntent(context, object);
        if (object != null) {
            intent.putExtra("ID", object.getId());
        }
        return intent;
    }

    @Override
    public QMFragment getDetailFragment(Context context, QMObject object) {
        // There is no detail fragment; meeting details open as activities through the intents
        // above.
        return null;
    }

    @Override
    public Intent getMainViewIntent(Context context) {
        return createIntent(context, QMStandardListFragmentActivity.class);
    }

    @Override
    public QMFragment getMainFragment(Bundle bundle) {
        // A null bundle is replaced, so the id extras below can always be set.
        if (bundle == null) {
            bundle = new Bundle();
        }
        // The component id and app id are always overwritten with this component's values, even if
        // the caller set them.
        bundle.putString("component_id", getComponentId());
        bundle.putString("snapEventAppId", getQMQuickEvent().getAppId());
        // Defaults to showing meetings next to the schedule; a caller that already put the flag
        // keeps its value.
        if (!bundle.containsKey(ARG_SHOW_SCHEDULE_AND_MEETINGS)) {
            bundle.putBoolean(ARG_SHOW_SCHEDULE_AND_MEETINGS, true);
        }
        return MyScheduleAndMeetingsPagerFragment.newInstance(bundle);
    }

    /**
     * The event search, as for My Schedule.
     */
    @Override
    public Intent getSearchIntent(Context context) {
        // Returns null when the event has no Events component.
        QMComponent eventsComponent = getQMQuickEvent().getQMComponentsByName().get(QMEventsComponent.getComponentName());
        return eventsComponent == null ? null : eventsComponent.getSearchIntent(context);
    }
}
