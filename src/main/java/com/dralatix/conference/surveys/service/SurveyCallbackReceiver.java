/*
 * Receives web-service callback broadcasts and, for submitSurvey calls only, starts a
 * HandleCacheSubmitSurveySuccessAsyncTask with the broadcast's extras, so the stored submission
 * state is updated off the main thread. Dagger injects the multi-event manager that the task needs
 * the first time a receiver instance handles a broadcast.
 */
package com.dralatix.conference.surveys.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dralatix.common.QMBundleKeys;
import com.dralatix.core.dagger.modules.MultiEventManagerModule;
import com.dralatix.quickstart.configuration.QMMultiEventManager;

import dagger.ObjectGraph;

import javax.inject.Inject;

public class SurveyCallbackReceiver extends BroadcastReceiver {

    @Inject
    QMMultiEventManager multiEventManager;

    public static final String CALLBACK_KEY = "com.dralatix.callback.SurveyCallbackReceiver";

    private static final String TAG = SurveyCallbackReceiver.class.getName();

    private ObjectGraph objectGraph;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Must run before the task is built, since the task receives the injected
        // multiEventManager.
        injectFields();
        Bundle bundle = intent.getExtras();
        int methodId = bundle.getInt(QMBundleKeys.WEBSERVICE_REQUEST_BUNDLE_METHOD_ID);
        String methodName = bundle.getString(QMBundleKeys.WEBSERVICE_REQUEST_BUNDLE_METHOD);
        // Ensure that callback was for an appropriate WS method call
        if (methodName.equals(SurveysNetworkHelperImpl.SURVEY_RPC_METHOD_NAMES.submitSurvey.name())) {
            HandleCacheSubmitSurveySuccessAsyncTask handleAsyncTask = createHandleCacheSubmitSuccessAsyncTask(context,
                    bundle);
            // execute returns at once; the status update runs in doInBackground on a background
            // thread.
            handleAsyncTask.execute();
        }
    }

    HandleCacheSubmitSurveySuccessAsyncTask createHandleCacheSubmitSuccessAsyncTask(Context context, Bundle bundle) {
        HandleCacheSubmitSurveySuccessAsyncTask handleAsyncTask = new HandleCacheSubmitSurveySuccessAsyncTask(context,
                bundle, multiEventManager);
        return handleAsyncTask;
    }

    private void injectFields() {
        // Builds the graph once per receiver instance; later broadcasts reuse the injected field.
        if (objectGraph == null) {
            objectGraph = ObjectGraph.create(new MultiEventManagerModule());
            objectGraph.inject(this);
        }
    }
}
