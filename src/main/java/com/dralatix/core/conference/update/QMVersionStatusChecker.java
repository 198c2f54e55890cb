package com.dralatix.core.conference.update;

import android.os.AsyncTask;

import com.dralatix.core.conference.update.service.DataUpdateNetworkHelperImpl;
import com.dralatix.core.conference.update.service.QMDataUpdateStatusCheckResponse;
import com.dralatix.core.dagger.Injector;
import com.dralatix.core.tools.log.QL;
import com.dralatix.core.upgrade.AppUpgrade;
import com.dralatix.quickstart.configuration.QMMultiEventManagerImpl;
import com.dralatix.quickstart.configuration.QMQuickEvent;

/**
 * Asks the server (getStatus) for the state of an event app in the background and reports it on
 * the main thread. The callback is called on every outcome; a failed check reports unknown. For
 * the container app the upgrade advice of the reply is stored as well.
 */
public class QMVersionStatusChecker extends AsyncTask<Void, Void, DataUpdateCheckVersionStatusType> {

    public interface SimpleStatusCheckCallback {
        public void AppStatusResponse(DataUpdateCheckVersionStatusType status);
    }

    private final QMQuickEvent mQMQuickEvent;
    private final Injector mInjector;
    private final SimpleStatusCheckCallback mCallback;

    public QMVersionStatusChecker(QMQuickEvent qmQuickEvent, Injector injector, SimpleStatusCheckCallback callback) {
        mQMQuickEvent = qmQuickEvent;
        mInjector = injector;
        mCallback = callback;
    }

    @Override
    protected DataUpdateCheckVersionStatusType doInBackground(Void... params) {
        try {
            DataUpdateNetworkHelperImpl networkHelper = new DataUpdateNetworkHelperImpl(mQMQuickEvent);
            mInjector.inject(networkHelper);
            String locale = mQMQuickEvent.getQMEventLocaleManager().getSelectedLocale();
            QMDataUpdateStatusCheckResponse response = networkHelper.checkStatus(locale);
            if (mQMQuickEvent.getAppId().equals(QMMultiEventManagerImpl.getInstance().getContainerAppId())) {
                new AppUpgrade().recordUpgradeStatus(response.versionData);
            }
            return DataUpdateCheckVersionStatusType.fromStatus(response.versionData);
        } catch (Exception e) {
            QL.with(mQMQuickEvent.getQMContext(), this).e("App status check failed.", e);
            return DataUpdateCheckVersionStatusType.unknown;
        }
    }

    @Override
    protected void onPostExecute(DataUpdateCheckVersionStatusType status) {
        if (mCallback != null) {
            mCallback.AppStatusResponse(status);
        }
    }
}
