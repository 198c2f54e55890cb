/*
 * Records the pager tab last reported by LikeMindedAttendeePagerFragment and, on tab 0, opens the
 * component's own search screen; any other tab uses the base search view. mTabIndex starts at 0
 * until a page change arrives.
 */
package com.dralatix.conference.attendees.likeminded.view;

import android.content.Intent;

import com.dralatix.qmactivity.tabs.QMFragmentPagerActivity;

public class QMLikeMindedAttendeeFragmentPagerActivity extends QMFragmentPagerActivity implements LikeMindedAttendeePagerFragment.OnLikeMindedAttendeePageSelectedListener {
    
    protected int mTabIndex = 0;
    
    @Override
    public void onPageSelected(int index) {
        mTabIndex = index;
    }
    
    @Override
    protected void launchSearchView() {
        switch (mTabIndex) {
        case 0:
            Intent searchIntent = getQMComponent().getSearchIntent(this);
            startActivity(searchIntent);
            break;
        default:
            super.launchSearchView();
            break;
        }
    }
    
}
