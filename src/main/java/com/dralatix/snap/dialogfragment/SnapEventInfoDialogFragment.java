/*
 * Shows the details of one event record and offers to download it. newInstance stores the record
 * id in the arguments. initData resolves that id through the container component's SnapEventDAO
 * and prepares the download-state checker and the image loader. initUI then reads these to fill
 * the views and wire the buttons. The download click hands the app id to the hosting
 * SnapMainFragmentActivity, and the loaded record is held in mEvent until onDestroy invalidates
 * it.
 */
package com.dralatix.snap.dialogfragment;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralatix.conference13.R;
import com.dralatix.core.QMContext;
import com.dralatix.core.conference.container.QMContainerComponent;
import com.dralatix.core.data.dao.SnapEventDAO;
import com.dralatix.core.data.model.QMSnapEvent;
import com.dralatix.qmactivity.QMDialogFragment;
import com.dralatix.quickstart.localization.L;
import com.dralatix.snap.QuickEventDownloadStateManager;
import com.dralatix.snap.SnapEventStatusUtil;
import com.dralatix.snap.SnapMainFragmentActivity;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.DateTimeExtensions;
import com.dralatix.utility.TextUtility;
import com.dralatix.utility.picasso.QPicQMContext;
import com.dralatix.utility.picasso.RoundedCornersTransformation;

import java.util.Locale;

public class SnapEventInfoDialogFragment extends QMDialogFragment {
	
	private Button mCancelButton;
	private Button mDownloadButton;
	private WebView mDescriptionWebView;
	private TextView mNameTextView;
	private TextView mDateTextView;
	private TextView mLocationTextView;
	private TextView mErrorTextView;
	private ImageView mIconImageView;
	private QMContainerComponent mQPContainerComponent;
	private SnapEventDAO mSnapEventDAO;
	private QuickEventDownloadStateManager mSnapFileManager;
	/**
	 * Set in initUI when the event is already ready locally; while it is true, the download button
	 * only closes the dialog.
	 */
	private boolean mShouldLaunch = false;
	private QMSnapEvent mEvent;

	private RoundedCornersTransformation mRoundedCornersTransformation;
	private QPicQMContext mQPicContext;
	
	public SnapEventInfoDialogFragment(){
		
	}
	
	/**
	 * The id goes into the arguments bundle rather than a field, so initData and
	 * getAnalyticsParams can read it back after the fragment is recreated.
	 */
	public static SnapEventInfoDialogFragment newInstance( String snapAppId ) {
		
		SnapEventInfoDialogFragment f = new SnapEventInfoDialogFragment();

	    // Supply param input as an argument.
	    Bundle args = new Bundle();
	    args.putString("activeRecordObjectID", snapAppId );
	    f.setArguments(args);

	    return f;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		 mView = inflater.inflate(R.layout.snap_info_dialog_fragment, container, false);
		 return mView;
	}
	
	@Override
	protected void initData() {
		super.initData();
		mQPContainerComponent = (QMContainerComponent) qpComponent;
		mSnapEventDAO = mQPContainerComponent.getSnapEventDAO();
		
		final String objId = getArguments().getString("activeRecordObjectID");
		
		// The record loaded here stays open until onDestroy invalidates it; initUI reads it and
		// the helpers below without null checks, so this setup has to run first.
		mEvent = mSnapEventDAO.init(objId);
		mSnapFileManager = new QuickEventDownloadStateManager(mContext);
		mRoundedCornersTransformation = new RoundedCornersTransformation(25, 2);
		mQPicContext = qpComponent.getQMQuickEvent().getQPicContext();
		
	}
	
    @Override
    protected void initUI() {

		super.initUI();
		
		setDefaultBackground(mView);
        setTitle(mView, L.getString(L.LABEL_INFO, getActivity().getString(R.string.LABEL_INFO)));
		mCancelButton = (Button) mView.findViewById(R.id.cancelButton);
	
		mDownloadButton = (Button) mView.findViewById(R.id.downloadButton);
    	mDownloadButton.setText(L.getString(L.BUTTON_DOWNLOAD, mContext.getString(R.string.BUTTON_DOWNLOAD)));
		mCancelButton.setText(L.getString(L.BUTTON_CANCEL, mContext.getString(R.string.BUTTON_CANCEL)));

		mDescriptionWebView = (WebView) mView.findViewById(R.id.descriptionWebView);
		mNameTextView = (TextView) mView.findViewById(R.id.nameTextView);
		mDateTextView = (TextView) mView.findViewById(R.id.dateTextView);
		mIconImageView = (ImageView) mView.findViewById(R.id.iconImageView); 
		mLocationTextView = (TextView) mView.findViewById(R.id.locationTextView);
		mErrorTextView = (TextView) mView.findViewById(R.id.errorTextView);
	 
		// styleContents styles the views found just above, so it must follow those lookups.
		styleContents();
		QMContext qmContext = new QMContext(mEvent.getAppId());
        
        mCancelButton.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
                dismiss();
			}
        	
        });
        mDownloadButton.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
                		dismiss();
                		// Download is requested only when the event was not ready, and a ready
                		// event's button just closes the dialog. The empty second argument takes
                		// the place of the password that the locked prompt passes.
                		if(!mShouldLaunch ){
	                    	((SnapMainFragmentActivity)getActivity())
	                		.downloadSnapEvent(mEvent.getAppId(), "");
                		}
			}
        	
        });

        String eventDescription = mEvent.getDescription();
        // Descriptions over 400 characters get a fixed height of half the window: a 500-character
        // description on a 1920-pixel-high window gets a 960-pixel web view, while 400 characters
        // or fewer keep the layout's height. The cast requires the web view to sit in a
        // LinearLayout.
        if (eventDescription != null && eventDescription.length() > 400){
        	LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mDescriptionWebView.getLayoutParams();
        	lp.height = ActivityUtility.getWindowHeight(getActivity())/2; 
        	mDescriptionWebView.setLayoutParams(lp);
        }
        mDescriptionWebView.setBackgroundColor(Color.TRANSPARENT);
        // setLayerType exists only from API level 11, so older devices skip the software layer.
        if (Build.VERSION.SDK_INT >= 11) {
        	mDescriptionWebView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
        }
        if (TextUtils.isEmpty(eventDescription)) {
            eventDescription = L.getString(L.LABEL_NO_DETAILS_AVAILABLE, mContext.getString(R.string.LABEL_NO_DETAILS_AVAILABLE));
        }
        // The tertiary style color is written as a hex body color and prepended to the description
        // HTML, so the text follows the style sheet. An empty or null description was already
        // swapped for the localized no-details label.
        String css = String.format("<style type=\"text/css\">body {color:%s;}</style>", getStyleSheet().toHexString(getStyleSheet().getTertiaryColor()));
        String data = css + eventDescription;
        mDescriptionWebView.loadDataWithBaseURL("www.fake.com", data, "text/html", "utf-8","www.fake.com");
        mLocationTextView.setText(mEvent.getLocation());
        

        // The thumbnail is drawn with rounded corners, and the default event image shows until it
        // arrives.
        mQPicContext.with(mContext)
        		.load(mEvent.getThumbnailUrl())
        		.placeholder(R.drawable.image_default_event)
        		.transform(mRoundedCornersTransformation)
        		.into(mIconImageView);
        TextUtility.setText(mNameTextView, mEvent.getName());
        try {
        	Locale systemLocale = Locale.getDefault();
            // mergeDateString combines start and end dates for the device locale; a
            // NumberFormatException from it hides the date row entirely.
            String dates = DateTimeExtensions.mergeDateString(mEvent.getStartDate(), mEvent.getEndDate(), systemLocale);
            TextUtility.setText(mDateTextView, dates);
        } catch (NumberFormatException e) {
            mDateTextView.setVisibility(View.GONE);
        }
        // This runs before the status checks, so an event that is ready but inactive or
        // unsupported here still ends with its button hidden.
        if( mSnapFileManager.isReady(qmContext)){
        	mDownloadButton.setText("Launch");
        	mShouldLaunch = true;
        }else if (SnapEventStatusUtil.getInstance().isLocked(mEvent.getStatus())){
        }
        // Inactive status is checked first, and only an active event reaches the platform check.
        // Either failure hides the download button and shows the error text in its place.
        if(! SnapEventStatusUtil.getInstance().isActive(mEvent.getStatus())){
        	mDownloadButton.setVisibility(View.GONE);
        	mErrorTextView.setVisibility(View.VISIBLE);
        	mErrorTextView.setText(L.getString(L.ALERT_SNAPAPP_NOT_AVAILABLE_MESSAGE, mContext.getString(R.string.ALERT_SNAPAPP_NOT_AVAILABLE_MESSAGE)));
        }else if(!SnapEventStatusUtil.getInstance().isEnabledOnThisPlatform(mEvent.getPlatforms())){
        	mDownloadButton.setVisibility(View.GONE);
        	mErrorTextView.setVisibility(View.VISIBLE);
        	mErrorTextView.setText(L.getString(L.ALERT_SNAPAPP_NOT_AVAILABLE_MESSAGE, mContext.getString(R.string.ALERT_SNAPAPP_PLATFORM_NOT_AVAILABLE_MESSAGE)));
        }


	}
	
	/**
	 * Fixed colors and sizes for the header texts: black at 17 for the name, dark grey at 13 for
	 * date and location.
	 */
	protected void styleContents() {
		
        TextUtility.setTextColor(mNameTextView, 0xFF000000);
        TextUtility.setTextSize(mNameTextView, 17);
		
        TextUtility.setTextColor(mDateTextView, 0xFF444444);
        TextUtility.setTextSize(mDateTextView, 13);
		
        TextUtility.setTextColor(mLocationTextView, 0xFF444444);
        TextUtility.setTextSize(mLocationTextView, 13);
	}

	@Override
    public void onDestroy() {
        if (mEvent != null) mEvent.invalidate();
        super.onDestroy();
    }
	
	@Override
	public String getComponentAnalyticsName() {
		return QMContainerComponent.getComponentName();
	}
	@Override
	public String getAnalyticsViewKey() {
		return "details:primary";
	}
	
	@Override
	public String[] getAnalyticsParams() {
		// This reloads the record from the stored id and invalidates it at once, so the params do
		// not depend on mEvent still being open.
		String objId = getArguments().getString("activeRecordObjectID");
		
		QMSnapEvent qSnapEvent = mSnapEventDAO.init(objId);
		
		final String [] params = new String[]{ qSnapEvent.getAppId()};
		qSnapEvent.invalidate();
		
		return params;
	}

}
