/*
 * Serves the attendee directory both as a component and as its own list provider. setup creates
 * the attendee DAO; the list screen then takes its cursor from getListData, builds rows with
 * AttendeeRowCursorAdapter and turns a tapped row id into a details intent carrying "ID". The
 * options menu opens attendee search. mAttendeeDAO is the shared state used by the list, the
 * adapter and the lead-generation check. Messaging, contact exchange and lead generation are
 * looked up by name in the quick event's component map on each call, and any of them may be
 * absent.
 */
package com.dralatix.conference.attendees;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.dralatix.adapter.QMCursorAdapter2;
import com.dralatix.adapter.QMCursorBaseAdapter2;
import com.dralatix.conference.attendees.adapter.AttendeeRowCursorAdapter;
import com.dralatix.conference.attendees.dao.AttendeeDAO;
import com.dralatix.conference.attendees.dao.AttendeeDAOImpl;
import com.dralatix.conference.attendees.model.QMAttendee;
import com.dralatix.conference.attendees.view.details.AttendeeDetailsFragmentActivity;
import com.dralatix.conference.attendees.view.details.QMAttendeeDetailViewFragmentHelper;
import com.dralatix.conference.attendees.view.details.viewHolder.AttendeeDetailsFragment;
import com.dralatix.conference.attendees.view.search.AttendeeSearchActivity;
import com.dralatix.conference.contactexchange.QMContactExchangeComponent;
import com.dralatix.conference.leadgeneration.QMLeadGenerationComponent;
import com.dralatix.conference.messaging.QMMessagingComponent;
import com.dralatix.conference13.R;
import com.dralatix.core.dagger.Injector;
import com.dralatix.core.database.QMObject;
import com.dralatix.core.loader.helper.CursorLoaderHelperImpl2;
import com.dralatix.core.loader.helper.LoaderAdapterHelper;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.qmactivity.QMStandardListFragment;
import com.dralatix.qmactivity.QMStandardListFragmentActivity;
import com.dralatix.qmactivity.QMStandardListProvider;
import com.dralatix.qmactivity.detailwidget.QMDetailsFragmentHelperInterface;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.configuration.QMComponentBase;
import com.dralatix.quickstart.configuration.QMQuickEvent;
import com.dralatix.quickstart.configuration.event.QMListItem;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.TextUtility;

import java.util.ArrayList;

/**
 * The attendee directory: the list of published attendees, search, attendee details and the
 * per-attendee actions (message, add to phone contacts). It is its own list provider. Its general
 * list items (named after MY_PROFILE_OPTION_KEY_VIEW_HOLDER_MAP constants) configure which profile
 * fields exist and are shown.
 */
public class QMAttendeesComponent extends QMComponentBase implements QMStandardListProvider<QMCursorBaseAdapter2, Cursor> {

    /**
     * Component field holding the URL profile photos are uploaded to.
     */
    private static final String COMP_PARAM_PHOTO_UPLOAD_URL = "photoUploadUrl";
    /**
     * Name of the list item field that can hide a configured profile field;
     * TextUtility.parseString turns its value into a boolean.
     */
    private static final String LIST_ITEM_FIELD_IS_VISIBLE = "isVisible";

    // No initialiser: setup runs inside the super constructor.
    private AttendeeDAO mAttendeeDAO;

    /**
     * A field initializer here would run after super(...) returns and overwrite the DAO that setup
     * assigned during that call.
     */
    public QMAttendeesComponent(Context context, QMQuickEvent quickEvent, Injector injector) {
        super(context, quickEvent, injector);
    }

    public static String getComponentName() {
        return "Attendees";
    }

    @Override
    public void setup(Context context) {
        // Any DAO injected through setQPAttendeeDAO is replaced if setup runs again.
        mAttendeeDAO = new AttendeeDAOImpl(getQMQuickEvent().getQMContext(), getQMQuickEvent().getQMEventLocaleManager(),
                getDatabaseManager(), getQMQuickEvent().getQMUserManager());
    }

    @Override
    public void tearDown() {
    }

    @Override
    public void refresh() {
        // Attendees come with the event content; there is nothing to fetch.
    }

    @Override
    public void refresh(QMCallback callback) {
        // Reports success at once because there is nothing to load; a null callback is simply
        // skipped.
        if (callback != null) {
            callback.done(true, null);
        }
    }

    public AttendeeDAO getQPAttendeeDAO() {
        return mAttendeeDAO;
    }

    /**
     * Swapping the DAO changes what getListData, getListAdapter and checkAllowedLeadGeneration use
     * from then on.
     */
    public void setQPAttendeeDAO(AttendeeDAO attendeeDAO) {
        mAttendeeDAO = attendeeDAO;
    }

    /**
     * Wires a "message this attendee" button through the messaging component, if there is one.
     */
    public void setMessageAttendeeButtonOnClickListener(Context context, View messageButton, QMAttendee attendee) {
        // Null when the event has no messaging component, which the helper's contract allows.
        QMMessagingComponent messaging = (QMMessagingComponent) getQMQuickEvent().getQMComponentsByName().get(QMMessagingComponent.getComponentName());
        new AttendeeViewHelperImpl().setMessageButtonOnClickListener(context, messaging, messageButton, attendee);
    }

    /**
     * Whether an attendee field (an option key) is shown. A configured option is shown unless its
     * "isVisible" field says otherwise; when options are configured, one not among them is not
     * shown; with no options configured every field is shown.
     */
    public boolean isFieldVisible(String optionKey) {
        // Example: with items firstName (isVisible "false") and email (no isVisible field),
        // firstName gives false, email gives true and phone gives false. With a null or empty
        // list, all three give true.
        ArrayList<QMListItem> listItems = getComponentGeneralListItems();
        if (listItems == null || listItems.isEmpty()) {
            return true;
        }
        for (QMListItem listItem : listItems) {
            // The first item with a matching name decides and later duplicates are never reached;
            // a null optionKey matches nothing.
            if (optionKey != null && optionKey.equals(listItem.getName())) {
                if (listItem.containsField(LIST_ITEM_FIELD_IS_VISIBLE)) {
                    return TextUtility.parseString(listItem.getField(LIST_ITEM_FIELD_IS_VISIBLE));
                }
                return true;
            }
        }
        return false;
    }

    /**
     * True when the attendee exists and allows lead generation.
     */
    public boolean checkAllowedLeadGeneration(String attendeeId) {
        // Null or empty ids return false before any database lookup.
        if (TextUtils.isEmpty(attendeeId)) {
            return false;
        }
        QMAttendee attendee = mAttendeeDAO.init(attendeeId);
        // The answer is read into a local first, so invalidate runs whether or not the attendee
        // exists.
        boolean allowed = attendee.exists() && attendee.getAllowLeadGeneration();
        attendee.invalidate();
        return allowed;
    }

    /**
     * True when the user exchanged contacts with, or captured as a lead, the other attendee.
     */
    public boolean hasExchangedContactWithOrGeneratedLead(String otherAttendeeId) {
        // Contact exchange is asked first, and lead generation only when that says no; a component
        // that is not registered counts as no.
        String me = getQMQuickEvent().getQMUserManager().getUserAttendeeId();
        QMContactExchangeComponent contactExchange = (QMContactExchangeComponent) getQMQuickEvent().getQMComponentsByName().get(QMContactExchangeComponent.getComponentName());
        if (contactExchange != null && contactExchange.hasExchangedContact(otherAttendeeId, me)) {
            return true;
        }
        QMLeadGenerationComponent leadGeneration = (QMLeadGenerationComponent) getQMQuickEvent().getQMComponentsByName().get(QMLeadGenerationComponent.getComponentName());
        return leadGeneration != null && leadGeneration.hasGeneratedLead(otherAttendeeId, me);
    }

    /**
     * An "insert contact" intent for the phone's contacts app, with the attendee's name, company
     * and title, and the e-mail/phone when the attendee shares them.
     */
    public Intent getAddAttendeeToContact(QMAttendee attendee) {
        Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION);
        intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
        intent.putExtra(ContactsContract.Intents.Insert.NAME, attendee.getFullName());
        if (!TextUtils.isEmpty(attendee.getCompany())) {
            intent.putExtra(ContactsContract.Intents.Insert.COMPANY, attendee.getCompany());
        }
        if (!TextUtils.isEmpty(attendee.getTitle())) {
            intent.putExtra(ContactsContract.Intents.Insert.JOB_TITLE, attendee.getTitle());
        }
        // Sharing overrides the attendee's privacy flags: with allowEmail false but an exchanged
        // contact, the e-mail is still added. An empty e-mail or phone is never added.
        boolean sharesWithMe = hasExchangedContactWithOrGeneratedLead(attendee.getAttendeeId());
        if ((attendee.getAllowEmail() || sharesWithMe) && !TextUtils.isEmpty(attendee.getEmail())) {
            intent.putExtra(ContactsContract.Intents.Insert.EMAIL, attendee.getEmail());
        }
        if ((attendee.getAllowPhone() || sharesWithMe) && !TextUtils.isEmpty(attendee.getPhone())) {
            intent.putExtra(ContactsContract.Intents.Insert.PHONE, attendee.getPhone());
        }
        return intent;
    }

    /**
     * Read from the component's field map under "photoUploadUrl"; whatever getField returns for an
     * unset field is passed through.
     */
    public String getPhotoUploadURL() {
        return getField(COMP_PARAM_PHOTO_UPLOAD_URL);
    }

    @Override
    public Intent getDetailIntent(Context context, QMObject object) {
        // Callers add the attendee row id under "ID".
        Intent intent = new Intent(context, AttendeeDetailsFragmentActivity.class);
        // The same two keys go into every intent and bundle this class builds.
        intent.putExtra("component_id", getComponentId());
        intent.putExtra("snapEventAppId", getQMQuickEvent().getAppId());
        // The localized details label, falling back to the app's string resource.
        intent.putExtra("activity_title", getLocaler().getString(L.LABEL_DETAILS, context.getString(R.string.LABEL_DETAILS)));
        if (object != null) {
            // With a null object no ID is added, and getOnListItemClickedIntent relies on that
            // before putting in the row id itself.
            intent.putExtra("ID", object.getId());
        }
        return intent;
    }

    @Override
    public QMFragment getDetailFragment(Context context, QMObject object) {
        // Starts from createBaseIntentBundle and adds the id only when an object is given.
        Bundle bundle = createBaseIntentBundle();
        if (object != null) {
            bundle.putLong("ID", object.getId());
        }
        AttendeeDetailsFragment fragment = new AttendeeDetailsFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public QMDetailsFragmentHelperInterface getDetailFragmentInterface() {
        return new QMAttendeeDetailViewFragmentHelper(getQMQuickEvent(), this);
    }

    @Override
    public Intent getMainViewIntent(Context context) {
        Intent intent = new Intent(context, QMStandardListFragmentActivity.class);
        intent.putExtra("component_id", getComponentId());
        intent.putExtra("snapEventAppId", getQMQuickEvent().getAppId());
        return intent;
    }

    @Override
    public QMFragment getMainFragment(Bundle bundle) {
        // A null bundle is replaced. A given bundle is written into directly, so any component_id
        // and snapEventAppId it carried are overwritten.
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putString("component_id", getComponentId());
        bundle.putString("snapEventAppId", getQMQuickEvent().getAppId());
        QMStandardListFragment frag = new QMStandardListFragment();
        frag.setArguments(bundle);
        return frag;
    }

    @Override
    public Intent getSearchIntent(Context context) {
        Intent intent = new Intent(context, AttendeeSearchActivity.class);
        intent.putExtra("component_id", getComponentId());
        intent.putExtra("snapEventAppId", getQMQuickEvent().getAppId());
        return intent;
    }

    @Override
    public QMStandardListProvider getListFragmentInterface() {
        // Returning this makes the list methods below the ones the list screen receives.
        return this;
    }

    @Override
    public LoaderAdapterHelper<QMCursorBaseAdapter2, Cursor> getLoaderHelper() {
        // A new helper is created on each call, so nothing is shared between screens.
        return new CursorLoaderHelperImpl2();
    }

    @Override
    public Cursor getListData(Context context) {
        return mAttendeeDAO.getListingData();
    }

    @Override
    public QMCursorAdapter2 getListAdapter(Context context, Cursor data) {
        // The adapter gets this component and the same DAO the list data came from.
        return new AttendeeRowCursorAdapter(context, mAttendeeDAO, getQMQuickEvent().getStyleSheet(), this, data, true);
    }

    @Override
    public Intent getOnListItemClickedIntent(Context context, int position, long id, Cursor data) {
        // Starts from the detail intent without an object, then adds the tapped row's id; position
        // and cursor are not used.
        Intent intent = getDetailIntent(context, null);
        intent.putExtra("ID", id);
        return intent;
    }

    @Override
    public int getListRowLayout() {
        return R.layout.attendees_row;
    }

    @Override
    public String getListHeaderMessage(Context context) {
        return null;
    }

    @Override
    public String getListTitle(Context context) {
        // The component title is passed as an argument to the localized empty-list title.
        return getLocaler().getString(L.LABEL_EMPTY_ATTENDEES_TITLE, context.getString(R.string.LABEL_EMPTY_ATTENDEES_TITLE), getTitle());
    }

    @Override
    public int getPlaceholderResourceId() {
        return 0;
    }

    @Override
    public boolean providesOptionsMenu() {
        return true;
    }

    @Override
    public boolean getRegisterForContextMenu() {
        // No context menu is registered for attendee rows.
        return false;
    }

    @Override
    public boolean getOnContextItemSelected(Context context, MenuItem item, Cursor data) {
        return false;
    }

    @Override
    public void getOnCreateContextMenu(Context context, ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo, Cursor data) {
    }

    @Override
    public void getOnCreateOptionsMenu(Menu menu, MenuInflater inflater, Cursor data) {
        inflater.inflate(R.menu.list_standard_menu, menu);
    }

    @Override
    public boolean getOnOptionsItemSelected(Context context, MenuItem item, Cursor data) {
        // The search item is consumed even when no intent is produced; any other item returns
        // false so it can be handled elsewhere.
        if (item.getItemId() == R.id.search) {
            Intent intent = getSearchIntent(context);
            if (intent != null) {
                context.startActivity(intent);
            }
            return true;
        }
        return false;
    }
}
