/*
 * Shows one exhibitor's detail screen. It loads the exhibitor from the "ID" intent extra, looks up
 * the My Exhibitors and Interactive Maps components by name, and builds the info, documents and
 * survey fragments in one transaction. The action-bar menu can map the exhibitor's landmark, add
 * or remove it from favourites through confirmation dialogs, or open a new note. Favourite state
 * is read from the My Exhibitors DAO each time the menu is prepared. After a toggle,
 * supportInvalidateOptionsMenu makes the icon and title follow the database.
 */
package com.dralatix.conference.exhibitors.view.details;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.exhibitorfiles.QMExhibitorFilesComponent;
import com.dralatix.conference.exhibitorfiles.view.ExhibitorDocumentsListFragment;
import com.dralatix.conference.exhibitors.QMExhibitorsComponent;
import com.dralatix.conference.exhibitors.model.QMExhibitor;
import com.dralatix.conference.interactivemaps.QMInteractiveMapsComponent;
import com.dralatix.conference.interactivemaps.model.QMLandmark;
import com.dralatix.conference.myexhibitors.QMMyExhibitorsComponent;
import com.dralatix.conference.myexhibitors.dao.MyExhibitorsDAO;
import com.dralatix.conference.myexhibitors.event.QMExhibitorAddedToMyExhibitorsEvent;
import com.dralatix.conference.myfavourites.model.QMMyFavorite;
import com.dralatix.conference.mynotes.QMMyNotesComponent;
import com.dralatix.conference13.R;
import com.dralatix.core.tools.bus.QMEventBus;
import com.dralatix.core.tools.log.QL;
import com.dralatix.qmactivity.QMActionBarFragmentActivity;
import com.dralatix.quickstart.configuration.QMComponent;
import com.dralatix.quickstart.configuration.QMQuickEvent;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.BitmapDrawableUtility;
import com.dralatix.utility.TextUtility;

/**
 * Implements the bitmap callback only to report an analytics event when the exhibitor's image is
 * clicked.
 */
public class ExhibitorDetailsFragmentActivity extends QMActionBarFragmentActivity implements BitmapDrawableUtility.BitmapDrawableUtilityCallback {


    /**
     * Section header views are looked up in setupActivity and hidden in bindContents, so
     * setupActivity must run first.
     */
    protected View mDocumentsSectionHeader;
    protected View mSurveysSectionheader;

    /**
     * Loaded from the exhibitors DAO by the intent id, loaded again in onStart if still null, and
     * invalidated in onDestroy.
     */
    protected QMExhibitor mDetailObject;

    /**
     * Null when the event has no maps component under that name; the map menu paths check for this
     * before use.
     */
    private QMInteractiveMapsComponent mQPMapsComponent;

    /**
     * Taken from the My Exhibitors component in onCreate and used for every favourite lookup and
     * save.
     */
    private MyExhibitorsDAO mMyExhibitorDAO;
    private QMExhibitorsComponent mQPExhibitorsComponent;
    private QMMyExhibitorsComponent mQPMyExhibitorsComp;
    
	/**
	 * Dialog ids passed to showDialog and matched in onCreateDialog; ids not listed here fall
	 * through to the superclass, so they must not clash with ids it handles.
	 */
	protected static final int DIALOG_ADD_TO_MY_FAVOURITE = 233;
	protected static final int DIALOG_REMOVE_FROM_MY_FAVOURITE = 234;
	protected static final int DIALOG_LOGIN_ALERT = 235;
    protected static final int DIALOG_MAP_IT_PROGRESS = 33453;


	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.exhibitor_details);
        
        // The launching intent must carry extras. Bundle.getLong returns 0 when the "ID" key is
        // absent, so 0 is then passed to init.
        long _id = getIntent().getExtras().getLong("ID");
        // qmComponent comes from the superclass; this cast requires the activity to be opened for
        // the exhibitors component.
        mQPExhibitorsComponent = (QMExhibitorsComponent) qmComponent;
        mDetailObject = mQPExhibitorsComponent.getExhibitorDAO().init(_id); 
        	
        // Map lookups by component name return null for components the event lacks.
        mQPMyExhibitorsComp = (QMMyExhibitorsComponent) getQMQuickEvent()
				.getQMComponentsByName().get(QMMyExhibitorsComponent.getComponentName());
        mQPMapsComponent = (QMInteractiveMapsComponent) getQMQuickEvent()
				.getQMComponentsByName().get(QMInteractiveMapsComponent.getComponentName());
        // Dereferences the My Exhibitors component, so onCreate requires that component to be
        // present.
        mMyExhibitorDAO = mQPMyExhibitorsComp.getMyExhibitorsDAO();
        
        // Order matters: setupActivity finds the header views before bindContents hides them and
        // reads mDetailObject.
        setupActivity();
        styleViews();
        bindContents();
    }
    
    @Override
    public void onStart(){
    	super.onStart();
        // Reloads with the same intent id only when no exhibitor is held, so a loaded object is
        // kept across restarts.
        if(mDetailObject == null){
            long _id = getIntent().getExtras().getLong("ID");
            mDetailObject = mQPExhibitorsComponent.getExhibitorDAO().init(_id);
            
        }
    }

    @Override
    protected void setupActivity(){
        super.setupActivity();

        mDocumentsSectionHeader = findViewById(R.id.exhibitorDocumentsHeading);
        mSurveysSectionheader = findViewById(R.id.exhibitorSurveysHeading);
        
		QMInteractiveMapsComponent component = (QMInteractiveMapsComponent) getQMQuickEvent().getQMComponentsByName().get(QMInteractiveMapsComponent.getComponentName());

    }

    @Override
    public void refresh(){
    }

    @Override
    protected void styleViews() {
    }
    
    @Override
    protected void bindContents(){

        // Pre-hide the extra sections
        TextUtility.setViewVisibility(mDocumentsSectionHeader, 8);
        TextUtility.setViewVisibility(mSurveysSectionheader, 8);

        // Bundle to create the detail fragments
        Bundle bundle = new Bundle();
        // This bundle carries the exhibitor's object id to the documents fragment and to the
        // survey content check.
        bundle.putString("activeRecordObjectID", mDetailObject.getObjectId());

        // Create a fragment transaction and add the basic info fragment
        FragmentManager fManager = getSupportFragmentManager();
        FragmentTransaction fTransaction = fManager.beginTransaction();
        
        ExhibitorDetailsInfoFragment infoFrag = ExhibitorDetailsInfoFragment.newInstance(mDetailObject.getObjectId());
        // Each fragment is only queued here; the single commit at the end adds them all together.
        fTransaction.replace(R.id.exhibitorInfoFragment, infoFrag);

        /*
         * The documents fragment is added only if exhibitor files are configured
         * and this exhibitor has documents; otherwise the header stays hidden.
         */
		if (mQPExhibitorsComponent.hasExhibitorFilesConfigured()) { // Do we have the exhibitor files component configured
			QMQuickEvent quickEvent = getQMQuickEvent();
				// A files component is built fresh on each bind, with the quick event passed for
				// both of its last two arguments.
				QMExhibitorFilesComponent exhibitorFilesComponent = new QMExhibitorFilesComponent(this, quickEvent, quickEvent);
            	
            	// Check that this specific exhibitor has documents
            	if (exhibitorFilesComponent.hasAnyExhibitorDocuments(mDetailObject.getObjectId())) {
                	ExhibitorDocumentsListFragment docFrag = ExhibitorDocumentsListFragment.newInstance(bundle, exhibitorFilesComponent);
                	fTransaction.replace(R.id.exhibitorDocumentsFragment, docFrag); 
            	} else {
                    TextUtility.setViewVisibility(mDocumentsSectionHeader, 8);
            	} 
        }

        ExhibitorDetailsSurveyListFragment surveyFrag = ExhibitorDetailsSurveyListFragment.newInstance(mDetailObject.getObjectId());
        // The survey fragment is created first and then asked whether it has content; it is added
        // only when it does.
        if(surveyFrag.hasContentToShow(bundle)){
            fTransaction.replace(R.id.exhibitorSurveysFragment, surveyFrag); 
        }
        else{
            TextUtility.setViewVisibility(mSurveysSectionheader, 8);
        }

        // One commit for the info fragment and whichever of the documents and survey fragments
        // were queued.
        fTransaction.commit();

    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_exhibitor_details, menu);
		// Inflates the exhibitor menu, then lets the superclass adjust its titles before favourite
		// visibility is set.
		updateOptionsMenuTitle(menu);
		
		MenuItem addToFavoriteItem = menu.findItem(R.id.add_to_favourite);

		
		// The favourite item is shown only when the My Exhibitors component exists
		if (this.qmQuickEvent.getQMComponentsByName().get(QMMyExhibitorsComponent.getComponentName()) != null) {
			addToFavoriteItem.setVisible(true);
		} else {
			addToFavoriteItem.setVisible(false);
		}
		
		return true;
	}

	@Override
	protected boolean getMenuItemIsVisible(int menuId) {
		boolean isVisible = false;
		
		switch (menuId) {
			case R.id.map:
				if (mQPMapsComponent!=null && mQPMapsComponent.isConfigured()) {
					// The map item shows only when this exhibitor's object id has a landmark on
					// the configured landmark map.
					isVisible = mQPMapsComponent.getLandmarkDAO().isLandmarkAssociatedWithObject(QMExhibitorsComponent.getComponentName(), mDetailObject.getObjectId(), mQPMapsComponent.getLandmarkMap());
				}
				break;
			case R.id.add_to_favourite:
				if (mQPMyExhibitorsComp!=null && mQPMyExhibitorsComp.isConfigured()) {
					isVisible = true;
				}
				break;
			default:
				// Ids other than map and favourite keep the superclass's visibility rule.
				isVisible = super.getMenuItemIsVisible(menuId);
		}
		return isVisible;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		
		boolean showActionBar = super.onPrepareOptionsMenu(menu);
		String myExhibitorsComponentTitle = null;
		// The title stays null when the component is absent and is then passed as the format
		// argument for the add and remove labels.
		QMComponent myExhibitorsComponent = (QMComponent) qmQuickEvent.getQMComponentsByName().get(QMMyExhibitorsComponent.getComponentName());
		
		if (myExhibitorsComponent != null) {
			myExhibitorsComponentTitle = myExhibitorsComponent.getTitle();
		}
		
    	for (int i=0; i<menu.size(); i++) {
    		MenuItem item = menu.getItem(i);
    		item.setVisible(getMenuItemIsVisible(item.getItemId()));
			if (item.getItemId() == R.id.add_to_favourite) {
				// Example: when the attendee already has this exhibitor saved, the item gets the
				// remove icon and a "remove from <component title>" label; otherwise it gets the
				// add icon and label.
				if(mMyExhibitorDAO.isMyFavouriteInDB(qmQuickEvent.getQMUserManager().getUserAttendeeId(), mQPExhibitorsComponent.getExhibitorDAO().getObjectTypeName(), mDetailObject.getObjectId())) {
					item.setIcon(R.drawable.button_remove);
					item.setTitle(getQMQuickEvent().getLocaler().getString(L.LABEL_REMOVE_FROM_COMPONENT, getString(R.string.LABEL_REMOVE_FROM_COMPONENT), myExhibitorsComponentTitle));
				} else {
					item.setIcon(R.drawable.button_add);
					item.setTitle(getQMQuickEvent().getLocaler().getString(L.LABEL_ADD_TO_COMPONENT, getString(R.string.LABEL_ADD_TO_COMPONENT), myExhibitorsComponentTitle));
				}
			}
		}
    	return showActionBar;
	}		

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.map:
				// Selecting map does nothing without the maps component, but the selection is
				// still reported as handled.
				if(mQPMapsComponent != null){
					mapExhibitorLandmark();
				}
				return true;
			case R.id.add_to_favourite:
				// The same DB check picks which confirmation dialog to show; the dialog's yes
				// button checks again before changing anything.
				if(mMyExhibitorDAO.isMyFavouriteInDB(qmQuickEvent.getQMUserManager().getUserAttendeeId(), mQPExhibitorsComponent.getExhibitorDAO().getObjectTypeName(), mDetailObject.getObjectId())){
					showDialog(DIALOG_REMOVE_FROM_MY_FAVOURITE);
				}else{
					showDialog(DIALOG_ADD_TO_MY_FAVOURITE);
				}
				return true;
            case R.id.new_note:
                // The notes component is looked up and used without a null check, so this item
                // requires it to be present.
                QMComponent qpMyNotesComponent =(QMComponent) qmQuickEvent.getQMComponentsByName().get(QMMyNotesComponent.getComponentName());
                Bundle bundle = new Bundle();
    			bundle.putLong("ID",  mDetailObject.getId());
    			// The note screen gets the exhibitor's row id, its company name as the title, and
    			// the exhibitor note type.
    			bundle.putString("activity_title", mDetailObject.getCompany());
    			bundle.putString("myNotesObjectType", QMMyNotesComponent.NoteType.EXHIBITOR_TYPE.getObjectType());
                Intent intent = qpMyNotesComponent.getMainViewIntent(this);
                intent.putExtras(bundle);
                startActivity(intent);
                return true;
			default: 
				return super.onOptionsItemSelected(item);
		}
	}

    @Override
    public String[] getAnalyticsParams() {
        // Analytics for this screen carry a single parameter, the exhibitor id.
        String[] params={mDetailObject.getExhibitorId()};
        return params;
    }

    private void mapExhibitorLandmark(){
		// Reports the map-open event under this screen's component name before the map starts.
		getQMQuickEvent().getQMAnalyticsHelper().reportAnalyticsByKey(qmComponent.getName(), "InteractiveMapsDetailsView");
		String objectId = mDetailObject.getObjectId();
		// Only the first landmark found for this exhibitor's object id is used to build the map
		// intent.
		QMLandmark landmark = mQPMapsComponent.getLandmarkDAO().getFirstLandmarkForObject(QMExhibitorsComponent.getComponentName(), objectId, mQPMapsComponent.getLandmarkMap());
    	startActivity(mQPMapsComponent.launchMapWithLandmark(this, landmark));
	}

    @Override
	protected Dialog onCreateDialog(int id) {
    	// With managed dialogs the framework calls this once per id and reuses the result, so
    	// titles and messages are fixed when each dialog is first built.
    	Dialog dialog;
    	QMComponent comp = (QMComponent) getQMQuickEvent().getQMComponentsByName().get(
				QMMyExhibitorsComponent.getComponentName());
    	// Falls back to the string resource title when the event has no My Exhibitors component.
    	String compTitleMyExhibitors = getResources().getString(R.string.LABEL_MY_EXHIBITORS_TITLE);
		if (comp != null) {
			compTitleMyExhibitors = comp.getTitle();
		}
		switch (id) {
		case DIALOG_ADD_TO_MY_FAVOURITE:
			// Yes runs addRemoveToMyFavourites, which reads the current DB state rather than
			// assuming an add.
			dialog = new AlertDialog.Builder(this).setMessage(
					localer.getString(L.ALERT_ADD_MESSAGE, getString(R.string.ALERT_ADD_MESSAGE),
							compTitleMyExhibitors)).setCancelable(false).setTitle(compTitleMyExhibitors).setPositiveButton(
							localer.getString(L.ALERT_YES, getString(R.string.ALERT_YES)),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface _dialog,
										int id) {
									addRemoveToMyFavourites();
								}
							}).setNegativeButton(localer.getString(L.ALERT_NO, getString(R.string.ALERT_NO)),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					}).create();
			break;
		case DIALOG_REMOVE_FROM_MY_FAVOURITE:
			dialog = new AlertDialog.Builder(this).setMessage(
					localer.getString(L.ALERT_REMOVE_MESSAGE, getString(R.string.ALERT_REMOVE_MESSAGE),
							compTitleMyExhibitors)).setCancelable(false).setTitle(compTitleMyExhibitors).setPositiveButton(
							this.localer.getString(L.ALERT_YES, getString(R.string.ALERT_YES)),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface _dialog,
										int id) {
									addRemoveToMyFavourites();
								}
							}).setNegativeButton(this.localer.getString(L.ALERT_NO, getString(R.string.ALERT_NO)),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					}).create();
			break;		
		case DIALOG_LOGIN_ALERT:
			// The login prompt uses a blank title. Yes opens the log-on view, and No only closes
			// the dialog.
			dialog = new AlertDialog.Builder(this).setMessage(
					localer.getString(L.ALERT_LOGIN_REQUIRED_MESSAGE,
							getString(R.string.ALERT_LOGIN_REQUIRED_MESSAGE), compTitleMyExhibitors)).setCancelable(false).setTitle(" ").setPositiveButton(
							localer.getString(L.ALERT_YES, getString(R.string.ALERT_YES)),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface _dialog,
										int id) {
									Bundle bundle = new Bundle();
									bundle.putBoolean(QMBundleKeys.APPLICATION_START_REQUEST_FOR_LOGIN, true);
									Intent logOnIntent = qmQuickEvent.getQMUserManager().getLogOnView();									
									// Copies the log-on intent's own component_id into the bundle,
									// so the merged extras keep it alongside the login-request
									// flag.
									bundle.putString("component_id", logOnIntent.getStringExtra("component_id"));
									logOnIntent.putExtras(bundle);
									startActivity(logOnIntent);
								}
							}).setNegativeButton(localer.getString(L.ALERT_NO, getString(R.string.ALERT_NO)),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
						}
					}).create();
			break;
        case DIALOG_MAP_IT_PROGRESS:
            // Indeterminate progress; the English text is the fallback when the localer has no
            // translation for the key.
            ProgressDialog progressDialog = new ProgressDialog(this);
            dialog = progressDialog;
            progressDialog.setTitle("");
            progressDialog.setMessage(localer.getString(L.LABEL_ACTIVITY_INDICATOR_LOAD_MAP, "Loading Map. Please wait..."));
            progressDialog.setIndeterminate(true);
            break;
		default:
			dialog = super.onCreateDialog(id);
		}

		return dialog;
	}

    protected void dismissMapDialog(){
        try{
            // dismissDialog throws IllegalArgumentException for an id that was never shown, so the
            // catch makes calling this from any state harmless.
            dismissDialog(DIALOG_MAP_IT_PROGRESS);
        }
        catch(IllegalArgumentException exception){
            // Dialog was never shown
        }
    }

	@Override 
	protected void onStop(){
		super.onStop();
		// Clears any map progress dialog whenever the activity stops.
		dismissMapDialog();
	}
    
    @Override
    protected void onDestroy(){
        super.onDestroy();
        // The exhibitor may still be null if loading failed, hence the check before invalidate.
        if (mDetailObject != null) {
            mDetailObject.invalidate();
        }
    }

    @Override
    public void imageViewClicked(String url){
        // The clicked url is not used; only the exhibitor id is reported under the website key.
        reportAnalytics("ExhibitorWebSite", mDetailObject.getExhibitorId() );
    }
    
    protected boolean exhibitorIsInMyFavourites(){
		// A favourite is identified by the attendee id, the exhibitor object type name and the
		// exhibitor's object id.
		return mMyExhibitorDAO.isMyFavouriteInDB(qmQuickEvent.getQMUserManager().getUserAttendeeId(), 
	    		mQPExhibitorsComponent.getExhibitorDAO().getObjectTypeName(), 
	    		mDetailObject.getObjectId());
    }
    
    private void addRemoveToMyFavourites(){
		// When the My Exhibitors component requires login, this always goes to the log-on view and
		// favourites are left unchanged; otherwise it toggles based on the current DB state.
		if(mQPMyExhibitorsComp != null && mQPMyExhibitorsComp.isLoginRequired()){
			Bundle bundle = new Bundle();
			bundle.putBoolean(QMBundleKeys.APPLICATION_START_REQUEST_FOR_LOGIN, true);
			Intent logOnIntent = getQMQuickEvent().getQMUserManager().getLogOnView();									
			bundle.putString("component_id", logOnIntent.getStringExtra("component_id"));
			logOnIntent.putExtras(bundle);
			startActivity(logOnIntent);
		}else{
			if(exhibitorIsInMyFavourites()){
				removeFromMyFavourites();
			}else{
				addToMyFavourites();
			}
		}
		// Runs in both branches so onPrepareOptionsMenu re-reads the DB and updates the favourite
		// icon and title.
		supportInvalidateOptionsMenu();
    }
    
    protected void removeFromMyFavourites(){
        QMMyFavorite mf;
		try {
			// Removal looks the record up by exhibitor id, while addition passes the whole
			// exhibitor object; analytics in both cases use the object id.
			mf = mMyExhibitorDAO.init(mDetailObject.getExhibitorId(),
	                qmQuickEvent.getQMUserManager().getUserAttendeeId(),
	                mQPExhibitorsComponent.getExhibitorDAO().getObjectTypeName());
	        mf.inActivate();
	        reportAnalyticsWithName(QMMyExhibitorsComponent.getComponentName(),
	        		"delete:primary", 
	        		mDetailObject.getObjectId());
		} catch (Exception e) {
			// On any failure the user sees a debug message and a localized error toast, and the
			// message is logged.
			ActivityUtility.showDebugMessage(this, e.getMessage(), Toast.LENGTH_SHORT);
			ActivityUtility.showShortToastMessage(this, localer.getString(L.ALERT_ERROR_SUBMITTING_CONTENT, getString(R.string.ALERT_ERROR_SUBMITTING_CONTENT)));
			QL.with(qmContext, this).e(e.getMessage());
		}
        
        
    }
    
    protected void addToMyFavourites(){
        QMMyFavorite mf;
        
		try {
			mf = mMyExhibitorDAO.init(mDetailObject,
	                qmQuickEvent.getQMUserManager().getUserAttendeeId(),
	                mQPExhibitorsComponent.getExhibitorDAO().getObjectTypeName());
	        // The bus event is posted only after save returns without throwing, so subscribers are
	        // told of the addition only after it is saved.
	        mf.save();   
	        QMExhibitorAddedToMyExhibitorsEvent e = new QMExhibitorAddedToMyExhibitorsEvent();
	        QMEventBus.getInstance().post(e);
	        reportAnalyticsWithName(QMMyExhibitorsComponent.getComponentName(),
	        		"add:primary",
	                mDetailObject.getObjectId());
		} catch (Exception e) {
		    ActivityUtility.showDebugMessage(this, e.getLocalizedMessage(), Toast.LENGTH_SHORT);
			ActivityUtility.showShortToastMessage(this, localer.getString(L.ALERT_ERROR_SUBMITTING_CONTENT, getString(R.string.ALERT_ERROR_SUBMITTING_CONTENT)));
			e.printStackTrace();
		}
    }
    
    protected boolean isLoginRequired(){
    	boolean loginRequired = false;
    
        // Casts and dereferences the component looked up by name, so it must exist; when login is
        // required this shows the login dialog and returns true.
        if (((QMComponent)getQMQuickEvent().getQMComponentsByName()
				.get(QMMyExhibitorsComponent.getComponentName())).isLoginRequired()) {
			showDialog(ExhibitorDetailsFragmentActivity.DIALOG_LOGIN_ALERT);
			loginRequired=true;
        }
        
        return loginRequired;
    }
}
