package com.dralatix.conference.gamification;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.dralatix.conference.gamification.dao.GameCenterDAO;
import com.dralatix.conference.gamification.dao.GameCenterDAOImpl;
import com.dralatix.conference.gamification.event.QMGameActivityCallbackFailEvent;
import com.dralatix.conference.gamification.event.QMGameActivitySubmitEvent;
import com.dralatix.conference.gamification.event.QMGamificationToastEvent;
import com.dralatix.conference.gamification.model.QMGameActivity;
import com.dralatix.conference.gamification.model.QMLeaderboardAttendee;
import com.dralatix.conference.gamification.service.GamificationNetworkHelper;
import com.dralatix.conference.gamification.service.GamificationNetworkHelperImpl;
import com.dralatix.conference.gamification.view.GameCenterViewPagerActivity;
import com.dralatix.conference.gamification.view.GameCenterViewPagerFragment;
import com.dralatix.conference.surveys.QMSurveysComponent;
import com.dralatix.conference.surveys.event.QMQuizSubmittedEvent;
import com.dralatix.conference.surveys.event.QMSurveySubmittedEvent;
import com.dralatix.conference13.R;
import com.dralatix.core.dagger.Injector;
import com.dralatix.core.database.QMObject;
import com.dralatix.core.tools.bus.QMEventBus;
import com.dralatix.core.tools.log.QL;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.quickstart.configuration.QMBundleCallback;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.configuration.QMComponentBase;
import com.dralatix.quickstart.configuration.QMQuickEvent;
import com.dralatix.quickstart.localization.L;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;

/**
 * Game center component: attendees earn points for codes (QR or PIN), surveys and quizzes, and see
 * the leaderboard. Codes typed in the QR zone and submitted surveys reach this component through
 * the event bus; their outcome is shown through QMGamificationToastEvent and
 * QMGameActivityCallbackFailEvent.
 */
public class QMGamificationComponent extends QMComponentBase {

    /**
     * Keys of the game instructions. allSurvey and quiz are also the activity types scored for
     * surveys and quizzes, checkCode the one for codes.
     */
    public enum GAME_INSTRUCTION_KEY {
        checkCode, allSurvey, quiz
    }

    private GameCenterDAO mGameCenterDAO;
    private GamificationNetworkHelper mNetworkHelper;
    private int mGameCenterIndex;
    private Context mContext;

    public QMGamificationComponent(Context context, QMQuickEvent quickEvent, Injector injector) {
        super(context, quickEvent, injector);
    }

    public static String getComponentName() {
        return "Gamification";
    }

    /**
     * Builds the DAO and the network helper and registers on the event bus, so that submitted
     * codes and surveys are scored from now on.
     */
    @Override
    public void setup(Context context) {
        mContext = context.getApplicationContext();
        mGameCenterDAO = new GameCenterDAOImpl(getQMQuickEvent().getQMContext(),
                getQMQuickEvent().getQMEventLocaleManager(), getDatabaseManager());
        GamificationNetworkHelperImpl networkHelper = new GamificationNetworkHelperImpl(getQMQuickEvent());
        getInjector().inject(networkHelper);
        mNetworkHelper = networkHelper;
        QMEventBus.getInstance().register(this);
    }

    @Override
    public void onPostSetup(Context context) {
        super.onPostSetup(context);
    }

    @Override
    public void tearDown() {
        QMEventBus.getInstance().unregister(this);
    }

    @Override
    public void refresh() {
    }

    @Override
    public void refresh(QMCallback callback) {
    }

    @Override
    public Intent getMainViewIntent(Context context) {
        Intent intent = new Intent(context, GameCenterViewPagerActivity.class);
        intent.putExtra("component_id", getComponentId());
        intent.putExtra("snapEventAppId", getQMQuickEvent().getAppId());
        return intent;
    }

    @Override
    public QMFragment getMainFragment(Bundle bundle) {
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putString("component_id", getComponentId());
        bundle.putString("snapEventAppId", getQMQuickEvent().getAppId());
        return GameCenterViewPagerFragment.newInstance(bundle);
    }

    /**
     * The game center has no detail screen; every entry opens the game center itself.
     */
    @Override
    public Intent getDetailIntent(Context context, QMObject qmObject) {
        return getMainViewIntent(context);
    }

    @Override
    public QMFragment getDetailFragment(Context context, QMObject qmObject) {
        return null;
    }

    @Override
    public Intent getSearchIntent(Context context) {
        return null;
    }

    public GameCenterDAO getGameCenterDAO() {
        return mGameCenterDAO;
    }

    public void setGameCenterDAO(GameCenterDAO gameCenterDAO) {
        mGameCenterDAO = gameCenterDAO;
    }

    public void setNetworkHelper(GamificationNetworkHelper networkHelper) {
        mNetworkHelper = networkHelper;
    }

    /**
     * Remembers the game center tab last shown.
     */
    public void setGameCenterIndex(int index) {
        mGameCenterIndex = index;
    }

    public int getGameCenterIndex() {
        return mGameCenterIndex;
    }

    /**
     * A null activity type means a code (checkCode).
     */
    public void submitGameActivity(QMBundleCallback<Boolean> callback, String activityType, String code) {
        if (TextUtils.isEmpty(activityType)) {
            activityType = GamificationNetworkHelper.GAME_ACTIVITY_TYPES.checkCode.name();
        }
        mNetworkHelper.submitGameActivity(activityType, code, callback);
    }

    /**
     * The text to show for a submit result: header note and text joined by a space, or "" when
     * the server asked not to show anything or the bundle is null.
     */
    public String getCallbackResponseString(Bundle bundle) {
        String message = "";
        if (bundle != null && bundle.getBoolean(GamificationNetworkHelper.BUNDLE_KEY_DISPLAY)) {
            String header = bundle.getString(GamificationNetworkHelper.BUNDLE_KEY_HEADER_NOTE);
            String text = bundle.getString(GamificationNetworkHelper.BUNDLE_KEY_TEXT);
            if (!TextUtils.isEmpty(header)) {
                message += header;
            }
            if (!TextUtils.isEmpty(text)) {
                message += TextUtils.isEmpty(message) ? text : " " + text;
            }
        }
        return message;
    }

    public void getGameLeaderboard(QMBundleCallback<ArrayList<QMLeaderboardAttendee>> callback) {
        mNetworkHelper.getGameLeaderboard(callback);
    }

    public void searchGameLeaderboard(QMBundleCallback<ArrayList<QMLeaderboardAttendee>> callback, String searchText) {
        mNetworkHelper.searchGameLeaderboard(searchText, callback);
    }

    /**
     * An instruction about a way to earn points is shown only while that way exists: its game
     * activity is active and, for surveys and quizzes, the surveys component is installed. Other
     * instructions are always shown.
     */
    public boolean isGameInstructionVisible(String gameInstructionKey) {
        if (TextUtils.isEmpty(gameInstructionKey)) {
            return true;
        }
        boolean isVisible = true;
        if (GAME_INSTRUCTION_KEY.checkCode.name().equals(gameInstructionKey)) {
            isVisible = hasGameActivity(gameInstructionKey);
        } else if (GAME_INSTRUCTION_KEY.allSurvey.name().equals(gameInstructionKey)
                || GAME_INSTRUCTION_KEY.quiz.name().equals(gameInstructionKey)) {
            isVisible = getQMQuickEvent().getQMComponentsByName().containsKey(QMSurveysComponent.getComponentName())
                    && hasGameActivity(gameInstructionKey);
        }
        return isVisible;
    }

    /**
     * Name of the bundled drawable shown for an instruction without an icon URL; "" for none.
     */
    public String getGameInstructionIconResource(String gameInstructionKey) {
        String resourceName = "";
        if (GAME_INSTRUCTION_KEY.checkCode.name().equals(gameInstructionKey)) {
            resourceName = "bg_session_check_in";
        } else if (GAME_INSTRUCTION_KEY.allSurvey.name().equals(gameInstructionKey)
                || GAME_INSTRUCTION_KEY.quiz.name().equals(gameInstructionKey)) {
            resourceName = "bg_surveys";
        }
        return resourceName;
    }

    private boolean hasGameActivity(String activityType) {
        QMGameActivity gameActivity = mGameCenterDAO.initGameActivity(activityType, true);
        boolean exists = gameActivity.exists();
        gameActivity.invalidate();
        return exists;
    }

    /**
     * A code typed or scanned in the QR zone.
     */
    @Subscribe
    public void onGameActivitySubmitEvent(QMGameActivitySubmitEvent event) {
        submitGameActivity(getBusSubmitCallback(), GamificationNetworkHelper.GAME_ACTIVITY_TYPES.checkCode.name(),
                event.getGameCode());
    }

    /**
     * A survey was submitted; the survey screen posts this only when surveys are scored.
     */
    @Subscribe
    public void onSurveySubmittedEvent(QMSurveySubmittedEvent event) {
        submitGameActivity(getBusSubmitCallback(), GamificationNetworkHelper.GAME_ACTIVITY_TYPES.allSurvey.name(),
                event.getSurveySessionId());
    }

    /**
     * A game quiz was submitted.
     */
    @Subscribe
    public void onQuizSubmittedEvent(QMQuizSubmittedEvent event) {
        submitGameActivity(getBusSubmitCallback(), GamificationNetworkHelper.GAME_ACTIVITY_TYPES.quiz.name(),
                event.getSurveySessionId());
    }

    /**
     * Results of submits that came over the bus are shown as toasts by whoever listens for the
     * gamification events. A submit kept for a later send reports the cached message.
     */
    private QMBundleCallback<Boolean> getBusSubmitCallback() {
        return new QMBundleCallback<Boolean>() {
            @Override
            public void done(Boolean result, Bundle bundle, Exception e) {
                if (e == null) {
                    String message = getCallbackResponseString(bundle);
                    if (!TextUtils.isEmpty(message)) {
                        QMEventBus.getInstance().post(new QMGamificationToastEvent(message));
                    }
                } else {
                    QL.with(getQMQuickEvent().getQMContext(), this).e("Game submit failed", e);
                    String message = e.getMessage();
                    if (TextUtils.isEmpty(message)) {
                        message = getLocaler().getString(L.ALERT_CONNECTION_ERROR_MESSAGE,
                                mContext.getString(R.string.ALERT_CONNECTION_ERROR_MESSAGE));
                    } else if (L.ALERT_MESSAGE_CACHED.name().equals(message)) {
                        message = getLocaler().getString(L.ALERT_MESSAGE_CACHED, mContext.getString(R.string.ALERT_MESSAGE_CACHED));
                    }
                    QMEventBus.getInstance().post(new QMGameActivityCallbackFailEvent(message));
                }
            }
        };
    }
}
