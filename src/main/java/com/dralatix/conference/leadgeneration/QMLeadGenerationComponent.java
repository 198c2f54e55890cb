/*
 * Registers the lead-generation feature with the event framework and builds its network helper,
 * list provider and DAO. setup creates and injects the network helper and the list provider. The
 * DAO is created only in onPostSetup, so lookups made before that see null. Details and access
 * checks are delegated to the attendees component, which is declared as a dependency. The
 * component reports itself always visible, but it allows access only when the attendees component
 * exists and permits the current attendee. The code type is read from a component field and falls
 * back to the combined PIN-or-QR option.
 */
package com.dralatix.conference.leadgeneration;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dralatix.conference.attendees.QMAttendeesComponent;
import com.dralatix.conference.leadgeneration.dao.MyLeadGenerationDAO;
import com.dralatix.conference.leadgeneration.dao.MyLeadGenerationDAOImpl;
import com.dralatix.conference.leadgeneration.model.QMMyLeadGeneration;
import com.dralatix.conference.leadgeneration.service.LeadGenerationNetworkHelper;
import com.dralatix.conference.leadgeneration.service.LeadGenerationNetworkHelperImpl;
import com.dralatix.conference.leadgeneration.view.LeadGenerationListFragment;
import com.dralatix.conference.leadgeneration.view.details.LeadGenerationNotesActivity;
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

public class QMLeadGenerationComponent extends QMComponentBase {

    /**
     * This name is the key used in getQMComponentsByName, and getLastServerUpdateType also uses it
     * as the update type.
     */
    public static String getComponentName() {
        return "Lead Generation";
    }

    /**
     * Name of the component field that holds the code type, read by getComponentCodeType.
     */
    private static final String QP_COMPONENT_INPUT_CODE_TYPE = "codeType";

    protected LeadGenerationNetworkHelper mNetworkHelper;
    private LeadGenerationListProviderImpl mLeadGenerationList;

    private MyLeadGenerationDAO mMyLeadGenerationDAO;

    public QMLeadGenerationComponent(Context context,
                                     QMQuickEvent qpQuickEvent, Injector injector) {
        super(context, qpQuickEvent, injector);
    }

    @Override
    public void setup(Context context) {
        QMQuickEvent qmQuickEvent = getQMQuickEvent();
        // The helper records server updates through the event's last-server-update DAO, under the
        // type given by getLastServerUpdateType.
        mNetworkHelper = new LeadGenerationNetworkHelperImpl(
                qmQuickEvent, qmQuickEvent.getLastServerUpdateDAO(), getLastServerUpdateType());

        // Injection happens after construction, so the helper's injected members are filled only
        // from this point.
        getInjector().inject(mNetworkHelper);

        // The list provider keeps a reference to this component and reads the DAO from it at query
        // time, so it can be built before the DAO exists.
        mLeadGenerationList = new LeadGenerationListProviderImpl(this, getLocaler());
    }

    @Override
    public void onPostSetup(Context context) {
        super.onPostSetup(context);
        // The DAO needs the event context, the event locale manager and the database manager.
        mMyLeadGenerationDAO = new MyLeadGenerationDAOImpl(getQMQuickEvent()
                .getQMContext(), getQMQuickEvent().getQMEventLocaleManager(),
                getDatabaseManager());
    }

    @Override
    protected Set<String> getDependentComponentNames() {
        // Declaring the attendees component as a dependency matches getDetailIntent,
        // isAllowedAccess and the list adapter, which all look it up by name.
        Set<String> dependentComponents = new HashSet<String>();
        dependentComponents.add(QMAttendeesComponent.getComponentName());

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
        // Detail screens are whatever the attendees component opens for the same object; the list
        // passes null here and adds the row id itself.
        QMComponent attendeesComponent = (QMComponent) getQMQuickEvent()
                .getQMComponentsByName().get(
                        QMAttendeesComponent.getComponentName());
        Intent intent = attendeesComponent.getDetailIntent(context, qpObject);
        return intent;
    }

    @Override
    public QMFragment getDetailFragment(Context context,
                                               QMObject qpObject) {
        // Logs a warning and returns null; callers have to use getDetailIntent instead.
        QL.with(getQMQuickEvent().getQMContext(), this)
                .w("Detail fragment for Lead Generation is currently unsupported. Please use getDetailIntent() instead");
        return null;
    }

    @Override
    public Intent getMainViewIntent(Context context) {
        // The generic list activity finds this component again through component_id, and finds the
        // event through snapEventAppId.
        Intent intent = new Intent(context, QMStandardListFragmentActivity.class);
        intent.putExtra("component_id", getComponentId());
        intent.putExtra("snapEventAppId", getQMQuickEvent().getAppId());

        return intent;
    }

    @Override
    public QMFragment getMainFragment(
            Bundle bundle) {
        // A null bundle is replaced, and in a bundle passed in by the caller these two keys
        // overwrite any existing values.
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putString("component_id", getComponentId());
        bundle.putString("snapEventAppId", getQMQuickEvent().getAppId());
        QMFragment frag = LeadGenerationListFragment.newInstance(bundle);
        return frag;
    }

    @Override
    public Intent getSearchIntent(Context context) {
        // Logs at debug level and returns null, since this component offers no search.
        QL.with(getQMQuickEvent().getQMContext(), this)
                .d("Search fragment for Lead Generation is currently unsupported. Please use getDetailIntent() instead");
        return null;
    }

    public Intent getEditNotesIntent(Context context) {
        Intent intent = new Intent(context, LeadGenerationNotesActivity.class);
        intent.putExtra("component_id", getComponentId());
        // The activity title is the localized details label, falling back to the bundled resource
        // through getString.
        intent.putExtra("activity_title", getQMQuickEvent()
                .getLocaler().getString(L.LABEL_DETAILS, getString(context, R.string.LABEL_DETAILS)));
        intent.putExtra("snapEventAppId", getQMQuickEvent().getAppId());

        return intent;
    }

    public String getString(Context context, int resId) {
        return context.getString(resId);
    }

    public MyLeadGenerationDAO getMyLeadGenerationDAO() {

        return mMyLeadGenerationDAO;
    }

    /*
     * leadgeneration logic
     */
    public void getMyLeadGenerations(QMCallback<Boolean> callback) {
        mNetworkHelper.getMyLeadGenerationContacts(callback);

    }

    public void generateLead(final QMCallback<String> callback, String code) {
        // The third argument is always passed as an empty string from here.
        mNetworkHelper.generateLeadContact(callback, code, "");
    }

    public void editLeadNote(QMCallback<Boolean> callback,
                             String leadGenLogId, final String note) {
        mNetworkHelper.editMyLeadContactNote(callback, leadGenLogId, note);
    }

    public CodeType getComponentCodeType() {
        // An unparseable or missing field value makes fromString return null, which gives
        // PIN_OR_QR; for example, a field that holds neither code type gives the combined option
        // and a debug log.
        CodeType codeType = CodeType.fromString(getField(QP_COMPONENT_INPUT_CODE_TYPE));
        if (codeType == null) {
            codeType = CodeType.PIN_OR_QR;
            QL.with(getQMQuickEvent().getQMContext(),
                    this)
                    .d("Unable to parse codeType value from the component - default to 'both' option");
        }
        return codeType;
    }

    public boolean hasGeneratedLead(String otherAttendee, String me) {
        boolean exchanged = false;

        MyLeadGenerationDAO myLeadGenerationDAO = getMyLeadGenerationDAO();

        // Before onPostSetup the DAO is null, and the method then reports false without any
        // lookup.
        if (myLeadGenerationDAO != null) {
            QMMyLeadGeneration qmMyLeadGeneration = myLeadGenerationDAO
                    .init(otherAttendee, me);
            // The existence flag is read first and the record is invalidated afterwards, so
            // nothing else is read from it after that point.
            exchanged = qmMyLeadGeneration.exists();
            qmMyLeadGeneration.invalidate();
        }

        return exchanged;

    }

    @Override
    public QMStandardListProvider getListFragmentInterface() {
        return mLeadGenerationList;
    }


    @Override
    public boolean isVisible() {

        // Visibility does not depend on the user; isAllowedAccess controls whether the feature can
        // be opened.
        return true;
    }

    @Override
    public boolean isAllowedAccess() {
        // Access is denied unless the attendees component is registered and approves the signed-in
        // attendee id.
        boolean allowed = false;

        QMQuickEvent quickEvent = getQMQuickEvent();
        String attendeeId = quickEvent.getQMUserManager().getUserAttendeeId();


        QMAttendeesComponent attendeesComponent = (QMAttendeesComponent) quickEvent.getQMComponentsByName().get(QMAttendeesComponent.getComponentName());

        if (attendeesComponent != null) {
                allowed = attendeesComponent.checkAllowedLeadGeneration(attendeeId);

        }

        return allowed;
    }


    /**
     * Protected, so a subclass can use a different update type; by default it is the component
     * name, "Lead Generation".
     */
    protected String getLastServerUpdateType() {
        return getComponentName();
    }
}
