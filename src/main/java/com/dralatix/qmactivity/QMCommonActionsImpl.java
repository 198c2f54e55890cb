/*
 * Implements QMCommonActions by forwarding each call straight to the matching static method of
 * QMCommon, keeping no state of its own. Because the cursor repository lives in a static field of
 * QMCommon, every instance sees the same table, and initActivity on any instance replaces it for
 * all.
 */
package com.dralatix.qmactivity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.dralatix.qmstylesheet.QMStyleSheet;
import com.dralatix.quickstart.configuration.QMComponent;
import com.dralatix.quickstart.configuration.QMMultiEventManager;
import com.dralatix.quickstart.configuration.QMQuickEvent;

import java.util.Hashtable;

public class QMCommonActionsImpl implements QMCommonActions {

    @Override
    public void initActivity(Bundle bundle, Activity activity, BroadcastReceiver screenReceiver, QMMultiEventManager multiEventManager) {
        QMCommon.initActivity(bundle, activity, screenReceiver, multiEventManager);
    }

    /**
     * Maps to QMCommon.initQPComponent, the only forwarded method whose target name differs from
     * its own.
     */
    @Override
    public QMComponent initQMComponent(Bundle bundle, QMMultiEventManager multiEventManager) {
        return QMCommon.initQPComponent(bundle, multiEventManager);
    }

    @Override
    public QMQuickEvent initQMQuickEvent(Context context, Bundle bundle, QMMultiEventManager multiEventManager) {
        return QMCommon.initQMQuickEvent(context, bundle, multiEventManager);
    }

    @Override
    public void launchDetailsActivity(Context context, Bundle bundle, String className) {
    }

    @Override
    public void launchDetailsActivity(Context context, Bundle bundle, String className, int FlagActivityMultiTop) {
    }

    @Override
    public void launchDetailsActivityForResult(Context context, Bundle bundle, String className, int resultCode) {
    }

    @Override
    public void setBackground(Context context, Drawable bkg_id) throws Exception {
        QMCommon.setBackground(context, bkg_id);
    }

    @Override
    public void setBackground(Context context, String bkgName, QMQuickEvent mEvent) throws Exception {
        QMCommon.setBackground(context, bkgName, mEvent);
    }

    @Override
    public void setBackground(Context context, int bkg_id, QMStyleSheet styleSheet) throws Exception {
        QMCommon.setBackground(context, bkg_id, styleSheet);
    }

    @Override
    public void setBackgroundColor(Context context, int color) throws Exception {
        QMCommon.setBackgroundColor(context, color);
    }

    @Override
    public void manageCursor(Hashtable<String, Cursor> cursorRepo, Cursor cur, String queryTag) {
        QMCommon.manageCursor(cursorRepo, cur, queryTag);
    }

    @Override
    public void clearCursorRepo(Hashtable<String, Cursor> cursorRepo) {
        QMCommon.clearCursorRepo(cursorRepo);
    }

    @Override
    public void initializeComponentsAndSessions(Activity activity, Bundle bundle, QMMultiEventManager multiEventManager) {
        // Needs an activity whose Application is a QMApplication and an Injector, since QMCommon
        // casts to both.
        QMCommon.initializeComponentsAndSessions(activity, bundle, multiEventManager);
    }

    @Override
    public void resetApplicationStatus(Context context, QMQuickEvent qmQuickEvent) {
        QMCommon.resetApplicationStatus(context, qmQuickEvent);
    }

    @Override
    public Hashtable<String, Cursor> getCursorsRepo() {
        // Returns the static table, shared with every other instance and replaced on each
        // initActivity.
        return QMCommon.getCursorsRepo();
    }

    @Override
    public void refresh(Context context) {
        QMCommon.refresh(context);
    }

    @Override
    public void onStart(Activity activity, Bundle bundle, QMMultiEventManager multiEventManager) {
        QMCommon.onStart(activity, bundle, multiEventManager);
    }

    @Override
    public void onDestroy(Context context, BroadcastReceiver screenReceiver, Hashtable<String, Cursor> cursorsRepo) {
        // Unregisters screenReceiver from context, so pass the same activity that initActivity
        // registered it with.
        QMCommon.onDestroy(context, screenReceiver, cursorsRepo);
    }
}
