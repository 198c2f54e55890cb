/*
 * Shows the attendees the user has exchanged contacts with and accepts a PIN to add one.
 * bindContents preloads the list from the local database when any exchange exists. submitPIN runs
 * validateAndSendWS, which rejects an empty code or the user's own PIN. It then sends the code to
 * the web service when two-way sync is on. Otherwise it checks the PIN against local attendees and
 * existing exchanges before saving a new record. The web service callbacks post their UI work to
 * the main thread, hide the progress bar, and refresh or refetch. Attendee and exchange models
 * loaded along the way are invalidated once used.
 */
package com.dralatix.conference.contactexchange.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;

import com.dralatix.conference.attendees.QMAttendeesComponent;
import com.dralatix.conference.attendees.dao.AttendeeDAO;
import com.dralatix.conference.attendees.model.QMAttendee;
import com.dralatix.conference.contactexchange.QMContactExchangeComponent;
import com.dralatix.conference.contactexchange.dao.MyContactExchangeDAO;
import com.dralatix.conference.contactexchange.event.ContactExchangeSubmissionSuccessEvent;
import com.dralatix.conference.contactexchange.model.QMMyContactExchange;
import com.dralatix.conference13.R;
import com.dralatix.core.tools.log.QL;
import com.dralatix.qmactivity.codedLists.CodeType;
import com.dralatix.qmactivity.codedLists.QMCodedListFragment;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.TextUtility;

public class ContactExchangeListFragment extends QMCodedListFragment {
    protected MyContactExchangeDAO mContactExchangeDAO;
	protected QMContactExchangeComponent mQPContactExchangeComponent;
	protected AttendeeDAO mAttendeeDAO;

    /**
     * Arguments are attached only when non-null, so a null bundle leaves the fragment with no
     * arguments set.
     */
    public static ContactExchangeListFragment newInstance(Bundle arguments) {
        ContactExchangeListFragment fragment = new ContactExchangeListFragment();
        if (arguments != null) {
            fragment.setArguments(arguments);
        }
        return fragment;
    }

    @Override
    protected void configureComponentAndDAOs() {
		// The generic component is cast to the contact-exchange component; bindContents and the
		// PIN handlers rely on the fields set here.
		mQPContactExchangeComponent = (QMContactExchangeComponent) qmComponent;
        mContactExchangeDAO = mQPContactExchangeComponent.getMyContactExchangeDAO();
		QMAttendeesComponent attendeesComponent = (QMAttendeesComponent) this
				.getQMComponentByName(QMAttendeesComponent.getComponentName());
		mAttendeeDAO = attendeesComponent.getQPAttendeeDAO();
	}

    @Override
    protected void bindContents() {
        super.bindContents();
		String attendeeId = qmQuickEvent.getQMUserManager().getUserAttendeeId();

		// The count query runs first, so a cursor and adapter are only built when at least one
		// active exchange exists; otherwise the list is left as the parent bound it.
		boolean hasContactsToPreLoad = mContactExchangeDAO.hasExchangedContacts(attendeeId);
        if (hasContactsToPreLoad){
            mCursor = mContactExchangeDAO.getMyContactExchangeContacts(attendeeId);
            mLoaderHelper.setAdapter(createListAdapter(mCursor));
            // The cursor is handed to onLoaderFinish the same way a loader would deliver it.
            onLoaderFinish(mCursor);
        }
    }

    protected void getMyExchangesFromWS(){
        // When offline, no request is sent and the progress bar is not shown.
        if (isOnline()) {
            mQPContactExchangeComponent.getMyContactExchanges(getMyExchangesCallback());
            // The bar is shown after the request starts; both branches of the callback hide it.
            setLoadingProgressBarVisible(true);
        }
    }

    protected void exchangeContactViaWS(final String code){
        if (isOnline()) {
            mQPContactExchangeComponent.exchangeContact(exchangeContactCallback(), code);
            setLoadingProgressBarVisible(true);
        }
    }

    protected void exchangeContactLocally(final String code){
        // The attendee is found again by pinId from the raw code, because the caller has already
        // invalidated its own copy.
        QMAttendee attendeeToExchange = mAttendeeDAO.getAttendeeFrom("pinId", code);
        final QMMyContactExchange contactExchange = mContactExchangeDAO.init();
        // The id joins the requestee id and the user id, so attendee "A7" and user "U3" give
        // "A7U3".
        contactExchange.setMyContactExchangeId( attendeeToExchange.getAttendeeId() + getQMQuickEvent().getQMUserManager().getUserAttendeeId());
        contactExchange.setRequesteeAttendeeId(attendeeToExchange.getAttendeeId());
        contactExchange.setAttendeeId(getQMQuickEvent().getQMUserManager().getUserAttendeeId());
        // A failed save is only logged; the toast, refresh and cleanup still run afterwards.
        try {
            contactExchange.save();
        } catch (Exception e) {
            QL.with(qmQuickEvent.getQMContext(), this).e("Error saving MyContactExchange " + contactExchange.toString());

        }
        ActivityUtility.showSmartToastMessage(mContext, localer.getString(L.LABEL_CONTACT_EXCHANGED, getResourceString(R.string.LABEL_CONTACT_EXCHANGED), attendeeToExchange.getFullName()));

        if (attendeeToExchange!=null)
            attendeeToExchange.invalidate();

        if (contactExchange!=null)
            contactExchange.invalidate();

        // Reloads the list so it includes the new exchange, then runs the fragment's cleanup.
        refresh();
        cleanUp();
    }

    protected void validateAndSendWS(final String code) {
        // TextUtils.isEmpty treats both null and "" as empty.
        if (TextUtils.isEmpty(code)) {
            hideKeyboard();
            ActivityUtility.showSmartToastMessage(mContext, localer.getString(L.ALERT_EMPTY_CODE_SUBMIT, getResourceString(R.string.ALERT_EMPTY_CODE_SUBMIT)));
        }else{
            QMAttendee me = mAttendeeDAO.init(getQMQuickEvent().getQMUserManager().getUserAttendeeId());
            // The comparison ignores case, so "ab12" matches a stored PIN of "AB12".
            if (code.equalsIgnoreCase(me.getPinId())){
                hideKeyboard();
                ActivityUtility.showSmartToastMessage(mContext, localer.getString(L.ALERT_INVALID_SELF_CODE, getResourceString(R.string.ALERT_INVALID_SELF_CODE)));
                me.invalidate();
            }else{
                if (me!=null)
                    me.invalidate();

                // In sync mode the code goes to the server unchecked; the unknown-PIN and
                // duplicate checks below apply only in local mode.
                if (hasTwoWaySyncOption()){
                    exchangeContactViaWS(code);
                }else {
                    final QMAttendee attendee = mAttendeeDAO.getAttendeeFrom("pinId", code);

                    /* Unknown PIN */
                    if (!attendee.exists()){
                        hideKeyboard();
                        ActivityUtility.showSmartToastMessage(mContext, localer.getString(L.ALERT_INVALID_CODE, getResourceString(R.string.ALERT_INVALID_CODE)));
                        attendee.invalidate();
                    }else{
                        // The argument order is requestee first, meaning the attendee found by
                        // PIN, then the current user, matching the DAO's init(requesteeAttendeeId,
                        // attendeeId).
                        final QMMyContactExchange contactExchange = mContactExchangeDAO.init(attendee.getAttendeeId(),
                                getQMQuickEvent().getQMUserManager().getUserAttendeeId());
                            /* Duplicate Entry */
                        if (contactExchange.exists()) {
                            hideKeyboard();
                            ActivityUtility.showSmartToastMessage(mContext, localer.getString(L.ALERT_DUPLICATE_CONTACT_MESSAGE, getResourceString(R.string.ALERT_DUPLICATE_CONTACT_MESSAGE), attendee.getFullName()));
                            attendee.invalidate();
                            contactExchange.invalidate();
                        }else{
                            if (attendee!=null)
                                attendee.invalidate();

                            if (contactExchange!=null)
                                contactExchange.invalidate();

                            exchangeContactLocally(code);
                        }
                    }
                }
            }
        }
    }

    protected QMCallback<Boolean> getMyExchangesCallback(){
        return new QMCallback<Boolean>() {
            @Override
            public void done(final Boolean success, final Exception e) {
                if (success) {
                    // UI work is posted with runOnUiThread so it runs on the main thread whichever
                    // thread calls done.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refresh();
                            cleanUp();
                            setLoadingProgressBarVisible(false);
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

    protected QMCallback<String> exchangeContactCallback(){
        return new QMCallback<String>() {
            @Override
            public void done(final String response, final Exception e) {
                // Failure is decided by e being non-null; otherwise the response is treated as the
                // exchanged attendee's id.
                if (e != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ActivityUtility.showSmartToastMessage(mContext, e.getMessage());
                            setLoadingProgressBarVisible(false);
                        }
                    });
                } else {
                    // The name lookup runs on the callback's thread before posting; an empty id
                    // gives an empty name.
                    final String attendeeFullName = getAttendeeFullNameFromId(response);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ActivityUtility.showSmartToastMessage(mContext,
                                    localer.getString(L.LABEL_CONTACT_EXCHANGED,
                                            getString(R.string.LABEL_CONTACT_EXCHANGED), attendeeFullName));
                            setLoadingProgressBarVisible(false);
                            // After a successful exchange the full list is fetched again from the
                            // web service, and that callback refreshes the list.
                            getMyExchangesFromWS();
                        }
                    });

                    // The success event is sent from the callback's thread, and only when the
                    // component exists and asks for it.
                    if (mQPContactExchangeComponent != null && mQPContactExchangeComponent.shouldNotifySuccess()) {
                        notifySubmissionSuccess(new ContactExchangeSubmissionSuccessEvent(mContext));
                    }
                }
            }
        };
    }

    /* Actions */
	@Override
	protected void submitPIN(String code) {
        validateAndSendWS(code);
	}

    @Override
    protected void performDataSync() {
        // Sync pulls exchanges from the web service; it does nothing when offline.
        getMyExchangesFromWS();
    }

    @Override
    protected String getAnalyticsViewKey() {
		return "details";
	}

    /* View References */
    @Override
    protected String getListHeaderText() {
        return localer.getString(L.LABEL_CONTACTS_TITLE, getResourceString(R.string.LABEL_CONTACTS_TITLE));
    }

    @Override
    protected CodeType getCodeType() {
        return mQPContactExchangeComponent.getComponentCodeType();
    }

	@Override
	protected String getInputCodeText() {
		// Stays null when the user's attendee record does not exist, so no input code text is
		// produced.
		String codeText = null;
		QMAttendee myAttendee = mAttendeeDAO.init(getQMQuickEvent()
				.getQMUserManager().getUserAttendeeId());
		if (myAttendee.exists()) {
			String exchangeNumber = myAttendee.getPinId();
			if (TextUtils.isEmpty(exchangeNumber)) {
				// An empty PIN shows the "unassigned" label inside the your-PIN text instead of a
				// number.
				codeText = localer.getString(L.LABEL_YOUR_PINCODE,
                        getResourceString(R.string.LABEL_YOUR_PINCODE),
                        localer.getString(L.LABEL_PIN_UNASSIGNED, getResourceString(R.string.LABEL_PIN_UNASSIGNED)));
			} else {
				codeText = localer.getString(L.LABEL_YOUR_PINCODE,
                        getResourceString(R.string.LABEL_YOUR_PINCODE), exchangeNumber);
			}
		}
        if (myAttendee != null) {
            myAttendee.invalidate();
        }
		return codeText;
	}

	@Override
	protected String getEmptyListMessage() {
		return mQPContactExchangeComponent.getListFragmentInterface()
				.getListHeaderMessage(mContext);
	}

	@Override
	protected String getEmptyListTitle() {
		return mQPContactExchangeComponent.getListFragmentInterface()
				.getListTitle(mContext);
	}

	@Override
	protected int getEmptyPlaceholderResourceId() {
		return mQPContactExchangeComponent.getListFragmentInterface()
				.getPlaceholderResourceId();
	}
	@Override
	protected Drawable getEmptyPlaceholderDrawable() {
		return mQPContactExchangeComponent.getPlaceholderDrawable(mContext);
	}

    @Override
    protected boolean hasTwoWaySyncOption() {
        // This flag chooses between the web service path and the local path in validateAndSendWS.
        return mQPContactExchangeComponent.isSync();
    }

    /* Helpers */
    protected String getAttendeeFullNameFromId(String attendeeId){
        // Returns "" when the id is empty or no attendee object comes back.
        String fullName = "";
        if (!TextUtility.isEmpty(attendeeId)) {
            QMAttendee attendee = mAttendeeDAO.init(attendeeId);
            if (attendee != null) {
                fullName = attendee.getFullName();
                attendee.invalidate();
            }
        }
        return fullName;
    }

    protected void setContext(Context ctx) {
        mContext = ctx;
    }
    /**
     * Sets both the generic and the typed field so they always refer to the same component.
     */
    protected void setComponent(QMContactExchangeComponent component) {
        qmComponent = component;
        mQPContactExchangeComponent = component;
    }
}
