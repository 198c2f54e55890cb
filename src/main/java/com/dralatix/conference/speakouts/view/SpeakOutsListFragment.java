/*
 * Shows the latest general speak-outs in a list and refreshes them through the speak-outs
 * component when the activity is created, when the refresh menu item is picked, and when a
 * submission comes back with RESULT_OK. initData resolves the attendees and speak-outs components
 * and their DAOs. The click listener and getLoaderContents both depend on those, so they can only
 * work after initData. A refresh turns the loading bar on, and that state also decides whether the
 * refresh menu item is visible. The row adapter gets a social menu whose report callback shows a
 * toast only when flagging fails.
 */
package com.dralatix.conference.speakouts.view;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.dralatix.adapter.QMCursorBaseAdapter2;
import com.dralatix.conference.attendees.QMAttendeesComponent;
import com.dralatix.conference.attendees.dao.AttendeeDAO;
import com.dralatix.conference.attendees.model.QMAttendee;
import com.dralatix.conference.speakouts.QMSpeakoutsComponent;
import com.dralatix.conference.speakouts.adapter.SpeakOutCursorRowAdapter;
import com.dralatix.conference.speakouts.dao.SpeakOutDAO;
import com.dralatix.conference.speakouts.model.QMSpeakOut;
import com.dralatix.conference13.R;
import com.dralatix.core.tools.log.QL;
import com.dralatix.qmactivity.QMStandardListFragment;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.ActivityUtility;

public class SpeakOutsListFragment extends
        QMStandardListFragment<QMCursorBaseAdapter2, Cursor> {

    /**
     * Request code that links the submit screen started from onOptionsItemSelected to the check in
     * onActivityResult; results for any other code are ignored here.
     */
    static final int INTENT_SUBMIT_SPEAKOUT = 2331;
    
    /**
     * These four references are set only by initializeDAOs during initData and are null before it
     * runs.
     */
    private QMAttendeesComponent mQPAttendeesComponent;
    private QMSpeakoutsComponent mQPSpeakOutsComponent;
    
    private SpeakOutDAO mSpeakOutDAO;
    private AttendeeDAO mAttendeeDAO;
    
    public static SpeakOutsListFragment newInstance(Bundle args){
        SpeakOutsListFragment frag = new SpeakOutsListFragment();
        if (args != null) {
            frag.setArguments(args);
        }
        return frag;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A remote refresh starts as soon as the activity exists; the list reloads only if the
        // callback reports success.
        refreshSpeakOuts();
    }
    
    @Override
    protected void initData() {
        super.initData();
        initializeDAOs();
    }
    
    @Override
    protected void initUI() {
        super.initUI();
    }

    @Override
    public Cursor getLoaderContents() {
        // Only up to 100 general speak-outs are loaded; which ones and in what order is decided in
        // the DAO.
        Cursor cursor = mSpeakOutDAO.getAllGeneralSpeakOutsWithLimit(100);
        return cursor;
    }

    @Override
    protected AdapterView.OnItemClickListener getOnItemClickListener() {
        return new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // The row id is the speak-out's key, and its attendee id leads to the attendee
                // record. The detail screen opens only for an attendee that exists and is
                // published, and it gets the attendee's id under "ID", not the speak-out's id.
                QMSpeakOut speakOut = (QMSpeakOut) mSpeakOutDAO.init(id);
                String attendeeId = speakOut.getAttendeeId();
                QMAttendee attendee = (QMAttendee) mAttendeeDAO.init(attendeeId);
                if (attendee.exists() && attendee.getPublish()) {
                    Intent intent = mQPSpeakOutsComponent.getDetailIntent(
                            mContext, null);
                    QL.with(qmContext,this).i("Item clicked: "+String.valueOf(attendee.getId()));
                    Bundle bundle = new Bundle();
                    bundle.putLong("ID", attendee.getId());
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
                // Both models are invalidated after use, whether or not the detail screen was
                // opened.
                if (attendee != null){
                    attendee.invalidate();  
                }
                if (speakOut != null){
                    speakOut.invalidate();
                }
            }
            
        };
    }
    
    private void refreshSpeakOuts(){
    	// While the bar is visible, getMenuItemIsVisible reports the refresh item as hidden the
    	// next time the menu is built.
    	setLoadingProgressBarVisible(true);
    	qmComponent.refresh(updateUICallback());
    }

    private QMCallback<Boolean> updateUICallback() {
        return  new QMCallback<Boolean>() {

            @Override
            public void done(Boolean wasSuccessfulRefresh, Exception e) {
                // The callback can arrive after the fragment is detached, and then all UI work is
                // skipped. The success branch touches the UI directly, while the failure branch
                // posts to the UI thread.
                if (SpeakOutsListFragment.this.isAdded()) {
	            	if(wasSuccessfulRefresh){
	            		setLoadingProgressBarVisible(false);
	                    refresh();
	            	} else {
	            		runOnUiThread(new Runnable() {
	
	                        @Override
	                        public void run() {
	                            // Uses the localized error text, falling back to the app's string
	                            // resource.
	                            ActivityUtility.showShortToastMessage(mContext,
	    		                        L.getString(
	    		                        		L.ALERT_ERROR_MESSAGE, mContext.getString(R.string.ALERT_ERROR_MESSAGE)
	    		                	));
	    		                setLoadingProgressBarVisible(false);
                           
	                        }
	                   });
	                    
	            	}
                }
            }
        };
    }
    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_speakout, menu);
    
        MenuItem menuItem = menu.findItem(R.id.refresh);
        // Only the refresh item's visibility is adjusted; new_post keeps its visibility from the
        // menu resource.
        menuItem.setVisible(getMenuItemIsVisible(menuItem.getItemId()));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retValue = true;
        switch (item.getItemId()) {
	        case R.id.new_post:
	        	Intent intent = mQPSpeakOutsComponent.getSubmitSpeakoutIntent(mContext);
	        	// The result comes back to onActivityResult under INTENT_SUBMIT_SPEAKOUT.
	        	startActivityForResult(intent, INTENT_SUBMIT_SPEAKOUT);
	            break;
	        case R.id.refresh:
	        	refreshSpeakOuts();
	            break;
	        default:
	        	retValue = super.onOptionsItemSelected(item);
        }
        return retValue;
    }

    @Override
    protected boolean getMenuItemIsVisible(int menuItemId) {
        boolean retValue;
        switch(menuItemId){
        case R.id.refresh:
            // For example, during a refresh the progress bar is visible, so this returns false and
            // the item is hidden.
            retValue = !isLoadingProgressBarVisible();
            break;
        default:
            retValue = super.getMenuItemIsVisible(menuItemId);
            break;
        }
	    return retValue;
    }
    

    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case INTENT_SUBMIT_SPEAKOUT:
			// Only RESULT_OK reloads the list; a cancelled or failed post leaves it as it is.
			switch (resultCode) {
			case Activity.RESULT_OK:
				refreshSpeakOuts();
			default:
				break;
			}
		default:
			break;
		}
	}
    
    @Override
    protected QMCursorBaseAdapter2 createListAdapter(Cursor cursor) {
		// The cast requires the superclass to build a SpeakOutCursorRowAdapter. Its social menu
		// gets the component and a callback for failed content reports.
		QMCursorBaseAdapter2 adapter = super.createListAdapter(cursor);
		((SpeakOutCursorRowAdapter)adapter).prepareSocialMenu(mContext, localer, mQPSpeakOutsComponent, getReportContentCallback());
		return adapter;
    }
    
    private QMCallback<Boolean> getReportContentCallback() {
        return  new QMCallback<Boolean>() {
            @Override
            public void done(final Boolean success, Exception e) {
                SpeakOutsListFragment.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                            // Success is silent; false shows the flag-failed toast, but only while
                            // the fragment is still attached.
                            if(success.equals(false) && SpeakOutsListFragment.this.isAdded()){
                                String failedToFlagContent= localer.getString(L.ALERT_FLAG_CONTENT_FAILED,getString(R.string.ALERT_FLAG_CONTENT_FAILED));
                                ActivityUtility.showSmartToastMessage(mContext,failedToFlagContent);
                            }
                    }
                });
                
            }
        };
    }
    
    @Override
    public boolean shouldReportFragmentIsActiveAnalytics() {
    	// Keeps this fragment out of the active-fragment analytics report.
    	return false;
    }
    
    private void initializeDAOs(){
    	// The attendees component is looked up by name in the event's component map, while the
    	// speak-outs component is this fragment's own qmComponent.
    	mQPAttendeesComponent = ((QMAttendeesComponent) qmComponent.getQMQuickEvent()
                .getQMComponentsByName()
                .get(QMAttendeesComponent.getComponentName()));
        mAttendeeDAO = mQPAttendeesComponent.getQPAttendeeDAO();
        mQPSpeakOutsComponent = ((QMSpeakoutsComponent) qmComponent);
        mSpeakOutDAO = mQPSpeakOutsComponent.getSpeakOutDAO();
    }
    
}
