/*
 * Declares the shared activity helpers as an interface so screens can call them through an
 * instance instead of QMCommon's static methods; QMCommonActionsImpl supplies the implementation.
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

public interface QMCommonActions {

    public void setBackground(Context context, Drawable bkg_id) throws Exception;

    public void setBackground(Context context, String bkgName, QMQuickEvent mEvent) throws Exception;

    public void setBackground(Context context, int bkg_id, QMStyleSheet styleSheet) throws Exception;

    public void setBackgroundColor(Context context, int color) throws Exception;

    /**
     * In QMCommonActionsImpl a null cursor with a tag closes and drops the cursor stored under
     * that tag, and a blank tag gets a generated unused one.
     */
    public void manageCursor(Hashtable<String, Cursor> cursorRepo, Cursor cur, String queryTag);

    public void clearCursorRepo(Hashtable<String, Cursor> cursorRepo);

    public void initializeComponentsAndSessions(Activity activity, Bundle bundle, QMMultiEventManager multiEventManager);

    public void resetApplicationStatus(Context context, QMQuickEvent qmQuickEvent);

    public void launchDetailsActivity(Context context, Bundle bundle, String className, int FlagActivityMultiTop);
    
    public void launchDetailsActivity(Context context, Bundle bundle, String className);
    
    public void launchDetailsActivityForResult(Context context, Bundle bundle, String className, int resultCode);

    /**
     * Returns the repository created by the most recent initActivity, or null before any call.
     */
    public Hashtable<String, Cursor> getCursorsRepo();

    public void initActivity(Bundle bundle, Activity activity, BroadcastReceiver screenReceiver, QMMultiEventManager multiEventManager);

    /**
     * Returns null when the bundle names no event or no component.
     */
    public QMComponent initQMComponent(Bundle bundle, QMMultiEventManager multiEventManager);

    public QMQuickEvent initQMQuickEvent(Context context, Bundle bundle, QMMultiEventManager multiEventManager);

    public void refresh(Context context);

    public void onStart(Activity activity, Bundle bundle, QMMultiEventManager multiEventManager);

    public void onDestroy(Context context, BroadcastReceiver screenReceiver, Hashtable<String, Cursor> cursorsRepo);
}
