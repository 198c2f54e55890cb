package com.dralatix.conference.surveys.view;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;

import com.dralatix.conference.surveys.QMSurveysComponent;
import com.dralatix.conference.surveys.dao.SurveyDAO;
import com.dralatix.conference13.R;
import com.dralatix.qmactivity.QMViewPagerFragment;
import com.dralatix.qmactivity.tabs.QMTabData;
import com.dralatix.qmactivity.tabs.QMTabsPagerAdapter;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.TextUtility;

/**
 * Pager with a surveys tab and a quizzes tab. Each tab is added only when its listing query
 * returns rows.
 */
public class SurveyQuizPagerFragment extends QMViewPagerFragment 
{
    
    protected FragmentPagerAdapter mPagerAdapter;
    
    
	/**
     * Creates a new instance of this fragment and sets the given bundle, if any, as its arguments.
     * @param args - the arguments bundle for the fragment, may be null
     * @return SurveyQuizPagerFragment instance
     */
    public static SurveyQuizPagerFragment newInstance(Bundle args)
    {
        SurveyQuizPagerFragment fragment = new SurveyQuizPagerFragment();
        
        if( args != null )
        {
            fragment.setArguments(args);
        }
        
        return fragment;
    }
	
	@Override
    protected void initUI()
    {

        super.initUI();

        setupFragment(mView);

        styleViews();

        bindContents();
    }

    @Override
    protected boolean providesOptionsMenu()
    {
        return false;
    }
    
    @Override
    protected void bindContents()
    {
        super.bindContents();


        Bundle args = new Bundle();
        
        // Both tab fragments receive this same Bundle instance.
        args.putString("snapEventAppId",qmQuickEvent.getAppId());
        
        QMSurveysComponent surveysComponent = (QMSurveysComponent)getQMQuickEvent().getQMComponentsByName().get(QMSurveysComponent.getComponentName());
        SurveyDAO surveysDAO = surveysComponent.getSurveyDAO();
        String surveysTitle = surveysComponent.getTitle();
        SurveyListLoaderFragment surveysFragment = SurveyListLoaderFragment.newInstance(args);
        QMTabData surveysTab = new QMTabData(surveysTitle, surveysFragment);
        String quizTitle = localer.getString(L.LABEL_QUIZZES, getString(R.string.LABEL_QUIZZES));
        QuizListLoaderFragment quizzesFragment = QuizListLoaderFragment.newInstance(args);
        QMTabData quizTab = new QMTabData(quizTitle, quizzesFragment);
        

        //Only show surveys tab if there are surveys to be seen
        Cursor surveysList = surveysDAO.getListingData();
        // Example: 0 survey rows and 3 quiz rows give only the quizzes tab, and the tab strip is
        // then hidden.
        if (surveysList.getCount() > 0){
            mListOfFragment.add(surveysTab);
        }
        // Each cursor is used only for its row count and is closed straight away.
        surveysList.close();
        
        //Only show quizzes tab if there are quizzes to be seen
        Cursor quizList = surveysDAO.getQuizListingData(getQMQuickEvent().getQMUserManager().getUserAttendeeId()); 
        // Quiz rows are counted for the current user's attendee id, so the tab can appear for one
        // user and not another.
        if (quizList.getCount() > 0){
        	mListOfFragment.add(quizTab);
        }
        quizList.close();
        
        //Show the surveys tab if there are no tabs to show
        if (mListOfFragment.isEmpty()){
        	// If both listings are empty, the surveys tab is still added so the pager never has
        	// zero pages.
        	mListOfFragment.add(surveysTab);
        }
        
        
        // The adapter is created only after mListOfFragment is final; the tab count below depends
        // on it.
        mPagerAdapter = new QMTabsPagerAdapter(getChildFragmentManager(), mListOfFragment);

        mViewPager.setAdapter(mPagerAdapter);

        mStripTabsView.setAllCaps(false);
        
        mStripTabsView.setViewPager(mViewPager);
        
        mStripTabsView.setOnPageChangeListener(this);

        // If there is only one tab, then just hide the tab UI
        if (mPagerAdapter.getCount() <= 1) {
            // With one tab or fewer, the strip would show a single label, so it is hidden.
            TextUtility.setTextVisibility(mStripTabsView, View.GONE);
        }
    }

    @Override
    protected String getAnalyticsViewKey(){
        return "listing:primary";
    }

    @Override
    public boolean shouldReportFragmentIsActiveAnalytics(){
        return true;
    }

}
