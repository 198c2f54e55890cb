/*
 * Shows the events and exhibitors linked to one landmark and opens the matching detail screen when
 * a row is tapped. initData reads the landmark id from the arguments and fetches the maps,
 * exhibitors and events components from the quick event's component map. getLoaderContents then
 * asks the landmark DAO for a merged cursor, which createListAdapter wraps. onLoaderFinish
 * attaches the adapter and the click listener. A click reuses the stored cursor to find the row's
 * component type, so initData must run before loading and before any clicks.
 */
package com.dralatix.conference.interactivemaps.view;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MergeCursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.dralatix.adapter.QMCursorBaseAdapter2;
import com.dralatix.conference.events.QMEventsComponent;
import com.dralatix.conference.events.dao.EventDAO;
import com.dralatix.conference.exhibitors.QMExhibitorsComponent;
import com.dralatix.conference.exhibitors.dao.ExhibitorDAO;
import com.dralatix.conference.interactivemaps.QMInteractiveMapsComponent;
import com.dralatix.conference.interactivemaps.adapter.LandmarkLinksCursorAdapter;
import com.dralatix.conference13.R;
import com.dralatix.core.loader.helper.CursorLoaderHelperImpl2;
import com.dralatix.core.loader.helper.LoaderAdapterHelper;
import com.dralatix.qmactivity.QMStickyListLoaderFragment;
import com.dralatix.quickstart.localization.L;

public class ObjectsLinkedToLandmarkListFragment extends QMStickyListLoaderFragment<QMCursorBaseAdapter2, Cursor> {

    /**
     * Object id of the landmark whose links are listed. It is only replaced when the arguments
     * contain "activeRecordObjectID".
     */
    protected String mLandmarkId = "";

    private QMInteractiveMapsComponent mappingComponent;

    private LandmarkLinksCursorAdapter adapter;

	private QMExhibitorsComponent exhibitorsComponent;
	private QMEventsComponent eventsComponent;

	private ExhibitorDAO exhibitorDAO;
	private EventDAO eventDAO;
	
	/**
	 * Cursor from the latest load. The click handler moves it to the clicked position, so it must
	 * match the rows the adapter is showing.
	 */
	private MergeCursor cursor;
	
	/**
	 * The bundle becomes the fragment arguments, which initData reads later.
	 */
	public static ObjectsLinkedToLandmarkListFragment newInstance(Bundle bundle) {
        ObjectsLinkedToLandmarkListFragment frag = new ObjectsLinkedToLandmarkListFragment();
        frag.setArguments(bundle);
        return frag;
    }

	
	@Override 
	protected void initData() {
		super.initData();
		Bundle bundle = getArguments();
		// The arguments must be set, as newInstance does. Only the landmark id key is read from
		// them.
		if (bundle.containsKey("activeRecordObjectID")) {
			mLandmarkId = bundle.getString("activeRecordObjectID");
		}
        setHasOptionsMenu(false);
        mappingComponent = (QMInteractiveMapsComponent)qmComponent;

        // Both components are looked up by name in the quick event's registry and cast, and their
        // DAOs are taken at once for the adapter and the click handling.
        exhibitorsComponent = ((QMExhibitorsComponent) qmComponent.getQMQuickEvent().getQMComponentsByName().get(QMExhibitorsComponent.getComponentName()));
        eventsComponent = (QMEventsComponent) qmComponent.getQMQuickEvent().getQMComponentsByName().get(QMEventsComponent.getComponentName());

        exhibitorDAO = exhibitorsComponent.getExhibitorDAO();
        eventDAO = eventsComponent.getEventDAO();
    }

	@Override
	protected LoaderAdapterHelper<QMCursorBaseAdapter2, Cursor> getLoaderHelper() {
		return new CursorLoaderHelperImpl2();
	}
	
	@Override
	protected void onLoaderFinish(Cursor data) {
		// The click listener is attached only after loading finishes, because building the click
		// intent reads the loaded cursor.
		setListAdapter(mLoaderHelper.getAdapter(), "");
		this.mListView.setOnItemClickListener(getOnItemClickListener());
	}

	@Override
	protected QMCursorBaseAdapter2 createListAdapter(Cursor data) {
		adapter = new LandmarkLinksCursorAdapter(mContext, styleSheet, getQMQuickEvent(), exhibitorsComponent, eventDAO, mappingComponent, data, true, "");
		return adapter;
	}

	@Override
	public Cursor getLoaderContents() {
        // The result is kept in a field as well as returned, so getOnItemClickIntent can
        // reposition the same cursor the adapter was built from.
        cursor = mappingComponent.getLandmarkDAO().getNearbyObjectsToLandmark(mLandmarkId, mappingComponent.getLandmarkMap());
		return cursor;
	}
	
    @Override
    protected AdapterView.OnItemClickListener getOnItemClickListener() {
        return new AdapterView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // When no intent is built, the click does nothing.
                Intent intent = getOnItemClickIntent(mContext,parent,position,id);
                if(intent != null) {
                    startActivity(intent);
                }
            }
        };
    }
    
    protected void styleViews()	{
	}
    
    /**
     * Collects the detail screen extras: the component name, the row id, the localized title and
     * the app id.
     */
    protected Bundle createBundle(String componentName, long recordID, String viewTitle, String appId){
        //now bundle short details in the intent
    	Bundle bundle = new Bundle();
        bundle.putString("component_id", componentName);
        bundle.putLong("ID", recordID);
    	bundle.putString("activity_title", viewTitle);
    	bundle.putString("snapEventAppId", appId);
    	return bundle;
    }
    
    protected Intent getOnItemClickIntent(Context context,AdapterView<?> av, int position, long id) {
    	
        // The component type comes from the stored merged cursor at the clicked row.
        cursor.moveToPosition(position);
        // The title is the localized LABEL_DETAILS text, with the string resource as the fallback.
        // The id is the row id supplied by the click.
        Bundle bundle = createBundle(
                mappingComponent.getLandmarkDAO().getLandmarkComponentType(
                        getQMQuickEvent().getQMComponentsByName(),
                                mappingComponent.getLandmarkMap(), cursor),
                id,
                getQMQuickEvent().getLocaler().getString(
                        L.LABEL_DETAILS,
                        getString(R.string.LABEL_DETAILS)),
                getQMQuickEvent().getAppId());
    	Intent detailsIntent = null;
    
    	// view type 1 links to an event, 2 to an exhibitor
    	int linkType = av.getAdapter().getItemViewType(position);
    	// The row's view type, reported by the adapter, decides whether the events or the
    	// exhibitors component supplies the detail intent.
    	switch (linkType) {
    	case LandmarkLinksCursorAdapter.LANDMARK_LINK_TYPE_EVENT :
    		detailsIntent = eventsComponent.getDetailIntent(context, null);
    		break;
    	case LandmarkLinksCursorAdapter.LANDMARK_LINK_TYPE_EXHIBITOR :
    		detailsIntent = exhibitorsComponent.getDetailIntent(context, null);
    		break;
    	default:
    		break;
    	}
		detailsIntent.putExtras(bundle);
    		
    	return detailsIntent;
    }

	/**
	 * initData reassigns this field from qmComponent, so a value set before initData runs is
	 * replaced.
	 */
	protected void setMappingComponent(QMInteractiveMapsComponent mappingComponent) {
		this.mappingComponent = mappingComponent;
	}
}
