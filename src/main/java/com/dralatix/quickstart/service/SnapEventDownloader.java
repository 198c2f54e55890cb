/*
 * execute starts a worker thread that runs runDownload and then finish, whatever the outcome.
 * runDownload waits in download for the FileDownloader callback while polling progress. install
 * then unpacks the zip, writes each locale's data and the user data to the event's databases, and
 * records server update times. The outcome is stored through QuickEventDownloadStateManager, the
 * notification is removed and one end broadcast is sent. cancel may run on any thread and only
 * sets a volatile flag and stops the transfer. Progress runs 0-90 during the transfer, 90-99
 * during installation, and 100 only with SNAP_DOWNLOAD_FINISHED.
 */
package com.dralatix.quickstart.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.dralatix.conference13.R;
import com.dralatix.core.QMContext;
import com.dralatix.core.conference.update.DataUpdateDatabaseWriter;
import com.dralatix.core.data.QMDBContext;
import com.dralatix.core.data.dao.LastServerUpdateDAO;
import com.dralatix.core.database.QMDatabaseManager;
import com.dralatix.core.tools.download.FileDownloader;
import com.dralatix.core.tools.log.QL;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.configuration.QMGlobalsXMLParser;
import com.dralatix.quickstart.configuration.QMLocaleManager;
import com.dralatix.quickstart.configuration.QMLocaleManagerCore;
import com.dralatix.quickstart.configuration.QMMultiEventManagerImpl;
import com.dralatix.quickstart.localization.L;
import com.dralatix.snap.QuickEventDownloadStateManager;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Downloads one event package (a zip) with the container's FileDownloader and installs it in the
 * event's folder, on its own thread. Queued downloaders of SnapEventDownloadService run one at a
 * time: each one removes itself from the queue when it ends and starts the next.
 * <p>
 * The package holds the event's globals.xml, its artifacts under "artifacts/", and its data as
 * "data/&lt;locale&gt;.json" (ConferenceDB of that locale) and "userdata.json" (UserInfoDB, under
 * "userTables"), in the form DataUpdateDatabaseWriter stores, and may hold "package.json"
 * ({"lastUpdate": server time of the package}). Ready-made databases, named as
 * QMDatabaseFileManager names them, may be included instead and are used as they are.
 * <p>
 * Broadcasts (extra "snapAppId", progress also "SnapAppDownloadProgress" 0-100):
 * SnapEventDownloadService.SNAP_DOWNLOAD_STARTED / _PROGRESS / _FINISHED / _FAILED / _CANCELED.
 */
public class SnapEventDownloader {

    /**
     * Entries under this prefix that end in DATA_FILE_EXTENSION are parsed as per-locale data, the
     * locale being the text between the two.
     */
    static final String DATA_FOLDER = "data/";
    static final String DATA_FILE_EXTENSION = ".json";
    static final String USER_DATA_FILE = "userdata.json";
    static final String PACKAGE_INFO_FILE = "package.json";
    /**
     * Id of the channel for the progress notification, created on Android 8 and later only when it
     * is missing.
     */
    static final String NOTIFICATION_CHANNEL_ID = "snapEventDownloads";
    /**
     * Share of the progress bar taken by the transfer; the rest is the installation.
     */
    static final int DOWNLOAD_PROGRESS_SHARE = 90;

    private final Context mContext;
    private final FileDownloader mFileDownloader;
    private final String mUrl;
    private final String mDownloadDir;
    private final String mFileName;
    private final String mPassword;
    private final String mAppId;
    private final String mEventName;
    private final long mSnapEventRowId;
    private final String mLocale;
    private final QMDatabaseManager mDatabaseManager;
    private final QMContext mQMContext;
    /**
     * Key under which FileDownloader tracks this transfer; downloadFile, the progress poll and
     * cancel all use it, so they must agree.
     */
    private final String mDownloadTag;

    /**
     * Written by cancel on any thread and read by the worker thread, hence volatile; once set it
     * stays set.
     */
    private volatile boolean isCancelled = false;
    /**
     * Read and written only inside the synchronized execute.
     */
    private boolean isStarted = false;
    /**
     * Highest progress sent so far; starting at -1 lets the first 0 through. Only the worker
     * thread touches it.
     */
    private int mLastBroadcastProgress = -1;

    public SnapEventDownloader(Context context, FileDownloader fileDownloader, String url, String downloadDir, String fileName,
                               String password, String appId, String eventName, long snapEventRowId, String locale,
                               QMDatabaseManager containerDatabaseManager) {
        // The application context is kept when there is one, since the worker thread can run on
        // after the calling screen is gone.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mFileDownloader = fileDownloader;
        mUrl = url;
        mDownloadDir = downloadDir;
        mFileName = fileName;
        mPassword = password;
        mAppId = appId;
        mEventName = eventName;
        mSnapEventRowId = snapEventRowId;
        // A null locale becomes "", so chooseLocale can compare it without a null check.
        mLocale = locale == null ? "" : locale;
        mDatabaseManager = containerDatabaseManager;
        // Context of the event itself, used for its download state, its selected locale, its logs
        // and its last server update times.
        mQMContext = new QMContext(appId);
        mDownloadTag = "snapEventPackage:" + appId;
    }

    /**
     * Starts the download on its own thread; a second call does nothing.
     */
    public synchronized void execute() {
        // Repeated calls, such as one from finish of the previous downloader, start no second
        // thread.
        if (isStarted) {
            return;
        }
        isStarted = true;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    runDownload();
                } finally {
                    // Runs after success, failure, cancel and unchecked errors alike, so the queue
                    // moves on in every case.
                    finish();
                }
            }
        }, "SnapEventDownloader-" + mAppId);
        thread.start();
    }

    /**
     * Stops the download; the event goes back to its state before the download and
     * SNAP_DOWNLOAD_CANCELED is broadcast. The flag is kept for compatibility with AsyncTask.
     */
    public boolean cancel(boolean mayInterruptIfRunning) {
        // A repeated cancel returns false and does not touch the transfer again.
        if (isCancelled) {
            return false;
        }
        isCancelled = true;
        // Stopping the transfer lets the download callback fire early; the worker sees the flag at
        // its next 200 ms poll or after install.
        mFileDownloader.cancelDownloadFile(mDownloadTag);
        return true;
    }

    public boolean isCancelled() {
        return isCancelled;
    }

    public String getAppId() {
        return mAppId;
    }

    private void runDownload() {
        QuickEventDownloadStateManager stateManager = new QuickEventDownloadStateManager(mContext);
        File packageFile = new File(mDownloadDir, mFileName);
        // -1 leaves out the progress extra.
        broadcast(SnapEventDownloadService.SNAP_DOWNLOAD_STARTED, -1);
        broadcastProgress(0);
        try {
            Exception downloadError = download(packageFile);
            // Checked before the error, so a transfer that ended because it was cancelled counts
            // as cancelled rather than failed.
            if (isCancelled) {
                onCancelled(stateManager, packageFile);
                return;
            }
            if (downloadError != null) {
                // Rethrown so the catch below handles transfer and installation errors the same
                // way.
                throw downloadError;
            }
            install(packageFile);
            // A cancel that arrives while install runs is acted on only here, once installation
            // has finished.
            if (isCancelled) {
                onCancelled(stateManager, packageFile);
                return;
            }
            // Stored before the broadcast, so a receiver reading the state on
            // SNAP_DOWNLOAD_FINISHED finds ready.
            stateManager.markReady(mQMContext);
            dismissNotification();
            broadcast(SnapEventDownloadService.SNAP_DOWNLOAD_FINISHED, 100);
        } catch (Exception e) {
            QL.with(mQMContext, this).e("Download of the event " + mAppId + " from " + mUrl + " failed.", e);
            packageFile.delete();
            // failed lets canDownload accept the event again for a retry.
            stateManager.markFailed(mQMContext);
            dismissNotification();
            broadcast(SnapEventDownloadService.SNAP_DOWNLOAD_FAILED, -1);
        }
    }

    /**
     * Downloads the package and waits for it; returns the error, or null on success.
     */
    private Exception download(File packageFile) throws InterruptedException {
        // The callback may run on another thread; the latch hands its error to this one, and the
        // one-element array is a holder the anonymous class can write to.
        final CountDownLatch done = new CountDownLatch(1);
        final Exception[] error = new Exception[1];
        mFileDownloader.downloadFile(new QMCallback<File>() {
            @Override
            public void done(File file, Exception e) {
                error[0] = e;
                done.countDown();
            }
        }, getPackageUrl(), packageFile.getAbsolutePath(), mDownloadTag);

        // Waits in 200 ms slices so cancel and progress are checked between them; the loop ends as
        // soon as the callback counts down.
        while (!done.await(200, TimeUnit.MILLISECONDS)) {
            if (isCancelled) {
                // A cancelled download reports nothing more.
                return null;
            }
            // Negative values mean no progress is known and are skipped. Example: 50 percent
            // transferred is sent as 50 * 90 / 100 = 45.
            int progress = mFileDownloader.getDownloadFileProgress(mDownloadTag);
            if (progress >= 0) {
                broadcastProgress(progress * DOWNLOAD_PROGRESS_SHARE / 100);
            }
        }
        // Whatever exception the callback passed; runDownload treats null as success.
        return error[0];
    }

    /**
     * The package address, with the password of a locked event added to its query.
     */
    String getPackageUrl() {
        if (TextUtils.isEmpty(mPassword)) {
            return mUrl;
        }
        String separator = mUrl.contains("?") ? "&" : "?";
        try {
            // URLEncoder uses form encoding, so a space becomes "+" and "&" becomes "%26".
            return mUrl + separator + "password=" + URLEncoder.encode(mPassword, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return mUrl + separator + "password=" + mPassword;
        }
    }

    /**
     * Unpacks the package into the event's folder and stores its data.
     */
    private void install(File packageFile) throws Exception {
        // Marks the start of installation; if the transfer already reached 90, this call is
        // skipped as not higher.
        broadcastProgress(DOWNLOAD_PROGRESS_SHARE);

        // A loaded copy of the event and open databases would keep the old files in use.
        QMMultiEventManagerImpl.getInstance().unloadQuickEvent(mAppId);
        QMGlobalsXMLParser.forgetParsedGlobals(mAppId);
        mDatabaseManager.closeDBsForContext(new QMDBContext(mAppId, ""));

        File eventFolder = new File(mDownloadDir);
        List<String> dataLocales = new ArrayList<String>();
        JSONObject userData = null;
        // Stays 0 when there is no package.json or no usable lastUpdate in it, and is then not
        // recorded.
        long packageLastUpdate = 0;
        // Filled in step with dataLocales: entry i of one belongs to entry i of the other.
        List<JSONObject> localeData = new ArrayList<JSONObject>();

        // Data entries are parsed into memory during this pass and stored only after the
        // globals.xml check, while every other entry is written to disk at once.
        ZipInputStream zip = new ZipInputStream(new FileInputStream(packageFile));
        try {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                String name = entry.getName();
                if (entry.isDirectory()) {
                    continue;
                }
                if (name.startsWith(DATA_FOLDER) && name.endsWith(DATA_FILE_EXTENSION)) {
                    // Example: "data/fr_FR.json" gives "fr_FR".
                    String locale = name.substring(DATA_FOLDER.length(), name.length() - DATA_FILE_EXTENSION.length());
                    dataLocales.add(locale);
                    localeData.add(new JSONObject(readEntry(zip)));
                } else if (USER_DATA_FILE.equals(name)) {
                    userData = new JSONObject(readEntry(zip));
                } else if (PACKAGE_INFO_FILE.equals(name)) {
                    // A missing or non-numeric lastUpdate gives 0.
                    packageLastUpdate = new JSONObject(readEntry(zip)).optLong(DataUpdateDatabaseWriter.KEY_LAST_UPDATE, 0);
                } else {
                    File target = new File(eventFolder, name);
                    // Entries must stay inside the event's folder.
                    if (!target.getCanonicalPath().startsWith(eventFolder.getCanonicalPath() + File.separator)) {
                        // Thrown out of install and handled by runDownload as a failed download.
                        // Example: an entry "../x" resolves to the parent folder, whose path does
                        // not start with the event folder plus separator.
                        throw new SecurityException("Package entry outside the event folder: " + name);
                    }
                    // Overwrites any file of the same name left by an earlier install.
                    writeEntry(zip, target);
                }
                zip.closeEntry();
            }
        } finally {
            zip.close();
        }
        packageFile.delete();
        // A package without globals.xml fails before any database is written, though its other
        // files are already on disk.
        if (!new File(eventFolder, QMGlobalsXMLParser.GLOBALS_FILE_NAME).exists()) {
            throw new IllegalStateException("The package of " + mAppId + " has no " + QMGlobalsXMLParser.GLOBALS_FILE_NAME);
        }

        // Runs before the data are written, so the selected locale is stored even if writing then
        // fails.
        String locale = chooseLocale(dataLocales);
        LastServerUpdateDAO lastServerUpdateDAO = new LastServerUpdateDAO(mQMContext, new QMLocaleManagerCore(mQMContext), mDatabaseManager);
        for (int i = 0; i < localeData.size(); i++) {
            JSONObject data = localeData.get(i);
            String dataLocale = dataLocales.get(i);
            new DataUpdateDatabaseWriter(mDatabaseManager, new QMDBContext(mAppId, dataLocale)).write(data, null);
            long lastUpdate = data.optLong(DataUpdateDatabaseWriter.KEY_LAST_UPDATE, 0);
            if (lastUpdate > 0) {
                // Each locale's data update time is stored under its own locale as dbUpdate.
                lastServerUpdateDAO.setLastServerUpdate(null, LastServerUpdateDAO.LASTSERVERUPDATE_TYPE.dbUpdate.name(), dataLocale, lastUpdate);
            }
            // Spreads 90-99 over the locales with integer division. Example with 3 locales: 90 + 1
            // * 9 / 3 = 93, then 96, then 99.
            broadcastProgress(DOWNLOAD_PROGRESS_SHARE + (i + 1) * (99 - DOWNLOAD_PROGRESS_SHARE) / localeData.size());
        }
        if (userData != null) {
            // User data is stored once, under the locale chosen above.
            new DataUpdateDatabaseWriter(mDatabaseManager, new QMDBContext(mAppId, locale)).write(userData, null);
        }
        if (packageLastUpdate > 0) {
            lastServerUpdateDAO.setLastServerUpdate(null, LastServerUpdateDAO.LASTSERVERUPDATE_TYPE.project.name(), null, packageLastUpdate);
        }
        // Releases the databases opened while writing, before runDownload marks the event ready.
        mDatabaseManager.closeDBsForContext(new QMDBContext(mAppId, ""));
    }

    /**
     * The locale the event shows: the requested one when the package has it, else the one
     * already selected for the event when the package has it, else the first of the package. A
     * package without data files keeps the requested (or selected) locale.
     */
    private String chooseLocale(List<String> packageLocales) {
        // Example: requested "fr_FR", package locales "en_US" and "de_DE", selected "de_DE" gives
        // "de_DE"; with "it_IT" selected it gives "en_US".
        QMLocaleManager localeManager = new QMLocaleManagerCore(mQMContext);
        String selected = localeManager.getSelectedLocale();
        String locale;
        if (packageLocales.isEmpty()) {
            locale = !TextUtils.isEmpty(mLocale) ? mLocale : (selected == null ? "" : selected);
        } else if (packageLocales.contains(mLocale)) {
            locale = mLocale;
        } else if (selected != null && packageLocales.contains(selected)) {
            locale = selected;
        } else {
            locale = packageLocales.get(0);
        }
        // The choice is stored as the event's selected locale in every case, even when it is
        // empty.
        localeManager.setSelectedLocale(locale);
        return locale;
    }

    private void onCancelled(QuickEventDownloadStateManager stateManager, File packageFile) {
        // Removes a partly transferred package before the event goes back to downloadable.
        packageFile.delete();
        stateManager.markInitialState(mQMContext);
        dismissNotification();
        broadcast(SnapEventDownloadService.SNAP_DOWNLOAD_CANCELED, -1);
    }

    /**
     * Leaves the queue and starts the next queued download.
     */
    private void finish() {
        SnapEventDownloader next;
        // The queue is shared with SnapEventDownloadService, so removal and peek happen under its
        // lock; the next downloader is started outside the lock.
        synchronized (SnapEventDownloadService.queue) {
            SnapEventDownloadService.queue.remove(this);
            next = SnapEventDownloadService.queue.peek();
        }
        if (next != null) {
            // execute does nothing if that downloader has already started.
            next.execute();
        }
    }

    private void broadcastProgress(int progress) {
        // Only values above the last one and below 100 go out, so progress never moves back and
        // 100 is left to the finish broadcast.
        if (progress <= mLastBroadcastProgress || progress >= 100) {
            return;
        }
        mLastBroadcastProgress = progress;
        showProgressNotification(progress);
        broadcast(SnapEventDownloadService.SNAP_DOWNLOAD_PROGRESS, progress);
    }

    private void broadcast(String action, int progress) {
        Intent intent = new Intent(action);
        // Limits delivery to this app's own receivers.
        intent.setPackage(mContext.getPackageName());
        intent.putExtra("snapAppId", mAppId);
        // Row id of the event, sent with every broadcast.
        intent.putExtra("ID", mSnapEventRowId);
        if (progress >= 0) {
            intent.putExtra("SnapAppDownloadProgress", progress);
        }
        mContext.sendBroadcast(intent);
    }

    private void showProgressNotification(int progress) {
        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            return;
        }
        // The channel name is the localized downloading label, falling back to the app resource.
        if (Build.VERSION.SDK_INT >= 26 && notificationManager.getNotificationChannel(NOTIFICATION_CHANNEL_ID) == null) {
            String channelName = L.getString(L.LABEL_DOWNLOADING, mContext.getString(R.string.LABEL_DOWNLOADING));
            notificationManager.createNotificationChannel(new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_LOW));
        }
        // Falls back to the app id when the event has no name.
        String title = TextUtils.isEmpty(mEventName) ? mAppId : mEventName;
        String text = L.getString(L.LABEL_DOWNLOADING, mContext.getString(R.string.LABEL_DOWNLOADING));
        android.app.Notification notification;
        if (Build.VERSION.SDK_INT >= 26) {
            notification = new android.app.Notification.Builder(mContext, NOTIFICATION_CHANNEL_ID)
                    .setSmallIcon(R.drawable.icon)
                    .setContentTitle(title)
                    .setContentText(text)
                    .setProgress(100, progress, false)
                    .setOngoing(true)
                    .build();
        } else {
            notification = new NotificationCompat.Builder(mContext)
                    .setSmallIcon(R.drawable.icon)
                    .setContentTitle(title)
                    .setContentText(text)
                    .setProgress(100, progress, false)
                    .setOngoing(true)
                    .build();
        }
        // Every update and dismissNotification use the same id, so each call replaces the previous
        // notification.
        notificationManager.notify(SnapEventDownloadService.NOTIFICATION_ID, notification);
    }

    private void dismissNotification() {
        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.cancel(SnapEventDownloadService.NOTIFICATION_ID);
        }
    }

    private static String readEntry(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(in, out);
        return out.toString("UTF-8");
    }

    private static void writeEntry(InputStream in, File target) throws Exception {
        File folder = target.getParentFile();
        // Creates the folders of nested entries before the file is opened.
        if (folder != null && !folder.exists()) {
            folder.mkdirs();
        }
        OutputStream out = new FileOutputStream(target);
        try {
            copy(in, out);
        } finally {
            out.close();
        }
    }

    /**
     * Reads until the stream returns -1; for a ZipInputStream that is the end of the current
     * entry.
     */
    private static void copy(InputStream in, OutputStream out) throws Exception {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }
}
