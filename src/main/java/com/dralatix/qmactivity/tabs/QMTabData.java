package com.dralatix.qmactivity.tabs;

import android.support.v4.app.Fragment;

/**
 * One tab of a pager: its title and the fragment shown on its page.
 */
public class QMTabData {

    private final String mTabTitle;
    private final Fragment mFragment;

    public QMTabData(String tabTitle, Fragment fragment) {
        mTabTitle = tabTitle;
        mFragment = fragment;
    }

    public String getTabTitle() {
        return mTabTitle;
    }

    public Fragment getFragment() {
        return mFragment;
    }
}
