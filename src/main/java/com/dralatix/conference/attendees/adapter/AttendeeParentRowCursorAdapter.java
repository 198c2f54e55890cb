/*
 * Binds attendee rows from a cursor into the attendees_row layout and supplies the search filter,
 * leaving subclasses to add more row content. bindContents maps the current cursor row to a
 * QMAttendee through the DAO and fills the name, title and company views, blanking any field the
 * attendees component reports as hidden. styleContents then styles those same three views, which
 * bindContents stores in shared fields. Section headers group rows by the upper-cased first letter
 * of the last name, and runQueryOnBackgroundThread picks a DAO query by search type.
 */
package com.dralatix.conference.attendees.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import com.dralatix.adapter.QMCursorAdapter2;
import com.dralatix.conference.attendees.QMAttendeesComponent;
import com.dralatix.conference.attendees.dao.AttendeeDAO;
import com.dralatix.conference.attendees.model.MY_PROFILE_OPTION_KEY_VIEW_HOLDER_MAP;
import com.dralatix.conference.attendees.model.QMAttendee;
import com.dralatix.conference13.R;
import com.dralatix.qmstylesheet.QMStyleSheet;
import com.dralatix.utility.TextUtility;

public abstract class AttendeeParentRowCursorAdapter extends QMCursorAdapter2 {

    /**
     * Reassigned on every bindContents call, so these hold the views of the most recently bound
     * row.
     */
    protected TextView mNameTextView;
    protected TextView mTitleTextView;
    protected TextView mCompanyTextView;

    protected QMAttendeesComponent mQPAttendeesComponent;
    protected AttendeeDAO mAttendeeDAO;

    public AttendeeParentRowCursorAdapter(Context context, AttendeeDAO attendeeDAO, QMStyleSheet styleSheet, QMAttendeesComponent QPAttendeesComponent, Cursor c, boolean autoRequery, boolean allowItemClick) {

        super(context, styleSheet, c, autoRequery, allowItemClick);
        setSearchType(0);
        //sets the SearchType to search by the Attendee name
        mQPAttendeesComponent = QPAttendeesComponent;
        //used to determine which fields are visible to the Attendee list
        mAttendeeDAO = attendeeDAO;

    }

    @Override
    protected int getLayoutByViewType(int viewType) {
        return R.layout.attendees_row;
    }

    @Override
    protected void styleContents(View view) {
        // Reads the fields bindContents last assigned rather than searching the passed view, so it
        // styles the intended row only when called after bindContents for that view; before any
        // bind the fields are null.
        TextUtility.setTextStyle(this.mNameTextView, styleSheet.getAttendeeTitleTextSize(), styleSheet.getPrimaryColor(), styleSheet.getSansSerifLightTypeface());
        TextUtility.setTextStyle(this.mTitleTextView, styleSheet.getAttendeeSecondaryTextSize(), styleSheet.getSecondaryColor(), styleSheet.getSansSerifTypeface());
        TextUtility.setTextStyle(this.mCompanyTextView, styleSheet.getAttendeeSecondaryTextSize(),styleSheet.getSecondaryColor(), styleSheet.getSansSerifLightTypeface());
    }

    @Override
    protected void bindContents(View view, Context context, Cursor cursor) {

        QMAttendee qAttendee = mAttendeeDAO.init(cursor);
        //bind the QMAttendee associated with this cursor.

        mNameTextView = (TextView) view.findViewById(R.id.attendeeRowName);
        mTitleTextView = (TextView) view.findViewById(R.id.attendeeRowTitle);
        mCompanyTextView = (TextView) view.findViewById(R.id.attendeeRowCompany);

        String getFullName = qAttendee.getFullName();
        // Stays empty when the first name is hidden, which also makes the bold span below start at
        // index 0.
        String firstName = "";

        if(mQPAttendeesComponent.isFieldVisible(MY_PROFILE_OPTION_KEY_VIEW_HOLDER_MAP.firstName.name())){
            firstName = qAttendee.getFirstName() + " ";
        }
        // Written first so the row shows only the first name, with its trailing space, when the
        // last name is hidden; the next block overwrites it otherwise.
        TextUtility.setText(mNameTextView, firstName);

        if(mQPAttendeesComponent.isFieldVisible(MY_PROFILE_OPTION_KEY_VIEW_HOLDER_MAP.lastName.name())){
            SpannableString lastName = new SpannableString(qAttendee.getFullName());
            // If the full name is "Ana Diaz" and the first name is shown, firstName is "Ana " (4
            // chars), so characters 4 to 8, "Diaz", are bold; with the first name hidden the whole
            // full name is bold.
            lastName.setSpan(new StyleSpan(Typeface.BOLD), firstName.length(), getFullName.length(), 0);

            TextUtility.setText(mNameTextView, lastName);
        }

        // Hidden fields get an empty string, so the view is still overwritten for every bound row.
        String title = "";
        if(mQPAttendeesComponent.isFieldVisible(MY_PROFILE_OPTION_KEY_VIEW_HOLDER_MAP.title.name())) {
            title = qAttendee.getTitle();
        }
        TextUtility.setText(mTitleTextView, title);

        String company = "";
        if(mQPAttendeesComponent.isFieldVisible(MY_PROFILE_OPTION_KEY_VIEW_HOLDER_MAP.company.name())){
            company = qAttendee.getCompany();
        }

        TextUtility.setText(mCompanyTextView, company);
    }

    @Override
    public Cursor runQueryOnBackgroundThread(CharSequence searchTerm) {
        Cursor cursor;
        //called by the filter to produce a cursor for the search term

        if (getFilterQueryProvider() != null) {
            //a custom filter query provider takes precedence
            cursor = getFilterQueryProvider().runQuery(searchTerm);

        } else {
            //otherwise query the attendees according to the current search type
            switch (getSearchType()) {

                // Case 1 searches by company, 5 runs the universal filter, and any value other
                // than 0, 1 or 5 falls back to the name search.
                case 0:
                    cursor = mAttendeeDAO.getAttendeesFilterByName(searchTerm.toString());
                    break;
                case 1:
                    cursor = mAttendeeDAO.getAttendeesFilterByCompany(searchTerm.toString());
                    break;
                case 5:
                    cursor = mAttendeeDAO.getUniversalAttendeesFilter(searchTerm.toString());
                    break;
                default:
                    cursor = mAttendeeDAO.getAttendeesFilterByName(searchTerm.toString());
                    break;
            }
            // Reported only for DAO queries; a cursor from a custom filter query provider is
            // returned without notifying the observer.
            notifyRowCountToObserver(cursor.getCount());
        }
        return cursor;
    }

    @Override
    public long getHeaderId(int position) {
        QMAttendee qAttendee = mAttendeeDAO.init(getCursor(), position);
        String lastName = qAttendee.getLastName();
        if (TextUtils.isEmpty(lastName)) {
            return 0;
        }
        // Rows whose last names share an initial get the same id and one header; "diaz" gives
        // "D".hashCode(), which is 68, and an empty or null last name gives 0.
        return lastName.substring(0, 1).toUpperCase().hashCode();
    }

    @Override
    protected String getHeaderViewText(int position) {
        QMAttendee qAttendee = mAttendeeDAO.init(getCursor(), position);
        String lastName = qAttendee.getLastName();
        if (TextUtils.isEmpty(lastName))
            return "";
        // Returns the same letter getHeaderId hashes, so the label matches its group, or an empty
        // string for an empty or null last name.
        return lastName.substring(0, 1).toUpperCase();
    }
}
