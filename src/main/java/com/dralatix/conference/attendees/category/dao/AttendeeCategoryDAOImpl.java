/*
 * Fits the generic CategoryDAOImpl to attendees. It names the table, id, publish and sort columns,
 * and adds searches by name or company within a category. The two search methods build a raw SQL
 * condition from caller text, doubling single quotes first, and pass it with the category id to
 * getEntitiesListFilteredByConstraintAndCategory. getCategoriesListFilteredByAttendees goes the
 * other way and lists the active categories linked to one attendee.
 */
package com.dralatix.conference.attendees.category.dao;

import android.database.Cursor;

import com.dralatix.conference.categories.dao.CategoryDAOImpl;
import com.dralatix.core.QMContext;
import com.dralatix.core.database.QMDatabaseManager;
import com.dralatix.core.database.QMDatabaseQuery;
import com.dralatix.quickstart.configuration.QMLocaleAccessor;

public class AttendeeCategoryDAOImpl extends CategoryDAOImpl{
	
	/**
	 * Serves as both the entity name, which is matched against entityName in the category tables,
	 * and the table name.
	 */
	protected static final String AttendeesEntityName = "Attendees";

	public AttendeeCategoryDAOImpl(QMContext qpContext, QMLocaleAccessor qpLocaleAccessor, QMDatabaseManager databaseManager, boolean shouldHideEmptyCategories, boolean shouldUseNestedCategories) {
		super(qpContext, qpLocaleAccessor, databaseManager, shouldHideEmptyCategories, shouldUseNestedCategories);
	}
	
	@Override
	public String getEntityName() {
		return AttendeesEntityName;
	}

	@Override
	public String getEntityTableName() {
		return AttendeesEntityName;
	}

	@Override
	public String getEntityIdColumnName() {
		return "attendeeId";
	}

	@Override
	public String getEntityPublishColumnName() {

		return "publish";
	}

	@Override
	public String[] getEntitySortColumns() {
		
		// Sort order is lower-cased last name, then sortOrder, then lower-cased first name, then
		// lower-cased company. The trailing numbers mark each column's index.
		return new String[] {QMDatabaseQuery.lowerFunction("Attendees.lastName"),  //0
				"Attendees.sortOrder",  //1
				QMDatabaseQuery.lowerFunction("Attendees.firstName"),  //2
				QMDatabaseQuery.lowerFunction("Attendees.company")}; //3
	}

	
	public Cursor getAttendeesListFilteredByNameAndCategory(String name, String categoryID) {
		String firstName = "Attendees.firstName";
		String lastName = "Attendees.lastName";
		// Quotes are doubled before the name goes into three LIKE literals; for example, O'Neil
		// becomes O''Neil. In String.format, %% yields a literal %, so "ann" becomes '%ann%'.
		name = escapeQuotes(name);
		
		// A name matches if it is a substring of the first name, the last name, or "first last".
		// For example, "jo sm" matches Jo Smith only through the combined form.
		String attendeeConstrains = "Attendees.publish = '1' AND "
				+String.format(
				"(" + firstName + " like '%%%s%%' or " + lastName + " like '%%%s%%' or (" + firstName + "||' '||" + lastName + " like '%%%s%%'))",
				name,
				name,
				name);
		
		return getEntitiesListFilteredByConstraintAndCategory(attendeeConstrains, categoryID);
	}
	
	public Cursor getAttendeesListFilteredByCompanyAndCategory(String compainName, String categoryID) {
		
		// Only published attendees whose company contains the text as a substring match.
		String attendeeConstrains = "Attendees.publish = '1' AND "
				+String.format("(Attendees.company like '%%%s%%')",
				escapeQuotes(compainName));
		
		return getEntitiesListFilteredByConstraintAndCategory(attendeeConstrains, categoryID);
	}
	
	public Cursor getCategoriesListFilteredByAttendees(String AttendeeID){
		// Joins link rows to categories on categoryId and keeps only the given attendee's links.
		// Both tables must have this entity name and qmActive = 1.
		return createQuery(getDbContext(), "ConferenceDB")
                .setSelect("*")
                .setFrom("Categorys")
                .setJoinClause(QMDatabaseQuery.JOIN_TYPE.INNER_JOIN, "CategoryEntityLinks", "categoryId", "Categorys", "categoryId")
                .setWhereClause("CategoryEntityLinks", "entityId", AttendeeID)
                .setWhereClause("CategoryEntityLinks", "entityName", getEntityName())
                .setWhereClause("Categorys", "entityName", getEntityName())
                .setWhereClause("Categorys", "qmActive", "1")
                .setWhereClause("CategoryEntityLinks", "qmActive", "1")
                .execute();
	}

	// Doubles single quotes so the value can sit inside a SQL string literal
	private static String escapeQuotes(String value) {
		return value == null ? null : value.replace("'", "''");
	}
}
