/*
 * Lists the events that are happening now, under the component name "WhatsOnNow", and hands detail
 * views and search to the events component. That component is declared as a dependency and looked
 * up by name in the quick event's component map. setup sets a default time window of 120.
 * onPostSetup then builds the event DAO and the list provider. Until onPostSetup runs, both fields
 * are null, so getListFragmentInterface returns null and the provider cannot load data. The
 * provider calls back into getEventDAO and getPlusTimeInterval on every load, so later changes
 * through the protected setters apply to the next query.
 */
package com.dralatix.conference.whatsonnow;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dralatix.conference.events.QMEventsComponent;
import com.dralatix.conference.events.dao.EventDAO;
import com.dralatix.conference.events.dao.EventDAOImpl;
import com.dralatix.core.dagger.Injector;
import com.dralatix.core.database.QMObject;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.qmactivity.QMStandardListFragment;
import com.dralatix.qmactivity.QMStandardListFragmentActivity;
import com.dralatix.qmactivity.QMStandardListProvider;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.configuration.QMComponentBase;
import com.dralatix.quickstart.configuration.QMQuickEvent;

import java.util.HashSet;
import java.util.Set;

public class QMWhatsOnNowComponent extends QMComponentBase {

    /**
     * Passed unchanged to getEventsWhatsOnNow as the window for the query; its unit is set by that
     * DAO method.
     */
    private int plusTimeInterval;
    private EventDAO mEventDAO;
    private WhatsOnNowStandardListFragmentImpl mListFragmentProvider;

    public QMWhatsOnNowComponent(Context context, QMQuickEvent qmQuickEvent, Injector injector) {
        super(context, qmQuickEvent, injector);
    }

    public static String getComponentName() {
        return "WhatsOnNow";
    }

    @Override
    public void setup(Context context) {
        // Default window; subclasses can change it through the protected setter.
        setPlusTimeInterval(120);
    }

    @Override
    public void refresh() {
        // No code to refresh callback
    }

    @Override
    public void refresh(QMCallback callback) {
        // No code for callback
    }

    @Override
    public void onPostSetup(Context context) {
        super.onPostSetup(context);
        // Built after super.onPostSetup so that the component's database manager is available for
        // the DAO.
        mEventDAO = new EventDAOImpl(getQMQuickEvent().getQMContext(), getQMQuickEvent().getQMEventLocaleManager(), getDatabaseManager());
        mListFragmentProvider = new WhatsOnNowStandardListFragmentImpl(this, getQMQuickEvent().getLocaler());
    }

    @Override
    public Set<String> getDependentComponentNames() {
        Set<String> dependentComponents = new HashSet<>();
        // Declaring this dependency matters because the detail and search methods below cast and
        // use the events component taken from the component map.
        dependentComponents.add(QMEventsComponent.getComponentName());
        return dependentComponents;
    }

    @Override
    public void tearDown() {}

    @Override
    public Intent getDetailIntent(Context context, QMObject qmObject) {
        // Expects the events component to be registered under its name; a missing entry leaves
        // eventsComp null and this call throws.
        QMEventsComponent eventsComp = (QMEventsComponent) getQMQuickEvent().getQMComponentsByName().get(QMEventsComponent.getComponentName());
        Intent intent = eventsComp.getDetailIntent(context, qmObject);
        return intent;
    }

    @Override
    public QMFragment getDetailFragment(Context context, QMObject qmObject) {
        QMEventsComponent eventsComp = (QMEventsComponent) getQMQuickEvent().getQMComponentsByName().get(QMEventsComponent.getComponentName());
        QMFragment fragment = eventsComp.getDetailFragment(context, qmObject);
        return fragment;
    }

    @Override
    public Intent getMainViewIntent(Context context) {
        // Carries the same two keys that getMainFragment puts in its bundle, so the activity path
        // and the fragment path receive the same arguments.
        Intent intent = new Intent(context, QMStandardListFragmentActivity.class);
        intent.putExtra("component_id", getComponentId());
        intent.putExtra("snapEventAppId", getQMQuickEvent().getAppId());
        return intent;
    }

    @Override
    public QMFragment getMainFragment(Bundle bundle) {
        // A caller-supplied bundle is changed in place and used as the fragment's arguments; a
        // null one is replaced with a fresh bundle.
        if(bundle == null)
            bundle = new Bundle();
        bundle.putString("component_id", getComponentId());
        bundle.putString("snapEventAppId", getQMQuickEvent().getAppId());
        QMFragment frag = new QMStandardListFragment<>();
        frag.setArguments(bundle);
        return frag;
    }

    @Override
    public Intent getSearchIntent(Context context) {
        // Allows Search - forwards intent to event component
        QMEventsComponent eventsComp = (QMEventsComponent) getQMQuickEvent().getQMComponentsByName().get(QMEventsComponent.getComponentName());
        // Search is forwarded unchanged, so results and screens are those of the events component.
        Intent intent = eventsComp.getSearchIntent(context);
        return intent;
    }

    protected void setPlusTimeInterval(int time) {
        plusTimeInterval = time;
    }

    protected int getPlusTimeInterval() {
        return plusTimeInterval;

    }

    @Override
    public QMStandardListProvider getListFragmentInterface() {
        // Null until onPostSetup has run.
        return mListFragmentProvider;
    }

     /**
      * Replaces the DAO built in onPostSetup; the list provider reads it through getEventDAO on
      * every query and adapter creation.
      */
     protected void setEventDAO(EventDAO eventDAO) {
         mEventDAO = eventDAO;
     }

     protected EventDAO getEventDAO() {
         return mEventDAO;
     }
}
