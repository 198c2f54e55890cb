/*
 * Fragment with a ViewPager under a sliding tab strip, both found in the tab_strip_fragment_pager
 * layout. When a page is selected, the activity title becomes the title of the QMTabData at the
 * same index.
 */
package com.dralatix.qmactivity;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.astuetz.PagerSlidingTabStrip;
import com.dralatix.conference13.R;
import com.dralatix.qmactivity.tabs.QMTabData;
import com.dralatix.utility.TextUtility;

import java.util.ArrayList;

public class QMViewPagerFragment extends QMFragment implements ViewPager.OnPageChangeListener {

	protected PagerSlidingTabStrip mStripTabsView;
	protected ViewPager mViewPager;
	/**
	 * Starts empty; entries must follow page order, because onPageSelected indexes it by page
	 * position.
	 */
	protected ArrayList<QMTabData> mListOfFragment = new ArrayList<QMTabData>();
	
	@Override
	protected void setupFragment(View view) {
		super.setupFragment(view);
		
		mViewPager = (ViewPager) view.findViewById(R.id.pager);
		mStripTabsView = (PagerSlidingTabStrip) view.findViewById(R.id.strip_tabs);
	
	}
	
	@Override
	protected void styleViews() {
		TextUtility.setTabStyle(mStripTabsView,getStyleSheet());
	}

	@Override
	protected int getFragmentLayout() {
		return R.layout.tab_strip_fragment_pager;
	}
	

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		
	}
	
	@Override
	public void onPageSelected(int position) {
		// Throws IndexOutOfBoundsException if the list has fewer entries than the pager has pages.
		setActivityTitle(mListOfFragment.get(position).getTabTitle());
	}
	
	@Override
	public void onPageScrollStateChanged(int state) {
		
	}
	

}
