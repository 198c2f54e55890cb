/*
 * Shows one gallery as an activity-feed card. The card has the gallery title and a row of up to
 * three recent photo thumbnails. The constructor queries the photo DAO at once for the newest
 * photo timestamp, which feeds the time and date labels, and for the recent photos. bindContents
 * builds the thumbnail row and keeps the row view. The title and photo click handlers use that
 * view to start the gallery component's detail screen, so clicks need a prior bind.
 */
package com.dralatix.conference.gallery.dataSource;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.activityfeed.dao.DataSourceFeedItemLink;
import com.dralatix.conference.activityfeed.view.FeedItem;
import com.dralatix.conference.gallery.QMGalleryComponent;
import com.dralatix.conference.gallery.dao.PhotoDAO;
import com.dralatix.conference.gallery.model.QMGallery;
import com.dralatix.conference.gallery.model.QMPhoto;
import com.dralatix.conference13.R;
import com.dralatix.quickstart.configuration.QMComponent;
import com.dralatix.quickstart.configuration.QMQuickEvent;
import com.dralatix.ui.widget.SquareImageView;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.DateTimeExtensions;
import com.dralatix.utility.TextUtility;
import com.dralatix.utility.picasso.QPicQMContext;

import java.util.List;

public class GalleryFeedItem extends FeedItem {

	/**
	 * Used both as the query limit for recent photos and as the number of thumbnail slots per
	 * card. It is public, static and not final, so a change affects every card.
	 */
	public static int NUMBER_OF_PHOTOS_PER_ROW = 3;
	
	protected QMGallery mGallery;
	protected LinearLayout mPhotosLayout;
	protected TextView mTitleTextView;
	protected List<QMPhoto> mPhotos;
	protected PhotoDAO mPhotoDAO;
	protected String mModifiedTimeOfMostRecentPhoto;
    private QPicQMContext mQPicContext;
    protected View mView;

    public GalleryFeedItem(QMQuickEvent quickEvent, PhotoDAO photoDAO, QMGallery gallery, boolean isTransparencyOn) {
		super(quickEvent, isTransparencyOn);
        mGallery = gallery;
        mPhotoDAO = photoDAO;
        // Both queries run here, on construction, not on bind. The timestamp is stored before
        // setPriority is called.
        mModifiedTimeOfMostRecentPhoto = mPhotoDAO.modifiedTimeOfGalleryBasedOnMostRecentPhoto(mGallery.getGalleryId());
        setPriority(calculatePriorityBasedOnDisplayTime());
        Cursor cursor = mPhotoDAO.getRecentPhotos(mGallery.getGalleryId(), NUMBER_OF_PHOTOS_PER_ROW);
		mPhotos = mPhotoDAO.convertToList(cursor);
		mQPicContext = quickEvent.getQPicContext();
	}

    /**
     * Counts the loaded recent photos, which the query caps at NUMBER_OF_PHOTOS_PER_ROW.
     */
    public int getNumberOfNewPhotos(){
    	return mPhotos.size();
    }

	@Override
	protected void showCurrentView(View row) {
		LinearLayout card = (LinearLayout) row.findViewById(R.id.cardItemGallery);
		TextUtility.setViewVisibility(card, View.VISIBLE);
	}

	@Override
	protected String getTimeDisplayValue() {
		// The stored text is parsed as epoch-based long time and formatted as hour and minutes. A
		// null, empty or all-blank timestamp gives "".
		return (!TextUtils.isEmpty(mModifiedTimeOfMostRecentPhoto) && !TextUtils.isEmpty(mModifiedTimeOfMostRecentPhoto.trim())) ? DateTimeExtensions.formatTime(
                Long.valueOf(mModifiedTimeOfMostRecentPhoto),
				"k:mm") : "";
	}
	
	@Override
	protected String getDateDisplayValue() {
		// Same parsing as getTimeDisplayValue, formatted as year-month-day.
		return (!TextUtils.isEmpty(mModifiedTimeOfMostRecentPhoto) && !TextUtils.isEmpty(mModifiedTimeOfMostRecentPhoto.trim())) ? DateTimeExtensions.formatTime(
                Long.valueOf(mModifiedTimeOfMostRecentPhoto),
				"yyyy-MM-dd") : "";
	}

	@Override
	protected void bindContents(View row) {
		mTitleTextView = (TextView) row.findViewById(R.id.galleryTitle);
        mPhotosLayout = (LinearLayout) row.findViewById(R.id.photos);
		TextUtility.setText(mTitleTextView, mGallery.getTitle());
		mTitleTextView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onClickTitle();

			}
		});

		// Clearing first matters because a reused row still holds the previous card's thumbnails.
		mPhotosLayout.removeAllViews();
		for (final QMPhoto photo : mPhotos) {
			mPhotosLayout.addView(getPhotoView(row, photo));
		}
		// Pads the row with blank views so every card keeps the same slot widths. With one photo
		// and three slots, two empty views are added.
		int numEmptyPhotos = NUMBER_OF_PHOTOS_PER_ROW - mPhotos.size();
		if (numEmptyPhotos > 0) {
			for (int i = 0; i < numEmptyPhotos; i++) {
				mPhotosLayout.addView(getEmptyPhotoView(row));
			}
		}
        // Kept so the click handlers can reach a Context to start the detail activity.
        mView = row;
	}

	private ImageView getPhotoView(View row, final QMPhoto photo) {
		ImageView photoView = getEmptyPhotoView(row);

        // Loads the medium image URL, not the large one, showing the standard placeholder until it
        // arrives.
        mQPicContext.with(row.getContext())
        .load(photo.getMediumImageUrl())
        .placeholder(R.drawable.image_photo_placeholder)
        .into(photoView);

        photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		photoView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Passes the photo's record id so the detail screen can open on this photo.
				onClickPhoto(photo.getId());
			}
		});
		return photoView;

	}

	private ImageView getEmptyPhotoView(View row) {
        // Each slot is a square image view with weight 1, so the slots share the row width
        // equally. Each has a 12dp right margin.
        ImageView photoView = new SquareImageView(row.getContext());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		params.setMargins(0, 0, ActivityUtility.convertDipToPxInt(row.getContext(), 12), 0);
		params.weight = 1f;
		photoView.setLayoutParams(params);
		return photoView;
	}

	@Override
	protected void styleContents() {
		// The title colour depends on whether the feed is drawn with transparency.
		TextUtility.setTextColor(mTitleTextView, styleSheet.getActivityFeedPrimaryColor(mIsTransparencyOn));
		TextUtility.setTextSize(mTitleTextView, styleSheet.getCardTitleTextSize());
		mTitleTextView.setTypeface(styleSheet.getSansSerifLightTypeface());
	}

	public DataSourceFeedItemLink.ComponentType getComponentType() {
		return DataSourceFeedItemLink.ComponentType.Gallery;
	}


	@Override
	public void onItemClick(Context context) {
		onClickTitle();
	}

	private void onClickTitle() {
		// Looks up the gallery component by name and asks it for the detail intent. The gallery's
		// record id goes into the bundle under "ID".
		QMComponent qpComponent = (QMComponent) mQMQuickEvent.getQMComponentsByName().get(QMGalleryComponent.getComponentName());
		Intent intent = qpComponent.getDetailIntent(mView.getContext(), null);
        Bundle b = new Bundle();
        b.putLong("ID", mGallery.getId());
		intent.putExtras(b);
		mView.getContext().startActivity(intent);
	}

    /**
     * Builds the same intent as onClickTitle but adds the photo record id under PHOTO_RECORD_ID.
     */
    private void onClickPhoto(long photoRecordId) {
		QMComponent qpComponent = (QMComponent) mQMQuickEvent.getQMComponentsByName().get(QMGalleryComponent.getComponentName());
		Intent intent = qpComponent.getDetailIntent(mView.getContext(), null);
        Bundle b = new Bundle();
        b.putLong("ID", mGallery.getId());
        b.putLong(QMBundleKeys.PHOTO_RECORD_ID, photoRecordId);
		intent.putExtras(b);
		mView.getContext().startActivity(intent);
	}

    /**
     * Invalidates the gallery and every loaded photo model, skipping whichever is null.
     */
    public void cleanupFeedItem(){
        if(mGallery != null){
            mGallery.invalidate();
        }
        if(mPhotos != null) {
            for(QMPhoto photo : mPhotos){
                photo.invalidate();
            }
        }
    }

    public long getGalleryId() {
        // Returns -1 when no gallery is held.
        return mGallery == null?-1:mGallery.getId();
    }
}
