package com.dralatix.qmactivity.tabs;

import android.support.v4.app.Fragment;

/**
 * A fragment pager adapter whose pages can be dropped and whose built pages can be reached.
 */
public interface QMFragmentPagerAdapter {

    /**
     * Removes every page.
     */
    public abstract void clearContents();

    /**
     * @return the fragment this adapter built for the position, or null
     */
    public abstract Fragment getFragmentAtPosition(int position);
}
