/*
 * Connects session check-in to the quick-event component framework. `setup` builds the network
 * helper and the list provider. `onPostSetup` then borrows the events component's event DAO and
 * creates the local check-in DAO, so the DAO getters return null until it has run. Fetching
 * checked-in sessions and submitting a code both go through the network helper. Detail screens are
 * delegated to the events component, and the main screen is the standard list activity or
 * fragment. Known server error texts are mapped to localized messages.
 */
package com.dralatix.conference.sessioncheckin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dralatix.conference.events.QMEventsComponent;
import com.dralatix.conference.events.dao.EventDAO;
import com.dralatix.conference.sessioncheckin.dao.MySessionCheckInDAO;
import com.dralatix.conference.sessioncheckin.dao.MySessionCheckInDAOImpl;
import com.dralatix.conference.sessioncheckin.service.SessionCheckInNetworkHelper;
import com.dralatix.conference.sessioncheckin.service.SessionCheckInNetworkHelperImpl;
import com.dralatix.conference.sessioncheckin.view.SessionCheckInListFragment;
import com.dralatix.conference13.R;
import com.dralatix.core.dagger.Injector;
import com.dralatix.core.database.QMObject;
import com.dralatix.core.tools.log.QL;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.qmactivity.QMStandardListFragmentActivity;
import com.dralatix.qmactivity.QMStandardListProvider;
import com.dralatix.qmactivity.codedLists.CodeType;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.configuration.QMComponent;
import com.dralatix.quickstart.configuration.QMComponentBase;
import com.dralatix.quickstart.configuration.QMQuickEvent;
import com.dralatix.quickstart.localization.L;

import java.util.HashSet;
import java.util.Set;

public class QMSessionCheckInComponent extends QMComponentBase {

    /**
     * Key of the component field that `getComponentCodeType` parses to decide whether a PIN, a QR
     * code or either is accepted.
     */
    private static final String QP_COMPONENT_INPUT_CODE_TYPE = "codeType";
    /**
     * Taken from the events component in `onPostSetup`; it stays null if no component is
     * registered under the events name.
     */
    private EventDAO mEventDAO;
    /**
     * Created in `onPostSetup`, so it is null before then and the list provider's `getListData`
     * depends on that step having run.
     */
    private MySessionCheckInDAO mMySessionCheckInDAO;

    /**
     * Created and injected in `setup`; both check-in network calls delegate to it.
     */
    private SessionCheckInNetworkHelper mNetworkHelper;

    private SessionCheckInListProviderImpl mSessionCheckInList;

    public QMSessionCheckInComponent(Context context, QMQuickEvent qpSnapEvent, Injector injector) {
        super(context, qpSnapEvent, injector);
    }

    public static String getComponentName() {
        return "Session Check-In";
    }

    @Override
    public void setup(Context context) {
        QMQuickEvent qmQuickEvent = getQMQuickEvent();
        // The helper tracks its last server update under `getLastServerUpdateType`, which is this
        // component's name, "Session Check-In".
        mNetworkHelper = new SessionCheckInNetworkHelperImpl(qmQuickEvent, qmQuickEvent.getLastServerUpdateDAO(), getLastServerUpdateType());
        // Injection fills the helper's dependencies and has to happen before `getSessionCheckIn`
        // or `validateAndSendSessionCheckIn` is called.
        getInjector().inject(mNetworkHelper);
        mSessionCheckInList = new SessionCheckInListProviderImpl(this, getLocaler());
    }

    @Override
    public void onPostSetup(Context context) {
        super.onPostSetup(context);
        // The name lookup yields null when the events component is absent, which the check below
        // turns into a null `mEventDAO` rather than an exception.
        QMEventsComponent eventsComponent = (QMEventsComponent) getQMQuickEvent().getQMComponentsByName().get(QMEventsComponent.getComponentName());
        if (eventsComponent != null) {
            mEventDAO = eventsComponent.getEventDAO();
        }
        // Built from the quick event's context, locale manager and the component's database
        // manager; it backs the list data query.
        mMySessionCheckInDAO = new MySessionCheckInDAOImpl(getQMQuickEvent().getQMContext(), getQMQuickEvent().getQMEventLocaleManager(), getDatabaseManager());
    }

    @Override
    protected Set<String> getDependentComponentNames() {
        // The events component is declared as a dependency because `onPostSetup`,
        // `getDetailIntent` and the list adapter all look it up by name.
        Set<String> dependentComponents = new HashSet<>();
        dependentComponents.add(QMEventsComponent.getComponentName());
        return dependentComponents;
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
    public Intent getDetailIntent(Context context, QMObject qpObject) {
        // Session details are shown by the events component
        QMComponent eventsComponent = (QMComponent) getQMQuickEvent().getQMComponentsByName().get(QMEventsComponent.getComponentName());
        // The list provider calls this with a null object and adds the clicked row id as an extra
        // afterwards.
        Intent intent = eventsComponent.getDetailIntent(context, qpObject);
        return intent;
    }

    @Override
    public QMFragment getDetailFragment(Context context, QMObject qpObject) {
        // Only logs a warning and returns null, so callers must use `getDetailIntent` for session
        // details.
        QL.with(getQMQuickEvent().getQMContext(), this).w("Detail fragment for Session Check in is currently unsupported. Please use getDetailIntent() instead");
        return null;
    }

    @Override
    public Intent getMainViewIntent(Context context) {
        // The component id and the event app id identify this component to the generic list
        // activity; `getMainFragment` puts the same two keys in its bundle.
        Intent intent = new Intent(context, QMStandardListFragmentActivity.class);
        intent.putExtra("component_id", getComponentId());
        intent.putExtra("snapEventAppId", getQMQuickEvent().getAppId());
        return intent;
    }

    @Override
    public QMFragment getMainFragment(Bundle bundle) {
        // A null bundle is replaced with an empty one; a caller's bundle keeps its other entries,
        // but these two keys are overwritten.
        if(bundle == null){
            bundle = new Bundle();
        }
        bundle.putString("component_id", getComponentId());
        bundle.putString("snapEventAppId", getQMQuickEvent().getAppId());
        QMFragment frag = SessionCheckInListFragment.newInstance(bundle);
        return frag;
    }

    @Override
    public Intent getSearchIntent(Context context) {
        // Search is not offered: it logs at debug level and returns null.
        QL.with(getQMQuickEvent().getQMContext(), this).d("Search fragment for Session Check In is currently unsupported. Please use getDetailIntent() instead");
        return null;
    }

    public MySessionCheckInDAO getMySessionCheckInDAO() {
        return mMySessionCheckInDAO;
    }

    public EventDAO getEventDAO() {
        return mEventDAO;
    }

    /**
     * The helper reports the outcome to the callback as a Boolean.
     */
    public void getSessionCheckIn(QMCallback<Boolean> callback) {
        mNetworkHelper.getCheckedInEvents(callback);
    }

    /**
     * The code is passed to the helper unchanged; its String result can be run through
     * `getLocalizedErrorMessage`.
     */
    public void validateAndSendSessionCheckIn(QMCallback<String> callback, String code) {
        mNetworkHelper.checkIn(callback, code);
    }

    public CodeType getComponentCodeType() {
        // When `fromString` yields null for the stored field value, the code type falls back to
        // `PIN_OR_QR`, so this method never returns null.
        CodeType codeType = CodeType.fromString(getField(QP_COMPONENT_INPUT_CODE_TYPE));
        if (codeType == null) {
            codeType = CodeType.PIN_OR_QR;
            QL.with(getQMQuickEvent().getQMContext(), this).d("Unable to parse codeType value from the component - default to 'both' option");
        }
        return codeType;
    }

    @Override
    public QMStandardListProvider getListFragmentInterface() {
        return mSessionCheckInList;
    }

    @Override
    public boolean isVisible() {
        // Always reports the component as visible, whatever its configuration.
        return true;
    }

    protected String getLastServerUpdateType() {
        // Uses the static component name, so every instance shares the same last-update key.
        return getComponentName();
    }

    /**
     * Maps known server error messages to localized text; other messages are returned unchanged.
     */
    public String getLocalizedErrorMessage(Context context, String rpcMessage) {
        // Matching is exact and case-sensitive. Any other message, including null, is returned as
        // given. For example, "You have already checked in" becomes the duplicate check-in alert,
        // with the bundled resource string as fallback if no localized text exists.
        String errorMessage = rpcMessage;
        if ("You have already checked in".equals(rpcMessage)) {
            errorMessage =  L.getString(L.ALERT_DUPLICATE_CHECK_IN_MESSAGE, context.getString(R.string.ALERT_DUPLICATE_CHECK_IN_MESSAGE));
        } else if ("No event found that corresponds to the checkin code".equals(rpcMessage)) {
            errorMessage =  L.getString(L.ALERT_INVALID_CODE, context.getString(R.string.ALERT_INVALID_CODE));
        } else if ("This event does not allow Session Check In".equals(rpcMessage)) {
            errorMessage =  L.getString(L.ALERT_SESSION_CHECK_IN_NOT_ALLOWED, context.getString(R.string.ALERT_SESSION_CHECK_IN_NOT_ALLOWED));
        }
        return errorMessage;
    }
}
