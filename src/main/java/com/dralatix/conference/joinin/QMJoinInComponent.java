/*
 * Provides the Join In live-poll component. setup must run first, because it creates the
 * LivePollDAO that isComponentEnabledForEvent and getLivePollDAO rely on; setLivePollDAO can
 * replace it. getDetailIntent is the only entry point that builds a view. The main, fragment and
 * search accessors log a warning and return null. The Lumi getters read configuration values
 * through getField using the three key constants. getEventDetailInfo assembles an HTML block for
 * an event from its title, date, time range and venue location, followed by a localized session
 * message.
 */
package com.dralatix.conference.joinin;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;

import com.dralatix.conference.events.QMEventsComponent;
import com.dralatix.conference.events.dao.EventDAO;
import com.dralatix.conference.events.model.QMEvent;
import com.dralatix.conference.joinin.dao.LivePollDAO;
import com.dralatix.conference.joinin.dao.LivePollDAOImpl;
import com.dralatix.conference.joinin.view.QMJoinInWebActivity;
import com.dralatix.conference.venues.QMVenuesComponent;
import com.dralatix.conference.venues.dao.VenueDAO;
import com.dralatix.conference13.R;
import com.dralatix.core.dagger.Injector;
import com.dralatix.core.database.QMObject;
import com.dralatix.core.tools.log.QL;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.configuration.QMComponentBase;
import com.dralatix.quickstart.configuration.QMQuickEvent;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.DateTimeExtensions;

/**
 * QMJoinInComponent provides the "Join In" live poll feature.
 * Its detail intent opens a web view for the live poll.
 */
public class QMJoinInComponent extends QMComponentBase {

    /**
     * Field keys passed to getField, which reads this component's configuration values.
     */
    public static final String LUMI_BASE_URL = "baseUrl";
    public static final String LUMI_LOGIN_PATH = "loginPath";
    public static final String LUMI_POLL_PATH = "pollPath";

    /**
     * Null until setup or setLivePollDAO assigns it.
     */
    private LivePollDAO mLivePollDAO;

    public QMJoinInComponent(Context context, QMQuickEvent qmQuickEvent, Injector injector) {
        super(context, qmQuickEvent, injector);
    }

    /**
     * Also serves as the key other code uses to find this component in the quick-event's component
     * map.
     */
    public static String getComponentName() {
        return "Join In";
    }

    /**
     * Does component setups and creates the appropriate DAO.
     */
    @Override
    public void setup(Context context) {
        mLivePollDAO = new LivePollDAOImpl(getQMQuickEvent().getQMContext(), getQMQuickEvent().getQMEventLocaleManager(), getDatabaseManager());
    }

    @Override
    public void onPostSetup(Context context) {
        super.onPostSetup(context);
    }

    @Override
    public void tearDown() {

    }

    @Override
    public void refresh() {

    }

    @Override
    public void refresh(QMCallback callback) {

    }

    @Override
    public Intent getDetailIntent(Context context, QMObject qmObject) {
        // The qmObject argument is not read. The activity receives the component id, a localized
        // title with a string-resource fallback, and the app id under "snapEventAppId".
        Intent intent = new Intent(context, QMJoinInWebActivity.class);
        intent.putExtra("component_id", getComponentId());
        intent.putExtra("activity_title", getLocaler().getString(L.LABEL_LUMI_JOININ_TITLE, context.getString(R.string.LABEL_LUMI_JOININ_TITLE)));

        intent.putExtra("snapEventAppId", getQMQuickEvent().getAppId());

        return intent;
    }

    @Override
    public QMFragment getDetailFragment(Context context, QMObject qmObject) {
        // Callers must use getDetailIntent instead; this method and the other view accessors below
        // give null.
        QL.with(getQMQuickEvent().getQMContext(), this).w("Detail fragment for Lumi is currently unsupported. Please use getDetailIntent() instead");
        return null;
    }

    @Override
    public Intent getMainViewIntent(Context context) {
        QL.with(getQMQuickEvent().getQMContext(), this).w("Detail fragment for Lumi is currently unsupported. Please use getDetailIntent() instead");
        return null;
    }

    @Override
    public QMFragment getMainFragment(Bundle bundle) {
        QL.with(getQMQuickEvent().getQMContext(), this).w("Detail fragment for Lumi is currently unsupported. Please use getDetailIntent() instead");
        return null;
    }

    @Override
    public Intent getSearchIntent(Context context) {
    QL.with(getQMQuickEvent().getQMContext(), this).w("Detail fragment for Lumi is currently unsupported. Please use getDetailIntent() instead");
        return null;
    }

    /**
     * Returns the base url for the polling.
     * @return  the specified URL
     */
    public String getLumiBaseUrl() {
        return getField(LUMI_BASE_URL);
    }

    /**
     * Returns the login path in the Lumi platform
     * @return  the login path
     */
    public String getLumiLoginPath() {
        return getField(LUMI_LOGIN_PATH);
    }

    /**
     * Returns the path to launch a specific polling event
     * @return  the poll path
     */
    public String getLumiPollPath() {
        return getField(LUMI_POLL_PATH);
    }

    /**
     * Returns if the component is enabled for a
     * specific event, that is whether an active
     * live poll exists for it.
     *
     * @param eventId  	the specified eventId
     *
     * @return <code>true</code> if the event has
     * a live poll; <code>false</code> if not.
     */
    public boolean isComponentEnabledForEvent(String eventId) {
        // An event counts as enabled when at least one active live-poll row matches its id. The
        // cursor is closed here once it has been counted.
        boolean isEnabled = false;
        Cursor c = mLivePollDAO.getLivePollForEvent(eventId);
        isEnabled = c.getCount() != 0;
        c.close();
        return isEnabled;
    }

    /**
     * Returns the {@link LivePollDAO} for this component.
     *
     * @return  the dao
     */
    public LivePollDAO getLivePollDAO() {
        return mLivePollDAO;
    }

    /**
     * Lets a subclass or same-package code swap in a different DAO after setup.
     */
    protected void setLivePollDAO(LivePollDAO lpDAO) {
        this.mLivePollDAO = lpDAO;
    }

    /**
     * eventObject must be a QMEvent, or the casts throw ClassCastException. The venue DAO stays
     * null when no venues component is registered, and that null is passed on to
     * getEventLocationWithVenue.
     */
    public String getEventDetailInfo(Context context, QMObject eventObject) {
        QMVenuesComponent qmVenuesComponent = (QMVenuesComponent) getQMQuickEvent().getQMComponentsByName().get(QMVenuesComponent.getComponentName());
        VenueDAO venueDAO = null;
        if (qmVenuesComponent != null){
            venueDAO = qmVenuesComponent.getVenueDAO();
        }


        QMEventsComponent qmEventsComponent = ((QMEventsComponent)getQMQuickEvent().getQMComponentsByName().get(QMEventsComponent.getComponentName()));
        EventDAO eventDAO = qmEventsComponent.getEventDAO();

        String dataText = "<h3>" + ((QMEvent) eventObject).getTitle() + "</h3>";
        // The pattern gives the full weekday, the full month name, the day without padding and a
        // four-digit year, separated by commas.
        dataText += "<p>" + DateTimeExtensions.formatDateString(((QMEvent) eventObject).getEventDate(), "EEEE, MMMM d, yyyy");
        dataText += "<br/>" + getEventTime(eventObject) + "<br/>";
        dataText += eventDAO.getEventLocationWithVenue((QMEvent)eventObject, venueDAO) + "</p>";
        // Uses the static L.getString here, not the component's localer, with the bundled string
        // resource as fallback.
        dataText += "<br/><br/>" + "<p>" + L.getString(L.LABEL_LUMI_SESSION_MESSAGE, context.getString(R.string.LUMI_SESSION_MESSAGE)) + "</p>";

       return dataText;
    }

    /**
     * Formats the start and end times and joins them as "start - end".
     */
    private String getEventTime(QMObject eventObject) {
        final String startTimeString = DateTimeExtensions.formatTime(((QMEvent) eventObject).getStartTime());
        final String endTimeString = DateTimeExtensions.formatTime(((QMEvent) eventObject).getEndTime());
        return startTimeString + " - " + endTimeString;
    }
}
