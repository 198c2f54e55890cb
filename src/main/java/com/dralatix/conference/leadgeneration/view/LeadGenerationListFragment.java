/*
 * Shows the current user's leads and accepts PIN codes that turn other attendees into leads. When
 * the user already has active leads stored on the device, bindContents loads the joined contacts
 * cursor into a new adapter. An entered PIN passes through validateAndSendWS: an empty code, the
 * user's own code, an unknown code and an existing lead each end in a toast. Otherwise the lead is
 * created through the web service, or locally when two-way sync is off. Web-service callbacks
 * touch views only inside runOnUiThread. A successful generate call chains into fetching all
 * leads, whose callback refreshes the list.
 */
package com.dralatix.conference.leadgeneration.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;

import com.dralatix.conference.attendees.QMAttendeesComponent;
import com.dralatix.conference.attendees.dao.AttendeeDAO;
import com.dralatix.conference.attendees.model.QMAttendee;
import com.dralatix.conference.leadgeneration.QMLeadGenerationComponent;
import com.dralatix.conference.leadgeneration.dao.MyLeadGenerationDAO;
import com.dralatix.conference.leadgeneration.model.QMMyLeadGeneration;
import com.dralatix.conference13.R;
import com.dralatix.core.tools.log.QL;
import com.dralatix.qmactivity.codedLists.CodeType;
import com.dralatix.qmactivity.codedLists.QMCodedListFragment;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.TextUtility;

public class LeadGenerationListFragment extends QMCodedListFragment{

    /**
     * A null bundle gives a fragment with no arguments set.
     */
    static public LeadGenerationListFragment newInstance(Bundle b){
        LeadGenerationListFragment retValue = new LeadGenerationListFragment();
        if(b != null){
            retValue.setArguments(b);
        }
        return retValue;
    }
    
    private QMLeadGenerationComponent mQPLeadGenerationComponent;
    AttendeeDAO mAttendeeDAO;
    MyLeadGenerationDAO mLeadGenerationDAO;
   
    @Override
    protected void configureComponentAndDAOs() {
        // qmComponent must be a lead generation component or the cast throws. The attendee DAO
        // comes from the attendees component, looked up by its registered name.
        mQPLeadGenerationComponent = (QMLeadGenerationComponent) qmComponent;
        mLeadGenerationDAO = mQPLeadGenerationComponent.getMyLeadGenerationDAO();
        QMAttendeesComponent attendeesComponent = (QMAttendeesComponent) getQMComponentByName(QMAttendeesComponent.getComponentName());
        mAttendeeDAO = attendeesComponent.getQPAttendeeDAO();
    }
    
    @Override
    protected void bindContents() {
        // The parent binds first. The adapter and mCursor are replaced only when the local count
        // is above zero, and the new cursor is passed to onLoaderFinish as if a loader had
        // delivered it.
        super.bindContents();
        boolean hasLeadsToPreload = mLeadGenerationDAO.hasLeadGenerations(qmQuickEvent.getQMUserManager().getUserAttendeeId());
        if(hasLeadsToPreload){
            mCursor = mLeadGenerationDAO.getMyLeadGenerationContacts(qmQuickEvent.getQMUserManager().getUserAttendeeId());
            mLoaderHelper.setAdapter(createListAdapter(mCursor));
            onLoaderFinish(mCursor);
        }
    }

    /**
     * Offline, nothing is requested and no progress bar is shown. Online, the bar stays visible
     * until getMyLeadsCallback hides it.
     */
    protected void getMyLeadsFromWS() {
        if(isOnline()){
            mQPLeadGenerationComponent.getMyLeadGenerations(getMyLeadsCallback());
            setLoadingProgressBarVisible(true);
        }
    }
    
    /**
     * The progress bar shown here is hidden by generateLeadCallback on both success and error.
     */
    protected void generateLeadViaWS(String pinId) {
        if (isOnline()) {
           mQPLeadGenerationComponent.generateLead(generateLeadCallback(), pinId);
           setLoadingProgressBarVisible(true);
        }
    }

    /**
     * Relies on validateAndSendWS having checked that the PIN names an existing attendee and that
     * no lead exists for the pair. The record id joins the lead's id and the user's id, so lead
     * "A12" and user "U7" give "A12U7". Requestee and owner are set the same way the two-id lookup
     * reads them.
     */
    protected void generateLeadLocally(String pinId) {
        QMAttendee attendeeAsLead = mAttendeeDAO.getAttendeeFrom("pinId", pinId);
        QMMyLeadGeneration newMyLeadGeneration = mLeadGenerationDAO.init();
        newMyLeadGeneration.setMyLeadGenerationId(attendeeAsLead.getAttendeeId()
                + getQMQuickEvent().getQMUserManager().getUserAttendeeId());
        newMyLeadGeneration.setRequesteeAttendeeId(attendeeAsLead.getAttendeeId());
        newMyLeadGeneration.setAttendeeId(getQMQuickEvent().getQMUserManager().getUserAttendeeId());
        // A failed save is logged and shows no toast; refresh and cleanup still run.
        boolean saved = true;
        try{
            newMyLeadGeneration.save();
        }catch(Exception e){
            saved = false;
            QL.with(qmContext, this).e("Error saving MyLeadGeneration " + newMyLeadGeneration.toString());
        }
        if (saved) {
            ActivityUtility.showSmartToastMessage(mContext,
                    localer.getString(
                            L.LABEL_LEAD_GENERATED,
                            getString(R.string.LABEL_LEAD_GENERATED),
                            attendeeAsLead.getFullName()));
        }
        // Both models are invalidated once used, then the list is refreshed and cleanUp runs
        // whether or not the save succeeded.
        if (attendeeAsLead != null) {
            attendeeAsLead.invalidate();
        }
        if (newMyLeadGeneration != null) {
            newMyLeadGeneration.invalidate();
        }
        refresh();
        cleanUp();
    }

    /**
     * Checks run in a fixed order: empty code, the user's own code, sync mode, then, locally,
     * unknown code and duplicate lead. Each rejection hides the keyboard and shows a toast.
     */
    protected void validateAndSendWS(String code) {
        if (TextUtils.isEmpty(code)) {
            hideKeyboard();
            ActivityUtility.showSmartToastMessage(
                    mContext,
                    localer.getString(
                            L.ALERT_EMPTY_CODE_SUBMIT,
                            getResourceString(R.string.ALERT_EMPTY_CODE_SUBMIT)));

        } else {
            QMAttendee me = mAttendeeDAO.init(getQMQuickEvent().getQMUserManager().getUserAttendeeId());
            // The comparison ignores case, so if the user's own PIN is "AB12", entering "ab12" is
            // still rejected.
            if (code.equalsIgnoreCase(me.getPinId())) {
                hideKeyboard();
                ActivityUtility.showSmartToastMessage(
                        mContext,
                        localer.getString(
                                L.ALERT_INVALID_SELF_CODE,
                                getResourceString(R.string.ALERT_INVALID_SELF_CODE)));
                me.invalidate();
                
            }  else {
                if (me != null) {
                    me.invalidate();
                }
                // use the web service when the event syncs, otherwise process locally
                if (hasTwoWaySyncOption()) {
                    generateLeadViaWS(code);

                } else {
                    QMAttendee attendeeAsLead = mAttendeeDAO.getAttendeeFrom("pinId", code);

                    if (!attendeeAsLead.exists()) {
                        hideKeyboard();
                        ActivityUtility.showSmartToastMessage(mContext,
                                localer.getString(
                                        L.ALERT_INVALID_CODE,
                                        getResourceString(R.string.ALERT_INVALID_CODE)));
                        attendeeAsLead.invalidate();
                    
                    } else {
                        // The lead goes first and the user second, matching generateLeadLocally's
                        // record so that a second entry of the same PIN is caught here.
                        QMMyLeadGeneration mLeadGeneration = mLeadGenerationDAO.init(
                                attendeeAsLead.getAttendeeId(), 
                                getQMQuickEvent().getQMUserManager().getUserAttendeeId());
                        if (mLeadGeneration.exists()) {
                            hideKeyboard();
                            ActivityUtility.showSmartToastMessage(mContext,
                                    localer.getString(
                                            L.ALERT_DUPLICATE_LEAD_MESSAGE,
                                            getResourceString(R.string.ALERT_DUPLICATE_LEAD_MESSAGE), 
                                            attendeeAsLead.getFullName()));
                            attendeeAsLead.invalidate();
                            mLeadGeneration.invalidate();
                        
                        } else {
                            // Both models are released before generateLeadLocally, which looks the
                            // attendee up again by PIN.
                            if (attendeeAsLead != null) {
                                attendeeAsLead.invalidate();
                            }
                            if (mLeadGeneration != null) {
                                mLeadGeneration.invalidate();
                            }
                            generateLeadLocally(code);
                        }
                    }
                }
            }
        }
    }

    /**
     * A true result hides the progress bar, refreshes the list and runs cleanUp; a false result
     * shows the exception's message as a toast. Both branches do their view work inside
     * runOnUiThread.
     */
    protected QMCallback<Boolean> getMyLeadsCallback() {
        return new QMCallback<Boolean>() {
            @Override
            public void done(Boolean result, final Exception e) {
                if (result) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {                            
                            setLoadingProgressBarVisible(false);
                            refresh();
                            cleanUp();
                        }
                    });

                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {                            
                            ActivityUtility.showSmartToastMessage(mContext, e.getMessage());
                            setLoadingProgressBarVisible(false);
                        }
                    });
                    
                }
            }
        };
    }
    

    /**
     * Failure is decided by e alone, not by the result. On success the result is treated as the
     * new lead's attendee id. Its name is resolved before posting to the UI thread, and the full
     * lead list is then fetched again so getMyLeadsCallback refreshes it.
     */
    protected QMCallback<String> generateLeadCallback(){
        return new QMCallback<String>() {

            @Override
            public void done(final String result, final Exception e) {
                if (e != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ActivityUtility.showSmartToastMessage(mContext, e.getMessage());
                            setLoadingProgressBarVisible(false);
                        }
                    });
                    
                } else {                    
                    final String result_fullName = getAttendeeFullNameFromId(result);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ActivityUtility.showSmartToastMessage(mContext,
                                localer.getString(
                                        L.LABEL_LEAD_GENERATED,
                                        getString(R.string.LABEL_LEAD_GENERATED),
                                        result_fullName));
                            setLoadingProgressBarVisible(false);
                            getMyLeadsFromWS();
                        }
                    });
                }
            }
        };
    }

    /**
     * Replaces the component set in configureComponentAndDAOs, which is used for web-service
     * calls, the code type and the empty-list texts.
     */
    protected void setComponent(QMLeadGenerationComponent component) {
        mQPLeadGenerationComponent = component;
    }

    /**
     * Replaces the context used for toasts and the empty-list texts and drawable.
     */
    protected void setContext(Context context) {
        mContext = context;
    }
    
    /**
     * The base fragment's PIN entry is routed through the full validation chain.
     */
    @Override
    protected void submitPIN(String code) {
        validateAndSendWS(code);
    }

    /**
     * A data sync fetches leads from the web service, and only when online.
     */
    @Override
    protected void performDataSync() {
        getMyLeadsFromWS();
    }

    @Override
    protected String getListHeaderText() {
       return localer.getString(L.LABEL_LEADS_TITLE, getString(R.string.LABEL_LEADS_TITLE));
    }

    @Override
    protected CodeType getCodeType() {
        return mQPLeadGenerationComponent.getComponentCodeType();
    }

    @Override
    protected String getEmptyListMessage() {
        return mQPLeadGenerationComponent.getListFragmentInterface().getListHeaderMessage(mContext);
    }

    @Override
    protected String getEmptyListTitle() {
        return mQPLeadGenerationComponent.getListFragmentInterface().getListTitle(mContext);
    }

    /**
     * Returns null when the user's own attendee record does not exist. When it exists, the PIN
     * label is filled with the unassigned label if the PIN is empty, and with the PIN itself
     * otherwise.
     */
    @Override
    protected String getInputCodeText() {
        String message = null;
        QMAttendee myAttendee = mAttendeeDAO.init(qmQuickEvent.getQMUserManager().getUserAttendeeId());
        if (myAttendee.exists()) {
            if (TextUtils.isEmpty(myAttendee.getPinId())) {
                message = localer.getString(
                        L.LABEL_YOUR_PINCODE,
                        getString(R.string.LABEL_YOUR_PINCODE),
                        localer.getString(
                                L.LABEL_PIN_UNASSIGNED,
                                getString(R.string.LABEL_PIN_UNASSIGNED))
                                );
            } else {
                message = localer.getString(
                        L.LABEL_YOUR_PINCODE, 
                        getString(R.string.LABEL_YOUR_PINCODE), 
                        myAttendee.getPinId());
            }
        }
        if (myAttendee != null) {
            myAttendee.invalidate();
        }
        return message;
    }

    @Override
    protected int getEmptyPlaceholderResourceId() {
        return mQPLeadGenerationComponent.getListFragmentInterface().getPlaceholderResourceId();
    }

    @Override
    protected Drawable getEmptyPlaceholderDrawable() {
        return mQPLeadGenerationComponent.getPlaceholderDrawable(mContext);
    }

    /**
     * Always true here, which sends every valid, non-self code to the web service.
     */
    @Override
    protected boolean hasTwoWaySyncOption() {
        return true;
    }
        
    /**
     * Returns an empty string for an empty id or when init returns null. Otherwise it returns the
     * attendee's full name and invalidates the model after reading it.
     */
    protected String getAttendeeFullNameFromId(String attendeeId) {
        String fullName_result = "";
        if (!TextUtility.isEmpty(attendeeId)) {
            QMAttendee attendeeFromRequestee = mAttendeeDAO.init(attendeeId);
            if (attendeeFromRequestee != null) {
                fullName_result = attendeeFromRequestee.getFullName();
                attendeeFromRequestee.invalidate();
            }
        }
        return fullName_result;
    }

    @Override
    public String getAnalyticsViewKey() {
        return "details";
    }
}
