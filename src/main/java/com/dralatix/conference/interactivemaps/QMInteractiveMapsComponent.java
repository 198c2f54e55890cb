/*
 * Sets up the interactive maps feature and builds the intents and fragments that open it.
 * onPostSetup must run before the map or list entry points are used. It adds landmark DAOs for the
 * events and exhibitors components when they are present, then creates the landmark and map DAOs
 * and the list provider that the other methods share. Every intent or bundle built here carries
 * the component id and the app id. getMainFragment skips the list and opens the map directly when
 * exactly one map exists.
 */
package com.dralatix.conference.interactivemaps;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dralatix.conference.events.QMEventsComponent;
import com.dralatix.conference.exhibitors.QMExhibitorsComponent;
import com.dralatix.conference.interactivemaps.dao.LandmarkDAO;
import com.dralatix.conference.interactivemaps.dao.LandmarkDAOImpl;
import com.dralatix.conference.interactivemaps.dao.LandmarkEventDAO;
import com.dralatix.conference.interactivemaps.dao.LandmarkExhibitorDAO;
import com.dralatix.conference.interactivemaps.dao.LandmarkObjectBaseDAO;
import com.dralatix.conference.interactivemaps.dao.MapDAO;
import com.dralatix.conference.interactivemaps.dao.MapDAOImpl;
import com.dralatix.conference.interactivemaps.model.QMLandmark;
import com.dralatix.conference.interactivemaps.model.QMMap;
import com.dralatix.conference.interactivemaps.view.ObjectsLinkedToLandmarkFragmentActivity;
import com.dralatix.conference.interactivemaps.view.details.InteractiveMapDetailsFragmentActivity;
import com.dralatix.conference.interactivemaps.view.details.InteractiveMapDetailsSingleFragment;
import com.dralatix.conference.interactivemaps.view.search.LandmarkSearchActivity;
import com.dralatix.conference13.R;
import com.dralatix.core.dagger.Injector;
import com.dralatix.core.database.QMObject;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.qmactivity.QMStandardListFragment;
import com.dralatix.qmactivity.QMStandardListFragmentActivity;
import com.dralatix.qmactivity.QMStandardListProvider;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.configuration.QMComponentBase;
import com.dralatix.quickstart.configuration.QMMultiEventManager;
import com.dralatix.quickstart.configuration.QMQuickEvent;
import com.dralatix.quickstart.localization.L;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;

public class QMInteractiveMapsComponent extends QMComponentBase {

    /**
     * Stays null until onPostSetup creates it; getMainFragment and getListFragmentInterface read
     * it.
     */
    protected InteractiveMapsListFragmentImpl interactiveMapsListFragment;
    
    /**
     * Holds landmark DAOs keyed by component name, one for each linked component found in
     * onPostSetup. A second put under the same name replaces the first.
     */
    private Map<String,LandmarkObjectBaseDAO> landmarkMap = new HashMap<String, LandmarkObjectBaseDAO>();

    protected MapDAO mapDAO;
    private LandmarkDAO landmarkDAO;

    @Inject
    QMMultiEventManager multiEventManager;

    public QMInteractiveMapsComponent(Context context, QMQuickEvent qmQuickEvent, Injector injector) {
        super(context, qmQuickEvent, injector);
    }

    public static String getComponentName() {
        return "Interactive Maps";
    }

    @Override
    public void setup(Context context) {
    }

    @Override
    public void onPostSetup(Context context) {
        super.onPostSetup(context);

        QMQuickEvent quickEvent = getQMQuickEvent();
        // An absent component yields null here, and its landmark DAO is then not added.
        QMEventsComponent qpEventsComponent = (QMEventsComponent) quickEvent.getQMComponentsByName().get(QMEventsComponent.getComponentName());
        if(qpEventsComponent != null) {
            addToLandmarkMap(QMEventsComponent.getComponentName(), new LandmarkEventDAO(quickEvent, getDatabaseManager(), qpEventsComponent.getEventDAO()));
        }

        QMExhibitorsComponent qpExhibitorsComponent = (QMExhibitorsComponent) quickEvent.getQMComponentsByName().get(QMExhibitorsComponent.getComponentName());
        if(qpExhibitorsComponent != null) {
            addToLandmarkMap(QMExhibitorsComponent.getComponentName(), new LandmarkExhibitorDAO(quickEvent, qpExhibitorsComponent.getExhibitorDAO(), getDatabaseManager()));
        }

        // initialize the DAO
        landmarkDAO = new LandmarkDAOImpl(getQMQuickEvent().getQMContext(), getQMQuickEvent().getQMEventLocaleManager(), getDatabaseManager());
        mapDAO = new MapDAOImpl(getQMQuickEvent().getQMContext(), getQMQuickEvent().getQMEventLocaleManager(), getDatabaseManager());
        // Gives the list provider the mapDAO just created, so both read the same DAO.
        interactiveMapsListFragment = new InteractiveMapsListFragmentImpl(this, getLocaler(), mapDAO);
    }

    @Override
    protected Set<String> getDependentComponentNames() {
        // Names the two components that onPostSetup looks up for landmark DAOs.
        Set<String> dependentComponents = new HashSet<String>();
        dependentComponents.add(QMExhibitorsComponent.getComponentName());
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
    public void refresh(QMCallback qpCallback) {

    }

    @Override
    public Intent getDetailIntent(final Context context, final QMObject qpObject) {
        // Does not use qpObject. The intent gets only the component id, localized title and app
        // id, and callers add record ids.
        Intent intent = new Intent(context, InteractiveMapDetailsFragmentActivity.class);

        intent.putExtra("component_id", getComponentId());
        intent.putExtra(
                "activity_title",
                getLocaler()
                        .getString(L.LABEL_DETAILS, context.getString(R.string.LABEL_DETAILS)));
        intent.putExtra("snapEventAppId", getQMQuickEvent().getAppId());
        return intent;
    }

    @Override
    public QMFragment getDetailFragment(Context context, QMObject qpObject) {
    	Bundle bundle = new Bundle();
    	bundle.putString("component_id", getComponentId());
    	bundle.putString("snapEventAppId", getQMQuickEvent().getAppId());
    	QMFragment frag = InteractiveMapDetailsSingleFragment.newInstance(bundle);
        return frag;
    }
    
    /**
     * Writes the ids into the caller's bundle, so the bundle must not be null; context and
     * qpObject are ignored.
     */
    public QMFragment getDetailFragment(Context context, QMObject qpObject, Bundle bundle) {
    	bundle.putString("component_id", getComponentId());
    	bundle.putString("snapEventAppId", getQMQuickEvent().getAppId());
    	QMFragment frag = InteractiveMapDetailsSingleFragment.newInstance(bundle);
        return frag;
    }

    @Override
    public Intent getMainViewIntent(final Context context) {
        Intent intent = new Intent(context, QMStandardListFragmentActivity.class);
        intent.putExtra("component_id", getComponentId());
        intent.putExtra("snapEventAppId", getQMQuickEvent().getAppId());
        return intent;
    }

    @Override
    public QMFragment getMainFragment(Bundle bundle) {
    	// Replaces a null bundle so the ids can always be added.
    	if(bundle == null){
    		bundle = new Bundle();
    	}
    	bundle.putString("component_id", getComponentId());
    	bundle.putString("snapEventAppId", getQMQuickEvent().getAppId());
    	
    	// Runs two queries: one counts the maps, and a second fetches the listing to load the
    	// single map. For example, one map with id 12 yields a detail fragment whose bundle has
    	// "map_record_ID" 12; zero or three maps yield the list fragment with the analytics
    	// override.
    	boolean hasOnlyOneMap = interactiveMapsListFragment.getNumberOfAvailableMaps() == 1;
    	QMFragment frag;
    	if(hasOnlyOneMap){
    		QMMap map = mapDAO.init(mapDAO.getListingData());
    		bundle.putLong("map_record_ID", map.getId());
    		// Only the id is needed, so the map object is invalidated before the fragment is
    		// built.
    		map.invalidate();
    		frag = this.getDetailFragment(null, null, bundle);
    	}else{
    		frag = new QMStandardListFragment<>();
    		bundle.putString("analytics_key_override", "details:primary");
    	}
    	// Sets the same bundle again on the detail fragment; for the list fragment this is the
    	// only place its arguments are set.
    	frag.setArguments(bundle); 
        return frag;
    }

    @Override
    public Intent getSearchIntent(final Context context) {
        Intent intent = new Intent(context, LandmarkSearchActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("component_id", getComponentId());
        bundle.putString("snapEventAppId", getQMQuickEvent().getAppId());
        intent.putExtras(bundle);
        // Opens search without a transition animation; setFlags replaces any flags already on the
        // intent.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);        
        return intent;
    }

    public Intent getLandmarksLinkViewIntent(final Context context) {
        Bundle bundle = new Bundle();
        bundle.putString("component_id", getComponentId());
        bundle.putString("snapEventAppId", getQMQuickEvent().getAppId());
        bundle.putString(
                "activity_title",
                getQMQuickEvent()
                        .getLocaler()
                        .getString(L.LABEL_MAP_LANDMARKS,
                                context.getString(R.string.LABEL_MAP_LANDMARKS)));
        Intent landmarkLinkListIntent = new Intent(context, ObjectsLinkedToLandmarkFragmentActivity.class);
        landmarkLinkListIntent.putExtras(bundle);
        return landmarkLinkListIntent;
    }

    protected void addToLandmarkMap(String componentName, LandmarkObjectBaseDAO landmarkObjectDAO) {
        landmarkMap.put(componentName, landmarkObjectDAO);
    }

    /**
     * Returns the live map, so callers see, and can change, the stored DAOs.
     */
    public Map<String, LandmarkObjectBaseDAO> getLandmarkMap() {
        return landmarkMap;
    }

    public Intent launchMapWithLandmark(Context context, QMLandmark landmark) {
        // Returns no intent for a null landmark instead of building one.
        if (landmark == null) return null;
        // Loads the map from the landmark's map id; its id and the landmark's id are then added on
        // top of the detail intent's extras.
        QMMap map = mapDAO.init(landmark.getMapId());
        Intent intent = getDetailIntent(context, landmark);
        intent.putExtra("snapAppId", getQMQuickEvent().getAppId());
        intent.putExtra("map_record_ID", map.getId());
        intent.putExtra("landmark_record_ID", landmark.getId());
        // Puts the title again through the quick event's localer, replacing the value
        // getDetailIntent wrote.
        intent.putExtra("activity_title", getQMQuickEvent().getLocaler().getString(L.LABEL_DETAILS, context.getString(R.string.LABEL_DETAILS)));
        if (map != null) {
            map.invalidate();
        }
        return intent;
    }

    public MapDAO getMapDAO() {
        return mapDAO;
    }

    public LandmarkDAO getLandmarkDAO() {
        return landmarkDAO;
    }

    /**
     * Lets a subclass swap DAOs; the list provider keeps the mapDAO it was built with.
     */
    protected void setMapDAO(MapDAO mapDAO) {
        this.mapDAO = mapDAO;
    }

    protected void setLandmarkDAO(LandmarkDAO landmarkDAO) {
        this.landmarkDAO = landmarkDAO;
    }

    @Override
    public QMStandardListProvider getListFragmentInterface() {
        return interactiveMapsListFragment;
    }
}
