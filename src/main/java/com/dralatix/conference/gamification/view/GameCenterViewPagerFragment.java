/*
 * Builds the game center's tab pager from a list of tab packages. Tabs are added in a fixed order.
 * Instructions always comes first. The QR zone follows only when a checkCode game activity exists.
 * Quizzes follow only when a surveys component is present and the current attendee has quiz rows.
 * The leaderboard always comes last. The list feeds a QMTabsPagerAdapter wired to the strip tabs.
 * On pause, the selected page index is stored in the gamification component. Activity results are
 * forwarded to every tab fragment.
 */
package com.dralatix.conference.gamification.view;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.dralatix.conference.gamification.QMGamificationComponent;
import com.dralatix.conference.gamification.model.QMGameActivity;
import com.dralatix.conference.gamification.service.GamificationNetworkHelper;
import com.dralatix.conference.surveys.QMSurveysComponent;
import com.dralatix.conference.surveys.dao.SurveyDAO;
import com.dralatix.conference13.R;
import com.dralatix.qmactivity.QMViewPagerFragment;
import com.dralatix.qmactivity.tabs.QMTabData;
import com.dralatix.qmactivity.tabs.QMTabsPagerAdapter;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.localization.Localer;

public class GameCenterViewPagerFragment extends QMViewPagerFragment {

    protected int mCurrentPageIndex;
    private QMGamificationComponent mGamificationComp;
    private Localer mLocaler;

    /**
     * With null extras, no arguments are set on the fragment.
     */
    public static GameCenterViewPagerFragment newInstance(Bundle extras) {
        GameCenterViewPagerFragment startup = new GameCenterViewPagerFragment();
        if (extras != null) {
            startup.setArguments(extras);
        }
        return startup;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        // The current pager position is saved into the component before the fragment pauses; for
        // example, leaving while on the third tab stores 2.
        mCurrentPageIndex = mViewPager.getCurrentItem();
        mGamificationComp.setGameCenterIndex(mCurrentPageIndex);
        super.onPause();
    }

    @Override
    protected boolean providesOptionsMenu() {
        return true;
    }

    @Override
    protected void initData() {
        super.initData();
        // The base component must be a QMGamificationComponent, or this cast throws.
        mGamificationComp = (QMGamificationComponent)qmComponent;
        mLocaler = qmQuickEvent.getLocaler();
        styleSheet = getStyleSheet();
    }

    @Override
    protected void initUI() {
        super.initUI();
        // Runs before bindContents, which uses mViewPager and mStripTabsView.
        setupFragment(mView);
        bindContents();
        styleViews();
    }

    @Override
    protected void bindContents(){
        super.bindContents();
        // mListOfFragment must be filled before the adapter is created, because the adapter
        // receives that list.
        setupFragments();

        // The child fragment manager is used because the tab fragments are nested inside this
        // fragment.
        QMTabsPagerAdapter mPagerAdapter = new QMTabsPagerAdapter(getChildFragmentManager(), mListOfFragment);

        mViewPager.setAdapter(mPagerAdapter);

        mStripTabsView.setAllCaps(false);
        mStripTabsView.setViewPager(mViewPager);
        // The strip reports page changes back to this fragment.
        mStripTabsView.setOnPageChangeListener(this);
    }

    /**
     * All four fragments are built up front, but only the tabs that pass the checks below are
     * added to the list. The position of each tab therefore depends on which optional tabs are
     * present.
     */
    protected void setupFragments() {

        String instructionsTitle = mLocaler.getString(
                L.LABEL_GAME_INSTRUCTIONS,
                getString(R.string.LABEL_GAME_INSTRUCTIONS));
        GameInstructionsFragment instructionsFrag = GameInstructionsFragment.newInstance(qmQuickEvent.getAppId(), mGamificationComp.getComponentId());
        QMTabData instructionsPackage = new QMTabData(instructionsTitle, instructionsFrag);

        String qrTitle = mLocaler.getString(
                L.LABEL_GAME_QR_ZONE,
                getString(R.string.LABEL_GAME_QR_ZONE));
        GameQRZoneFragment qrZoneFrag = GameQRZoneFragment.newInstance(qmQuickEvent.getAppId(), mGamificationComp.getComponentId());
        QMTabData qrZonePackage = new QMTabData(qrTitle, qrZoneFrag);

        String quizTitle = mLocaler.getString(
                L.LABEL_QUIZZES,
                getString(R.string.LABEL_QUIZZES));
        // The quiz fragment receives null arguments, unlike the other three, which get the app id
        // and component id.
        GameQuizListLoaderFragment quizFrag = GameQuizListLoaderFragment.newInstance(null);
        QMTabData quizPackage = new QMTabData(quizTitle, quizFrag);

        String leaderboardTitle = mLocaler.getString(
                L.LABEL_GAME_LEADERBOARD,
                getString(R.string.LABEL_GAME_LEADERBOARD));
        GameLeaderboardFragment leaderboardFrag = GameLeaderboardFragment.newInstance(qmQuickEvent.getAppId(), mGamificationComp.getComponentId());
        QMTabData leaderboardPackage = new QMTabData(leaderboardTitle, leaderboardFrag);

        mListOfFragment.add(instructionsPackage);

        QMGameActivity gameActivity = mGamificationComp.getGameCenterDAO().initGameActivity(
                GamificationNetworkHelper.GAME_ACTIVITY_TYPES.checkCode.toString(), true);
        // The QR zone tab appears only when the DAO reports an existing checkCode activity.
        if(gameActivity.exists()){
            mListOfFragment.add(qrZonePackage);
        }
        // The game activity object is invalidated once its existence has been checked.
        gameActivity.invalidate();

        QMSurveysComponent surveysComponent = (QMSurveysComponent)getQMQuickEvent().getQMComponentsByName().get(QMSurveysComponent.getComponentName());
        // When the app has no surveys component, the lookup returns null and the quiz tab is
        // skipped.
        if(surveysComponent != null) {
            SurveyDAO surveyDAO = surveysComponent.getSurveyDAO();
            Cursor quizCursor = surveyDAO.getGameQuizListingData(getQMQuickEvent().getQMUserManager().getUserAttendeeId());
            // Only the row count matters here, and the cursor is closed right after the check.
            if (quizCursor.getCount() > 0) {
                mListOfFragment.add(quizPackage);
            }
            quizCursor.close();
        }

        mListOfFragment.add(leaderboardPackage);
    }

    @Override
    protected int getFragmentLayout() {
        return R.layout.tab_strip_fragment_pager;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every tab fragment receives every result, including unrelated request codes. This is how
        // a nested tab such as the QR zone can see a scanner result; each fragment must filter on
        // requestCode itself.
        for (QMTabData gameComponentPackage : mListOfFragment) {
            Fragment fragment = gameComponentPackage.getFragment();
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean shouldReportFragmentIsActiveAnalytics() {
        return true;
    }

    @Override
    protected String getAnalyticsViewKey() {
        // The analytics view key is the fixed string "details".
        return "details";
    }

}
