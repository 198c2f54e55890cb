/*
 * Downloads a snap event package from an Android Service. A caller uses a public startDownload
 * overload on any instance, passing a Context. That call resolves locale and URL, marks the event
 * in progress, starts this service with the details as intent extras, and saves the event to the
 * local my-event list. The instance Android starts reads those extras in onStartCommand and, when
 * online, builds a SnapEventDownloader. A static queue shared by every instance holds the
 * downloaders: one is executed only when it enters an empty queue, and cancelDownload cancels the
 * head. multiEventManager, injected at construction, supplies the container event, its file
 * downloader and the database manager.
 */
package com.dralatix.quickstart.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.dralatix.core.QMContext;
import com.dralatix.core.dagger.modules.MultiEventManagerModule;
import com.dralatix.core.data.DatabaseManagerAccessor;
import com.dralatix.core.data.dao.MySnapEventDAO;
import com.dralatix.core.data.dao.SnapEventDAO;
import com.dralatix.core.data.model.QMMySnapEvent;
import com.dralatix.core.data.model.QMSnapEvent;
import com.dralatix.core.database.QMDatabaseManager;
import com.dralatix.core.tools.download.FileDownloader;
import com.dralatix.core.tools.file.QMFileManager;
import com.dralatix.core.tools.file.QMFileManagerCore;
import com.dralatix.quickstart.configuration.QMLocaleManager;
import com.dralatix.quickstart.configuration.QMLocaleManagerCore;
import com.dralatix.quickstart.configuration.QMMultiEventManager;
import com.dralatix.quickstart.configuration.QMQuickEvent;
import com.dralatix.snap.QuickEventDownloadStateManager;
import com.dralatix.snap.SnapLocaleManager;
import com.dralatix.snap.SnapUrlHelper;
import com.dralatix.utility.ActivityUtility;

import dagger.ObjectGraph;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.inject.Inject;

public class SnapEventDownloadService extends Service {

	public static final String SNAP_DOWNLOAD_FINISHED = "com.dralatix.snap.snapEventDownloadCompleted";
	public static final String SNAP_DOWNLOAD_FAILED = "com.dralatix.snap.snapEventDownloadFailed";
	public static final String SNAP_DOWNLOAD_CANCELED = "com.dralatix.snap.snapEventDownloadCanceled";
	public static final String SNAP_DOWNLOAD_PROGRESS = "com.dralatix.snap.snapEventDownloadProgress";
	public static final String SNAP_DOWNLOAD_STARTED = "com.dralatix.snap.snapEventDownloadStarted";
	public static final int NOTIFICATION_ID = 56789;

	private int mServiceId = 0x0;
	/**
	 * mLocale, mAppId and mDownloadUrl are overwritten by every onStartCommand; each downloader
	 * receives the values current at its creation.
	 */
	private String mLocale = "";
	private String mAppId = "";
	private String mDownloadUrl = "";

    /**
     * The queue is concurrent, but start() still synchronizes on it so that the empty check and
     * the offer happen as one step.
     */
    public static Queue<SnapEventDownloader> queue = new ConcurrentLinkedQueue<SnapEventDownloader>();
    
	private SnapEventDownloader downloader;
	private final static String filename = "test.zip";
	private QMDatabaseManager databaseManager;
	@Inject QMMultiEventManager multiEventManager;

	public SnapEventDownloadService(){
		ObjectGraph objectGraph = ObjectGraph.create(new MultiEventManagerModule());
		// Self-injection lets instances created with new, as callers do to reach startDownload,
		// have multiEventManager before any overload uses it.
		objectGraph.inject(this);
	}

	
    public void startDownload(final Context context, final SnapEventDAO snapEventDAO, final MySnapEventDAO mySnapEventDAO, final QMMySnapEvent myEvent, String locale, String password) {
        
        // The given locale is used as is, for both the URL and the selected locale, without
        // checking what the event offers.
        startDownload(
                context, 
                snapEventDAO, 
                mySnapEventDAO,
                myEvent.getAppId(),
                locale,
                SnapUrlHelper.getInstance().getSnapEventDownloadUrl(myEvent, false, locale, this.multiEventManager),
                myEvent.getId(),
                myEvent.getName(),
                password
                    );
    }
    
    public void startDownload(final Context context, QMSnapEvent snapEvent, final SnapEventDAO snapEventDAO, final MySnapEventDAO mySnapEventDAO, String password){
    	QMQuickEvent containerQuickEvent = multiEventManager.getContainerQuickEvent();
    	QMLocaleManager containerLocaleManager = containerQuickEvent.getQMEventLocaleManager();
    	String localeToDownload = containerLocaleManager.getSelectedLocale();
    	
    	// The container's selected locale is narrowed to one listed in the event's locales.
    	localeToDownload = SnapLocaleManager.getInstance().getSnapEventAvailableLocale(snapEvent.getLocales(), localeToDownload);
        
        startDownload(
                context, 
                snapEventDAO, 
                mySnapEventDAO,
                snapEvent.getAppId(),
                localeToDownload,
                SnapUrlHelper.getInstance().getSnapEventDownloadUrl(snapEvent, false, localeToDownload, this.multiEventManager),
                snapEvent.getId(),
                snapEvent.getName(),
                password
        );
    }
    
    private void startDownload(Context context, SnapEventDAO snapEventDAO, MySnapEventDAO mySnapEventDAO, String appId, String locale, String url, 
            long id, String name, String password){
    	
        QMContext qmContext = new QMContext(appId);
        QMLocaleManager localeManager = new QMLocaleManagerCore(qmContext);
        QMFileManager qmFileManager = new QMFileManagerCore(context);
        QuickEventDownloadStateManager snapFileManager = new QuickEventDownloadStateManager(context);
    	// Downloads go to the app-root folder of the event's own context, keyed by appId.
    	String filePath = qmFileManager.getFile(qmContext, QMFileManager.LOCAL_STORAGE_FOLDER_TYPE.AppRoot, null).getAbsolutePath();

        //use the passed in locale if there is one, else the current locale, else fall back to en_US
		if(locale!=null){
    		// Any non-null locale, even an empty one, is stored as the event's selected locale and
    		// sent unchanged.
    		localeManager.setSelectedLocale(locale);
    	}else{
	        String localeFromSettings = localeManager.getSelectedLocale();
	    	if(!TextUtils.isEmpty(localeFromSettings)){
	    		locale = localeFromSettings;
	    	}else{
	    		// The intent carries an empty locale in this case, while en_US is recorded only in
	    		// the locale manager.
	    		locale = "";
	    		//If there was previously no set locale, set the locale to English
	    		localeManager.setSelectedLocale("en_US");
	    	}
    	}
    	
    	//set the status to inprogress
    	snapFileManager.markInProgress(qmContext);
    	
    	//the intent to start our download service
    	Intent downloadEvent = new Intent(context, SnapEventDownloadService.class);
    	// These extra keys must match the ones onStartCommand reads.
    	downloadEvent.putExtra("snapAppId", appId);
    	downloadEvent.putExtra("snapDownloadUrl", url);
    	downloadEvent.putExtra("snapDownloadPath", filePath);
        downloadEvent.putExtra("ID",id);
        downloadEvent.putExtra("snapEventTitle",name);
    	downloadEvent.putExtra("password",password);
    	downloadEvent.putExtra("snapEventLocale",locale);
    	
        //start the service
        context.startService(downloadEvent);
        
        //return the snap event and store it in the my list
        QMSnapEvent snapEvent = snapEventDAO.init(appId);
        //Add our snap event to the my event in local db
        mySnapEventDAO.saveToMySnapEvent(snapEvent);
        snapEvent.invalidate();
        

    }
    
    /**
     * The running download is the head of the shared queue, so any instance can cancel it.
     */
    public void cancelDownload(Context context){
    	Intent intent = new Intent(context, SnapEventDownloadService.class);
    	// Stopping the service does not remove queued downloaders; only the head is cancelled, and
    	// peek leaves it in the queue.
    	context.stopService(intent);
    	
    	SnapEventDownloader runningDownloader = queue.peek();
    	if(runningDownloader != null){
    		runningDownloader.cancel(true);
    	}
    }

	@Override
	public IBinder onBind(Intent arg0) {
		// Returning null means clients cannot bind; the service is used only through startService.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		mServiceId = hashCode();
		mDownloadUrl = intent.getStringExtra("snapDownloadUrl");
		String downloadPath = intent.getStringExtra("snapDownloadPath");
		// Defaults to -1 when the ID extra is absent.
		long snapEvent_id = intent.getLongExtra("ID",-1);
		String password = intent.getStringExtra("password");
		mAppId = intent.getStringExtra("snapAppId");
		String eventName = intent.getStringExtra("snapEventTitle");
		mLocale = intent.getStringExtra("snapEventLocale");

		QMQuickEvent qpContainerQuickEvent = multiEventManager.getContainerQuickEvent();
		
		start(qpContainerQuickEvent.getFileDownloader(), downloadPath, password, eventName, snapEvent_id);
		
		//if it is killed the service is not restarted
		return START_NOT_STICKY;
	}
	
	private void start(FileDownloader fileDownloader, String downloadPath, String password, String eventName, long _id) {
		// When offline, the command creates and queues nothing.
		if(ActivityUtility.isOnlineForAction(this)){
			downloader = new SnapEventDownloader(this, fileDownloader, mDownloadUrl, downloadPath, filename, password,mAppId,eventName,_id,mLocale, getDatabaseManager());
			
			synchronized (queue){
				// Only a downloader entering an empty queue is executed here; later ones are only
				// added behind the head.
				if(queue.isEmpty()){
					queue.offer(downloader);
					downloader.execute();
				}else{
					queue.offer(downloader);
				}
			}			
		}
	}

	@Override
	public void onDestroy() {
		
		stopSelf();
		
		super.onDestroy();
	}

	private QMDatabaseManager getDatabaseManager() {
		// Resolved lazily from the container event and then cached for this instance.
		if(databaseManager == null) {
			DatabaseManagerAccessor databaseManagerAccessor = new DatabaseManagerAccessor(multiEventManager.getContainerQuickEvent());
			databaseManager = databaseManagerAccessor.getDBManager();
		}
		return databaseManager;
	}

}
