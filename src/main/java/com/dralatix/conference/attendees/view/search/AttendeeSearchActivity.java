/*
 * Runs the attendee search screen on top of a shared search activity. It picks the starting filter
 * from the launching intent and builds a cursor adapter over the attendees component's data. It
 * offers name and company filters and opens the component's detail screen for a tapped row. The
 * search view, adapter, state and filter list these overrides fill are inherited from the base
 * class.
 */
package com.dralatix.conference.attendees.view.search;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.attendees.QMAttendeesComponent;
import com.dralatix.conference.attendees.adapter.AttendeeRowCursorAdapter;
import com.dralatix.conference13.R;
import com.dralatix.core.view.search.SearchActivity;
import com.dralatix.core.view.search.adapter.QMSearchFilterItem;
import com.dralatix.quickstart.localization.L;

public class AttendeeSearchActivity extends SearchActivity {
    /**
     * Filter indexes used as values of mCurrentState and as the id of each filter item; only
     * SEARCH_NAME and SEARCH_COMPANY get filter items here.
     */
    public static final int SEARCH_NAME = 0;
    public static final int SEARCH_COMPANY = 1;
    public static final int SEARCH_CITY = 2;
    public static final int SEARCH_STATE = 3;
    public static final int SEARCH_CATEGORY = 4;
    public static final int SEARCH_UNIVERSAL = 5;

    @Override
    protected void onResume() {
        super.onResume();
        // When the screen comes back, the text still in the search view is filtered again so the
        // list matches it; an empty query leaves the adapter as it is.
        String enteredText = mSearchView.getQuery().toString();

        if (!TextUtils.isEmpty(enteredText)) {
            mCurrentAdapter.getFilter().filter(enteredText);
        }
    }

    @Override
    protected void bindContents() {
        super.bindContents();
        Bundle bundle = getIntent().getExtras();
        // A SEARCH_INDEX extra selects the starting filter (for example 1 selects company). With
        // no extras, or without that key, the state falls back to 0, the name filter.
        if (bundle != null && bundle.containsKey(QMBundleKeys.SEARCH_INDEX)) {
            int index = bundle.getInt(QMBundleKeys.SEARCH_INDEX);
            mCurrentState = index;
        } else {
            mCurrentState = 0;
        }
    }

    @Override
    public void setupAdapters() {
        QMAttendeesComponent comp = (QMAttendeesComponent) qmQuickEvent.getQMComponentsByName().get(QMAttendeesComponent.getComponentName());
        // An attendees component listed only within another component is not registered by name;
        // the screen's own component is used then.
        if (comp == null) {
            comp = (QMAttendeesComponent) qmComponent;
        }

        // The last argument is true when a component was obtained by either route, the registered
        // one or the screen's own.
        mCurrentAdapter = new AttendeeRowCursorAdapter(this,
                comp.getQPAttendeeDAO(),
                styleSheet,
                comp,
                null,
                comp != null);
    }

    @Override
    public void setupActionItems() {
        // Each label comes from the localizer, with the bundled string resource as the fallback,
        // and the same text is passed twice to the filter item.
        String nameHint = localer.getString(L.LABEL_SEARCH_NAME, getString(R.string.LABEL_SEARCH_NAME));
        QMSearchFilterItem filterbyName = QMSearchFilterItem.buildSearchFilterItem(nameHint, nameHint, SEARCH_NAME);
        String companyHint = localer.getString(L.LABEL_COMPANY, getString(R.string.LABEL_COMPANY));
        QMSearchFilterItem filterByCompany = QMSearchFilterItem.buildSearchFilterItem(companyHint, companyHint, SEARCH_COMPANY);
        // Name is added before company, which matches the name hint set as the initial query hint
        // below.
        mListOfFilterItems.add(filterbyName);
        mListOfFilterItems.add(filterByCompany);

        // Set the initial query hint to the name filter
        mSearchView.setQueryHint(nameHint);
    }

    @Override
    public AdapterView.OnItemClickListener getItemClickListener() {
        return new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked row's id is put into the component's detail intent under the key
                // "ID".
                Intent intent = qmComponent.getDetailIntent(AttendeeSearchActivity.this, null);
                Bundle bundle = new Bundle();
                bundle.putLong("ID", id);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        };
    }

    @Override
    public String[] getAnalyticsParams() {
        return new String[]{"Attendee"};
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
