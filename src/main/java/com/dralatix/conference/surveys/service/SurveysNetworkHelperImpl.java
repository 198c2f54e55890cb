package com.dralatix.conference.surveys.service;

import android.content.Context;

import com.dralatix.conference.surveys.QMSurveysComponent;
import com.dralatix.core.networking.NetworkCompletionBaseCallback;
import com.dralatix.core.networking.NetworkCompletionCallback;
import com.dralatix.core.networking.NetworkContext;
import com.dralatix.core.networking.NetworkManagerException;
import com.dralatix.core.networking.NetworkManagerInterface;
import com.dralatix.core.networking.NetworkProgressCallback;
import com.dralatix.core.networking.retrofit.QPJsonRequestBody;
import com.dralatix.core.tools.log.QL;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.configuration.QMQuickEvent;

import java.util.ArrayList;

import javax.inject.Inject;

/**
 * Sends survey answers to the event server. A submit that cannot be sent is cached by the network
 * manager and sent again later; the outcome of that later send is broadcast under
 * QMSurveysComponent.CALLBACK_KEY and handled by SurveyCallbackReceiver.
 */
public class SurveysNetworkHelperImpl {

    public enum SURVEY_RPC_METHOD_NAMES {
        submitSurvey
    }

    /**
     * Field injection only; it must be injected before a survey is submitted.
     */
    @Inject
    NetworkManagerInterface networkManager;

    private QMQuickEvent mQMQuickEvent;
    private Context mContext;

    public SurveysNetworkHelperImpl(QMQuickEvent qmQuickEvent, Context context) {
        mQMQuickEvent = qmQuickEvent;
        mContext = context;
    }

    /**
     * Params are positional: attendee id, survey session id, then one [questionId, answer] pair
     * per answer, where answer is an answer id or the typed text. The session id must stay at
     * index 1, because the cached-submit handlers read it from there.
     */
    public void submitSurvey(final QMCallback<Boolean> callback, String surveySessionId,
            ArrayList<ArrayList<String>> responses, final QMCallback<Integer> progressCallback) {
        String methodName = SURVEY_RPC_METHOD_NAMES.submitSurvey.name();
        String url = mQMQuickEvent.getRPCUrl(methodName);
        String attendeeId = mQMQuickEvent.getQMUserManager().getUserAttendeeId();

        NetworkContext networkContext = new NetworkContext();
        networkContext.setAppId(mQMQuickEvent.getAppId());
        networkContext.attendeeId = attendeeId;
        networkContext.callbackKey = QMSurveysComponent.CALLBACK_KEY;
        networkContext.cacheRequired = true;

        QPJsonRequestBody requestBody = new QPJsonRequestBody();
        requestBody.method = methodName;
        requestBody.params = new ArrayList<>();
        requestBody.params.add(attendeeId);
        requestBody.params.add(surveySessionId);
        requestBody.params.add(responses);

        networkManager.callRPCMethodName(url, networkContext, requestBody, null,
                getSubmitSurveyCallback(callback), getProgressCallback(progressCallback));
    }

    /**
     * The callback gets true when no exception came back. The exception is passed on unchanged;
     * its message may name an L key, such as ALERT_MESSAGE_CACHED for a submit kept for later.
     */
    protected NetworkCompletionCallback getSubmitSurveyCallback(final QMCallback<Boolean> callback) {
        return new NetworkCompletionBaseCallback() {
            @Override
            public void done(String result, NetworkManagerException e) {
                super.done(result, e);
                if (e != null) {
                    QL.with(mQMQuickEvent.getQMContext(), this).e("Survey submit failed: " + e.getMessage());
                }
                if (callback != null) {
                    callback.done(e == null, e);
                }
            }
        };
    }

    /**
     * Passes upload progress on in percent; null when nobody listens.
     */
    protected NetworkProgressCallback getProgressCallback(final QMCallback<Integer> progressCallback) {
        if (progressCallback == null) {
            return null;
        }
        return new NetworkProgressCallback() {
            @Override
            public void processing(int progress) {
                progressCallback.done(progress, null);
            }

            @Override
            public void finishedProcessing() {
                progressCallback.done(100, null);
            }
        };
    }

    public void setQMQuickEvent(QMQuickEvent qmQuickEvent) {
        mQMQuickEvent = qmQuickEvent;
    }
}
