/*
 * Shows document rows from a cursor in a list grouped under category headers. bindContents builds
 * a QMDocument for the current row through the DAO and writes its title into mTextView.
 * styleContents then styles whatever TextView that field last held, so it needs bindContents to
 * have run first. The header id and header text both read the category at a position and fall back
 * to the localized General label when it is empty, so uncategorised rows form one group. Filtering
 * uses the filter provider when one is set, otherwise a title search.
 */
package com.dralatix.conference.documents.adapter;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dralatix.adapter.QMCursorAdapter2;
import com.dralatix.conference.documents.dao.DocumentDAO;
import com.dralatix.conference.documents.model.QMDocument;
import com.dralatix.conference13.R;
import com.dralatix.qmstylesheet.QMStyleSheet;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.TextUtility;

public class DocumentRowCursorAdapter extends QMCursorAdapter2{

	public static String DOCUMENT_TAG = "";
	
	/**
	 * Compared with getSearchType() when filtering; both branches of the switch run the same title
	 * search.
	 */
	public static final int SHOW_NAME = 0;
	
	
	protected DocumentDAO mDocumentDAO;
	
	/**
	 * When false, getHeaderId returns 0 and getHeaderViewText returns null for every position, so
	 * no category grouping happens.
	 */
	protected boolean mShowHeader = true;

	protected TextView mTextView = null;
	protected TextView mTextViewDate = null;
	protected TextView mTextViewSize = null;

	public DocumentRowCursorAdapter(Context context, DocumentDAO dao, QMStyleSheet styleSheet, Cursor c, int layout, boolean autoRequery) {
		super(context,  styleSheet, c, autoRequery);
		mDocumentDAO = dao;
	}



	@Override
	protected void bindContents(View view, Context context, Cursor cursor) {
		QMDocument document = mDocumentDAO.init(cursor);
		mTextView = (TextView) view.findViewById(R.id.documentRowTitle);
		mTextView.setText(document.getTitle());  
	}

	@Override
	protected void styleContents(View view) {
		TextUtility.setTextStylePrimary(mTextView, styleSheet);
	}

	@Override
	protected int getLayoutByViewType(int viewType) {
		return R.layout.documents_row;
	}
	@Override
	public long getHeaderId(int position) {
		long headerId = 0;
		if(mShowHeader){
			QMDocument document = mDocumentDAO.init(getCursor(),position);
			String documentCategory = document.getCategoryType();
			if(TextUtils.isEmpty(documentCategory)){
				// Hashing the same localized label that getHeaderViewText shows keeps the id and
				// the text of the General group in step.
				headerId = L.getString(L.LABEL_GENERAL, "General").hashCode();
			}else{
				headerId = documentCategory.hashCode();
			}
		}
		return headerId;
	}



	@Override
	protected String getHeaderViewText(int position) {
		String header = null;
		if(mShowHeader){
			QMDocument document =mDocumentDAO.init(getCursor(), position);
			header = document.getCategoryType();
			if(TextUtils.isEmpty(header)){
				header = L.getString(L.LABEL_GENERAL, "General");
			}
		}
		return header;
	}
	@Override
	public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
		Cursor cursor = null;
		if (getFilterQueryProvider() != null) {
			cursor = getFilterQueryProvider().runQuery(constraint);
		} 
		else {
			switch(getSearchType()){
			case SHOW_NAME:
				cursor = mDocumentDAO.getDocumentsByTitle(constraint.toString());
				break;
			default:
				cursor = mDocumentDAO.getDocumentsByTitle(constraint.toString());
				break;
			}
			// Reported only for the DAO search; a cursor from the filter provider is returned
			// without notifying the observer.
			notifyRowCountToObserver(cursor.getCount());
		}

		return cursor;
	}


}
