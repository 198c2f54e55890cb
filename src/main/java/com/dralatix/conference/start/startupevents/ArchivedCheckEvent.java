package com.dralatix.conference.start.startupevents;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dralatix.conference.MandatoryUpdateActivity;
import com.dralatix.core.conference.update.DataUpdateCheckVersionStatusType;
import com.dralatix.core.conference.update.QMVersionStatusChecker;
import com.dralatix.quickstart.configuration.QMMultiEventManager;
import com.dralatix.quickstart.configuration.QMQuickEvent;

/**
 * Asks the server for the status of the container app (getStatus) in the background; the check
 * also stores the server's upgrade advice (read later through AppUpgradeInfoAccessor). The
 * sequence does not wait for the answer, so an offline start goes on at once. When the app turns
 * out to be archived, the mandatory update screen replaces the startup flow.
 */
public class ArchivedCheckEvent extends QMStartupEvent {

    public static final String NAME = "checkArchivedAndBinaryUpdate";

    public ArchivedCheckEvent(Activity activity, QMMultiEventManager multiEventManager, StartupRunner startupRunner) {
        super(activity, multiEventManager, startupRunner);
    }

    @Override
    public int getId() {
        return ID_ARCHIVED_CHECK;
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public boolean shouldStart() {
        return mMultiEventManager.getContainerQuickEvent() != null;
    }

    @Override
    public boolean start() {
        QMQuickEvent container = mMultiEventManager.getContainerQuickEvent();
        new QMVersionStatusChecker(container, container, new QMVersionStatusChecker.SimpleStatusCheckCallback() {
            @Override
            public void AppStatusResponse(DataUpdateCheckVersionStatusType status) {
                if (status == DataUpdateCheckVersionStatusType.archived) {
                    showMandatoryUpdate();
                }
            }
        }).execute();
        return true;
    }

    private void showMandatoryUpdate() {
        Intent archivedScreenIntent = new Intent(mActivity, MandatoryUpdateActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("snapEventAppId", mMultiEventManager.getContainerAppId());
        archivedScreenIntent.putExtras(bundle);
        archivedScreenIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mStartupRunner.startStartupActivity(archivedScreenIntent);
        mActivity.finish();
    }
}
