package com.dralatix.developer;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.dralatix.application.QMApplication;
import com.dralatix.core.tools.log.QL;
import com.dralatix.quickstart.configuration.QMQuickEvent;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.QMSPManagerImpl;
import com.dralatix.utility.QMSharedPreferenceManager;

import java.util.Arrays;
import java.util.List;

/**
 * Hidden developer console, driven by presses of two hidden buttons (left / right). When the
 * latest presses spell one of the key sequences below, its action runs:
 * <ul>
 * <li>left left right right left right: show the raw localization keys instead of texts (toggles
 * the preference "settingDev_showLocaleKey");</li>
 * <li>right right left left right left: export the event's databases and files to the app's
 * external storage folder (DeveloperExportSnapContentsAsynTask);</li>
 * <li>left right left right left right: show the app version and the event's app id.</li>
 * </ul>
 */
public class QMDeveloperTools {

    public enum DEV_CONSOLE_KEYS {
        left,
        right
    }

    public static final String PREF_SHOW_LOCALE_KEY = "settingDev_showLocaleKey";

    static final List<DEV_CONSOLE_KEYS> SEQUENCE_TOGGLE_LOCALE_KEYS = Arrays.asList(
            DEV_CONSOLE_KEYS.left, DEV_CONSOLE_KEYS.left, DEV_CONSOLE_KEYS.right,
            DEV_CONSOLE_KEYS.right, DEV_CONSOLE_KEYS.left, DEV_CONSOLE_KEYS.right);

    static final List<DEV_CONSOLE_KEYS> SEQUENCE_EXPORT_CONTENTS = Arrays.asList(
            DEV_CONSOLE_KEYS.right, DEV_CONSOLE_KEYS.right, DEV_CONSOLE_KEYS.left,
            DEV_CONSOLE_KEYS.left, DEV_CONSOLE_KEYS.right, DEV_CONSOLE_KEYS.left);

    static final List<DEV_CONSOLE_KEYS> SEQUENCE_SHOW_INFO = Arrays.asList(
            DEV_CONSOLE_KEYS.left, DEV_CONSOLE_KEYS.right, DEV_CONSOLE_KEYS.left,
            DEV_CONSOLE_KEYS.right, DEV_CONSOLE_KEYS.left, DEV_CONSOLE_KEYS.right);

    private QMDeveloperTools() {
    }

    /**
     * Runs the action whose key sequence ends keyLog. Returns true when one ran.
     */
    public static boolean scanAndLaunchDevConsoleAction(Context context, List<DEV_CONSOLE_KEYS> keyLog, QMQuickEvent event) {
        if (context == null || keyLog == null) {
            return false;
        }
        if (endsWith(keyLog, SEQUENCE_TOGGLE_LOCALE_KEYS)) {
            toggleShowLocaleKeys(context);
            return true;
        }
        if (endsWith(keyLog, SEQUENCE_EXPORT_CONTENTS)) {
            if (event == null) {
                return false;
            }
            DeveloperExportSnapContentsAsynTask exportTask = new DeveloperExportSnapContentsAsynTask(context, event);
            try {
                event.inject(exportTask);
            } catch (Exception e) {
                QL.with(event.getQMContext(), "QMDeveloperTools").w("Export task not injected: " + e.getMessage());
            }
            exportTask.execute();
            return true;
        }
        if (endsWith(keyLog, SEQUENCE_SHOW_INFO)) {
            showInfo(context, event);
            return true;
        }
        return false;
    }

    static boolean endsWith(List<DEV_CONSOLE_KEYS> keyLog, List<DEV_CONSOLE_KEYS> sequence) {
        int offset = keyLog.size() - sequence.size();
        if (offset < 0) {
            return false;
        }
        return keyLog.subList(offset, keyLog.size()).equals(sequence);
    }

    static void toggleShowLocaleKeys(Context context) {
        Context appContext = QMApplication.context != null ? QMApplication.context : context;
        QMSharedPreferenceManager preferences = new QMSPManagerImpl(appContext);
        boolean showLocaleKeys = !preferences.getBooleanSharedPreferences(PREF_SHOW_LOCALE_KEY, false);
        preferences.putBooleanSharedPreferences(PREF_SHOW_LOCALE_KEY, showLocaleKeys);
        L.setLocaleKeyIndicator(showLocaleKeys);
        ActivityUtility.showLongToastMessage(context, "Developer: localization keys " + (showLocaleKeys ? "shown" : "hidden"));
    }

    static void showInfo(Context context, QMQuickEvent event) {
        String version = "";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = packageInfo.versionName + " (" + packageInfo.versionCode + ")";
        } catch (PackageManager.NameNotFoundException e) {
            version = "?";
        }
        String appId = event != null ? event.getAppId() : "";
        ActivityUtility.showLongToastMessage(context, "Version " + version + "\nEvent " + appId);
    }
}
