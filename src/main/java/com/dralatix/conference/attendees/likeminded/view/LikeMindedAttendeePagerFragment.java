/*
 * Builds a two-tab pager whose first tab is the like-minded attendees component's parent main
 * fragment and whose second is its like-minded list fragment, each titled from its own component.
 * Both fragments receive the event's app id in one shared bundle. Page changes reach the hosting
 * activity only when it implements OnLikeMindedAttendeePageSelectedListener; otherwise the cast
 * fails, is logged, and mListener stays null.
 */
package com.dralatix.conference.attendees.likeminded.view;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;

import com.dralatix.conference.attendees.likeminded.QMLikeMindedAttendeesComponent;
import com.dralatix.conference.likeminded.QMLikeMindedComponent;
import com.dralatix.core.tools.log.QL;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.qmactivity.QMViewPagerFragment;
import com.dralatix.qmactivity.tabs.QMTabData;
import com.dralatix.qmactivity.tabs.QMTabsPagerAdapter;

public class LikeMindedAttendeePagerFragment extends QMViewPagerFragment {
    protected FragmentPagerAdapter mPagerAdapter;
    
    protected OnLikeMindedAttendeePageSelectedListener mListener;
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A failed cast leaves mListener null, which onPageSelected checks before forwarding.
            mListener = (OnLikeMindedAttendeePageSelectedListener)activity;
        } catch (ClassCastException cce) {
            // Falls back to the platform log when qmQuickEvent is null.
            if (qmQuickEvent != null) {
                QL.with(qmQuickEvent.getQMContext(), this).d("Listener not attached in slide out view - not needed");
            } else {
                Log.d("LikeMindedAttendeePagerFragment", "Listener not attached in slide out view - not needed");
            }
        }
    }
    public static LikeMindedAttendeePagerFragment newInstance(Bundle args) {
        LikeMindedAttendeePagerFragment fragment = new LikeMindedAttendeePagerFragment();
        // Null args leaves the fragment with no arguments set.
        if (args != null) {
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    protected void initUI() {
        super.initUI();
        setupFragment(mView);
        styleViews();
        bindContents();
    }

    @Override
    protected boolean providesOptionsMenu() {
        return true;
    }

    @Override
    protected void bindContents() {
        super.bindContents();

        // The same bundle instance is handed to both tab fragments.
        Bundle extras = new Bundle();
        extras.putString("snapEventAppId", qmQuickEvent.getAppId());

        QMLikeMindedAttendeesComponent likeMindedComponent = (QMLikeMindedAttendeesComponent) getQMComponent();

       String componentTitle = getQMComponent().getTitle();
        QMFragment subComponentMainFragment = likeMindedComponent.getParentMainFragment(extras);
        QMTabData attendeeTabData = new QMTabData(componentTitle,subComponentMainFragment);

        
        QMLikeMindedComponent qmLikeMindedComponent = likeMindedComponent.getLikeMindedComponent();
        QMFragment justForMeFragment = likeMindedComponent.getLikeMindedListFragment(extras);
        String justForMeTitle = qmLikeMindedComponent.getTitle();
        QMTabData justForMeTabData = new QMTabData(justForMeTitle,justForMeFragment);
        
        
        // Add order sets tab order: index 0 is the attendee tab and index 1 the like-minded list;
        // QMLikeMindedAttendeeFragmentPagerActivity.launchSearchView relies on index 0 being the
        // attendee tab.
        mListOfFragment.add(attendeeTabData);
        mListOfFragment.add(justForMeTabData);
        
        mPagerAdapter = new QMTabsPagerAdapter(
                getChildFragmentManager(), mListOfFragment);

        mViewPager.setAdapter(mPagerAdapter);
        mStripTabsView.setAllCaps(false);
  
        // Sets the Tabs view.
        mStripTabsView.setViewPager(mViewPager);
     
        // Registers this fragment so onPageSelected below receives tab changes.
        mStripTabsView.setOnPageChangeListener(this);
    }
    
    public interface OnLikeMindedAttendeePageSelectedListener {
        public void onPageSelected(int postition);
    }

    @Override
    public void onPageSelected(int position) {
        super.onPageSelected(position);
        if(mListener !=  null){
        mListener.onPageSelected(position);
        }
    }
    
    
}
