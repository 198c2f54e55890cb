/*
 * Maps one Speakers row of ConferenceDB to a QMObject. The column-name constants are used both as
 * data mapper keys by the getters and as column names in SpeakerDAOImpl's SQL. The constructors
 * only choose the row source and pass it to QMObject: an empty object, the cursor's current row, a
 * cursor position, a speakerId, a row id or an existing data mapper. Each getter returns the
 * mapper's value for its column. The two display-name helpers build text from the first and last
 * names.
 */
package com.dralatix.conference.speakers.model;

import android.database.Cursor;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;

import com.dralatix.core.data.QMDBContext;
import com.dralatix.core.database.QMDatabaseDataMapper;
import com.dralatix.core.database.QMDatabaseManager;
import com.dralatix.core.database.QMObject;
import com.dralatix.core.database.QMTestColumn;

/**
 * One row of the Speakers table in ConferenceDB. Speakers are linked to events through
 * EventSpeakerLinks (eventId, speakerId).
 */
public class QMSpeaker extends QMObject {

    public static final String TABLE_NAME = "Speakers";

    /**
     * Each QMTestColumn annotation records the Java type of its column. All columns are strings
     * except sortOrder, which is an Integer.
     */
    @QMTestColumn(type = String.class)
    public static final String SpeakerId = "speakerId";
    @QMTestColumn(type = String.class)
    public static final String FirstName = "firstName";
    @QMTestColumn(type = String.class)
    public static final String LastName = "lastName";
    @QMTestColumn(type = String.class)
    public static final String Title = "title";
    @QMTestColumn(type = String.class)
    public static final String Company = "company";
    @QMTestColumn(type = String.class)
    public static final String Email = "email";
    @QMTestColumn(type = String.class)
    public static final String Description = "description";
    @QMTestColumn(type = String.class)
    public static final String SmallImageUrl = "smallImageUrl";
    @QMTestColumn(type = String.class)
    public static final String MediumImageUrl = "mediumImageUrl";
    @QMTestColumn(type = String.class)
    public static final String LargeImageUrl = "largeImageUrl";
    /**
     * No getter reads this column in this class.
     */
    @QMTestColumn(type = Integer.class)
    public static final String SortOrder = "sortOrder";

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public String getDbName() {
        // This must match the database name that SpeakerDAOImpl opens for its queries.
        return "ConferenceDB";
    }

    public QMSpeaker(QMDBContext dbContext, QMDatabaseManager databaseManager) {
        super(dbContext, databaseManager);
    }

    public QMSpeaker(QMDBContext dbContext, QMDatabaseManager databaseManager, Cursor cursor) {
        super(dbContext, databaseManager, cursor);
    }

    /**
     * Loads the row at the given cursor position rather than the cursor's current row.
     */
    public QMSpeaker(QMDBContext dbContext, QMDatabaseManager databaseManager, Cursor cursor, int position) {
        super(dbContext, databaseManager, cursor, position);
    }

    public QMSpeaker(QMDBContext dbContext, QMDatabaseManager databaseManager, String speakerId) {
        super(dbContext, databaseManager, speakerId);
    }

    public QMSpeaker(QMDBContext dbContext, QMDatabaseManager databaseManager, long rowId) {
        super(dbContext, databaseManager, rowId);
    }

    public QMSpeaker(QMDBContext dbContext, QMDatabaseManager databaseManager, QMDatabaseDataMapper dataMapper) {
        super(dbContext, databaseManager, dataMapper);
    }

    /**
     * Each getter reads its column from the data mapper by the constant's name.
     */
    public String getSpeakerId() {
        return getDataMapper().getString(SpeakerId);
    }

    public String getFirstName() {
        return getDataMapper().getString(FirstName);
    }

    public String getLastName() {
        return getDataMapper().getString(LastName);
    }

    public String getTitle() {
        return getDataMapper().getString(Title);
    }

    public String getCompany() {
        return getDataMapper().getString(Company);
    }

    public String getEmail() {
        return getDataMapper().getString(Email);
    }

    public String getDescription() {
        return getDataMapper().getString(Description);
    }

    public String getSmallImageUrl() {
        return getDataMapper().getString(SmallImageUrl);
    }

    public String getMediumImageUrl() {
        return getDataMapper().getString(MediumImageUrl);
    }

    public String getLargeImageUrl() {
        return getDataMapper().getString(LargeImageUrl);
    }

    /**
     * "First Last"; a missing part is left out, so no stray space or "null" appears.
     */
    public String getDisplayName() {
        // For first name "Ann": a null last name gives "Ann". If both names are empty, the result
        // is "".
        String firstName = getFirstName();
        String lastName = getLastName();
        if (TextUtils.isEmpty(firstName)) {
            // Returns "" rather than null when the last name is null or empty.
            return TextUtils.isEmpty(lastName) ? "" : lastName;
        }
        if (TextUtils.isEmpty(lastName)) {
            return firstName;
        }
        return firstName + " " + lastName;
    }

    /**
     * The display name with the last name in bold.
     */
    public CharSequence getDisplayNameLastNameBold() {
        String displayName = getDisplayName();
        String lastName = getLastName();
        // A non-empty last name is always the tail of the display name, so the span starts at the
        // display length minus the last name length. For "Ann Lee" that is 7 - 3 = 4, which bolds
        // "Lee"; with no first name it starts at 0 and bolds the whole text.
        SpannableString text = new SpannableString(displayName);
        // Without a last name no span is added, and a first name alone stays plain.
        if (!TextUtils.isEmpty(lastName)) {
            int start = displayName.length() - lastName.length();
            text.setSpan(new StyleSpan(Typeface.BOLD), start, displayName.length(), 0);
        }
        return text;
    }
}
