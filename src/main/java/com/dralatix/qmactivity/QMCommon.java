/*
 * Gathers static helpers that activities share for setup, backgrounds, cursor bookkeeping and
 * teardown. initActivity loads the quick event and its database through
 * initializeComponentsAndSessions, registers the caller's screen on/off receiver, and installs a
 * fresh cursor repository in the static qCursorsRepo, which getCursorsRepo hands back. Cursors are
 * filed with manageCursor, and onDestroy closes the cursors in the repository it is given and
 * unregisters the receiver, so it pairs with initActivity. The background helpers choose among a
 * bundled drawable resource, an image file from the event's Artifacts storage, a named drawable
 * and the style sheet colour.
 */
package com.dralatix.qmactivity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.dralatix.application.QMApplication;
import com.dralatix.conference.search.QMSearchComponent;
import com.dralatix.conference.start.QMStartComponent;
import com.dralatix.conference13.R;
import com.dralatix.core.QMContext;
import com.dralatix.core.dagger.Injector;
import com.dralatix.core.data.DatabaseManagerAccessor;
import com.dralatix.core.data.QMDBContext;
import com.dralatix.core.database.QMDatabaseManager;
import com.dralatix.core.tools.file.QMFileManager;
import com.dralatix.core.tools.file.QMFileManagerCore;
import com.dralatix.qmstylesheet.QMStyleSheet;
import com.dralatix.quickstart.configuration.QMComponent;
import com.dralatix.quickstart.configuration.QMGlobalsXMLParser;
import com.dralatix.quickstart.configuration.QMLayout;
import com.dralatix.quickstart.configuration.QMMultiEventManager;
import com.dralatix.quickstart.configuration.QMQuickEvent;
import com.dralatix.quickstart.model.Application;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.DrawableUtility;
import com.dralatix.utility.QMSPManagerImpl;
import com.dralatix.utility.QMSharedPreferenceManager;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

public class QMCommon {

    private static final String TAG = QMCommon.class.getName();

    /**
     * Shared by every caller of this class; null until the first initActivity, and replaced by a
     * new empty table on each later call, so getCursorsRepo returns the table from the most recent
     * initActivity.
     */
    private static Hashtable<String, Cursor> qCursorsRepo;

    /**
     * The activity's Application must be both a QMApplication and an Injector, since
     * initializeComponentsAndSessions casts to both; the receiver registered here is unregistered
     * only when passed to onDestroy with the same activity.
     */
    public static void initActivity(Bundle bundle, Activity activity, BroadcastReceiver screenReceiver, QMMultiEventManager multiEventManager) {
        initializeComponentsAndSessions(activity, bundle, multiEventManager);

        IntentFilter filter = new IntentFilter("android.intent.action.SCREEN_ON");
        filter.addAction("android.intent.action.SCREEN_OFF");
        activity.registerReceiver(screenReceiver, filter);

        qCursorsRepo = new Hashtable<String, Cursor>();

        // Dithering helps with the banding issue in the background
        activity.getWindow().setFormat(PixelFormat.RGBA_8888);
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);
    }

    /**
     * Returns null unless the bundle carries a non-empty snapEventAppId and a non-empty
     * component_id; the id is looked up in that event's components-by-id map. When list_item_index
     * is also present, the child at that index is returned instead, e.g. list_item_index 2 yields
     * the third list item, not the parent component.
     */
    public static QMComponent initQPComponent(Bundle bundle, QMMultiEventManager multiEventManager) {
        QMComponent qComponent = null;
        if(bundle != null) {
            String snapEventAppId = bundle.getString("snapEventAppId");
            if(!TextUtils.isEmpty(snapEventAppId)) {
                if(bundle.containsKey("component_id") && !TextUtils.isEmpty(bundle.getString("component_id"))) {
                    QMQuickEvent qmQuickEvent = multiEventManager.getQuickEvent(snapEventAppId);
                    String componentIdString = bundle.getString("component_id");
                    qComponent = (QMComponent) qmQuickEvent.getQMComponentsById().get(componentIdString);
                    if(bundle.containsKey("list_item_index")) {
                        int qComponentListItemIndex = bundle.getInt("list_item_index");
                        qComponent = (QMComponent) qComponent.getComponentListItems().get(qComponentListItemIndex);
                    }
                }
            }
        }
        return qComponent;
    }

    /**
     * Returns the event named by snapEventAppId, or null when the bundle or id is missing, and
     * swaps the event's database manager to the database keyed by its app id and selected locale,
     * so later queries read that locale's data.
     */
    public static QMQuickEvent initQMQuickEvent(Context context, Bundle bundle, QMMultiEventManager multiEventManager) {
        QMQuickEvent qmQuickEvent = null;
        if(bundle != null) {
            String snapEventAppId = bundle.getString("snapEventAppId");
            if(!TextUtils.isEmpty(snapEventAppId)) {
                qmQuickEvent = multiEventManager.getQuickEvent(snapEventAppId);

                QMDBContext QMDbContext = new QMDBContext(qmQuickEvent.getAppId(), qmQuickEvent.getQMEventLocaleManager().getSelectedLocale());
                QMDatabaseManager databaseManager = new DatabaseManagerAccessor(qmQuickEvent).getDBManager();
                databaseManager.swapDatabase(QMDbContext);
            }
        }
        return qmQuickEvent;
    }

    /**
     * Does nothing for a null event; otherwise starts the main view of the search component found
     * under its registered name.
     */
    final static void launchSearchView(Context context, QMQuickEvent qpEventFinal) {
        if(qpEventFinal != null) {
            QMSearchComponent searchComponent = ((QMSearchComponent)qpEventFinal.getQMComponentsByName().get(QMSearchComponent.getComponentName()));
            Intent intent = searchComponent.getMainViewIntent(context);
            context.startActivity(intent);
        }
    }

    final static void setActivityTitle(Context context, QMComponent qpComponent, String _title, QMStyleSheet styleSheet) {
    }

    final static void refresh(final Context context) {
        try {
            final Activity activity = (Activity)context;
            ((ViewGroup) activity.findViewById(R.id.contents)).setVisibility(ViewGroup.VISIBLE);
        } catch(Exception e) {
            // ignored: context is not an activity or has no contents view
        }
    }

    /**
     * Tries in order: the drawable resource named by layout.getBackground() in this package
     * (getIdentifier yields 0 when none exists); then, only for the start component, an image file
     * of that name in the event's Artifacts storage, falling back to the image_main_bg drawable
     * when the file cannot be decoded; otherwise the resource id, or the style sheet colour when
     * that id is 0.
     */
    final static void setBackground(Context context, String bkgName, QMLayout layout, QMQuickEvent qpEventFinal) throws Exception {
        int bkg_id = context.getResources().getIdentifier(layout.getBackground(), "drawable", context.getPackageName());
        if(bkg_id == 0 && bkgName.equals(QMStartComponent.getComponentName())) {
            QMFileManager fileManager = new QMFileManagerCore(context);
            // The file name comes from the event's own layout, not the layout argument.
            String bkgFileName = qpEventFinal.getLayout().getBackground();
            String bkgFilePath = fileManager.getFile(qpEventFinal.getQMContext(), QMFileManager.LOCAL_STORAGE_FOLDER_TYPE.Artifacts, bkgFileName).getAbsolutePath();
            Drawable bkgDrawable = Drawable.createFromPath(bkgFilePath);
            if(bkgDrawable == null) {
                 setBackground(context,layout.getBackground(),qpEventFinal);
            }else {
                setBackground(context, bkgDrawable);
            }

        }else {
            setBackground(context, bkg_id, qpEventFinal.getStyleSheet());
        }
    }

    /**
     * Context must be an Activity or the cast throws ClassCastException; a screen without an
     * R.id.layout view is left unchanged without notice.
     */
    final static void setBackground(Context context, Drawable bkg_id) throws Exception {
        final Activity activity = (Activity)context;
        final ViewGroup layout = (ViewGroup)activity.findViewById(R.id.layout);
        if(layout != null) {
            layout.setBackgroundDrawable(bkg_id);
        }
    }

    /**
     * Applies the drawable named image_main_bg, fetched through DrawableUtility for the given
     * event, whatever name is passed in bkg_id.
     */
    final static void setBackground(Context context, String bkg_id, final QMQuickEvent qpEvent) throws Exception {
        final Activity activity = (Activity)context;
        final ViewGroup layout = (ViewGroup)activity.findViewById(R.id.layout);
        if(layout != null) {
            layout.setBackgroundDrawable(DrawableUtility.getDrawable(context, "image_main_bg", qpEvent));
        }
    }

    /**
     * A nonzero id is treated as a drawable resource; 0 means no resource was found and selects
     * the style sheet's background colour.
     */
    final static void setBackground(Context context, int bkg_id, QMStyleSheet styleSheet) throws Exception {
        final Activity activity = (Activity)context;
        final ViewGroup layout = (ViewGroup)activity.findViewById(R.id.layout);
        if(layout != null) {
            if(bkg_id != 0) {
                layout.setBackgroundResource(bkg_id);
            } else {
                layout.setBackgroundColor(styleSheet.getBackgroundColor());
            }
        }
    }

    /**
     * Unlike the setBackground overloads, a missing R.id.layout is reported through
     * ActivityUtility.showDebugMessage before returning.
     */
    final static void setBackgroundColor(Context context, int color) throws Exception {
        final Activity activity = (Activity)context;
        final ViewGroup layout = (ViewGroup)activity.findViewById(R.id.layout);
        if(layout == null) {
            ActivityUtility.showDebugMessage(context, "Failed to find R.id.layout.  Must name the view android:id=\"@+id/layout\"");
            return;
        }
        layout.setBackgroundColor(color);
    }

    /**
     * Keeps at most one cursor per tag, closing whatever the tag held before. A null cursor with a
     * tag closes and removes the stored one; a null repository, or both arguments null, does
     * nothing.
     */
    final static void manageCursor(Hashtable<String, Cursor> cursorRepo, Cursor cur, String queryTag) {
        if(cursorRepo != null && (cur != null || queryTag != null)) {
            if(queryTag == null || TextUtils.isEmpty(queryTag.trim())) {
                // Generate a tag that is not yet used in the repo
                queryTag = Integer.toString(cursorRepo.size());
                // The size-based tag is doubled by string concatenation until free: with three
                // entries and key "3" already taken, "3" becomes "33", then "3333".
                while(cursorRepo.containsKey(queryTag)) {
                    queryTag += queryTag;
                }
            }
            if(cursorRepo.containsKey(queryTag)) {
                Cursor previousCur = cursorRepo.get(queryTag);
                previousCur.close();
            }
            if(cur != null) {
                cursorRepo.put(queryTag, cur);
            } else {
                cursorRepo.remove(queryTag);
            }
        }
    }

    /**
     * Closes every cursor but leaves the entries in place, so the table still maps tags to closed
     * cursors; a Hashtable holds no null values, so each element can be closed directly.
     */
    final static void clearCursorRepo(Hashtable<String, Cursor> cursorRepo) {
        if(cursorRepo != null) {
            Cursor cur = null;
            Enumeration<Cursor> en = cursorRepo.elements();
            while(en.hasMoreElements()) {
                cur = en.nextElement();
                cur.close();
            }
        }
    }

    /**
     * Loads only when the event named by snapEventAppId is not loaded yet; the id stays null when
     * the bundle is null and is passed on as is. The application's static context is set from the
     * first activity that gets here.
     */
    static final void initializeComponentsAndSessions(final Activity activity, Bundle bundle, final QMMultiEventManager multiEventManager) {
        if(QMApplication.context == null) {
            (( QMApplication)activity.getApplication()).setContext(activity);
        }

        Injector injector = ((Injector)activity.getApplication());

        String QMEventAppID = null;
        if(bundle != null) {
            QMEventAppID = bundle.getString("snapEventAppId");
        }

        QMSharedPreferenceManager sharedPreferenceManager = new QMSPManagerImpl(activity);


        if(!multiEventManager.isQuickEventLoaded(QMEventAppID)){

            // The parser is built only for the work its constructor does; the instance is not
            // kept.
            new QMGlobalsXMLParser(activity,new QMContext(QMEventAppID),injector);
            // Once this flag is set, loading is followed by parsing the ConferenceDB tables for
            // the event's selected locale, or by a reset when loading failed and the container is
            // enabled; while unset, events are only loaded.
            boolean applicationHasDoneInitialDBEncryption = sharedPreferenceManager.getBooleanSharedPreferences("applicationHasDoneInitialDBEncryption", false);

            if(applicationHasDoneInitialDBEncryption){
                boolean quickEventLoaded = multiEventManager.loadQuickEvents(activity, QMEventAppID);
                QMQuickEvent qmQuickEvent = multiEventManager.getQuickEvent(QMEventAppID);
                if(quickEventLoaded){

                    if(qmQuickEvent != null) {
                        QMDBContext QMDbContext = new QMDBContext(QMEventAppID, qmQuickEvent.getQMEventLocaleManager().getSelectedLocale());
                        QMDatabaseManager databaseManager = new DatabaseManagerAccessor(qmQuickEvent).getDBManager();
                        databaseManager.getQMDatabase(QMDbContext,"ConferenceDB").parseTables();
                    }
                } else {
                    if(multiEventManager.getContainerQuickEvent().isContainerEnabled() && qmQuickEvent != null){
                        qmQuickEvent.reset();
                    }
                }
            }else {
                multiEventManager.loadQuickEvents(activity, QMEventAppID);
            }
            initializeGlobalSharedPreferences(activity, multiEventManager);
        }

    }

    /**
     * Seeds globalTimeZone from the current event, or the container event when there is none, only
     * when neither globalTimeZone nor timeZoneFromQuickstartCMS is stored yet; existing values are
     * never overwritten.
     */
    static final void initializeGlobalSharedPreferences(Context ctx, QMMultiEventManager multiEventMgr) {
        QMSharedPreferenceManager qmSharedPreferenceManager = new QMSPManagerImpl(ctx);
        String previousTimeZone = qmSharedPreferenceManager.getStringSharedPreferences("globalTimeZone", "");
        QMQuickEvent mEvent = multiEventMgr.getQuickEvent(multiEventMgr.getCurrentQuickEventId());
        if(mEvent == null) {
            mEvent = multiEventMgr.getContainerQuickEvent();
        }
        if(TextUtils.isEmpty(previousTimeZone)) {
            String quickstartTimeZone = qmSharedPreferenceManager.getStringSharedPreferences("timeZoneFromQuickstartCMS", "");
            if(TextUtils.isEmpty(quickstartTimeZone)) {
                qmSharedPreferenceManager.putStringSharedPreferences("globalTimeZone", mEvent.getTimezone());
            }
        }
    }
    

    /**
     * True only when the top activity of the most recent task belongs to another package; an empty
     * task list counts as foreground.
     */
    private static boolean isApplicationBroughtToBackground(final Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (!tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            if (!topActivity.getPackageName().equals(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Marks background mode and sends the analytics session only when another package is on top;
     * qmQuickEvent must be non-null on that path.
     */
    static final void resetApplicationStatus(Context context, QMQuickEvent qmQuickEvent) {
        if(isApplicationBroughtToBackground(context)) {
            Application.setInBackgroundMode(true);
            qmQuickEvent.getQMAnalyticsHelper().sendAnalyticsSession();
        }
    }

    public static Hashtable<String, Cursor> getCursorsRepo() {
        return qCursorsRepo;
    }


    /**
     * Re-runs initialization on each start; the loaded-event check makes it do real work only when
     * the event is not already loaded.
     */
    static void onStart(Activity activity, Bundle bundle, QMMultiEventManager multiEventManager) {
        initializeComponentsAndSessions(activity, bundle, multiEventManager);
    }

    /**
     * Closes the repository's cursors before unregistering; a null receiver is skipped, so screens
     * that registered none may pass null.
     */
    final static void onDestroy(Context context, BroadcastReceiver screenReceiver, Hashtable<String, Cursor> cursorsRepo) {
        clearCursorRepo(cursorsRepo);
        if(screenReceiver != null) {
            context.unregisterReceiver(screenReceiver);
        }
    }

}
