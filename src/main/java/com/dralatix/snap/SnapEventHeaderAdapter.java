/*
 * Binds a mixed list of section headers, snap events and the user's own snap events into list
 * rows, showing name, date, location, a rounded thumbnail, download progress and an action button
 * for each event. bindViews picks the row layout by the item's runtime type, then combines the
 * status listener's progress value with the download state manager's stored status to decide what
 * progress UI to show. Expanded descriptions are tracked by adapter position in a shared set that
 * bindViews, toggleDescription and setDescriptionVisible all read and update. Taps on the action
 * button carry the event's app id in the view tag and are handed to the callback, while
 * resetInProgressDownloads puts stalled downloads of the user's events back to their initial
 * state.
 */
package com.dralatix.snap;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dralatix.adapter.QMHeaderRowArrayAdapterNew;
import com.dralatix.conference13.R;
import com.dralatix.core.QMContext;
import com.dralatix.core.data.dao.MySnapEventDAO;
import com.dralatix.core.data.dao.SnapEventDAO;
import com.dralatix.core.data.model.QMMySnapEvent;
import com.dralatix.core.data.model.QMSnapEvent;
import com.dralatix.core.database.QMObject;
import com.dralatix.core.tools.log.QL;
import com.dralatix.quickstart.configuration.QMQuickEvent;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.Header;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.DrawableUtility;
import com.dralatix.utility.TextUtility;
import com.dralatix.utility.picasso.QPicQMContext;
import com.dralatix.utility.picasso.RoundedCornersTransformation;
import com.dralatix.wrapper.ViewWrapper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;

public class SnapEventHeaderAdapter extends QMHeaderRowArrayAdapterNew<Object> {

	/**
	 * These view fields are reassigned on every bindViews call, so they point at the most recently
	 * bound row only and must not be relied on outside that method.
	 */
	protected View mLayoutHeader;
	protected RelativeLayout mLayoutBody;
	protected WebView mDescriptionWebView;
	protected TextView mHeaderView;
	protected TextView mNameTextView;
	protected ImageView mShowDescriptionImageView;
	protected ImageView mActionImageView;
	protected TextView mDateTextView;
	protected TextView mDetailTV;
	protected TextView mLocationTextView;
	protected ImageView mSnapImageView;
	protected ProgressBar mProgressBar;
	protected TextView mProgressText;
	protected Time mCurrentTime;
	private  Context mContext;
	private SnapEventDAO mSnapEventDAO;
	private MySnapEventDAO mMySnapEventDAO;
	/**
	 * Positions of rows whose description is currently expanded; it is keyed by adapter position,
	 * not by item, so the expansion follows the position if the list contents change.
	 */
	private HashSet<Integer> mSelectedSet;
	private boolean mShouldAnimate = true;
	private boolean mShowDetails = true;
	private boolean mShowArrow = false;
	/**
	 * When true, snap event rows always show the action button and enable it by event status; when
	 * false, the button is shown only if the download manager reports the event can be downloaded.
	 */
	private boolean mShowDownloadibility = true;
	private SnapEventStatusListener mStatusListener;
	private SnapActionClickCallback mCallback;
	private RoundedCornersTransformation mPicassoRoundedCornersTransformation;
	/**
	 * Source of per-event download state (status, ready, can download), looked up through a
	 * QMContext built from the event's app id.
	 */
	private QuickEventDownloadStateManager snapFileManager;
	private QPicQMContext mQPicContext;

	public SnapEventHeaderAdapter(Context context, QMQuickEvent mEvent,
			SnapEventDAO snapEventDAO,MySnapEventDAO mySnapEventDAO,int rowResourceId, ArrayList<Object> list,
			boolean displayHeader, SnapActionClickCallback callback,
			Handler handler, boolean animate, SnapEventStatusListener statusListener){
		super(context, mEvent, rowResourceId, list, displayHeader);
		mCallback = callback;
		mSelectedSet = new HashSet<Integer>();
		mContext = context;
		mShouldAnimate = animate;
		mStatusListener = statusListener;
		mSnapEventDAO = snapEventDAO;
		mMySnapEventDAO = mySnapEventDAO;
		final Calendar currentDate = Calendar.getInstance();
		mCurrentTime = new Time();
		// Time.set takes second, minute, hour, day of month, month and year, so this stores
		// midnight of today's date using Calendar's day, month and year fields.
		mCurrentTime.set(0,0,0,currentDate.get(5), currentDate.get(2), currentDate.get(1));
		// One transformation instance is shared by every thumbnail load in this adapter.
		mPicassoRoundedCornersTransformation = new RoundedCornersTransformation(50, 2);
		snapFileManager = new QuickEventDownloadStateManager(context);
		mQPicContext = mEvent.getQPicContext();
	}
	
	int position = 1;
	
	@SuppressLint("NewApi")
	@Override
	protected void bindViews(View view, int position) {
		mLayoutHeader = (View)view.findViewById(R.id.header);
		mLayoutBody = (RelativeLayout)view.findViewById(R.id.snap_event_desc);
		mDescriptionWebView = (WebView)view.findViewById(R.id.snap_event_description);
		
		// Items are expected to be Header, QMSnapEvent or QMMySnapEvent; any other type leaves
		// both the header and body layouts at whatever visibility the recycled view had.
		Object obj = qList.get(position);
		Locale systemLocale = Locale.getDefault();
		
		if(obj instanceof Header) {
			Header header = (Header)qList.get(position);
			
			mLayoutHeader.setVisibility(View.VISIBLE);
			mLayoutBody.setVisibility(View.GONE);
			mDescriptionWebView.setVisibility(View.GONE);
			
			mHeaderView = (TextView)view.findViewById(R.id.headerTextView);
			mHeaderView.setText(header.getTitle());
			mHeaderView.setTextColor(this.styleSheet.getRowHeaderTextColor());
			TextUtility.setTextBackgroundColor(mHeaderView, styleSheet.getBarTintColor());
		}else if(obj instanceof QMSnapEvent) {
			QMSnapEvent	sEvent = (QMSnapEvent)obj;
			QMContext qmContext = new QMContext(sEvent.getAppId());
	
			mLayoutHeader.setVisibility(View.GONE);
			mLayoutBody.setVisibility(View.VISIBLE);
			
			mNameTextView = (TextView)view.findViewById(R.id.snap_event_name);
			mShowDescriptionImageView = (ImageView)view.findViewById(R.id.snap_event_show_description);
			mDetailTV = (TextView)view.findViewById(R.id.snap_event_detail_btn);
			mDetailTV.setText(L.getString(L.LABEL_DETAILS, mContext.getString(R.string.LABEL_DETAILS)));
			mDateTextView = (TextView)view.findViewById(R.id.snap_event_date);
			mLocationTextView = (TextView)view.findViewById(R.id.snap_event_location);
			mSnapImageView = (ImageView)view.findViewById(R.id.snap_event_image);
			mActionImageView = (ImageView)view.findViewById(R.id.snap_event_action);
			mProgressBar = (ProgressBar)view.findViewById(R.id.progress_bar);
			mProgressText = (TextView)view.findViewById(R.id.snap_event_progress);
			
			TextUtility.setTextColor(mNameTextView, styleSheet.getPrimaryColor());
			TextUtility.setTextColor(mDateTextView, styleSheet.getSecondaryColor());
			TextUtility.setTextColor(mLocationTextView, styleSheet.getSecondaryColor());
			TextUtility.setTextColor(mDetailTV, styleSheet.getSecondaryColor());
			TextUtility.setTextColor(mProgressText, styleSheet.getSecondaryColor());
			
			//Build and set data
			TextUtility.setText(mNameTextView, sEvent.getName());
			TextUtility.setText(mDateTextView, sEvent.getMergedDate(systemLocale));
			TextUtility.setText(mLocationTextView, sEvent.getLocation());
			mQPicContext.with(getContext())
			.load(sEvent.getThumbnailUrl())
			.transform(mPicassoRoundedCornersTransformation)
			.placeholder(R.drawable.image_default_event)
			.into(mSnapImageView);
			
			// Listener values map as: -1 shows the pending label with no bar, 0 shows an empty bar
			// with the connecting label, 1 to 100 show the bar at that percent with the
			// downloading label, and anything else hides both, e.g. 45 gives a bar at 45 and
			// "downloading".
			if(mStatusListener != null){
				int prg = mStatusListener.onCheckProgressStatus(sEvent.getAppId());
				if(prg == -1){
					mProgressBar.setVisibility(View.GONE);
					TextUtility.setText(mProgressText, L.getString(L.LABEL_PENDING, mContext.getString(R.string.LABEL_PENDING)));
				}else if(prg == 0){
					mProgressBar.setVisibility(View.VISIBLE);
					mProgressBar.setProgress(prg);
					TextUtility.setText(mProgressText, L.getString(L.ALERT_CONNECTING, mContext.getString(R.string.LABEL_CONNECTING)));
				}else if(prg > -1 && prg < 101){
					mProgressBar.setVisibility(View.VISIBLE);
					mProgressBar.setProgress(prg);
					TextUtility.setText(mProgressText, L.getString(L.ALERT_DOWNLOADING, mContext.getString(R.string.LABEL_DOWNLOADING)));
				}else{
					mProgressBar.setVisibility(View.GONE);
					mProgressText.setVisibility(View.GONE);
				}
			}else{
				mProgressBar.setVisibility(View.GONE);
				mProgressText.setVisibility(View.GONE);
			}
			
			// The stored download status overrides the listener: unless it is inProgress, the bar
			// and text are hidden even if the listener reported a percent.
			QuickEventDownloadStatus downloadStatus = snapFileManager.getDownloadStatus(qmContext);
			
			if(!QuickEventDownloadStatus.inProgress.equals(downloadStatus)){
				mProgressBar.setVisibility(View.GONE);
				mProgressText.setVisibility(View.GONE);
			}
			
			// An event whose files are ready gets the "added" image; otherwise the add selector is
			// shown.
			if(snapFileManager.isReady(qmContext)){
				mActionImageView.setImageResource(R.drawable.button_added_snap_event);
			}else{
				mActionImageView.setImageResource(R.drawable.button_add_snap_event_selector);
			}
			
			// The app id stored in the tag is what onActionClickListener reads back to look up the
			// event, so it must stay a value mSnapEventDAO.init accepts.
			mActionImageView.setTag(sEvent.getAppId());
			mActionImageView.setOnClickListener(onActionClickListener);
			
			if(mShowDetails){
				// Restores the expanded or collapsed state this position had before, since
				// recycled row views carry no state of their own.
				setDescriptionVisible(mSelectedSet.contains(position), position,mDescriptionWebView, mShowDescriptionImageView);
			}else{
				mDescriptionWebView.setVisibility(View.GONE);
				mShowDescriptionImageView.setVisibility(View.GONE);
			}
			
			if(mShowDownloadibility){
				// With downloadability shown, the button stays visible but is disabled for events
				// whose status is not active.
				if(SnapEventStatusUtil.getInstance().isActive(sEvent.getStatus())){
					mActionImageView.setEnabled(true);
				}else{
					mActionImageView.setEnabled(false);
				}
				TextUtility.setViewVisibility(mActionImageView, View.VISIBLE);
			}else{
				if(snapFileManager.canDownload(qmContext)){
					TextUtility.setViewVisibility(mActionImageView, View.VISIBLE);
				}else{
					TextUtility.setViewVisibility(mActionImageView, View.GONE);
				}
			}
		}else if(obj instanceof QMMySnapEvent){
			// Rows for the user's own events follow the same steps as snap events, but always use
			// the redownload image, hide the details label when details are off, and show the
			// action button only when canDownload allows it.
			QMMySnapEvent	sEvent = (QMMySnapEvent)obj;
			QMContext qmContext = new QMContext(sEvent.getAppId());
			
			mLayoutHeader.setVisibility(View.GONE);
			mLayoutBody.setVisibility(View.VISIBLE);

			mNameTextView = (TextView)view.findViewById(R.id.snap_event_name);
			mShowDescriptionImageView = (ImageView)view.findViewById(R.id.snap_event_show_description);
			mDetailTV = (TextView)view.findViewById(R.id.snap_event_detail_btn);
			mDetailTV.setText(L.getString(L.LABEL_DETAILS, mContext.getString(R.string.LABEL_DETAILS)));
			mDateTextView = (TextView)view.findViewById(R.id.snap_event_date);
			mLocationTextView = (TextView)view.findViewById(R.id.snap_event_location);
			mSnapImageView = (ImageView)view.findViewById(R.id.snap_event_image);
			mActionImageView = (ImageView)view.findViewById(R.id.snap_event_action);
			mProgressBar = (ProgressBar)view.findViewById(R.id.progress_bar);
			mProgressText = (TextView)view.findViewById(R.id.snap_event_progress);
			
			TextUtility.setTextColor(mNameTextView, styleSheet.getPrimaryColor());
			TextUtility.setTextColor(mDateTextView, styleSheet.getSecondaryColor());
			TextUtility.setTextColor(mLocationTextView, styleSheet.getSecondaryColor());
			TextUtility.setTextColor(mDetailTV, styleSheet.getSecondaryColor());
			TextUtility.setTextColor(mProgressText, styleSheet.getSecondaryColor());
			
			//Build and set data
			TextUtility.setText(mNameTextView, sEvent.getName());
			TextUtility.setText(mDateTextView, sEvent.getMergedDate(systemLocale));
			TextUtility.setText(mLocationTextView, sEvent.getLocation());
			mQPicContext.with(getContext())
			.load(sEvent.getThumbnailUrl())
			.transform(mPicassoRoundedCornersTransformation)
			.placeholder(R.drawable.image_default_event)
			.into(mSnapImageView);
			
			if(mStatusListener != null){
				int prg = mStatusListener.onCheckProgressStatus(sEvent.getAppId());
				if(prg == -1){
					mProgressBar.setVisibility(View.GONE);
					TextUtility.setText(mProgressText, L.getString(L.LABEL_PENDING, mContext.getString(R.string.LABEL_PENDING)));
				}else if(prg == 0){
					mProgressBar.setVisibility(View.VISIBLE);
					mProgressBar.setProgress(prg);
					TextUtility.setText(mProgressText, L.getString(L.ALERT_CONNECTING, mContext.getString(R.string.LABEL_CONNECTING)));
				}else if(prg > -1 && prg < 101){
					mProgressBar.setVisibility(View.VISIBLE);
					mProgressBar.setProgress(prg);
					TextUtility.setText(mProgressText, L.getString(L.ALERT_DOWNLOADING, mContext.getString(R.string.LABEL_DOWNLOADING)));
				}else{
					mProgressBar.setVisibility(View.GONE);
					mProgressText.setVisibility(View.GONE);
				}
			}else{
				mProgressBar.setVisibility(View.GONE);
				mProgressText.setVisibility(View.GONE);
			}
			
			QuickEventDownloadStatus downloadStatus = snapFileManager.getDownloadStatus(qmContext);
			
			if(!QuickEventDownloadStatus.inProgress.equals(downloadStatus)){
				mProgressBar.setVisibility(View.GONE);
				mProgressText.setVisibility(View.GONE);
			}
			
			mActionImageView.setImageResource(R.drawable.button_redownload_selector);
			
			mActionImageView.setTag(sEvent.getAppId());
			mActionImageView.setOnClickListener(onActionClickListener);
			
			if(mShowDetails){
				setDescriptionVisible(mSelectedSet.contains(position), position,mDescriptionWebView, mShowDescriptionImageView);
			}else{
				mDescriptionWebView.setVisibility(View.GONE);
				mShowDescriptionImageView.setVisibility(View.GONE);
				TextUtility.setViewVisibility(mDetailTV, View.GONE);
			}
			
			if(snapFileManager.canDownload(qmContext)){
				TextUtility.setViewVisibility(mActionImageView, View.VISIBLE);
			}else{
				TextUtility.setViewVisibility(mActionImageView, View.GONE);
			}
		}

		// The context must be a FragmentActivity here, because it is cast to one to read the
		// window height.
		if(mShouldAnimate){
			// Rows slide up from one window height below into place.
			Animation animation = new TranslateAnimation(0, 0, ActivityUtility.getWindowHeight((FragmentActivity) mContext), 0);
			// Integer math gives a delay that grows with position, for example position 4 runs 750
			// * 4 / 10 = 300 ms and position 0 runs with zero duration.
			animation.setDuration(750 * position / 10);
			view.startAnimation(animation);
		}
	}
	
	/**
	 * Flips the description of one row; the given view must be the row that holds the description
	 * WebView and icon, and the new state is decided by whether the position is already in
	 * mSelectedSet.
	 */
	public void toggleDescription(int position, ViewGroup view){
        WebView wv = (WebView)view.findViewById(R.id.snap_event_description);
        ImageView icon = (ImageView)view.findViewById(R.id.snap_event_show_description);
        if(mSelectedSet.contains((int) position)){
        	setDescriptionVisible(false, position, wv, icon);
        }else{
        	setDescriptionVisible(true, position, wv, icon);
        }
	}

	/**
	 * Expands or collapses one row's description and keeps mSelectedSet in step with what is
	 * shown, adding the position when expanded and removing it when collapsed.
	 */
	private void setDescriptionVisible(boolean flag, int position, WebView webview, ImageView icon) {
		if (flag) {
			// Only event items can expand; for a Header with flag true nothing but the focus
			// settings below changes.
			Object obj = qList.get(position);
			QMSnapEvent sEvent = null;
			QMMySnapEvent sMyEvent = null;
			if(obj instanceof QMSnapEvent){
				sEvent = (QMSnapEvent)obj;
				// The WebView is switched to a software layer on API 11 and later, where
				// setLayerType exists.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				    webview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
				}
				// An empty or null description is replaced by the localized "no details available"
				// text, drawn with the stylesheet's tertiary color as hex.
				TextUtility.setTextInWebView(webview, TextUtils.isEmpty(sEvent.getDescription())?L.getString(L.LABEL_NO_DETAILS_AVAILABLE, mContext.getString(R.string.LABEL_NO_DETAILS_AVAILABLE)):sEvent.getDescription(), styleSheet.toHexString(styleSheet.getTertiaryColor()));
				webview.setBackgroundColor(Color.TRANSPARENT);
				webview.setVisibility(View.VISIBLE);
				
				// The icon switches to the "hide" drawable while the description is open and back
				// to the plain detail drawable when it is closed.
				ViewWrapper.setBackground(icon, DrawableUtility.getDrawable(getContext(),"",R.drawable.button_event_detail_hide,qmQuickEvent));
				
				mSelectedSet.add(position);
			}else if(obj instanceof QMMySnapEvent){
				sMyEvent = (QMMySnapEvent)obj;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				    webview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
				}
				webview.setBackgroundColor(Color.TRANSPARENT);
				// For the user's own events the description is loaded as raw HTML in UTF-8 rather
				// than through TextUtility, with the same empty-text fallback.
				webview.loadDataWithBaseURL("www.fake.com", TextUtils.isEmpty(sMyEvent.getDescription())?L.getString(L.LABEL_NO_DETAILS_AVAILABLE, mContext.getString(R.string.LABEL_NO_DETAILS_AVAILABLE)):sMyEvent.getDescription(), "text/html", "utf-8", "www.fake.com");
				webview.setVisibility(View.VISIBLE);
				
				ViewWrapper.setBackground(icon, DrawableUtility.getDrawable(getContext(),"",R.drawable.button_event_detail_hide,qmQuickEvent));
				
				mSelectedSet.add(position);
			}
		} else {
			webview.setVisibility(View.GONE);
			ViewWrapper.setBackground(icon, DrawableUtility.getDrawable(getContext(),"",R.drawable.button_event_detail,qmQuickEvent));
			mSelectedSet.remove(position);
		}
		// Both branches keep the WebView from taking focus.
		webview.setFocusable(false);
		webview.setFocusableInTouchMode(false);
	}
	
	/**
	 * These flags are read in bindViews, so a change shows only when rows are bound again.
	 */
	public void setShowDetails(boolean flag){
		mShowDetails = flag;
	}
	
	public void setShowArrow(boolean flag){
		mShowArrow = flag;
	}
	
	public void setShouldAnimate(boolean flag){
		mShouldAnimate = flag;
	}
	
	public void setShowDownloadibility(boolean flag){
		mShowDownloadibility = flag;
	}
	
	/**
	 * Header ids and header text come unchanged from the base adapter.
	 */
	@Override
	public long getHeaderId(int position) {
		return super.getHeaderId(position);
	}

	@Override
	protected String getHeaderViewText(int position) {
		return super.getHeaderViewText(position);
	}

	/**
	 * Event rows return the id of the item as a QMObject; header rows, and items that fail the
	 * cast or lookup, return 0 and the exception is logged at debug level.
	 */
	@Override
	public long getItemId(int position) {
		try {
			if (!isHeader(position)) {
				Object obj = super.getItem(position);
				QMObject qmObject = (QMObject) obj;
				return qmObject.getId();
			}
		} catch (Exception e) {
			QL.with(mSnapEventDAO.getQMContext(), this).d(
					e.getMessage(), e);
		}
		return 0L;
	}
	
	/**
	 * Does nothing when no callback is set; otherwise it reloads the event from the app id in the
	 * tag.
	 */
	View.OnClickListener onActionClickListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			if(mCallback != null){
				QMSnapEvent sEvent = (QMSnapEvent)mSnapEventDAO.init(v.getTag().toString());
				QMContext qmContext = new QMContext(sEvent.getAppId());
				// Ready events only get invalidated; events not yet ready first pass their
				// database id to the callback and are then invalidated.
				if(snapFileManager.isReady(qmContext)){
					sEvent.invalidate();
				}else{
					mCallback.onActionButtonClick(sEvent.getId());
					sEvent.invalidate();
				}
			}
		}
    };
    
    /**
     * Only QMMySnapEvent entries are checked, and only those whose stored status is inProgress are
     * marked back to their initial state; a null list is skipped.
     */
    public void resetInProgressDownloads(){
        //reset every in-progress download of the listed events to its initial state
        if(qList != null){
            Iterator<Object> it = qList.iterator();
            while(it.hasNext()){
                Object obj = it.next();
                if(obj != null && obj instanceof QMMySnapEvent){
                    QMMySnapEvent event = (QMMySnapEvent)obj;
                    QMContext qmContext = new QMContext(event.getAppId());
                    QuickEventDownloadStatus downloadStatus = snapFileManager.getDownloadStatus(qmContext);
                    if(QuickEventDownloadStatus.inProgress.equals(downloadStatus)){
                        snapFileManager.markInitialState(qmContext);
                    }
                }
            }
        }
    }
	

	/**
	 * Receives the database id of the event whose action button was tapped and was not yet ready.
	 */
	public interface SnapActionClickCallback{
		void onActionButtonClick(long id);
	}
	
	/**
	 * Returns a progress value for the event with this app id, interpreted by bindViews as -1
	 * pending, 0 connecting, 1 to 100 percent done, and any other value as no progress to show.
	 */
	public interface SnapEventStatusListener{
		int onCheckProgressStatus(String appId);
	}
}
