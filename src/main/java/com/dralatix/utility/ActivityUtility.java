package com.dralatix.utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.CalendarContract;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.dralatix.application.QMApplication;
import com.dralatix.conference13.R;
import com.dralatix.quickstart.localization.L;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.util.Locale;

/**
 * Static helpers for activities: connectivity, toasts, dialogs and intents to other apps.
 */
public class ActivityUtility {

    static final String MIME_TYPE_EMAIL = "message/rfc822";

    private static Toast sSmartToast;

    private ActivityUtility() {
    }

    /**
     * True when the device has a connected network. A null context uses the application context.
     */
    public static boolean isOnline(Context context) {
        Context ctx = context != null ? context : QMApplication.context;
        if (ctx == null) {
            return false;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) ctx.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Same check as isOnline, made before a user action that needs the network; the caller tells
     * the user when it fails.
     */
    public static boolean isOnlineForAction(Context context) {
        return isOnline(context);
    }

    public static void showMissingInternetToast(Context context) {
        if (context == null) {
            return;
        }
        showShortToastMessage(context, L.getString(L.ALERT_NO_CONNECTION_MESSAGE, context.getString(R.string.ALERT_NO_CONNECTION_MESSAGE)));
    }

    public static void showShortToastMessage(Context context, String message) {
        showToast(context, message, Toast.LENGTH_SHORT);
    }

    public static void showLongToastMessage(Context context, String message) {
        showToast(context, message, Toast.LENGTH_LONG);
    }

    /**
     * Shows the localized text of key, or the string resource fallbackResId when it has none.
     */
    public static void showShortLocalizedToastMessage(Context context, L key, int fallbackResId) {
        if (context == null) {
            return;
        }
        showShortToastMessage(context, L.getString(key, context.getString(fallbackResId)));
    }

    /**
     * Shows one toast at a time: a toast still showing from an earlier call is replaced. May be
     * called from any thread.
     */
    public static void showSmartToastMessage(final Context context, final String message) {
        if (context == null || TextUtils.isEmpty(message)) {
            return;
        }
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (sSmartToast != null) {
                    sSmartToast.cancel();
                }
                sSmartToast = Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT);
                sSmartToast.show();
            }
        });
    }

    /**
     * Shows message only in a debuggable build.
     */
    public static void showDebugMessage(Context context, String message) {
        showDebugMessage(context, message, Toast.LENGTH_SHORT);
    }

    public static void showDebugMessage(Context context, String message, int toastLength) {
        if (context == null) {
            return;
        }
        if ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            showToast(context, message, toastLength);
        }
    }

    private static void showToast(final Context context, final String message, final int length) {
        if (context == null || message == null) {
            return;
        }
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, message, length).show();
            }
        });
    }

    private static void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    public static AlertDialog.Builder getAlertDialogBuilder(Context context) {
        return new AlertDialog.Builder(context);
    }

    /**
     * An indeterminate progress dialog showing message.
     */
    public static Dialog getProgressDialog(Context context, boolean cancelable, String message) {
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(cancelable);
        progressDialog.setMessage(message);
        return progressDialog;
    }

    /**
     * Intent for the device's e-mail app with the given recipient (may be empty), subject and
     * plain-text body.
     */
    public static Intent getEmailComposerIntent(Context context, String to, String subject, String body) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(MIME_TYPE_EMAIL);
        if (!TextUtils.isEmpty(to)) {
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
        }
        intent.putExtra(Intent.EXTRA_SUBJECT, subject == null ? "" : subject);
        intent.putExtra(Intent.EXTRA_TEXT, body == null ? "" : body);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    /**
     * As the 4-argument form, wrapped in a chooser with the given title.
     */
    public static Intent getEmailComposerIntent(Context context, String to, String subject, String body, String chooserTitle) {
        Intent chooser = Intent.createChooser(getEmailComposerIntent(context, to, subject, body), chooserTitle);
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return chooser;
    }

    /**
     * ACTION_VIEW intent for a local file, typed from its extension or, when the name has none
     * (downloaded documents are stored as AppName_hash), from its first bytes; null when the type
     * is unknown.
     */
    public static Intent getOpenDocumentIntent(String absoluteFilePath) {
        if (TextUtils.isEmpty(absoluteFilePath)) {
            return null;
        }
        File file = new File(absoluteFilePath);
        String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
        if (TextUtils.isEmpty(extension)) {
            int dot = file.getName().lastIndexOf('.');
            extension = dot >= 0 ? file.getName().substring(dot + 1) : null;
        }
        String mimeType = TextUtils.isEmpty(extension) ? null
                : MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.US));
        if (mimeType == null) {
            mimeType = getMimeTypeFromContent(file);
        }
        if (mimeType == null) {
            return null;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The viewer reads the file through the app's FileProvider: from Android 7 a file:// Uri
        // may not leave the app, and the read grant applies to content Uris only.
        intent.setDataAndType(FileProvider.getUriForFile(QMApplication.context,
                QMApplication.context.getPackageName() + ".fileprovider", file), mimeType);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    /**
     * MIME type of a file from its first bytes (PDF, images, HTML/XML); null when not recognised.
     */
    private static String getMimeTypeFromContent(File file) {
        InputStream in = null;
        try {
            in = new BufferedInputStream(new FileInputStream(file));
            in.mark(8);
            byte[] head = new byte[5];
            int read = in.read(head);
            in.reset();
            if (read == 5 && "%PDF-".equals(new String(head, "US-ASCII"))) {
                return "application/pdf";
            }
            return URLConnection.guessContentTypeFromStream(in);
        } catch (IOException e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                    // nothing more to read
                }
            }
        }
    }

    public static void openInDeviceBrowser(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        String fullUrl = url;
        if (!url.contains("://")) {
            fullUrl = "http://" + url;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(fullUrl));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (android.content.ActivityNotFoundException e) {
            showShortToastMessage(context, fullUrl);
        }
    }

    /**
     * Opens the device calendar's new-event screen filled with the given values (times in Unix
     * seconds).
     */
    public static void createCalendarEventOnDevice(Context context, String title, String description, long startUnixSeconds, long endUnixSeconds, String location) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_INSERT);
        intent.setData(CalendarContract.Events.CONTENT_URI);
        intent.putExtra(CalendarContract.Events.TITLE, title);
        intent.putExtra(CalendarContract.Events.DESCRIPTION, description);
        intent.putExtra(CalendarContract.Events.EVENT_LOCATION, location);
        intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startUnixSeconds * 1000L);
        intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endUnixSeconds * 1000L);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (android.content.ActivityNotFoundException e) {
            showShortToastMessage(context, L.getString(L.ALERT_ERROR_MESSAGE, context.getString(R.string.ALERT_ERROR_MESSAGE)));
        }
    }

    /**
     * Tag naming object (its class and identity), used for fragment and observer tags: two
     * fragments of one class get different tags.
     */
    public static String getObjectTag(Object object) {
        if (object == null) {
            return "";
        }
        return object.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(object));
    }

    public static int getWindowHeight(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.heightPixels;
    }

    public static int getWindowWidth(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }

    public static float convertDipToPx(Context context, int dip) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources().getDisplayMetrics());
    }

    public static int convertDipToPxInt(Context context, int dip) {
        return Math.round(convertDipToPx(context, dip));
    }
}
