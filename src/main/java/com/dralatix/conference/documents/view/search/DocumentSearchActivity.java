/*
 * A document search screen built on SearchActivity. Rows come from a DocumentRowCursorAdapter over
 * the documents component's DAO, and the query hint is localized. A tapped row opens the
 * component's detail intent with the row id as the "ID" extra. The start state comes from the
 * SEARCH_INDEX extra, or is SEARCH_NAME when that extra is absent.
 */
package com.dralatix.conference.documents.view.search;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.documents.QMDocumentsComponent;
import com.dralatix.conference.documents.adapter.DocumentRowCursorAdapter;
import com.dralatix.conference13.R;
import com.dralatix.core.view.search.SearchActivity;
import com.dralatix.qmstylesheet.QMStyleSheet;
import com.dralatix.quickstart.configuration.QMComponent;
import com.dralatix.quickstart.localization.L;

public class DocumentSearchActivity extends SearchActivity {
	
	public static final int SEARCH_NAME = 0;


	@Override
	protected void onResume() {
		super.onResume();
		String enteredText = mSearchView.getQuery().toString();

		// On resume, a non-empty query is filtered again, so the list matches the text still in
		// the search view. An empty query leaves the adapter as it is.
		if(!TextUtils.isEmpty(enteredText)){
			mCurrentAdapter.getFilter().filter(enteredText);
		}
	}
	
	@Override
	protected void bindContents() {
		super.bindContents();
		
		Bundle bundle = getIntent().getExtras();
		// The caller's SEARCH_INDEX is used when given. Otherwise the state is 0, which is
		// SEARCH_NAME.
		if(bundle != null && bundle.containsKey(QMBundleKeys.SEARCH_INDEX)){
			int searchIndex = bundle.getInt(QMBundleKeys.SEARCH_INDEX);
			mCurrentState = searchIndex;
		} else {
			mCurrentState = SEARCH_NAME;
		}
	}

	@Override
	public void setupAdapters() {
		// The documents component is looked up by name in the event's component map, and its DAO
		// feeds the adapter.
		QMComponent qmComponent = (QMComponent) qmQuickEvent
				.getQMComponentsByName().get(
						QMDocumentsComponent.getComponentName());
		QMStyleSheet mQmStyleSheet = getQMQuickEvent().getStyleSheet();
		
		QMDocumentsComponent bComponent = (QMDocumentsComponent) qmComponent;
		mCurrentAdapter = new DocumentRowCursorAdapter(this, bComponent.getDocumentDAO(),
				mQmStyleSheet, null, R.layout.documents_row, true);
	}

	@Override
	public void setupActionItems() {

		String nameHint = localer.getString(L.LABEL_SEARCH, getString(R.string.LABEL_SEARCH));
		mSearchView.setQueryHint(nameHint);
		
	}

	@Override
	public AdapterView.OnItemClickListener getItemClickListener(){
		return new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// qmComponent here is the activity's field, not the local in setupAdapters. The
				// row id from the adapter is passed as the long "ID" extra.
				Intent i = qmComponent.getDetailIntent(DocumentSearchActivity.this, null);
				Bundle b = new Bundle();
				b.putLong("ID", id);
				i.putExtras(b);        
				startActivity(i);
			}
		};
	}
	
}
