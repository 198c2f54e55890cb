/*
 * Runs on a background thread after a cached survey submission has been sent or has failed, and
 * records the outcome on the attendee's completed-survey row. It reads the request parameters,
 * attendee id, app id and retry status from the Bundle and takes the survey session id from the
 * JSON parameter array. It then resolves the Quick Event for the cached app id, loading that event
 * if it is not yet known. Through DAOs built for that event it confirms that the session and its
 * survey exist, then sets the completed row's state to sent or pending, or inactivates it. Any
 * exception is logged and swallowed, and when the submission belonged to an event other than the
 * current one, that event's databases are closed at the end.
 */
package com.dralatix.conference.surveys.service;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.dralatix.application.QMApplication;
import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.surveys.dao.CompletedSurveyDAO;
import com.dralatix.conference.surveys.dao.CompletedSurveyDAOImpl;
import com.dralatix.conference.surveys.dao.SurveyDAO;
import com.dralatix.conference.surveys.dao.SurveyDAOImpl;
import com.dralatix.conference.surveys.dao.SurveySessionDAO;
import com.dralatix.conference.surveys.dao.SurveySessionDAOImpl;
import com.dralatix.conference.surveys.model.QMCompletedSurvey;
import com.dralatix.conference.surveys.model.QMSurvey;
import com.dralatix.conference.surveys.model.QMSurveySession;
import com.dralatix.core.QMContext;
import com.dralatix.core.data.DatabaseManagerAccessor;
import com.dralatix.core.data.QMDBContext;
import com.dralatix.core.database.QMDatabaseManager;
import com.dralatix.core.tools.log.QL;
import com.dralatix.quickstart.configuration.QMGlobalsXMLParser;
import com.dralatix.quickstart.configuration.QMMultiEventManager;
import com.dralatix.quickstart.configuration.QMQuickEvent;
import com.dralatix.webservice.WebServiceCacheManagerImpl.WEBSERVICE_CACHE_SEND_STATUS;

import dagger.ObjectGraph;

import org.json.JSONArray;

class HandleCacheSubmitSurveySuccessAsyncTask extends AsyncTask<Void, Void, Void> {

    static final String TAG = HandleCacheSubmitSurveySuccessAsyncTask.class.getName();

    private Context mContext;
    private Bundle mBundle;
    private QMDatabaseManager mDatabaseManager;
    /**
     * Supplied by the receiver; it also provides the current Quick Event from which the lazily
     * built database manager is created.
     */
    private final QMMultiEventManager mMultiEventManager;

    public HandleCacheSubmitSurveySuccessAsyncTask(Context context, Bundle bundle,
            QMMultiEventManager multiEventManager) {
        mContext = context;
        mBundle = bundle;
        mMultiEventManager = multiEventManager;
    }

    @Override
    protected Void doInBackground(Void... params) {

        String cachedAppId = null;
        // Starts true so that a failure before the app ids are compared keeps the finally block
        // from closing any databases.
        boolean cachedSubmitIsInSameSnapEvent = true;
        try {
            String webservieParams = mBundle.getString(QMBundleKeys.WEBSERVICE_REQUEST_BUNDLE_CACHED_PARAMS);
            String attendeeId = mBundle.getString(QMBundleKeys.WEBSERVICE_REQUEST_BUNDLE_ATTENDEE_ID);
            cachedAppId = mBundle.getString(QMBundleKeys.WEBSERVICE_REQUEST_BUNDLE_APP_ID);
            String retryStatus = mBundle.getString(QMBundleKeys.WEBSERVICE_REQUEST_BUNDLE_RETRY_STATUS);
            // valueOf throws for a null or unknown status; the exception is caught below and
            // nothing is updated.
            WEBSERVICE_CACHE_SEND_STATUS retryStatusEnum = WEBSERVICE_CACHE_SEND_STATUS.valueOf(retryStatus);

            // Only element 1, the survey session id, drives the update, but reading elements 0 and
            // 2 still requires at least three entries with an array at index 2, or a JSONException
            // aborts the task.
            JSONArray webserviceParamsJSONArray = new JSONArray(webservieParams);

            @SuppressWarnings("unused")
            String paramAttendeeID = webserviceParamsJSONArray.getString(0);
            String surveySessionId = webserviceParamsJSONArray.getString(1);
            @SuppressWarnings("unused")
            JSONArray surveyQuestions = webserviceParamsJSONArray.getJSONArray(2);

            // Retrieve the QuickEvent for this survey submit.
            QMMultiEventManager meManager = getMultiEventManager();
            String currentAppKey = meManager.getCurrentQuickEvent().getAppId();
            // Compared before any event lookup so the finally block knows whether this
            // submission's databases belong to another event; a null cachedAppId compares unequal.
            cachedSubmitIsInSameSnapEvent = currentAppKey.equals(cachedAppId);

            QMContext qmContext = new QMContext(cachedAppId);
            QMQuickEvent qmQuickEvent = meManager.getQuickEvent(cachedAppId);

            // An event not yet held by the manager is loaded once and looked up again; if it is
            // still null, only a warning is logged.
            if (qmQuickEvent == null) {
                mMultiEventManager.loadQuickEvent(mContext, qmContext);
                qmQuickEvent = meManager.getQuickEvent(cachedAppId);
            }

            if (qmQuickEvent == null) {
                Log.w(TAG, String.format(
                        "Could not update the cached survey submit because the QuickEvent could not be found or created. %s",
                        cachedAppId));
            } else {

                // DAOs are built per call from the cached event's context and locale manager, so
                // the lookups reach that event's data even when another event is current.
                SurveySessionDAO surveySessionDAO = createSurveySessionDAO(qmQuickEvent);

                QMSurveySession qSurveySession = surveySessionDAO.init(surveySessionId, cachedAppId);
                if (!qSurveySession.exists()) {
                    QL.with(qmContext, this).w("Could not find SurveySession with Id " + surveySessionId);
                } else {

                    // The survey id is copied out before the session is invalidated.
                    String surveyId = qSurveySession.getSurveyId();
                    qSurveySession.invalidate();

                    SurveyDAO surveyDAO = createSurveyDAO(qmQuickEvent);

                    QMSurvey qSurvey = surveyDAO.init(surveyId);
                    if (!qSurvey.exists()) {
                        QL.with(qmContext, this).w("Could not find Survey with Id " + surveyId);
                    } else {

                        CompletedSurveyDAO completedSurveyDAO = createCompletedSurveyDAO(qmQuickEvent);

                        // Keyed by the session id and the attendee id from the Bundle, not by the
                        // first element of the JSON array.
                        QMCompletedSurvey cs = completedSurveyDAO.init(surveySessionId, attendeeId);
                        if (cs.exists()) {
                            // Outcome mapping: successful writes sent, fail_but_will_retry_again
                            // writes pending, and any other status inactivates the row; a missing
                            // row is left alone. Both sent and pending make
                            // QMSurveySession.isCompleted report true.
                            if (WEBSERVICE_CACHE_SEND_STATUS.successful.equals(retryStatusEnum)) {
                                cs.setState(QMSurveySession.SURVEY_STATE.sent.name());
                                cs.save(cachedAppId);
                            } else if (WEBSERVICE_CACHE_SEND_STATUS.fail_but_will_retry_again.equals(retryStatusEnum)) {
                                cs.setState(QMSurveySession.SURVEY_STATE.pending.name());
                                cs.save(cachedAppId);
                            } else {
                                cs.inActivate();
                            }
                        }
                        // Released whether or not the row existed.
                        cs.invalidate();
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Error occurred while trying to handle a successful survey submit.", e);
        } finally {
            /*
             * If the cached submit wasn't for the current Quick Event, close its
             * databases so they are not kept open.
             */
            if (!cachedSubmitIsInSameSnapEvent) {
                try {
                    /*
                     * Closing the databases of a Quick Event only needs its appId.
                     */
                    QMDBContext dbContext = new QMDBContext(cachedAppId, "");
                    // Closing goes through the same lazily built manager that served the DAOs.
                    getDatabaseManager().closeDBsForContext(dbContext);
                } catch (Exception e) {
                    Log.e(TAG, "Error occurred while closing the databases of the cached submit's event.", e);
                }
            }
        }

        return null;
    }

    QMMultiEventManager getMultiEventManager() {
        return mMultiEventManager;
    }

    ObjectGraph getApplicationObjectGraph() {
        // The cast requires the application object to be a QMApplication, otherwise it throws
        // ClassCastException.
        QMApplication qmApplication = (QMApplication) mContext.getApplicationContext();
        return qmApplication.getApplicationGraph();
    }

    QMApplication getApplication() {
        QMApplication qmApplication = (QMApplication) mContext.getApplicationContext();
        return qmApplication;
    }

    QMGlobalsXMLParser createQMGlobalsXMLParser(QMContext qmContext) {
        QMGlobalsXMLParser globalsXMLParser = new QMGlobalsXMLParser(mContext, qmContext, getApplication());
        return globalsXMLParser;
    }

    SurveySessionDAO createSurveySessionDAO(QMQuickEvent qmQuickEvent) {
        SurveySessionDAO surveySessionDAO = new SurveySessionDAOImpl(qmQuickEvent.getQMContext(),
                qmQuickEvent.getQMEventLocaleManager(), getDatabaseManager());
        return surveySessionDAO;
    }

    SurveyDAO createSurveyDAO(QMQuickEvent qmQuickEvent) {
        SurveyDAO surveyDAO = new SurveyDAOImpl(qmQuickEvent.getQMContext(), qmQuickEvent.getQMEventLocaleManager(),
                getDatabaseManager());
        return surveyDAO;
    }

    CompletedSurveyDAO createCompletedSurveyDAO(QMQuickEvent qmQuickEvent) {
        CompletedSurveyDAO completedSurveyDAO = new CompletedSurveyDAOImpl(qmQuickEvent.getQMContext(),
                qmQuickEvent.getQMEventLocaleManager(), getDatabaseManager());
        return completedSurveyDAO;
    }

    /**
     * Built on first use from the current Quick Event's accessor and kept in the field for the
     * rest of this task, so every DAO and the final close share one manager.
     */
    private QMDatabaseManager getDatabaseManager() {
        if (mDatabaseManager == null) {
            DatabaseManagerAccessor databaseManagerAccessor = new DatabaseManagerAccessor(
                    mMultiEventManager.getCurrentQuickEvent());

            mDatabaseManager = databaseManagerAccessor.getDBManager();
        }

        return mDatabaseManager;
    }
}
