/*
 * Sponsor search screen: a SponsorRowCursorAdapter becomes the inherited current adapter, its
 * filter is re-run with the query on resume, and a tapped row opens the sponsor detail screen with
 * that row's id.
 */
package com.dralatix.conference.sponsors.view.search;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.dralatix.conference.sponsors.QMSponsorsComponent;
import com.dralatix.conference.sponsors.adapter.SponsorRowCursorAdapter;
import com.dralatix.conference13.R;
import com.dralatix.core.view.search.SearchActivity;
import com.dralatix.qmstylesheet.QMStyleSheet;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.picasso.QPicQMContext;

public class SponsorSearchActivity extends SearchActivity {
	
	protected SponsorRowCursorAdapter sponsorRowAdapter;
	
	public static final int SEARCH_NAME = 0;
	@Override
	protected void onResume() {
		super.onResume();
		
		String enteredText=mSearchView.getQuery().toString();
		
		// Only a non-empty query is re-applied, so returning to the screen shows the same matches;
		// an empty box leaves the adapter's filter untouched.
		if(!TextUtils.isEmpty(enteredText)){
			mCurrentAdapter.getFilter().filter(enteredText);
		}
	}
	@Override
	protected void bindContents() {
		super.bindContents();
		// SEARCH_NAME (0) is the only search state defined here, and it is set after the parent
		// binds.
		mCurrentState = SEARCH_NAME;
	}
	
	@Override
    public void setupAdapters() {
		QMSponsorsComponent component = (QMSponsorsComponent) qmQuickEvent.getQMComponentsByName().get(QMSponsorsComponent.getComponentName());
    	QMStyleSheet sheet = qmQuickEvent.getStyleSheet();
    	QPicQMContext context = qmQuickEvent.getQPicContext();
    	// Uses the DAO and placeholder drawable of the component registered under the sponsors
    	// name.
    	sponsorRowAdapter = new SponsorRowCursorAdapter(this, context, sheet, component.getSponsorDAO(), null, qmQuickEvent.getQMComponentsByName().get(QMSponsorsComponent.getComponentName()) != null, true,component == null ? null : component.getPlaceholderDrawable(this));
    	mCurrentAdapter = sponsorRowAdapter;
    }
	
    @Override
	public void setupActionItems() {
        // The query hint is localized, falling back to the bundled search label.
        String nameHint = localer.getString(L.LABEL_SEARCH, getString(R.string.LABEL_SEARCH));
        mSearchView.setQueryHint(nameHint);
    }
    
    @Override
    public AdapterView.OnItemClickListener getItemClickListener() {
    	return new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = qmComponent.getDetailIntent(SponsorSearchActivity.this, null);
	            Bundle sponsorBundle = new Bundle();
	            // The row id goes under "ID", the key SponsorParentDetailsActivity reads with
	            // getLong to load the sponsor.
	            sponsorBundle.putLong("ID", id);
	            intent.putExtras(sponsorBundle);
	            startActivity(intent);
			}
    		
    	};
    	
    }
}
