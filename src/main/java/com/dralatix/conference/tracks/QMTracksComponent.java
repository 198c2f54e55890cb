/*
 * Registers the "Tracks" component, which lists conference tracks and hands detail screens and
 * search over to the Events component it declares as a dependency. setup creates the TrackDAO, and
 * onPostSetup then builds the list provider, which reads that DAO in its constructor, so setup
 * must run first. The main view is a TracksFragmentActivity intent or a TracksListFragment, and
 * both carry the component id and the event app id.
 */
package com.dralatix.conference.tracks;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dralatix.conference.events.QMEventsComponent;
import com.dralatix.conference.tracks.dao.TrackDAO;
import com.dralatix.conference.tracks.dao.TrackDAOCore;
import com.dralatix.conference.tracks.view.TracksFragmentActivity;
import com.dralatix.conference.tracks.view.TracksListFragment;
import com.dralatix.core.dagger.Injector;
import com.dralatix.core.database.QMObject;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.qmactivity.QMStandardListProvider;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.configuration.QMComponentBase;
import com.dralatix.quickstart.configuration.QMQuickEvent;

import java.util.HashSet;
import java.util.Set;

public class QMTracksComponent extends QMComponentBase {

    /**
     * Built in onPostSetup, so getListFragmentInterface returns null until then.
     */
    private TrackStandardListProviderImpl mStandardListProvider;
    private TrackDAO mTrackDAO;

    public QMTracksComponent(Context context, QMQuickEvent qmQuickEvent, Injector injector) {
        super(context, qmQuickEvent, injector);
    }

    public static String getComponentName() {
        return "Tracks";
    }

    @Override
    public void setup(Context context) {
        // The DAO is created here so that it exists before onPostSetup builds the provider that
        // takes it.
        mTrackDAO = new TrackDAOCore(getQMQuickEvent().getQMContext(),
                getQMQuickEvent().getQMEventLocaleManager(), getDatabaseManager());
    }

    @Override
    public void onPostSetup(Context context) {
        super.onPostSetup(context);
        mStandardListProvider = new TrackStandardListProviderImpl(this);
    }

    /**
     * Events is declared as a dependency because getDetailIntent, getDetailFragment and
     * getSearchIntent each look it up by name and cast it without checking.
     */
    @Override
    protected Set<String> getDependentComponentNames() {
        Set<String> dependentComponents = new HashSet<String>();
        dependentComponents.add(QMEventsComponent.getComponentName());
        return dependentComponents;
    }

    @Override
    public void tearDown() {}

    @Override
    public void refresh() {
        // no op
    }

    @Override
    public void refresh(QMCallback callback) {
        // no op
    }

    /**
     * Tracks have no detail screen of their own, so the passed object is ignored and the Events
     * main view is opened instead.
     */
    @Override
    public Intent getDetailIntent(Context context, QMObject object) {
        QMEventsComponent eventsComponent = (QMEventsComponent) getQMQuickEvent().getQMComponentsByName().get(QMEventsComponent.getComponentName());
        return eventsComponent.getMainViewIntent(context);
    }

    @Override
    public QMFragment getDetailFragment(Context context, QMObject object) {
        QMEventsComponent eventsComponent = (QMEventsComponent) getQMQuickEvent().getQMComponentsByName().get(QMEventsComponent.getComponentName());
        // The Events main fragment is created with a null bundle, so neither the object nor a
        // track id reaches it.
        return eventsComponent.getMainFragment(null);
    }

    @Override
    public Intent getMainViewIntent(Context context) {
        Intent intent = new Intent(context, TracksFragmentActivity.class);
        intent.putExtra("component_id", getComponentId());
        intent.putExtra("snapEventAppId", getQMQuickEvent().getAppId());
        return intent;
    }

    @Override
    public QMFragment getMainFragment(Bundle bundle) {
        // A caller's bundle is modified in place with the two keys below; a null one is replaced
        // by a new bundle.
        if (bundle==null){
            bundle = new Bundle();
        }
        bundle.putString("component_id", getComponentId());
        bundle.putString("snapEventAppId", getQMQuickEvent().getAppId());
        QMFragment frag = TracksListFragment.newInstance(bundle);
        return frag;
    }

    @Override
    public Intent getSearchIntent(Context context) {
        QMEventsComponent eventsComp = (QMEventsComponent) getQMQuickEvent().getQMComponentsByName().get(QMEventsComponent.getComponentName());
        Intent intent = eventsComp.getSearchIntent(context);
        return intent;
    }

    public TrackDAO getTrackDAO() {
        return mTrackDAO;
    }

    /**
     * Only this component's reference changes; a provider built earlier keeps the DAO it read in
     * its constructor.
     */
    public void setTrackDAO(TrackDAO trackDAO) {
        mTrackDAO = trackDAO;
    }

    @Override
    public QMStandardListProvider getListFragmentInterface() {
        return mStandardListProvider;
    }
}
