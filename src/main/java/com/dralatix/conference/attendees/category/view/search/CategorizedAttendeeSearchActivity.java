/*
 * Search screen for attendees limited to one category. setupAdapters reads the category id from
 * the intent extras and finds the registered categorized attendees component, falling back to the
 * screen's own. It then installs a CategorizedAttendeeRowCursorAdapter that starts without a
 * cursor and gets its rows from filter queries.
 */
package com.dralatix.conference.attendees.category.view.search;

import android.os.Bundle;

import com.dralatix.conference.attendees.QMAttendeesComponent;
import com.dralatix.conference.attendees.category.QMCategorizedAttendeesComponent;
import com.dralatix.conference.attendees.category.adapter.CategorizedAttendeeRowCursorAdapter;
import com.dralatix.conference.attendees.view.search.AttendeeSearchActivity;

public class CategorizedAttendeeSearchActivity extends AttendeeSearchActivity{
	
	@Override
	public void setupAdapters() {
		// Stays empty when no id is passed, and the adapter then searches all attendees.
		String categoryId ="";
		Bundle extras = getIntent().getExtras();
		
		if(extras!=null && extras.containsKey("activeRecordObjectID"))
			categoryId = extras.getString("activeRecordObjectID");
		
		// The cast expects the registered attendees component to be the categorized kind; any
		// other type throws ClassCastException.
		QMCategorizedAttendeesComponent qmAttendeesComponent = (QMCategorizedAttendeesComponent)qmQuickEvent.getQMComponentsByName().get(QMAttendeesComponent.getComponentName());
		// An attendees component listed only within another component is not registered by name;
		// the screen's own component is used then.
		if (qmAttendeesComponent == null) {
			qmAttendeesComponent = (QMCategorizedAttendeesComponent) qmComponent;
		}
		
		mCurrentAdapter = new CategorizedAttendeeRowCursorAdapter(
				this,
				qmAttendeesComponent.getQPAttendeeDAO(),
				qmAttendeesComponent.getCategoryDAO(),
				styleSheet, 
				qmAttendeesComponent, 
				null,
				qmAttendeesComponent != null,
				categoryId);
	}

}
