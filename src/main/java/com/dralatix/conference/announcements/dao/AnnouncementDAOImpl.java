/*
 * Reads announcements from the ConferenceDB database and decides which ones are current for the
 * user. getCurrentAnnouncements gathers ids in two passes. First, targeted announcements that are
 * due are kept only when their targeting rules match the current attendee. Second, all
 * non-targeted announcements that are due are kept. A final query loads those ids newest first,
 * paged if requested. The init overloads wrap rows or ids in QMAnnouncement objects, and the
 * category DAO built in the constructor serves category targeting.
 */
package com.dralatix.conference.announcements.dao;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.text.TextUtils;

import com.dralatix.conference.announcements.model.QMAnnouncement;
import com.dralatix.conference.announcementtargetings.dao.AnnouncementTargetingsDAO;
import com.dralatix.conference.announcementtargetings.model.QMAnnouncementTargeting;
import com.dralatix.conference.attendees.category.dao.AttendeeCategoryDAOImpl;
import com.dralatix.conference.attendees.dao.AttendeeDAO;
import com.dralatix.conference.attendees.model.QMAttendee;
import com.dralatix.conference.core.user.QMUserManager;
import com.dralatix.core.QMContext;
import com.dralatix.core.database.QMDatabaseManager;
import com.dralatix.core.database.QMDatabaseQuery;
import com.dralatix.quickstart.configuration.QMLocaleAccessor;
import com.dralatix.utility.DateTimeExtensions;

import java.util.ArrayList;

public class AnnouncementDAOImpl extends AnnouncementDAO {

	private AttendeeCategoryDAOImpl mCategoryDAO;

	private QMUserManager qmUserManager;

	public AnnouncementDAOImpl(QMContext qmContext,
			QMLocaleAccessor qmLocaleAccessor, QMDatabaseManager dbManager, QMUserManager qmUserManager) {
		super(qmContext, qmLocaleAccessor, dbManager);
		// This DAO is used only by the category branch of the single-rule check.
		mCategoryDAO = new AttendeeCategoryDAOImpl(qmContext, qmLocaleAccessor, dbManager, true, false);
		this.qmUserManager = qmUserManager;
	}

	@Override
	public QMAnnouncement init() {
		return new QMAnnouncement(getDbContext(), getDBManager());
	}
	
	@Override
	public QMAnnouncement init(Cursor cursor) {
		return new QMAnnouncement(getDbContext(), getDBManager(), cursor);
	}
	
	@Override
	public QMAnnouncement init(Cursor cursor, int fieldFlags) {
		return new QMAnnouncement(getDbContext(), getDBManager(), cursor, fieldFlags);
	}
	
	@Override
	public QMAnnouncement init(String objectId) {
		return new QMAnnouncement(getDbContext(), getDBManager(), objectId);
	}
	
	@Override
	public QMAnnouncement init(long _id) {
		return new QMAnnouncement(getDbContext(), getDBManager(), _id);
	}

	@Override
	public Cursor getListingData(){
		// Returns every active announcement, with no time or targeting filter.
		return createQuery(getDbContext(), "ConferenceDB")
				.setSelect("*")
				.setFrom("Announcements")
				.setWhereClause("qmActive", "1")
				.execute();
	}
	
	@Override
	public Cursor getCurrentNonTargetedAnnouncements() {

		// Milliseconds are divided by 1000 to give seconds. The date and time strings are both
		// formatted from this one instant, so they describe the same moment.
		long currentUnix = System.currentTimeMillis() / 1000L;
		String currentDate = DateTimeExtensions.formatTime(currentUnix,
				"yyyy-MM-dd");
		String currentTime = DateTimeExtensions.formatTime(currentUnix,
				"HH:mm");
		String startDateColumn = "Announcements.scheduledDate";
		String startTimeColumn = "Announcements.scheduledTime";
		
		// Keeps only announcements that are active and joined to an active ActivityFeed row,
		// matched by entityTableName and by entityId against announcementId. An announcement is
		// due if it is scheduled on an earlier date, or today at or before the current HH:mm, or
		// if postLater is '0' whatever its schedule. For example, at 14:05 a row scheduled today
		// at 14:00 passes, and one at 14:30 passes only with postLater '0'. Because these are
		// string comparisons, they depend on zero-padded yyyy-MM-dd and HH:mm values.
		Cursor c = createQuery(getDbContext(), "ConferenceDB").setSelect("*")
				.setFrom("Announcements")
				.setJoinClause(
						QMDatabaseQuery.JOIN_TYPE.INNER_JOIN,
						"ActivityFeed",
						QMDatabaseQuery.createParameter(
								"ActivityFeed",
								"entityTableName",
								"Announcements")
								+ " AND "
								+ QMDatabaseQuery.createParameter(
										"ActivityFeed",
										"entityId",
										"Announcements",
										"announcementId"), true)
				.setWhereClause("Announcements",
						"qmActive", "1")
				.setWhereClause("ActivityFeed",
						"qmActive", "1")
				.setWhere(
						String.format("((%s < '%s' or ( %s = '%s' and %s <= '%s'))",
								startDateColumn, currentDate,startDateColumn,currentDate,
								startTimeColumn, currentTime)
								+

								// or if postLater is false
								" OR (Announcements.postLater = '0'))")
				.setWhereClause("userTargeting", "0")
				.setOrderBy("scheduledDate",
						"scheduledTime").execute();
		return c;
	}

	@Override
	public Cursor getCurrentTargetedAnnouncements() {
		long currentUnix = System.currentTimeMillis() / 1000L;
		String currentDate = DateTimeExtensions.formatTime(currentUnix,
				"yyyy-MM-dd");
		String currentTime = DateTimeExtensions.formatTime(currentUnix,
				"HH:mm");

		String startDateColumn = "Announcements.scheduledDate";
		String startTimeColumn = "Announcements.scheduledTime";

		// Same query as the non-targeted one, except that it keeps rows with userTargeting = 1.
		Cursor c = createQuery(getDbContext(), "ConferenceDB").setSelect("*")
				.setFrom("Announcements")
				.setJoinClause(
						QMDatabaseQuery.JOIN_TYPE.INNER_JOIN,
						"ActivityFeed",
						QMDatabaseQuery.createParameter(
								"ActivityFeed",
								"entityTableName",
								"Announcements")
								+ " AND "
								+ QMDatabaseQuery.createParameter(
										"ActivityFeed",
										"entityId",
										"Announcements",
										"announcementId"), true)
				.setWhereClause("Announcements",
						"qmActive", "1")
				.setWhereClause("ActivityFeed",
						"qmActive", "1")
				.setWhere(
						String.format("((%s < '%s' or ( %s = '%s' and %s <= '%s'))",
								startDateColumn, currentDate, startDateColumn,currentDate,
								startTimeColumn, currentTime)
								+

								// or if postLater is false
								" OR (Announcements.postLater = '0'))")
				.setWhereClause("userTargeting", "1")
				.setOrderBy("scheduledDate",
						"scheduledTime").execute();

		return c;
	}

	@Override
	public Cursor getCurrentAnnouncements(AttendeeDAO attendeeDAO, AnnouncementTargetingsDAO announcementTargetingsDAO) {
		// The id list can mix targeted and non-targeted matches in any order, because
		// getAnnouncementsForIds sorts the final rows.
		ArrayList<String> currentAnnouncementIds = currentValidAnnouncementIds(attendeeDAO, announcementTargetingsDAO, qmUserManager);
		Cursor cursor = getAnnouncementsForIds(currentAnnouncementIds, false, 0, 0);
		return cursor;
	}

	@Override
	public Cursor getCurrentLimitedAnnouncements(AttendeeDAO attendeeDAO,
			AnnouncementTargetingsDAO announcementTargetingsDAO, int offset, int limit) {
		ArrayList<String> currentAnnouncementIds = currentValidAnnouncementIds(attendeeDAO, announcementTargetingsDAO, qmUserManager);
		// Same as getCurrentAnnouncements, but the final query is paged by offset and limit.
		Cursor cursor = getAnnouncementsForIds(currentAnnouncementIds, true, offset, limit);
		return cursor;
	}

	/**
	 * Queries the announcements database for a given set of announcements
	 * @param announcementIds The announcementIds to query for.
	 * @return Pass back the cursor for the set of announcement_ids.
	 */
	private Cursor getAnnouncementsForIds(ArrayList<String> announcementIds, boolean hasLimit, int offset, int limit) {
		String announcementIdsQuery = "announcementId in (%s)";
		String announcementIdsAsCommaSeparatedList = "";
		// Builds a comma list of SQL-escaped ids. For example, ids a and b give 'a','b' and the
		// clause announcementId in ('a','b'); an empty list gives announcementId in ().
		for(String announcementId : announcementIds) {
			if(!TextUtils.isEmpty(announcementIdsAsCommaSeparatedList)) {
				announcementIdsAsCommaSeparatedList = announcementIdsAsCommaSeparatedList + ",";
			}
			announcementIdsAsCommaSeparatedList = announcementIdsAsCommaSeparatedList + DatabaseUtils.sqlEscapeString(announcementId);
		}
		announcementIdsQuery = String.format(announcementIdsQuery, announcementIdsAsCommaSeparatedList);
		QMDatabaseQuery qb = createQuery(getDbContext(), "ConferenceDB")
				.setSelect("*")
				.setFrom("Announcements")
				.setWhereClause("qmActive", "1")
				.setOrderBy("scheduledDate DESC", "scheduledTime DESC");
		qb.setWhere(announcementIdsQuery);

		// Paging is applied only when asked for, so the 0, 0 passed by the unpaged call is never
		// used.
		if(hasLimit) {
			qb.setLimit(offset, limit);
		}


		return qb.execute();
	}

	/**
	 * Finds all announcements (targeted and non-targeted) that are currently valid (i.e. timed prior to now) and
	 * acknowledges the current user's targeting restraints.
	 * @param attendeeDAO An instance of the AttendeeDAO
	 * @return An array of announcementIds
	 */
	private ArrayList<String> currentValidAnnouncementIds(AttendeeDAO attendeeDAO,  AnnouncementTargetingsDAO announcementTargetingsDAO, QMUserManager qmUserManager) {
		ArrayList<String> announcementIdsForValidAnnouncements = new ArrayList<>();

		// current announcements - for each, check targeting. if valid, add to master list
		String currentUserAttendeeId = qmUserManager.getUserAttendeeId();
		// Targeted announcements are checked only when the user has an attendee id; without one,
		// only non-targeted announcements are returned.
		if(!TextUtils.isEmpty(currentUserAttendeeId)) {
			QMAttendee currentAttendee = attendeeDAO.init(currentUserAttendeeId);
			Cursor cursorTargeted = getCurrentTargetedAnnouncements();
			if(cursorTargeted.getCount()>0) {
				// The cursor is stepped by hand alongside the index, moving to the next row at the
				// end of each pass.
				cursorTargeted.moveToFirst();
				for(int i = 0; i < cursorTargeted.getCount(); i++) {
					QMAnnouncement targetedAnnouncement = init(cursorTargeted,i);
					String currentAnnouncementId = targetedAnnouncement.getAnnouncementId();
					boolean isApplicable = isTargetedAnnouncementApplicableToCurrentUser(currentAnnouncementId, currentAttendee,announcementTargetingsDAO);
					if (isApplicable) {
						announcementIdsForValidAnnouncements.add(currentAnnouncementId);
					}

					cursorTargeted.moveToNext();
				}
			}

			// The attendee and the targeted cursor are released only after every targeted row has
			// been checked.
			currentAttendee.invalidate();
			cursorTargeted.close();
		}

		// current non-targeted (fires for everyone) - add each to master list
		Cursor cursorNonTargeted = getCurrentNonTargetedAnnouncements();
		if(cursorNonTargeted.getCount()>0) {
			cursorNonTargeted.moveToFirst();
			for(int i = 0; i < cursorNonTargeted.getCount(); i++) {
				String currentAnnouncementId = init(cursorNonTargeted,i).getAnnouncementId();
				announcementIdsForValidAnnouncements.add(currentAnnouncementId);
				cursorNonTargeted.moveToNext();
			}
		}

		cursorNonTargeted.close();

		return announcementIdsForValidAnnouncements;
	}

	/**
	 * Given a single, targeted announcementID loops through its announcementTargetings and validates against the provided attendee.
	 * @param announcementId The announcement in question (validate against attendee target)
	 * @param currentAttendee The attendee to compare
	 * @param announcementTargetingsDAO The DAO to access AnnouncementTargetings
	 * @return True if the announcement is relevant to the current user, false if not.
	 */
	private boolean isTargetedAnnouncementApplicableToCurrentUser(String announcementId,QMAttendee currentAttendee,  AnnouncementTargetingsDAO announcementTargetingsDAO) {
		boolean result = false;

		Cursor targetingItemsCursor = announcementTargetingsDAO.getItemsForAnnouncement(announcementId);
		// An announcement with no targeting rows applies to everyone, so the result is true.
		if(targetingItemsCursor
				.getCount()>0) {
			targetingItemsCursor.moveToFirst();
			for(int i = 0; i < targetingItemsCursor.getCount(); i++) {
				QMAnnouncementTargeting announcementTargeting = announcementTargetingsDAO.init(targetingItemsCursor,i);

				// first pass
				boolean currentResult = isSingleAnnouncementTargetingValidForCurrentUser(announcementTargeting, currentAttendee);
				// Rules combine left to right with no precedence. The first row sets the result,
				// and each later row applies its own operation to the running value. For example,
				// true, then AND false, then OR true gives (true AND false) OR true = true. An
				// operation other than AND or OR leaves the running value unchanged, and the first
				// row's operation is never read.
				if(i==0) {
					result = currentResult;
				}
				// all subsequent passes
				else {
					String operation = announcementTargeting.getOperation();
					if(operation.equalsIgnoreCase("AND")) {
						if(result && currentResult) {
							result = true;
						} else {
							result = false;
						}
					} else if (operation.equalsIgnoreCase("OR")) {
						if(result || currentResult) {
							result = true;
						} else {
							result = false;
						}
					}
				}
			}
		} else {
			// no targeting is equivalent to true
			result = true;
		}
		// Closed on both paths, including when there are no targeting rows.
		targetingItemsCursor.close();
		return result;
	}

	/**
	 * Compares a single element of announcementTargeting, validated against a single element of QMAttendee.
	 * @param announcementTargeting An object to compare. Represents 1 part of many.
	 * @param currentAttendee The attendee to compare
	 * @return True if their condition satisfies the current user.
	 */
	protected boolean isSingleAnnouncementTargetingValidForCurrentUser(QMAnnouncementTargeting announcementTargeting, QMAttendee currentAttendee) {
		boolean toReturn = false;
		
		String condition = announcementTargeting.getCondition();
		// The attendee value is looked up by the rule's field name; only the non-category branch
		// uses it.
		String attendeeFieldValue = currentAttendee.getString(announcementTargeting.getField());
		String announcementFieldValue = announcementTargeting.getValue();

		// Target by category
		if(announcementTargeting.getField().equalsIgnoreCase("category")) {


			// Category rules compare against the titles of the attendee's categories, and a single
			// matching title is enough to make the rule true.
			Cursor cursorTargetedCategory = mCategoryDAO.getCategoriesListFilteredByAttendees(currentAttendee.getAttendeeId());
			cursorTargetedCategory
					.moveToFirst();
			// Keep checking Cursor. If any row equals our target value, TRUE. OR logic.
			while(!cursorTargetedCategory
					.isAfterLast()) {
				String data = cursorTargetedCategory
						.getString(cursorTargetedCategory
								.getColumnIndex("title"));
				// An empty or "equal" condition means case-insensitive equality, and "contain"
				// means a case-insensitive substring match. Any other condition never matches, so
				// the result stays false.
				if (TextUtils.isEmpty(condition)
						|| condition.equalsIgnoreCase("equal")) {
					if (data.equalsIgnoreCase(announcementFieldValue)) {
						toReturn = true;
						break;
					}
				} else  if(condition.equalsIgnoreCase("contain") && data.toLowerCase().contains(announcementFieldValue.toLowerCase())) {
					toReturn = true;
					break;
				}
				cursorTargetedCategory
						.moveToNext();
			}
			cursorTargetedCategory
					.close();

			return toReturn;
		}
		// all other targeting option fields other than category
		else {
			// EQUALS LOGIC
			if(TextUtils.isEmpty(condition) || condition.equalsIgnoreCase("equal")) {
				// As in the category branch, for example "contain" with the value "med" matches an
				// attendee value of "Medical", while "equal" requires the whole value to match
				// apart from case.
				toReturn = attendeeFieldValue.equalsIgnoreCase(announcementFieldValue);
				// CONTAINS LOGIC
			} else if(condition.equalsIgnoreCase("contain")) {
				toReturn = attendeeFieldValue.toLowerCase().contains(announcementFieldValue.toLowerCase());
			}
		}
		return toReturn;
	}

}
