/*
 * Shows a map image with tappable landmark regions and a list of the selected regions, and opens
 * the detail screen of the record a landmark links to. initData gets the component and its map and
 * landmark DAOs, and initUI finds the views before calling bindContents. The image comes from a
 * cached file when offline, or from a download whose callback posts back to the UI thread.
 * onMapImageLoaded then resets the view, calls the abstract loadMapRegions and reselects any
 * landmark passed in the arguments. mSelectedElements is the list the detail adapter shows, so
 * selecting, missed taps and image loads all change it, and a landmark picked in menu search comes
 * back through onActivityResult and is selected on the map.
 */
package com.dralatix.conference.interactivemaps.view.details;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.dralatix.conference.interactivemaps.QMInteractiveMapsComponent;
import com.dralatix.conference.interactivemaps.dao.LandmarkDAO;
import com.dralatix.conference.interactivemaps.dao.MapDAO;
import com.dralatix.conference.interactivemaps.model.QMLandmark;
import com.dralatix.conference13.R;
import com.dralatix.core.tools.bus.QMEventBus;
import com.dralatix.core.tools.download.FileDownloader;
import com.dralatix.core.tools.log.QL;
import com.dralatix.core.view.map.Layer;
import com.dralatix.core.view.map.MapElement;
import com.dralatix.core.view.map.MapElementOptions;
import com.dralatix.core.view.map.QMapModel;
import com.dralatix.core.view.map.QMapView;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.configuration.QMComponent;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.IOUtilityImpl;
import com.dralatix.utility.TextUtility;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class InteractiveMapDetailsBaseFragment extends QMFragment {

	/**
	 * Activity constants
	 */
	private static final int REQUEST_LANDMARK_SEARCH = 66;

	/**
	 * Class variables
	 */
	protected QMInteractiveMapsComponent qpInteractiveMapsComponent;

	/**
	 * Set in initData from the component; reads landmarks either by record ID or by position in a
	 * listing cursor.
	 */
	protected LandmarkDAO landmarkDAO;

	/**
	 * Maps a landmark object ID to the region loaded for it; loadRegions clears and refills it for
	 * each map.
	 */
	protected HashMap<String, MapElement> mMapOfLandmarkRegions;

	/**
	 * Handed to DetailListAdapter as its backing list, so edits here are what the detail list
	 * shows once the adapter is notified.
	 */
	protected List<MapElement> mSelectedElements = new ArrayList<MapElement>();

	protected QMapView mMapView;
	protected ListView mDetailSection;
	protected Spinner mMapSpinner;
	protected DetailListAdapter mDetailListAdapter;

	/**
	 * Built on first use and cached by getOnRegionsSelectedListener.
	 */
	protected Layer.OnElementsSelectedListener mRegionsSelectedListener;

	/**
	 * Landmark named in the arguments, or null when that ID resolves to no existing landmark;
	 * invalidated in onDestroy.
	 */
	protected QMLandmark mPreSelectedLandmark;
	/**
	 * False when the arguments flag a seating map; setupMapView then registers no tap listeners,
	 * so the user cannot move the pin.
	 */
	private boolean allowChangePinSelection = true;

	protected MapDAO mapDAO;

	protected View mMapGroup, mEmptyDetailsView;
	protected View mLoadingProgressLayout;
	protected ProgressBar mLoadingProgressBarIndeterminate, mLoadingProgressBarDeterminate;
	protected TextView mStatusDescription;

	/*
	 * initialize all the data and items
	 * (non-Javadoc)
	 * @see com.dralatix.qmactivity.QMFragment#initData()
	 */
	@Override
	protected void initData() {
		super.initData();
		// Cast assumes the component is a QMInteractiveMapsComponent; any other type throws
		// ClassCastException here.
		qpInteractiveMapsComponent = (QMInteractiveMapsComponent) qmComponent;
		mMapOfLandmarkRegions = new HashMap<String, MapElement>();

		mapDAO = qpInteractiveMapsComponent.getMapDAO();
		landmarkDAO = qpInteractiveMapsComponent.getLandmarkDAO();
	}

	/*
	 * UI initialization
	 * (non-Javadoc)
	 * @see com.dralatix.qmactivity.QMFragment#initUI()
	 */
	@Override
	protected void initUI() {
		super.initUI();
		// Fills the view fields and reads the seating-map flag before bindContents runs.
		setupFragment(mView);
		bindContents();
	}

	@Override
	protected boolean providesOptionsMenu() {
		return true;
	}

	@Override
	protected void styleViews() {
		TextUtility.setTextStyleSecondary(mStatusDescription, styleSheet);
	}
	/**
	 * Get all views
	 * @param view the parent view containing the views
	 */
	@Override
	protected void setupFragment(View view) {
		mMapView = (QMapView) view.findViewById(R.id.map);
		mDetailSection = (ListView) view.findViewById(R.id.mapLandmarkListView);
		mMapSpinner = (Spinner) view.findViewById(R.id.map_seletionSpinner);
		mEmptyDetailsView = mView.findViewById(R.id.emptyDetailsView);
		mMapGroup = view.findViewById(R.id.map_group);
		mLoadingProgressLayout = view.findViewById(R.id.progressBarLayout);
		mLoadingProgressBarIndeterminate = (ProgressBar) view.findViewById(R.id.progressBarIndeterminate);
		mLoadingProgressBarDeterminate = (ProgressBar) view.findViewById(R.id.progressBarDeterminate);
		mStatusDescription = (TextView) view.findViewById(R.id.empty);

		Bundle bundle = getArguments();
		// Only an explicit key changes the default, so without it pins stay selectable.
		if(bundle != null && bundle.containsKey("is_seating_map")){
			allowChangePinSelection = !bundle.getBoolean("is_seating_map");
		}

	}

	/**
	 * Hides the map group and progress layout, then styles and shows the empty view; with no
	 * component icon the image is made INVISIBLE so it still keeps its space in the layout.
	 */
	protected void bindEmptyDetailView() {
		mMapGroup.setVisibility(View.GONE);
		TextUtility.setViewVisibility(mLoadingProgressLayout, View.GONE);
		if(mEmptyDetailsView != null){
			mEmptyDetailsView.setBackgroundColor(qmQuickEvent.getStyleSheet().getBackgroundColor());
			ImageView iconImageView = (ImageView) mEmptyDetailsView.findViewById(R.id.background_icon_imageView);
			TextView titleTextView = (TextView) mEmptyDetailsView.findViewById(R.id.title_textView);;
			TextView subtitleTextView =(TextView) mEmptyDetailsView.findViewById(R.id.subtitle_textView);;
			Drawable componentIcon = qmComponent.getIcon(mContext);
			if(componentIcon != null){
				iconImageView.setImageDrawable(componentIcon);
				TextUtility.setViewVisibility(iconImageView, View.VISIBLE);
			}else{
				TextUtility.setViewVisibility(iconImageView, View.INVISIBLE);
			}

			TextUtility.setTextStylePrimary(titleTextView, styleSheet);
			TextUtility.setTextStylePrimary(subtitleTextView, styleSheet);

			TextUtility.setText(titleTextView, qmComponent.getTitle());
			// Localized text from the event's localer, falling back to the bundled string
			// resource.
			TextUtility.setText(subtitleTextView, qmComponent.getQMQuickEvent().getLocaler().getString(L.LABEL_NO_DETAILS_AVAILABLE, getString(R.string.LABEL_NO_DETAILS_AVAILABLE)));
			TextUtility.setViewVisibility(mEmptyDetailsView, View.VISIBLE);
		}
	}

	@Override
	protected int getFragmentLayout() {
		return R.layout.map_fragment;
	}

	protected abstract void loadMapRegions();

	/**
	 * Setup the QMapView
	 */
	protected void setupMapView() {
		mMapView.showRegionBound(false);
		// Region taps and missed taps are handled only when pin selection may change.
		if(allowChangePinSelection){
			mMapView.setTapMissedListener(getOnTapMissedListener());
			mMapView.setOnRegionsSelectedListener(getOnRegionsSelectedListener());
		}

	}

	/**
	 * Setup QP Detail Section listview
	 */
	protected void setupDetailSectionList() {
		// The adapter shares mSelectedElements rather than holding its own list.
		mDetailListAdapter = new DetailListAdapter(mContext, R.layout.detail_section_row, mSelectedElements);
		mDetailSection.setAdapter(mDetailListAdapter);
		mDetailSection.setOnItemClickListener(getDetailSectionListOnitemClickListener());
	}

	protected AdapterView.OnItemClickListener getDetailSectionListOnitemClickListener(){
		return new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A tapped row opens the detail for that element, the same path a region tap
				// takes.
				MapElement e = (MapElement) parent.getItemAtPosition(position);
				launchDetail(e);
			}
		};
	}

	/**
	 * Manage the bundle
	 * @return the map id, or -1 if there are no arguments
	 */
	protected long configureBundle() {
		long mapId = -1;
		long SelectedLandmarkId = -1;
		// Bundle.getLong returns 0 for a missing key, so arguments lacking these IDs give 0, not
		// -1.
		if (getArguments() != null) {
			// retrieve map Id
			mapId = getArguments().getLong("map_record_ID");
			SelectedLandmarkId = getArguments().getLong("landmark_record_ID");
		}

		// The DAO is queried even for -1; a landmark that does not exist is invalidated and
		// dropped, so onMapImageLoaded skips preselection.
		mPreSelectedLandmark = landmarkDAO.init(SelectedLandmarkId);
		if(!mPreSelectedLandmark.exists()) {
			mPreSelectedLandmark.invalidate();
			mPreSelectedLandmark = null;
		}
		return mapId;
	}

	protected void loadMapImage(QMapModel map) {
		// The map stays hidden behind the progress layout until onMapImageLoaded shows it.
		TextUtility.setViewVisibility(mMapGroup , View.GONE);
		TextUtility.setViewVisibility(mLoadingProgressLayout , View.VISIBLE);

		File imageFileCached;

		// Use the cached image when offline, otherwise download it
		IOUtilityImpl ioUtility = new IOUtilityImpl();
		imageFileCached = ioUtility.getFileWithPathAndMimeType(map.getFilePath(), map.getMimeType());
		// The cache is used only when offline and the file exists; when online the image is
		// downloaded even if cached, and when offline without a cache the download is still
		// attempted and a failure shows the connection toast.
		if(!ActivityUtility.isOnlineForAction(mContext) && imageFileCached.exists()){
			Uri mapUri = Uri.fromFile(imageFileCached);
			onMapImageLoaded(mapUri);
		}else{
			FileDownloader fileDownloader = qmQuickEvent.getFileDownloader();
			fileDownloader.downloadFile(getMapDownloaded(), map.getUrl(), map.getFilePath(), map.getTagId());
		}
	}

	protected void onMapImageLoaded(final Uri mapUri) {
		// A download callback can arrive after the fragment is detached; then nothing is touched.
		if(isAdded()){
			mMapView.setImageURI(mapUri);
			mMapView.reset();

			mDetailSection.setVisibility(View.GONE);
			// ArrayAdapter works on the list it was given, so both calls empty the same shared
			// selection list.
			mSelectedElements.clear();
			mDetailListAdapter.clear();

			mMapGroup.setVisibility(View.VISIBLE);
			TextUtility.setViewVisibility(mMapGroup, View.VISIBLE);
			TextUtility.setViewVisibility(mStatusDescription, View.GONE);
			TextUtility.setViewVisibility(mLoadingProgressLayout, View.GONE);

			// Regions must be loaded before preselection, because selectElement finds the element
			// by searching loaded regions by key.
			loadMapRegions();
			if(mPreSelectedLandmark!=null) {
				selectElement(mPreSelectedLandmark.getObjectId());
			}
		}
	}

	protected void loadRegions(QMapModel map) {
		// One cursor row per landmark on this map; the cursor is closed after the loop.
		Cursor landmarkcur = landmarkDAO.getListingData(map.getMapId());
		QMLandmark landmarkRO;
		MapElement mapElement;

		// Clear HashMap
		mMapOfLandmarkRegions.clear();
		// Iterate through Landmark cursor
		for (int i = 0; i < landmarkcur.getCount(); i++) {
			// Reads row i by position; moveToNext at the end of the loop also keeps the cursor in
			// step.
			landmarkRO = landmarkDAO.init(landmarkcur, i);
			MapElementOptions meOptions = new MapElementOptions();
			meOptions.key(landmarkRO.getObjectId());
			meOptions.title(landmarkRO.getName());
			meOptions.description("");
			long x = landmarkRO.getX();
			long y = landmarkRO.getY();

			// Convert the stored coordinates by the screen density
			x = (int) (x / getResources().getDisplayMetrics().density);
			y = (int) (y / getResources().getDisplayMetrics().density);

			meOptions.position(x, y);
			mapElement = mMapView.loadRegion(meOptions);
			// Add regions to Hashmap for easy access later on
			mMapOfLandmarkRegions.put(landmarkRO.getObjectId(), mapElement);

			landmarkcur.moveToNext();
		}
		landmarkcur.close();
	}

	protected QMCallback<File> getMapDownloaded(){
		return new QMCallback<File>() {
			@Override
			public void done(File result, Exception e) {
				// Ignores results that arrive after the fragment is detached, as onMapImageLoaded
				// does.
				if(isAdded()){
					if(e != null){
						QL.with(qmContext,this).e("Failed to get map " + e.getMessage());
						// The toast and onMapImageLoaded touch the UI, so both are posted to the
						// UI thread.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								ActivityUtility.showShortToastMessage(mContext,L.getString(L.ALERT_CONNECTION_ERROR_MESSAGE,getString(R.string.ALERT_CONNECTION_ERROR_MESSAGE)));
							}
						});
					}else{
						final Uri imageUri = Uri.fromFile(result);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								onMapImageLoaded(imageUri);
							}
						});
					}
				}
			}
		};
	}

	protected void selectElement(String elementKey){
		// Empty keys are ignored, and a key with no loaded region finds null and selects nothing.
		if (TextUtils.isEmpty(elementKey)) return;
		MapElement mapElement = mMapView.search(elementKey);
		if (mapElement != null) {
			selectElement(mapElement);
		}
	}

	/**
	 * Wraps a single element so it uses the same path as a multi-region selection.
	 */
	protected void selectElement(MapElement mapElement) {
		List<MapElement> elements = new ArrayList<MapElement>();
		elements.add(mapElement);
		selectElements(elements, mapElement);
	}

	/**
	 * Replaces the whole selection and hides the detail list while keeping its space; only one pin
	 * is dropped, at mapElement, whichever elements are passed.
	 */
	protected void selectElements(List<MapElement> elements, MapElement mapElement){
		mMapView.clearMarkers();
		mDetailSection.setVisibility(View.INVISIBLE);
		mSelectedElements.clear();
		mSelectedElements.addAll(elements);
		mDetailListAdapter.notifyDataSetChanged();
		// Drop marker
		MapElementOptions meo = mapElement.getOptions();
		// The pin is raised by half the element height: an element at y 200 with height 40 gets
		// its pin at y 180.
		mMapView.dropMarker(meo.getX(), meo.getY() - (meo.getHeight() / 2), getResources().getDrawable(R.drawable.pin_red));
	}

	/**
	 * Counts objects linked to the landmark: more than one opens the landmark link list keyed by
	 * the landmark ID, exactly one opens that object's component detail, and zero does nothing;
	 * the cursor is closed in every case.
	 */
	protected void launchDetail(MapElement element) {
		String landmarkId = element.getOptions().getKey();
		Cursor landmarks;
		landmarks = qpInteractiveMapsComponent.getLandmarkDAO().getNearbyObjectsToLandmark(landmarkId, qpInteractiveMapsComponent.getLandmarkMap());
		int numberOfObjectsAtThisLandmark = landmarks.getCount();

		if (numberOfObjectsAtThisLandmark > 1) {
			// Use Map specific landmarkSearch component
			Intent intent = qpInteractiveMapsComponent.getLandmarksLinkViewIntent(mContext);
			intent.putExtra("activeRecordObjectID", landmarkId);
			startActivity(intent);
		} else if (numberOfObjectsAtThisLandmark == 1) {
			landmarks.moveToFirst();
			Pair<String, Long> componentNameAndId = qpInteractiveMapsComponent.getLandmarkDAO().getComponentNameAndObjectIdFrom(qpInteractiveMapsComponent.getLandmarkMap(), landmarks);
			launchDetailView((QMComponent) qmQuickEvent.getQMComponentsByName().get(componentNameAndId.first), componentNameAndId.second.longValue());
		}
		landmarks.close();
	}


	protected void launchDetailView(QMComponent qpComponent, long recordId){
		// A component name not found in the event map gives null here, and negative IDs are
		// skipped; both cases open nothing.
		if(qpComponent != null && recordId >= 0){
			Bundle bundle = new Bundle();
			bundle.putLong("ID", recordId);
			attachAppIdToBundle(bundle);
			// A failure to build or start the detail intent is logged and not rethrown, so the map
			// stays open.
			try{
				Intent intent = qpComponent.getDetailIntent(mContext, null);
				intent.putExtras(bundle);
				startActivity(intent);
			}catch (Exception e){
				QL.with(qmContext,this).e("Error going to " + qpComponent.getTitle() + " details from interactive map.", e);
			}
		}

	}

	protected QMapView.onTapMissedListener getOnTapMissedListener(){
		return new QMapView.onTapMissedListener() {
			@Override
			public void onMissed() {
				// Tapping empty map area hides the list, removes the pin and empties the
				// selection.
				mDetailSection.setVisibility(View.GONE);
				mMapView.clearMarkers();
				mSelectedElements.clear();
			}
		};
	}

	private Layer.OnElementsSelectedListener getOnRegionsSelectedListener(){
		if(mRegionsSelectedListener!=null) return mRegionsSelectedListener;

		mRegionsSelectedListener = new Layer.OnElementsSelectedListener() {
			@Override
			public void onElementsSelected(List<MapElement> elements, MapElement nearestElement) {
				// A region tap both pins and lists the selection and then opens the detail for the
				// nearest element.
				selectElements(elements, nearestElement);
				launchDetail(nearestElement);
			}
		};
		return mRegionsSelectedListener;
	}

	/**
	 * Handle the result of the landmark search
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// Only results from the landmark search started in onOptionsItemSelected are handled.
		if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_LANDMARK_SEARCH) {
			// Grab the landmark ID from metadata
			Bundle metadata = intent.getExtras();
			if (metadata != null) {
				// The search returns a record ID; it is mapped to the landmark object ID that
				// regions are keyed by.
				long elementId = metadata.getLong("ID");
				QMLandmark qLandmark = landmarkDAO.init(elementId);
				String elementKey = qLandmark.getObjectId();
				// The landmark is invalidated once its key is read, as configureBundle does.
				qLandmark.invalidate();
				selectElement(elementKey);
			}
		}
	}

	/**
	 * Handle the menu creation
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.list_standard_menu, menu);

		// Each inflated item is shown or hidden by getMenuItemIsVisible, so subclasses control
		// which actions appear.
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			int itemId = item.getItemId();
			item.setVisible(getMenuItemIsVisible(itemId));
		}
	}

	/**
	 * Handle the menu selection
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retValue = true;
		switch (item.getItemId()) {

		case R.id.search:
			Intent intent = qmComponent.getSearchIntent(mContext);
			Bundle bundle= new Bundle();
			// Tells the search screen to return its pick, which onActivityResult receives with
			// REQUEST_LANDMARK_SEARCH.
			bundle.putBoolean("activityIsCalledForReturn", true);
			intent.putExtras(bundle);
			startActivityForResult(intent, REQUEST_LANDMARK_SEARCH);
			break;
		default:
			retValue = super.onOptionsItemSelected(item);
			break;
		}
		return retValue;
	}


	@Override
	protected void registerBusStops() {
		super.registerBusStops();
		// Registers this fragment on the shared event bus; unregisterBusStops removes it.
		QMEventBus.getInstance().register(this);
	}

	@Override
	protected void unregisterBusStops() {
		super.unregisterBusStops();
		QMEventBus.getInstance().unregister(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Invalidates the preselected landmark kept for the life of the fragment.
		if(mPreSelectedLandmark!=null) mPreSelectedLandmark.invalidate();
	}

	/**
	 * Builds the name from the AppName resource and the decimal hash code of the path, so a path
	 * hashing to 12345 yields AppName_12345; a negative hash adds a minus sign.
	 */
	protected String getFileName(String filePath ){
		String appName = getString(R.string.AppName);
		String hashedFilePath = String.valueOf(filePath.hashCode());
		appName.replace(" ", "_")
		.replace(".", "_");
		return getString(R.string.AppName) + "_" + hashedFilePath ;
	}

	/**
	 * Rows show each element's title and description; regions from loadRegions have an empty
	 * description.
	 */
	protected class DetailListAdapter extends ArrayAdapter<MapElement> {
		int mRowLayout;
		Context mContext;

		public DetailListAdapter(Context context, int rowLayout, List<MapElement> objects) {
			super(context, rowLayout, objects);
			mRowLayout = rowLayout;
			mContext = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A new row is inflated for each call rather than reusing convertView.
			View rowView = inflater.inflate(mRowLayout, parent, false);

			TextView elementDetailView = (TextView) rowView.findViewById(R.id.mapElement_detail);
			TextView elementTitleView = (TextView) rowView.findViewById(R.id.mapElement_title);

			MapElement e = getItem(position);

			elementTitleView.setText(e.getOptions().getTitle());
			elementDetailView.setText(e.getOptions().getDescription());

			return rowView;
		}
	}

	/**
	 * Opts in to the base class's report that this fragment is active.
	 */
	@Override
	public boolean shouldReportFragmentIsActiveAnalytics() {
		return true;
	}
}
