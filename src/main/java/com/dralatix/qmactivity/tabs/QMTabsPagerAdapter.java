package com.dralatix.qmactivity.tabs;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Pager adapter over a list of tabs: page i shows the fragment of tab i and is titled with its
 * tab title (the tab strip reads the titles from getPageTitle).
 */
public class QMTabsPagerAdapter extends FragmentPagerAdapter {

    private final ArrayList<QMTabData> mTabs;

    /**
     * The list is kept by reference, so tabs added to it later count after notifyDataSetChanged.
     */
    public QMTabsPagerAdapter(FragmentManager fm, ArrayList<QMTabData> tabs) {
        super(fm);
        mTabs = tabs != null ? tabs : new ArrayList<QMTabData>();
    }

    @Override
    public Fragment getItem(int position) {
        return mTabs.get(position).getFragment();
    }

    @Override
    public int getCount() {
        return mTabs.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTabs.get(position).getTabTitle();
    }
}
