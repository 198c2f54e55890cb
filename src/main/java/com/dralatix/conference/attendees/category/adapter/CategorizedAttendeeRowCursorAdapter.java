/*
 * Attendee row adapter whose filter queries can be limited to one category. Without a category id
 * it defers to the parent adapter's search. Otherwise a FilterQueryProvider set on the adapter
 * takes precedence. Failing that, the category DAO runs a name or company search within the
 * category and the row count is reported to the observer.
 */
package com.dralatix.conference.attendees.category.adapter;

import android.content.Context;
import android.database.Cursor;
import android.widget.FilterQueryProvider;

import com.dralatix.conference.attendees.QMAttendeesComponent;
import com.dralatix.conference.attendees.adapter.AttendeeRowCursorAdapter;
import com.dralatix.conference.attendees.category.dao.AttendeeCategoryDAOImpl;
import com.dralatix.conference.attendees.dao.AttendeeDAO;
import com.dralatix.qmstylesheet.QMStyleSheet;
import com.dralatix.utility.TextUtility;

public class CategorizedAttendeeRowCursorAdapter extends AttendeeRowCursorAdapter{
	
	/**
	 * Set once in the constructor. Null or empty means no category restriction.
	 */
	private String currentCategoryId;
	private AttendeeCategoryDAOImpl categoryDAO;
	
	public CategorizedAttendeeRowCursorAdapter(Context context, AttendeeDAO qpAttendeeDAOImpl, AttendeeCategoryDAOImpl categoryDAO,
			QMStyleSheet styleSheet, QMAttendeesComponent qpWorkerDelegate,
			Cursor cursor, boolean useFastScroll, String currentCategoryId) {
		
		super(context, qpAttendeeDAOImpl, styleSheet, qpWorkerDelegate, cursor, useFastScroll);

		this.currentCategoryId = currentCategoryId;
		this.categoryDAO = categoryDAO;
	}
	
	@Override
	public Cursor runQueryOnBackgroundThread(CharSequence constraint){
		Cursor attendees;
		
		// With no category, the parent adapter's ordinary attendee search runs unchanged.
		if(TextUtility.isEmpty(currentCategoryId)){
			attendees = runQueryOnBackgroundThreadOfParent(constraint);
		} else{
			FilterQueryProvider filterQueryProvider = getFilterQueryProvider();

	    	// In the provider branch no row count is reported from this method; only the DAO
	    	// branch below reports one.
	    	if (filterQueryProvider != null) {
	    		attendees = filterQueryProvider.runQuery(constraint);
	    	}
	    	else{
	    		// search type 0 filters by name, 1 by company
	    		switch (getSearchType()) {
				case 0:
					// constraint must be non-null here, because toString() is called on it
					// directly.
					attendees = categoryDAO.getAttendeesListFilteredByNameAndCategory(constraint.toString(), currentCategoryId);
					break;
				case 1:
					attendees = categoryDAO.getAttendeesListFilteredByCompanyAndCategory(constraint.toString(), currentCategoryId);
					break;
				// Any search type other than 0 or 1 falls back to name search.
				default:
					attendees = categoryDAO.getAttendeesListFilteredByNameAndCategory(constraint.toString(), currentCategoryId);
					break;
				}
	    		
	    		// The count is pushed only when a cursor came back; for example, 12 matching rows
	    		// means the observer is told 12.
	    		if (attendees != null) {
					int count = attendees.getCount();
					notifyRowCountToObserver(count);
				}
	    	}
		}
		
		return attendees;
	}
	
	/**
	 * Lets a subclass reach the parent's query even after it overrides runQueryOnBackgroundThread.
	 */
	protected Cursor runQueryOnBackgroundThreadOfParent(CharSequence constraint){
		return super.runQueryOnBackgroundThread(constraint);
	}
}
