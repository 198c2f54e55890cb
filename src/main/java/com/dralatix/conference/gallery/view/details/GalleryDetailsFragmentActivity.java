/*
 * Shows the photos of one gallery, or of every gallery when the launching intent has no "ID"
 * extra, as swipeable pages in a ViewPager whose action-bar title reads "position / total".
 * onCreate calls setupActivity first, which resolves the DAO and gallery and styles the empty
 * view. It then calls bindContents, which loads a cursor, converts it to mPhotos and builds the
 * adapter, and finally jumps to a requested photo. The page listener, the menu visibility checks
 * and the save, share and report actions all index mPhotos by the pager's current item. Save and
 * share are sent as messages to the current photo fragment, and their menu items appear only after
 * markPhotoAsLoaded has recorded that photo's id.
 */
package com.dralatix.conference.gallery.view.details;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.gallery.QMGalleryComponent;
import com.dralatix.conference.gallery.adapter.PhotoFragmentAdapter;
import com.dralatix.conference.gallery.dao.GalleryDAO;
import com.dralatix.conference.gallery.model.QMGallery;
import com.dralatix.conference.gallery.model.QMPhoto;
import com.dralatix.conference13.R;
import com.dralatix.core.pattern.observer.QMObservableContainer;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.TextUtility;

import java.util.ArrayList;

public class GalleryDetailsFragmentActivity extends GalleryDetailsParentFragmentActivity {

	private static String TAG = GalleryDetailsFragmentActivity.class.getName();

	protected static final int DIALOG_REPORT_PHOTO = 4;
	/**
	 * The pager keeps this many pages alive on each side of the visible one.
	 */
	protected static final int OFF_SCREEN_PAGE_LIMIT = 3;

	/**
	 * Holds the photo count from this instance's most recent bindContents.
	 * setActivityTitle appends it as the total.
	 */
	private int mNumItems;
	protected View mEmptyDetailsView;
    /**
     * Message codes passed to the current fragment's handleObserverMessage, along with the photo
     * id.
     */
    protected static final int PHOTO_SAVE = 11;
    protected static final int PHOTO_SHARE = 12;
	private GalleryDAO galleryDAO;

	/**
	 * Receives save and share messages; it is set on page selection, in onStart, or lazily on
	 * first notify.
	 */
	private QMObservableContainer currentPhotoFragment;

	private PhotoFragmentAdapter mAdapter;
	private ViewPager mPager;
	private QMGallery mGallery;
	private Cursor mCursor;
	/**
	 * Set to true by setupActivity when the intent has no "ID" extra; bindContents then lists
	 * photos from all galleries.
	 */
	private boolean mShowAll;
	protected ArrayList<QMPhoto> mPhotos;
	/**
	 * Photo ids recorded by markPhotoAsLoaded; the save and share items are visible only for ids
	 * in this list.
	 */
	protected ArrayList<String> loadedPhotoIds;
	
	public GalleryDetailsFragmentActivity(){
		super();
		mShowAll = false;
		loadedPhotoIds = new ArrayList<>();
		
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.photo_pager_fragment);

		// Only a toast is shown here; setup and loading go ahead offline.
		if (!ActivityUtility.isOnline(this)) {
			ActivityUtility.showMissingInternetToast(this);
		}

		// The order matters: bindContents reads mPager, mEmptyDetailsView, mGallery and mShowAll,
		// which setupActivity assigns.
		setupActivity();
		styleViews();
		bindContents();

		Bundle b = getIntent().getExtras();
		// PHOTO_RECORD_ID is matched against QMPhoto.getId(), so the jump must come after
		// bindContents has filled mPhotos.
		if ((b != null) && (b.containsKey(QMBundleKeys.PHOTO_RECORD_ID))) {
			long _id = b.getLong(QMBundleKeys.PHOTO_RECORD_ID);

			moveToPhoto(_id);
		}
	}

	@Override
	public void setupActivity() {
		super.setupActivity();

		// The component is looked up by name in the quick-event registry; when it is not
		// registered, galleryDAO stays null and the drawable fallback below is used.
		QMGalleryComponent qmGalleryComponent = (QMGalleryComponent) qmQuickEvent.getQMComponentsByName().get(QMGalleryComponent.getComponentName());
		galleryDAO = null;
		
		if(qmGalleryComponent != null){
			galleryDAO = qmGalleryComponent.getGalleryDAO();
		}

		Bundle b = getIntent().getExtras();

		if ((b != null) && b.containsKey("ID")) {
			long _id = b.getLong("ID");
			mGallery = galleryDAO.init(_id);
		}
		else {
			mShowAll = true;
		}

		mPager = (ViewPager) findViewById(R.id.pager);
		mEmptyDetailsView = findViewById(R.id.emptyDetailsView);
		// The empty view is styled here only when the layout provides it.
		if (mEmptyDetailsView != null) {
			mEmptyDetailsView.setBackgroundColor(styleSheet.getBackgroundColor());
			ImageView iconImageView = (ImageView) mEmptyDetailsView.findViewById(R.id.background_icon_imageView);
			TextView titleTextView = (TextView) mEmptyDetailsView.findViewById(R.id.title_textView);
			TextView subtitleTextView = (TextView) mEmptyDetailsView.findViewById(R.id.subtitle_textView);
			if (qmGalleryComponent != null) {
				iconImageView.setImageDrawable(qmGalleryComponent.getPlaceholderDrawable(this));				
			} else {
				iconImageView.setImageResource(R.drawable.bg_gallery_no_photos);
			}
			TextUtility.setTextStylePrimary(titleTextView, styleSheet);
			TextUtility.setTextStylePrimary(subtitleTextView, styleSheet);
			// The title is left blank, and the subtitle shows the localized empty-gallery message
			// with the string resource as fallback.
			TextUtility.setText(titleTextView, "");
			TextUtility.setText(subtitleTextView, L.getString(L.LABEL_EMPTY_GALLERY_MESSAGE, getString(R.string.LABEL_EMPTY_GALLERY_MESSAGE)));
		}

	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mGallery != null) {
			mGallery.invalidate();
		}

		// The cursor opened in bindContents stays open for the activity's lifetime and is closed
		// only here.
		if (mCursor != null) {
			mCursor.close();
		}
	}

	@Override
	protected void bindContents() {
		
		if (mShowAll) {
			mCursor = qmGalleryComponent.getPhotoDAO().getListingData();
		}
		else {
			// Filtering by gallery needs mGallery, which is set only when the "ID" extra was
			// present.
			mCursor = qmGalleryComponent.getPhotoDAO().getListingData(mGallery.getGalleryId());
		}

		mPhotos = qmGalleryComponent.getPhotoDAO().convertToList(mCursor);
		if (mPhotos.size() > 0) {
			mNumItems = mPhotos.size();
		}
		else {
			mNumItems = 0;
		}

		// The adapter receives both the count and the list, and both come from the same
		// conversion.
		mAdapter = new PhotoFragmentAdapter(getSupportFragmentManager(), mNumItems, mPhotos);

		mPager.setAdapter(mAdapter);
		mPager.setOffscreenPageLimit(OFF_SCREEN_PAGE_LIMIT);
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// Scroll callbacks fire repeatedly during a swipe, so the title follows the
				// leftmost visible page; for example, position 2 with 5 photos gives "3 / 5".
				setActivityTitle((position + 1) + "");
			}

			@Override
			public void onPageSelected(int position) {
				reportAnalyticsWithName(QMGalleryComponent.getComponentName(), "details:secondary", mPhotos.get(position).getGalleryId(), mPhotos.get(position).getObjectId());
                // The fragment at the new position is fetched so save and share messages reach the
                // visible page, and the menu is then rebuilt because save/share visibility depends
                // on that photo being loaded.
                setCurrentPhotoContainer((PhotoFragment) mAdapter.instantiateItem(mPager, position));
				invalidateOptionsMenu();
			}
		});

		// When there are no photos, the empty view replaces the pager. The gallery title is shown
		// without a count because mNumItems is 0.
		if (mPhotos.size() == 0) {
			mPager.setVisibility(View.GONE);
			mEmptyDetailsView.setVisibility(View.VISIBLE);
			setActivityTitle(mGallery != null ? mGallery.getTitle() : "");
		} else {
			mPager.setVisibility(View.VISIBLE);
			mEmptyDetailsView.setVisibility(View.GONE);
			// With photos present the first page is shown, so the title starts as "1 / N".
			setActivityTitle("1");
		}
	}

    @Override
    protected void onStart() {
        super.onStart();
        // The current fragment is resolved again after a restart, because it is otherwise set only
        // on page selection.
        setFragmentAsCurrent();
    }

    @Override
	public void setActivityTitle(String title) {
		ActionBar ab = getSupportActionBar();
		// Titles are skipped while the bar is missing or hidden, for example after
		// showHideHeaderBar has hidden it.
		if((ab != null) && ab.isShowing()) {
			if (TextUtils.isEmpty(title)) {
				resetActionBarTitle();
			}
			else {
				// With 5 photos, "3" becomes "3 / 5"; with none, the gallery title is shown on its
				// own.
				if (mNumItems == 0) {
					ab.setTitle(title);
				} else {
					ab.setTitle(title + " / " + mNumItems);
				}
			}
		}
	}

	@Override
	protected void styleViews() {
		
	}

	protected void showHideHeaderBar() {
		if (getSupportActionBar().isShowing()) {
			getSupportActionBar().hide();
		} else {
			getSupportActionBar().show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
		super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

		// Only RESULT_OK is acted on; super has already handled the upload request codes.
		switch (resultCode) {
		default:
			break;

		case RESULT_OK:
			switch (requestCode) {
			default:
				break;

			case THUMBNAIL_ACTIVITY_REQUEST_CODE:
				// The thumbnail screen returns the chosen photo's id under "ID", and it is matched
				// the same way as PHOTO_RECORD_ID.
				long _id = imageReturnedIntent.getExtras().getLong("ID");
				moveToPhoto(_id);
				break;
			}

			break;
		}
	}

	/**
	 * A linear search by QMPhoto.getId() stops at the first match; an unknown id leaves the pager
	 * and analytics untouched.
	 */
	protected void moveToPhoto(long _id) {
		for(int i=0; i<mPhotos.size(); i++){
			QMPhoto photo = mPhotos.get(i);
			if (photo.getId()==_id) {
				moveToPosition(i);
				
				reportAnalyticsWithName(QMGalleryComponent.getComponentName(), "details:secondary", photo.getGalleryId(), photo.getObjectId());

				break;				
			}
		}

	}

	private void moveToPosition(final int position) {
		Runnable r = new Runnable() {
			public void run() {
				mPager.setCurrentItem(position);
			}
		};

		// A Handler created on the main thread queues the move for a later loop pass, so it runs
		// after the current call, such as onCreate, has finished.
		Handler h = new Handler();
		h.post(r);
	}

	
	private void launchThumbnailsScreen() {
		Intent intent = qmGalleryComponent.getGalleryThumbnailIntent(this);
		Bundle b = new Bundle();
		// Without a gallery, in show-all mode, the thumbnail screen is started with no "ID" extra.
		if (mGallery!=null) {
			b.putLong("ID", mGallery.getId());
		}
		
		intent.putExtras(b);
		startActivityForResult(intent, THUMBNAIL_ACTIVITY_REQUEST_CODE);
		if (mGallery != null) {
			reportAnalytics("GalleryDetailsView", mGallery.getGalleryId(), "ALL");
		}
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_gallery, menu);

		for (int i = 0; i<menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			// Every inflated item is shown or hidden through getMenuItemIsVisible.
			boolean enabled = getMenuItemIsVisible(item.getItemId());
			item.setVisible(enabled);
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean toReturn = true;

		switch (item.getItemId()) {
		case R.id.gallery:
			launchThumbnailsScreen();
			break;

		case R.id.photo_upload:
			showUploadOptions();
			break;

		case R.id.report:			
			showReportConfirmationDialog();
			break;

        case R.id.photo_save:
            saveCurrentPhoto();
            break;

        case R.id.photo_share:
            shareCurrentPhoto();
            break;

		default:
			// Unhandled items, such as home, fall through to the parent's handling and its return
			// value.
			toReturn = super.onOptionsItemSelected(item);
			break;
		}

		return toReturn;
	}

	protected void shareCurrentPhoto() {
        int toBeSharedPhotoIndex = mPager.getCurrentItem();
        // The current pager index selects the photo whose id goes with the share message.
        notifyCurrentPhotoContainer(PHOTO_SHARE, mPhotos.get(toBeSharedPhotoIndex).getPhotoId());
	}

	protected void saveCurrentPhoto() {
        int toBeSavedPhotoIndex = mPager.getCurrentItem();
        notifyCurrentPhotoContainer(PHOTO_SAVE, mPhotos.get(toBeSavedPhotoIndex).getPhotoId());
    }

	@Override
	protected boolean getMenuItemIsVisible(int menuId) {
		// The starting value is true only when photos exist. The gallery and report items keep it,
		// upload ignores it, and save/share also need sharing enabled and the current photo
		// loaded; any other id uses the parent's rule.
		boolean isVisible = false;

        if(mPhotos.size() > 0) {
            isVisible = true;
        }

		switch (menuId) {
			default:
				isVisible = super.getMenuItemIsVisible(menuId);
				break;

			case R.id.gallery:
				break;

			case R.id.photo_upload:
				// Upload depends only on the gallery belonging to the user, not on whether it has
				// photos.
				isVisible = mGallery != null && galleryDAO.isUserGallery(mGallery);
				break;

			case R.id.report:
				break;

            case R.id.photo_save:
                isVisible = isVisible && qmGalleryComponent.isShareOptionEnabled() && isPhotoLoaded(mPager.getCurrentItem());
				break;

            case R.id.photo_share:
                isVisible = isVisible && qmGalleryComponent.isShareOptionEnabled() && isPhotoLoaded(mPager.getCurrentItem());
				break;
		}

		return isVisible;
	}

    private boolean isPhotoLoaded(int currentIndex) {
        boolean isLoaded = false;
        // An empty list returns false without indexing; otherwise the result is whether the
        // current photo's id was marked as loaded.
        if(mPhotos.size() > 0) {
            QMPhoto currentPhoto = mPhotos.get(currentIndex);
            isLoaded = loadedPhotoIds.contains(currentPhoto.getPhotoId());
        }
        return isLoaded;
    }

    protected void showReportConfirmationDialog() {
		// When offline, a no-connection alert is shown instead of the confirmation.
		if (ActivityUtility.isOnline(this) ) {

			ActivityUtility.getAlertDialogBuilder(this)
			.setTitle(localer.getString(L.ALERT_FLAG_CONTENT_TITLE, getString(R.string.ALERT_FLAG_CONTENT_TITLE)))
			.setMessage(localer.getString(L.ALERT_FLAG_CONTENT_MESSAGE, getString(R.string.ALERT_FLAG_CONTENT_MESSAGE)))
			.setPositiveButton(localer.getString(L.BUTTON_OK, getString(R.string.BUTTON_OK)),
					new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					try {
						// The position is read when OK is clicked, and connectivity is checked
						// again, because the dialog may stay open for some time.
						int photoPosition = mPager.getCurrentItem();
						if (ActivityUtility.isOnlineForAction(GalleryDetailsFragmentActivity.this)) {
                            qmGalleryComponent.report(mPhotos.get(photoPosition).getPhotoId(), getReportPhotoCallback());
						}

					} catch (Exception e) {
						e.printStackTrace();
					}

					// The menu is rebuilt after either button.
					supportInvalidateOptionsMenu();
				}
			}).setNegativeButton(localer.getString(L.BUTTON_CANCEL, getString(R.string.BUTTON_CANCEL)), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					supportInvalidateOptionsMenu();
				}
			})
			.show();
		} else {
			ActivityUtility.getAlertDialogBuilder(this)
			.setTitle(localer.getString(L.ALERT_NO_CONNECTION_TITLE, getString(R.string.ALERT_NO_CONNECTION_TITLE)))
			.setMessage(localer.getString(L.ALERT_NO_CONNECTION_MESSAGE, getString(R.string.ALERT_NO_CONNECTION_MESSAGE)))
			.setPositiveButton(localer.getString(L.BUTTON_OK, getString(R.string.BUTTON_OK)),
					new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
			}).show();
		}
	}

	private QMCallback<Boolean> getReportPhotoCallback() {
		return new QMCallback<Boolean>() {

			@Override
			public void done(final Boolean aBoolean, Exception e) {
				// The result may arrive off the UI thread, so the toast is posted to it; only a
				// false result shows the failure message.
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						if(aBoolean.equals(false)){
				    		String failedToFlagContent = localer.getString(L.ALERT_FLAG_CONTENT_FAILED, getString(R.string.ALERT_FLAG_CONTENT_FAILED));
				    		ActivityUtility.showSmartToastMessage(GalleryDetailsFragmentActivity.this, failedToFlagContent);
				    	}
					}
				});
				
			}
		};
	}

	@Override
	public String[] getAnalyticsParams() {
		// Returns [gallery object id, object id of the first photo], with "" in place of the photo
		// when the list is empty and in place of the gallery in show-all mode.
		String[] values = new String[2];

		String photoId = "";
		if(mPhotos.size() > 0) {
			QMPhoto photo = mPhotos.get(0);
			photoId = photo.getObjectId();		
		}
		values[0] = mGallery != null ? mGallery.getObjectId() : "";
		values[1] = photoId;

		return values;
	}


	@Override
	public void refresh() {
	}

	@SuppressLint("NewApi")
	@Override
	public void onResume() {
		super.onResume();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			mPager.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
		}
	}

    public void setCurrentPhotoContainer(QMObservableContainer photoFragment){
        this.currentPhotoFragment = photoFragment;
    }

    public void notifyCurrentPhotoContainer(int message, String photoId){
        // Falls back to the fragment at the current index when neither a page selection nor
        // onStart has set one yet.
        if(currentPhotoFragment == null){
            setFragmentAsCurrent();
        }
        currentPhotoFragment.handleObserverMessage(message, photoId);
    }

    public void markPhotoAsLoaded(String photoId){
        // Duplicates are appended as they come; only membership matters to isPhotoLoaded.
        loadedPhotoIds.add(photoId);
    }

    protected void setFragmentAsCurrent() {
        int currentIndex = mPager.getCurrentItem();
        // The fragment is resolved only when the pager has more children than the current index;
        // for example, index 0 with one child resolves, but index 2 with two children keeps the
        // previous value.
        if(mPager.getChildCount() > currentIndex){
            setCurrentPhotoContainer((PhotoFragment) mAdapter.instantiateItem(mPager, currentIndex));
        }
    }

}
