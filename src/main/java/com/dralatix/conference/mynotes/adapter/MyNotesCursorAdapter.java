/*
 * Fills each My Notes list row from a cursor: the note is read through the component's note store,
 * its time and text are shown, and rows are grouped under section headers whose text the store
 * works out.
 */
package com.dralatix.conference.mynotes.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.dralatix.adapter.QMCursorAdapter2;
import com.dralatix.conference.mynotes.QMMyNotesComponent;
import com.dralatix.conference.mynotes.dao.MyNoteDAO;
import com.dralatix.conference.mynotes.model.QMMyNote;
import com.dralatix.conference13.R;
import com.dralatix.qmstylesheet.QMStyleSheet;
import com.dralatix.utility.DateTimeExtensions;
import com.dralatix.utility.TextUtility;

public class MyNotesCursorAdapter extends QMCursorAdapter2{

	private QMMyNotesComponent qpMyNotesComponent;
	private MyNoteDAO myNotesDAO;

	/**
	 * styleContents reads these two fields, so it styles the views from the row that bindContents
	 * filled last.
	 */
	private TextView myNotesTimeTextView;
	private TextView myNotesTextView;
	
	public MyNotesCursorAdapter(Context context, QMStyleSheet styleSheet,
                                QMMyNotesComponent component, Cursor myNotesCursor,
                                int layout, boolean allowListItemClick) {
        super(context, styleSheet, myNotesCursor, allowListItemClick);
		// The store is fetched once here, so the component's setup must have run before the
		// adapter is built.
		qpMyNotesComponent = component;
		myNotesDAO = qpMyNotesComponent.getMyNoteDAO();
	}

	@Override
	public long getHeaderId(int position) {
		// Headers are told apart by the hash of their upper-cased text, so notes whose header
		// texts differ only in case share one header.
		return getHeaderViewText(position).toUpperCase().hashCode();
	}

	@Override
	protected String getHeaderViewText(int position) {
		// A note is built for the row at this position on each call; for attendee, speaker, event
		// and exhibitor notes the store then loads the related record to get its name.
		QMMyNote qMyNote = myNotesDAO.init(getCursor(),position);
		return myNotesDAO.getHeaderText(getContext(), qpMyNotesComponent, qMyNote);
	}

	@Override
	protected void bindContents(View view, Context context, Cursor cursor) {
		QMMyNote myNote = myNotesDAO.init(cursor);
		myNotesTimeTextView = (TextView) view.findViewById(R.id.myNotesTimeTextView);
		myNotesTextView = (TextView) view.findViewById(R.id.myNotesTextView);
		// The date shows weekday, short month, day and four-digit year, followed by the device's
		// current time pattern.
		String dateTextString = DateTimeExtensions.formatTime(myNote.getTime(), "EEE, MMM d, yyyy, " + DateTimeExtensions.getCurrentTimeFormat(getContext()));
		TextUtility.setText(myNotesTimeTextView, dateTextString);
		TextUtility.setText(myNotesTextView, myNote.getNote());
	}

	@Override
	protected void styleContents(View view) {
        TextUtility.setTextColor(myNotesTextView, styleSheet.getPrimaryColor());
        TextUtility.setTextColor(myNotesTimeTextView, styleSheet.getSecondaryColor());
        // Note text is drawn two units larger than the default size; the time uses the default.
        TextUtility.setTextSize(myNotesTextView, styleSheet.getDefaultTextSize() + 2f);
        TextUtility.setTextSize(myNotesTimeTextView, styleSheet.getDefaultTextSize());
	}

	@Override
	protected int getLayoutByViewType(int viewType) {
		return R.layout.my_notes_row;
	}

}
