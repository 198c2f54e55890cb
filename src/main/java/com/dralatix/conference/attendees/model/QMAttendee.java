/*
 * Models one conference attendee row in the "Attendees" table of "ConferenceDB". Each column is
 * named by a string constant whose annotation gives its value type and, where set, a default
 * string. Every getter and setter reads or writes through the data mapper inherited from QMObject,
 * keyed by those constants. The constructors only forward to QMObject, letting an attendee start
 * empty or come from a cursor, an id or an existing mapper. A few helpers derive values: a full
 * name and photo URLs that fall back between image sizes.
 */
package com.dralatix.conference.attendees.model;

import android.database.Cursor;
import android.text.TextUtils;

import com.dralatix.core.data.QMDBContext;
import com.dralatix.core.database.QMDatabaseDataMapper;
import com.dralatix.core.database.QMDatabaseManager;
import com.dralatix.core.database.QMObject;
import com.dralatix.core.database.QMTestColumn;

public class QMAttendee extends QMObject {

	/**
	 * The constants below are column keys, not values; the mapper accessors use them to find each
	 * field.
	 */
	public static final String TABLE_NAME = "Attendees";
	// Data Mapped Constants
	@QMTestColumn(type = String.class)
	public static final String AttendeeId = "attendeeId";
	@QMTestColumn(type = String.class)
	public static final String Company = "company";
	@QMTestColumn(type = String.class)
	public static final String Email = "email";
	@QMTestColumn(type = String.class)
	public static final String FirstName = "firstName";
	@QMTestColumn(type = String.class)
	public static final String LastName = "lastName";
	@QMTestColumn(type = String.class)
	public static final String Title = "title";
	@QMTestColumn(type = String.class)
	public static final String Bio = "bio";
	@QMTestColumn(type = String.class)
	public static final String Website = "website";
	/**
	 * Boolean columns such as this one carry a default string of "true" in their annotation.
	 */
	@QMTestColumn(defaultStringValue = "true", type = Boolean.class)
	public static final String Publish = "publish";
	@QMTestColumn(type = String.class)
	public static final String Phone = "phone";
	@QMTestColumn(type = String.class)
	public static final String SmallImageUrl = "smallImageUrl";
	@QMTestColumn(type = String.class)
	public static final String MediumImageUrl = "mediumImageUrl";
	@QMTestColumn(type = String.class)
	public static final String LargeImageUrl = "largeImageUrl";
	@QMTestColumn(type = String.class)
	public static final String PinId = "pinId";
	@QMTestColumn(defaultStringValue = "true", type = Boolean.class)
	public static final String AllowEmail = "allowEmail";
	@QMTestColumn(defaultStringValue = "true", type = Boolean.class)
	public static final String AllowPhone = "allowPhone";
	@QMTestColumn(defaultStringValue = "true", type = Boolean.class)
	public static final String AllowMessage = "allowMessage";
	@QMTestColumn(defaultStringValue = "true", type = Boolean.class)
	public static final String AllowLeadGeneration = "allowLeadGeneration";
	/**
	 * This is the only Integer column, and its annotation default is the string "22".
	 */
	@QMTestColumn(defaultStringValue = "22", type = Integer.class)
	public static final String SortOrder = "sortOrder";

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	@Override
	public String getDbName() {
		return "ConferenceDB";
	}

	/**
	 * Starts an attendee without a cursor, id or mapper.
	 */
	public QMAttendee(QMDBContext context, QMDatabaseManager databaseManager) {
		super(context, databaseManager);
	}

	/**
	 * Builds the attendee from a cursor.
	 */
	public QMAttendee(QMDBContext dbContext, QMDatabaseManager databaseManager,
			Cursor c) {
		super(dbContext, databaseManager, c);
	}

	/**
	 * Same as the cursor form, with an extra refID handed to QMObject.
	 */
	public QMAttendee(QMDBContext context, QMDatabaseManager databaseManager,
			Cursor cursor, int refID) {
		super(context, databaseManager, cursor, refID);
	}

	/**
	 * The string and long id forms differ only in the id type passed on.
	 */
	public QMAttendee(QMDBContext context, QMDatabaseManager databaseManager,
			String oID) {
		super(context, databaseManager, oID);
	}

	public QMAttendee(QMDBContext context, QMDatabaseManager databaseManager,
			long oID) {
		super(context, databaseManager, oID);
	}

	/**
	 * Wraps a data mapper the caller already holds.
	 */
	public QMAttendee(QMDBContext context, QMDatabaseManager databaseManager,
			QMDatabaseDataMapper dataMapper) {
		super(context, databaseManager, dataMapper);
	}

	public String getAttendeeId() {
		return getDataMapper().getString(AttendeeId);
	}

	public void setAttendeeId(String attendeeId) {
		getDataMapper().setValue(AttendeeId, attendeeId);
	}

	public String getCompany() {
		return getDataMapper().getString(Company);
	}

	public void setCompany(String company) {
		getDataMapper().setValue(Company, company);
	}

	public String getEmail() {
		return getDataMapper().getString(Email);
	}

	public void setEmail(String email) {
		getDataMapper().setValue(Email, email);
	}

	public String getFirstName() {
		return getDataMapper().getString(FirstName);
	}

	public void setFirstName(String firstName) {
		getDataMapper().setValue(FirstName, firstName);
	}

	public String getLastName() {
		return getDataMapper().getString(LastName);
	}

	public void setLastName(String lastName) {
		getDataMapper().setValue(LastName, lastName);
	}

	public String getTitle() {
		return getDataMapper().getString(Title);
	}

	public void setTitle(String title) {
		getDataMapper().setValue(Title, title);
	}

	public String getBio() {
		return getDataMapper().getString(Bio);
	}

	public void setBio(String bio) {
		getDataMapper().setValue(Bio, bio);
	}

	public String getWebsite() {
		return getDataMapper().getString(Website);
	}

	public void setWebsite(String website) {
		getDataMapper().setValue(Website, website);
	}

	/**
	 * Returns a primitive boolean, unlike the boxed Boolean returned by the Allow getters.
	 */
	public boolean getPublish() {
		return getDataMapper().getBoolean(Publish);
	}

	public void setPublish(boolean publish) {
		// Writes "1" or "0" as text, whereas the Allow setters pass their Boolean object to the
		// mapper unchanged.
		getDataMapper().setValue(Publish, publish ? "1" : "0");
	}

	public String getPhone() {
		return getDataMapper().getString(Phone);
	}

	public void setPhone(String phone) {
		getDataMapper().setValue(Phone, phone);
	}

	public String getSmallImageUrl() {
		return getDataMapper().getString(SmallImageUrl);
	}

	public void setSmallImageUrl(String smallImageUrl) {
		getDataMapper().setValue(SmallImageUrl, smallImageUrl);
	}

	public String getMediumImageUrl() {
		return getDataMapper().getString(MediumImageUrl);
	}

	public void setMediumImageUrl(String mediumImageUrl) {
		getDataMapper().setValue(MediumImageUrl, mediumImageUrl);
	}

	public String getLargeImageUrl() {
		return getDataMapper().getString(LargeImageUrl);
	}

	public void setLargeImageUrl(String largeImageUrl) {
		getDataMapper().setValue(LargeImageUrl, largeImageUrl);
	}

	public String getPinId() {
		return getDataMapper().getString(PinId);
	}

	public void setPinId(String pinId) {
		getDataMapper().setValue(PinId, pinId);
	}

	/**
	 * Boxed Boolean, so the getter and setter types match the other Allow fields.
	 */
	public Boolean getAllowEmail() {
		return getDataMapper().getBoolean(AllowEmail);
	}

	public void setAllowEmail(Boolean allowEmail) {
		getDataMapper().setValue(AllowEmail, allowEmail);
	}

	public Boolean getAllowPhone() {
		return getDataMapper().getBoolean(AllowPhone);
	}

	public void setAllowPhone(Boolean allowPhone) {
		getDataMapper().setValue(AllowPhone, allowPhone);
	}

	public Boolean getAllowMessage() {
		return getDataMapper().getBoolean(AllowMessage);
	}

	public void setAllowMessage(Boolean allowMessage) {
		getDataMapper().setValue(AllowMessage, allowMessage);
	}

	public Boolean getAllowLeadGeneration() {
		return getDataMapper().getBoolean(AllowLeadGeneration);
	}

	public void setAllowLeadGeneration(Boolean allowLeadGeneration) {
		getDataMapper().setValue(AllowLeadGeneration, allowLeadGeneration);
	}

	/**
	 * Read as int, matching the Integer type in the column annotation.
	 */
	public int getSortOrder() {
		return getDataMapper().getInt(SortOrder);
	}

	public void setSortOrder(int sortOrder) {
		getDataMapper().setValue(SortOrder, sortOrder);
	}

	/**
	 * Joins with a single space, so "Ada" and "Lovelace" give "Ada Lovelace", and an empty last
	 * name leaves a trailing space, "Ada ".
	 */
	public String getFullName(){
		return getFirstName() + " " + getLastName();
	}

	/**
	 * Prefers the medium image and takes the small one when the medium URL is null or empty; if
	 * both are empty the result is still empty or null.
	 */
	public String getAttendeePhotoUrl() {
		String url = getMediumImageUrl();
		if(TextUtils.isEmpty(url)){
			url = getSmallImageUrl();
		}
		return url;
	}

	/**
	 * Mirror of getAttendeePhotoUrl: the small image comes first, with the medium one as fallback.
	 */
	public String getAttendeeThumbnailUrl() {
		String url = getSmallImageUrl();
		if(TextUtils.isEmpty(url)){
			url = getMediumImageUrl();
		}
		return url;
	}

	/**
	 * Reads any column by its key, for callers that pick the field at run time.
	 */
	public String getString(String constant) {
		return getDataMapper().getString(constant);
	}
}
