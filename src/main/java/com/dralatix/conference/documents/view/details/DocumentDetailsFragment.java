/*
 * Shows one document's details and lets the user open or download it. initData loads the document
 * from the "ID" argument through the component's DAO. initUI finds and styles the views, and
 * onStart fills them in and sets up the buttons. Download state is not kept here: it is read from
 * the shared file downloader, keyed by the document's notification tag. Progress and completion
 * events from the event bus are filtered by that tag and trigger a rebind. A finished download's
 * callback opens the file. initData must run before anything that reads the document.
 */
package com.dralatix.conference.documents.view.details;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dralatix.conference.documents.QMDocumentsComponent;
import com.dralatix.conference.documents.model.QMDocument;
import com.dralatix.conference13.R;
import com.dralatix.core.tools.bus.QMEventBus;
import com.dralatix.core.tools.download.event.QMOnFileDownloadCompleteEvent;
import com.dralatix.core.tools.download.event.QMOnFileDownloadProgressUpdateEvent;
import com.dralatix.core.tools.log.QL;
import com.dralatix.qmactivity.details.QMDetailsFragment;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.SearchFile;
import com.dralatix.utility.TextUtility;
import com.squareup.otto.Subscribe;

import java.io.File;

public class DocumentDetailsFragment extends QMDetailsFragment {

	/**
	 * The bundle must carry a long under "ID", which initData reads to load the document.
	 */
	public static DocumentDetailsFragment newInstance(Bundle bundle) {
		DocumentDetailsFragment fragment = new DocumentDetailsFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	private QMDocumentsComponent qmDocumentsComponent;
	/**
	 * Loaded once in initData; titles, the description, the notification tag and the download path
	 * all come from it, and onDestroy invalidates it.
	 */
	private QMDocument mDetailObject;

	@Override
	protected int getFragmentLayout() {
		return R.layout.document_summary_details;
	}

	@Override
	protected void initData() {
		super.initData();
		qmDocumentsComponent = (QMDocumentsComponent) qmComponent;
		// getLong yields 0 when "ID" is absent, and getArguments is null unless arguments were
		// set, as newInstance does.
		long id = getArguments().getLong("ID");
		this.mDetailObject = qmDocumentsComponent.getDocumentDAO().init(id);
	};

	@Override
	protected void initUI() {
		super.initUI();
		// Must precede styleViews, which styles the view fields this call assigns.
		setupFragment(mView);
		styleViews();
		
	};
	
	@Override
	public void onStart() {
		super.onStart();
		// Runs on every start, so a download that progressed or finished while the fragment was
		// hidden is reflected when it returns.
		bindContents();
		setButtonNames();
	}

	private void updateStatus() {
		// A non-negative value is the active download's percentage for this document; any negative
		// value means no download, so the bar is hidden.
		final int p = qmQuickEvent.getFileDownloader().getDownloadFileProgress(getDocumentNotificationTag());
		if (p >= 0) {
			updateProgressBar(p);
		} else {
			TextUtility.setViewVisibility(mDownloadProgress, View.GONE);
		}
	}

	@Subscribe
	public void onDocumentProgressUpdate(QMOnFileDownloadProgressUpdateEvent event) {
		// Progress events arrive for every download on the bus; only those whose tag matches this
		// document are shown.
		if(getDocumentNotificationTag().equals(event.tag)){
			final int p = event.percentage;
			updateProgressBar(p);
		}
	};
	
	@Subscribe
	public void onDocumentDownloadComplete(QMOnFileDownloadCompleteEvent event) {
		if(getDocumentNotificationTag().equals(event.tag)){
//		If the download doesn't succeed, display connection error message to the user.
		if (event.exception != null || !event.isSuccess) {
			// A failure that carries no exception only shows the toast and is not logged.
			if (event.exception != null) {
				QL.with(this.qmQuickEvent.getQMContext(), this).key("Document Download").e("Could not download document with id " + mDetailObject.getObjectId(), event.exception);
			}
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					ActivityUtility.showShortToastMessage(mContext, L.getString(
								L.ALERT_CONNECTION_ERROR_MESSAGE,
								getString(R.string.ALERT_CONNECTION_ERROR_MESSAGE)));
				}
			});
		}
		// Runs after success and failure alike, so the bar and buttons are rebuilt from the
		// downloader's current state.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				bindContents();
				setButtonNames();
			}
		});
		}
	}

	/**
	 * UI work is posted through runOnUiThread so this can be called from bus handlers on any
	 * thread; the percentage goes straight to setProgress.
	 */
	private void updateProgressBar(final int percentage) {
		// Show progress bar (and set progress).
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// show progress bar
				mDownloadProgress.setVisibility(View.VISIBLE);
				mDownloadProgress.setProgress(percentage);
			}
		});
	}

	/**
	 * names used in the xml to set up the views of the details docuemnt page
	 */
	private TextView mTitleTextView = null;
	private TextView mDescriptionTextView = null;
	private TextView mSizeLabelTextView;
	private TextView mSizeTextView;
	private TextView mModifiedLabelTextView;
	private TextView mModifiedTextView;
	private View mSizeLayout;
	private View mModifiedLayout;
	// or, use below to show html content
	private WebView mSummaryBodyWebView = null;
	private Button mDownladButton = null;
	private Button mCancelButton = null;
	private ProgressBar mDownloadProgress = null;
	
	/**
	 * set up the views of the details document summary page
	 * 
	 * @param view
	 */
	@Override
	protected void setupFragment(View view) {
		super.setupFragment(view);

		mTitleTextView = (TextView) mView.findViewById(R.id.summaryTitle);
		mDescriptionTextView = (TextView) mView.findViewById(R.id.summaryBody);
		mSizeLabelTextView = (TextView) mView.findViewById(R.id.summarySizeLabel);
		mSizeTextView = (TextView) mView.findViewById(R.id.summarySize);
		mModifiedLabelTextView = (TextView) mView.findViewById(R.id.summaryLastModifiedLabel);
		mModifiedTextView = (TextView) mView.findViewById(R.id.summaryLastModified);
		mSizeLayout = (View) mView.findViewById(R.id.summarySizeLayout);
		mModifiedLayout = (View) mView.findViewById(R.id.summaryLastModfiedLayout);
		mSummaryBodyWebView = (WebView) mView.findViewById(R.id.summaryWebView);
		mDownladButton = (Button) mView.findViewById(R.id.summaryDetailsButton);
		mCancelButton = (Button) mView.findViewById(R.id.summaryCancelButton);
		mDownloadProgress = (ProgressBar) mView.findViewById(R.id.downloadProgressBar);
	}

	/**
	 * styling views
	 */
	@Override
	protected void styleViews() {
		// The title is two size units above the default, bold, in the primary colour; the other
		// labels use the default size and the secondary colour.
		TextUtility.setTextStyle(mTitleTextView, styleSheet.getDefaultTextSize() + 2, styleSheet.getPrimaryColor(), Typeface.BOLD);
		TextUtility.setTextStyle(mSizeTextView, styleSheet.getDefaultTextSize(), styleSheet.getSecondaryColor(), Typeface.NORMAL);
		TextUtility.setTextStyle(mSizeLabelTextView, styleSheet.getDefaultTextSize(), styleSheet.getSecondaryColor(), Typeface.NORMAL);
		TextUtility.setTextStyle(mModifiedTextView, styleSheet.getDefaultTextSize(), styleSheet.getSecondaryColor(), Typeface.NORMAL);
		TextUtility.setTextStyle(mModifiedLabelTextView, styleSheet.getDefaultTextSize(), styleSheet.getSecondaryColor(), Typeface.NORMAL);
		TextUtility.setTextStyle(mDownladButton, styleSheet.getDefaultTextSize(), styleSheet.getButtonTextColor(), Typeface.BOLD);
		TextUtility.setTextStyle(mCancelButton, styleSheet.getDefaultTextSize(), styleSheet.getButtonTextColor(), Typeface.BOLD);
	}

	/**
	 * set up the contents that's presented in the document summary page
	 */
	@Override
	protected void bindContents() {
		// The plain description view is hidden because the description is rendered as HTML in the
		// web view below.
		TextUtility.setTextVisibility(mDescriptionTextView, View.GONE);

		TextUtility.setText(mTitleTextView, mDetailObject.getTitle());

		// if there's html as the content, use the webview to parse html contents
		String summaryBody = TextUtility.stripWeirdlyEncodedCharacters(mDetailObject.getDescription());

		// The colour is passed as a hex string so the HTML text matches the secondary colour of
		// the native labels.
		TextUtility.setTextInWebView(mSummaryBodyWebView, summaryBody, styleSheet.toHexString(styleSheet.getSecondaryColor()), true,
				mSummaryBodyWebView);

		//TODO Add document size and last modified date functionality
		String documentSize = "";
		if(!TextUtils.isEmpty(documentSize)){
			mSizeLayout.setVisibility(View.VISIBLE);
			TextUtility.setText(mSizeTextView, documentSize);
		}

		String documentLastModifiedDate = "";
		if(!TextUtils.isEmpty(documentLastModifiedDate)){
			mModifiedLayout.setVisibility(View.VISIBLE);
			TextUtility.setText(mModifiedTextView, documentLastModifiedDate);
		}

		// Called last so the progress bar reflects the downloader after the text has been bound.
		updateStatus();
	}

	private void downloadDocument(){
		// Offline with a matching local file, the file opens directly. Otherwise any non-empty URL
		// starts a download, even online when the file already exists or offline when it is
		// missing. An empty URL only shows a toast.
		String docUrl =  mDetailObject.getDocumentUrl();
		/*
		 * If not connected to a network, check if this document already exists
		 * on the device if yes, then launch the document.
		 */
		if(!ActivityUtility.isOnlineForAction(mContext) && !TextUtils.isEmpty(docUrl) && isDocumentExists(docUrl))
			openExistingDocument(this.documentFile.getAbsolutePath());
		else if (!TextUtils.isEmpty(docUrl))
			qmQuickEvent.getFileDownloader().downloadFile(getFileDownloaded(), docUrl, getFilePath(docUrl), getDocumentNotificationTag());
		else 
			ActivityUtility.showShortToastMessage(mContext, "No document url found");
	};

	/**
	 * set button name
	 */
	private void setButtonNames() {
		// Uses the same rule as updateStatus: progress of 0 or more means a download for this tag
		// is running.
		final int p = qmQuickEvent.getFileDownloader().getDownloadFileProgress(getDocumentNotificationTag());
		final boolean isDownloading = p >= 0;
		if (!isDownloading) {
			TextUtility.setText(mDownladButton, L.getString(L.BUTTON_VIEW_DOCUMENT, getString(R.string.BUTTON_VIEW_DOCUMENT)));
			TextUtility.setViewVisibility(mCancelButton, View.GONE);
			mDownladButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					downloadDocument();

					// Called right after starting the download so the view switches to cancel mode
					// once the downloader reports progress for the tag.
					setButtonNames();
				}
			});

		} else {
			// While downloading, the download button loses its label and the cancel button is
			// shown with the localized cancel text.
			TextUtility.setText(mDownladButton, "");
			TextUtility.setViewVisibility(mCancelButton, View.VISIBLE);
			TextUtility.setText(mCancelButton, L.getString(L.BUTTON_CANCEL, getString(R.string.BUTTON_CANCEL)));
			mCancelButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					qmQuickEvent.getFileDownloader().cancelDownloadFile(getDocumentNotificationTag());


					// Rebinding after cancelling refreshes the progress bar and restores the view
					// button.
					bindContents();
					setButtonNames();
				}
			});
		}

	}

	/**
	 * Set only by isDocumentExists to the first matching file and never reset to null afterwards.
	 */
	private File documentFile=null;
	/**
	 * Appended to the external storage root both when building the download path and when
	 * searching for an existing file.
	 */
	private static final String FOLDER_NAME = "/DralaTix/";

	/* build the document title  */
	private String getFileName(String url){
		// The name is the app name, "_", and the URL's hashCode. For example, a hash of -1234
		// gives "<AppName>_-1234". The same URL always gives the same name, so lookup and download
		// agree.
		String docFileName = getString(R.string.AppName);
		String docHash = String.valueOf(url.hashCode());
		docFileName.replace(" ","_").replace(".","_");
		return getString(R.string.AppName)+"_"+docHash;
	}
	/* build Full path  */
	private String getFilePath(String url){
		// For example, with root "/storage/emulated/0" the path is
		// "/storage/emulated/0/DralaTix/<AppName>_-1234".
		File rootDir = Environment.getExternalStorageDirectory();
		String docFileName = getFileName(url);
		String docFilePath = rootDir.getPath()+FOLDER_NAME+docFileName;
		return docFilePath;
	}

	private boolean isDocumentExists(String url){
		// The name searched for is derived from the url as given, matching the name used when
		// downloading.
		File rootDir = Environment.getExternalStorageDirectory();
		String docFileName = getFileName(url);
		// The folder is created if missing; listFiles returns null when the path is not a readable
		// directory, which is guarded below.
		File documentDir= new File(rootDir.getPath()+FOLDER_NAME);
		if(!documentDir.exists()){
			documentDir.mkdirs();
		}
		// SearchFile receives the derived name and serves as the listFiles filter.
		SearchFile filter = new SearchFile(docFileName);
		File[] files = documentDir.listFiles(filter);
		if(files!=null && files.length!=0){
			// With several matches the first one listed is used and the rest are only logged.
			documentFile = files[0];
			if(files.length>1){
				QL.with(this.qmQuickEvent.getQMContext(), this).e("There are more than one file named : "+(docFileName)+" in the folder "+rootDir.getPath()+FOLDER_NAME);
			}

		}
		// A directory that matched is deleted. File.delete fails on a non-empty directory, in
		// which case exists stays true below.
		if(documentFile!=null && documentFile.isDirectory()){
			documentFile.delete();
		}

		
		boolean isDocumentDownloaded = documentFile!=null && documentFile.exists();
		return isDocumentDownloaded;
	}

	/**
	 * Launch document depending upon the document type.
	 * @param absoluteFilePath
	 */
	private void openExistingDocument(String absoluteFilePath) {
		// startActivity and getString need an attached fragment, so nothing happens when it is
		// detached.
		if(isAdded()) {
			try {
				Intent documentIntent = ActivityUtility.getOpenDocumentIntent(absoluteFilePath);
				// A null intent and an ActivityNotFoundException both lead to the same "no app
				// available" message.
				if (documentIntent == null) {
					ActivityUtility.showShortToastMessage(mContext, getString(R.string.ALERT_NO_APP_AVAILABLE_FOR_DOCUMENT));
				} else {
					startActivity(documentIntent);
				}
			} catch (ActivityNotFoundException e) {
				ActivityUtility.showShortToastMessage(mContext, getString(R.string.ALERT_NO_APP_AVAILABLE_FOR_DOCUMENT));
			}
		}
	}

	protected QMCallback<File> getFileDownloaded() {
		return new QMCallback<File>() {

			@Override
			public void done(final File file, Exception e) {
				// On error the message is logged and a connection-error toast is shown; otherwise
				// the downloaded file is opened on the UI thread.
				if(e != null) {
					QL.with(DocumentDetailsFragment.this.qmQuickEvent.getQMContext(), this).e("Failed to get document " + e.getMessage());
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							ActivityUtility.showShortToastMessage(mContext, L.getString(
									L.ALERT_CONNECTION_ERROR_MESSAGE,
									getString(R.string.ALERT_CONNECTION_ERROR_MESSAGE)));
						}
					});
				} else {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							openExistingDocument(file.getAbsolutePath());
						}
					});
				}
			}
		};
	}

	protected String getDocumentNotificationTag(){
		// For example, a component name "Documents" and id 42 give the tag "Documents42";
		// downloads, progress queries, cancelling and event filtering all use it.
		return QMDocumentsComponent.getComponentName() + this.mDetailObject.getId();
	}

	@Override
	protected void registerBusStops() {
		super.registerBusStops();
		// Registering with the bus is what lets the @Subscribe handlers receive download events;
		// unregisterBusStops undoes it.
		QMEventBus.getInstance().register(this);
	}

	@Override
	protected void unregisterBusStops() {
		super.unregisterBusStops();
		QMEventBus.getInstance().unregister(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Null when initData never ran, for example when the fragment is destroyed before its data
		// was loaded.
		if(mDetailObject != null) {
			mDetailObject.invalidate();
		}
	}
}
