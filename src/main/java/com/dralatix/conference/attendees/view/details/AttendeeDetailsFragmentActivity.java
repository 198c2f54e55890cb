/*
 * Shows one attendee's detail screen. onCreate reads a long "ID" extra from the launching intent
 * and loads the attendee through the attendees component's DAO. It then builds an
 * AttendeeDetailsWithPhotoFragment keyed by the attendee's string object id and places it in the
 * content container. The options menu can add the attendee to device contacts or open a note
 * through the notes component, though the notes item is always hidden. The text-link callbacks
 * only report analytics. The loaded attendee is invalidated when the activity is destroyed.
 */
package com.dralatix.conference.attendees.view.details;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;

import com.dralatix.conference.attendees.QMAttendeesComponent;
import com.dralatix.conference.attendees.dao.AttendeeDAO;
import com.dralatix.conference.attendees.model.QMAttendee;
import com.dralatix.conference.mynotes.QMMyNotesComponent;
import com.dralatix.conference13.R;
import com.dralatix.qmactivity.QMActionBarFragmentActivity;
import com.dralatix.quickstart.configuration.QMComponent;
import com.dralatix.utility.TextUtility;

public class AttendeeDetailsFragmentActivity extends QMActionBarFragmentActivity implements TextUtility.TextUtilsCallback {

    private Fragment mDetailsFragment;
    private AttendeeDAO mAttendeeDAO;
    private QMAttendee mDetailObject;
    private QMAttendeesComponent mQPAttendeesComponent;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_activity_basic);
        // The inherited component must be a QMAttendeesComponent; any other type makes this cast
        // throw ClassCastException.
        mQPAttendeesComponent = (QMAttendeesComponent)qmComponent;
        mAttendeeDAO = mQPAttendeesComponent.getQPAttendeeDAO();
        // getLong returns 0 when the "ID" key is absent, but getExtras returns null for an intent
        // with no extras at all.
        long attendeeId = getIntent().getExtras().getLong("ID");
        mDetailObject = mAttendeeDAO.init(attendeeId);
        // The order matters: setupActivity needs mDetailObject for its object id, and bindContents
        // needs the fragment that setupActivity creates.
        setupActivity();
        styleViews();
        bindContents();
    }

    @Override
    public void onStart(){
        super.onStart();
        // The attendee is reloaded from the same extra only when no instance is held.
        // supportInvalidateOptionsMenu then makes onCreateOptionsMenu run again, so item
        // visibility is recomputed.
        if(mDetailObject == null){
            long attendeeId = getIntent().getExtras().getLong("ID");
            mDetailObject = mAttendeeDAO.init(attendeeId);
        }
        supportInvalidateOptionsMenu();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean menuHandled = true;
        switch (item.getItemId()) {
            case R.id.add_to_device:
                addAttendeeToContact();
                break;
            case R.id.my_notes:
                addNote();
                break;
            default:
                // Ids not handled here, such as the home button, go to the base class, and its
                // result is returned.
                menuHandled = super.onOptionsItemSelected(item);
                break;
        }
        return menuHandled;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_attendee_details, menu);
        updateOptionsMenuTitle(menu);
        // Each inflated item is shown or hidden by asking getMenuItemIsVisible with its id.
        for(int i = 0; i < menu.size(); i++){
            MenuItem item = menu.getItem(i);
            item.setVisible(getMenuItemIsVisible(item.getItemId()));
        }
        return true;
    }

    @Override
    protected boolean getMenuItemIsVisible(int id){
        boolean visible = true;
        switch(id){
            case R.id.my_notes:
                // The notes item is hidden in every case. Every other id keeps whatever visibility
                // the base class decides.
                visible = false;
                break;
            default:
                visible =  super.getMenuItemIsVisible(id);
                break;
        }
        return visible;
    }

    @Override
    protected void setupActivity(){
        super.setupActivity();
        // The fragment gets the string object id rather than the long id from the intent, and
        // loads its own copy of the attendee from it.
        mDetailsFragment = AttendeeDetailsWithPhotoFragment.newInstance(mDetailObject.getObjectId());
    }
    
    @Override
    protected void styleViews(){
        // Intentionally left empty
    }

    @Override
    protected void bindContents(){
        // R.id.content comes from fragment_activity_basic. replace swaps out any fragment already
        // in that container.
        getSupportFragmentManager().beginTransaction().replace(R.id.content, mDetailsFragment).commit();
    }

    /**
     * The clicked value is ignored in all three callbacks; each only logs its own event name with
     * the attendee's object id.
     */
    @Override
    public void emailClicked(String email) {
        reportAnalytics("AttendeeComposeEmailView", mDetailObject.getObjectId());
    }

    @Override
    public void phoneClicked(String number) {
        reportAnalytics("AttendeePhone", mDetailObject.getObjectId());
    }

    @Override
    public void urlClicked(String url) {
        reportAnalytics("AttendeeWebSite", mDetailObject.getObjectId());
    }
    /**
     * Opens the notes component's main view for this attendee. It passes the long id, the
     * attendee's full name as the screen title and the attendee note type.
     */
    private void addNote() {
        QMComponent myNotesComp = (QMComponent) qmQuickEvent.getQMComponentsByName().get(QMMyNotesComponent.getComponentName());
        Bundle extras = new Bundle();
        extras.putLong("ID", mDetailObject.getId());
        extras.putString("activity_title", mDetailObject.getFullName());
        extras.putString("myNotesObjectType", QMMyNotesComponent.NoteType.ATTENDEE_TYPE.getObjectType());
        Intent vIntent = myNotesComp.getMainViewIntent(this);
        vIntent.putExtras(extras);
        startActivity(vIntent);
    }

    @Override
    public String[] getAnalyticsParams(){
        // Gives a single analytics parameter: the attendee's object id.
        String[] params = { mDetailObject.getObjectId() };
        return params;
    }

    protected void addAttendeeToContact() {
        // The analytics event is reported before the attendees component builds the add-contact
        // intent and it is started.
        reportAnalytics("add:primary", mDetailObject.getObjectId());
        Intent intent = mQPAttendeesComponent.getAddAttendeeToContact(mDetailObject);
        startActivity(intent);
    }

    protected boolean isLoginRequired() {
        // A login counts as required whenever the user manager reports that no user is logged in.
        return !getQMQuickEvent().getQMUserManager().getUserLoggedIn();
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        // The null check keeps destruction from failing if the attendee was never loaded.
        if(mDetailObject != null){
            mDetailObject.invalidate();
        }
    }
}
