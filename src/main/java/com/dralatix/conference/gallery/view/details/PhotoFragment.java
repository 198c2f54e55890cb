/*
 * Shows one photo page of the gallery pager. newInstance copies the photo's id, its chosen image
 * URL and its caption into the arguments, and onCreate reads them back into fields. onCreateView
 * builds the page, sets up the caption and the tap-to-toggle header, then starts loadPhoto. The
 * image loader either marks the photo as loaded in the host activity or shows the unavailable
 * message. handleObserverMessage acts only on the matching page and works from the bitmap shown in
 * the ImageView.
 */
package com.dralatix.conference.gallery.view.details;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dralatix.conference.gallery.QMGalleryComponent;
import com.dralatix.conference.gallery.model.QMPhoto;
import com.dralatix.conference13.R;
import com.dralatix.core.pattern.observer.QMObservableContainer;
import com.dralatix.core.tools.log.QL;
import com.dralatix.quickstart.configuration.QMQuickEvent;
import com.dralatix.utility.TextUtility;
import com.squareup.picasso.Callback;

/**
 * One page of the photo pager: the large image (the medium one when there is no large one) with
 * its caption. Once the image has loaded, the photo can be saved to the device gallery or shared;
 * the pager screen sends those requests to the current page through handleObserverMessage.
 */
public class PhotoFragment extends Fragment implements QMObservableContainer {

    /**
     * Keys written in newInstance and read back in onCreate.
     */
    private static final String ARG_PHOTO_ID = "photoId";
    private static final String ARG_IMAGE_URL = "imageUrl";
    private static final String ARG_CAPTION = "caption";

    /**
     * Each of these stays null if the fragment has no arguments. The caption is then hidden, and
     * loadPhoto shows the unavailable message.
     */
    private String mPhotoId;
    private String mImageUrl;
    private String mCaption;

    /**
     * The views are set in onCreateView. Messages may arrive before that, so getLoadedBitmap
     * checks for a null ImageView.
     */
    private ImageView mPictureImageView;
    private ProgressBar mProgressBar;
    private TextView mPhotoUnavailableTextView;
    private TextView mCaptionTextView;

    /**
     * Only the photo's values are kept, so the page does not hold on to the model.
     */
    public static PhotoFragment newInstance(QMPhoto photo) {
        String imageUrl = photo.getLargeImageUrl();
        // If the large URL is empty the medium one is used. If both are empty, the argument is
        // empty and loadPhoto shows the unavailable message.
        if (TextUtils.isEmpty(imageUrl)) {
            imageUrl = photo.getMediumImageUrl();
        }
        Bundle args = new Bundle();
        args.putString(ARG_PHOTO_ID, photo.getPhotoId());
        args.putString(ARG_IMAGE_URL, imageUrl);
        args.putString(ARG_CAPTION, photo.getCaption());
        PhotoFragment fragment = new PhotoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            mPhotoId = args.getString(ARG_PHOTO_ID);
            mImageUrl = args.getString(ARG_IMAGE_URL);
            mCaption = args.getString(ARG_CAPTION);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.gallery_photo, container, false);
        mPictureImageView = (ImageView) view.findViewById(R.id.picture);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        mPhotoUnavailableTextView = (TextView) view.findViewById(R.id.photoUnavailableTextView);
        mCaptionTextView = (TextView) view.findViewById(R.id.photoCaptionTextView);

        TextUtility.setText(mCaptionTextView, mCaption);
        // A null or empty caption hides the caption view, so no blank bar is left.
        TextUtility.setViewVisibility(mCaptionTextView, TextUtils.isEmpty(mCaption) ? View.GONE : View.VISIBLE);
        // The unavailable message starts hidden and is shown only by showPhotoUnavailable.
        TextUtility.setViewVisibility(mPhotoUnavailableTextView, View.GONE);

        // A tap on the photo shows or hides the action bar, leaving the whole screen to the photo.
        mPictureImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GalleryDetailsFragmentActivity activity = getGalleryActivity();
                if (activity != null) {
                    activity.showHideHeaderBar();
                }
            }
        });
        loadPhoto();
        return view;
    }

    private void loadPhoto() {
        GalleryDetailsFragmentActivity activity = getGalleryActivity();
        // Without a host activity or an image URL there is nothing to load with, so the spinner is
        // hidden and the message is shown.
        if (activity == null || TextUtils.isEmpty(mImageUrl)) {
            showPhotoUnavailable();
            return;
        }
        TextUtility.setViewVisibility(mProgressBar, View.VISIBLE);
        QMQuickEvent quickEvent = activity.getQMQuickEvent();
        // The placeholder shows while the image downloads, and the progress bar ends in both the
        // success and the error callback.
        quickEvent.getQPicContext().with(activity)
                .load(mImageUrl)
                .placeholder(R.drawable.image_photo_placeholder)
                .into(mPictureImageView, new Callback() {
                    @Override
                    public void onSuccess() {
                        TextUtility.setViewVisibility(mProgressBar, View.GONE);
                        // Save and share are offered only for photos that are on screen.
                        GalleryDetailsFragmentActivity galleryActivity = getGalleryActivity();
                        if (galleryActivity != null) {
                            // The host records this id and rebuilds its options menu, which is how
                            // the photo becomes eligible for save and share.
                            galleryActivity.markPhotoAsLoaded(mPhotoId);
                            galleryActivity.supportInvalidateOptionsMenu();
                        }
                    }

                    @Override
                    public void onError() {
                        showPhotoUnavailable();
                    }
                });
    }

    private void showPhotoUnavailable() {
        TextUtility.setViewVisibility(mProgressBar, View.GONE);
        TextUtility.setViewVisibility(mPhotoUnavailableTextView, View.VISIBLE);
    }

    /**
     * Handles PHOTO_SAVE and PHOTO_SHARE for this page's photo; other messages and photos are
     * ignored.
     */
    @Override
    public void handleObserverMessage(int message, String photoId) {
        GalleryDetailsFragmentActivity activity = getGalleryActivity();
        // A null mPhotoId never matches, and any page whose id differs from the message's returns
        // at once.
        if (activity == null || mPhotoId == null || !mPhotoId.equals(photoId)) {
            return;
        }
        // The bitmap is taken from whatever the ImageView shows. If it is null, the request is
        // only logged and dropped.
        Bitmap bitmap = getLoadedBitmap();
        if (bitmap == null) {
            QL.with(activity.getQMQuickEvent().getQMContext(), this).w("Photo " + photoId + " is not loaded yet");
            return;
        }
        QMGalleryComponent galleryComponent = activity.qmGalleryComponent;
        // The caption is used as the title when present, otherwise the id, so a caption "" with id
        // "p1" gives the title "p1".
        String title = TextUtils.isEmpty(mCaption) ? mPhotoId : mCaption;
        switch (message) {
            case GalleryDetailsFragmentActivity.PHOTO_SAVE:
                galleryComponent.savePhotoToDefaultDeviceGalleryDirectory(activity, title, bitmap);
                break;

            case GalleryDetailsFragmentActivity.PHOTO_SHARE:
                // The photo id names the shared file, since a caption may not be a valid file name.
                Uri uri = galleryComponent.savePhotoToTempGalleryDirectory(mPhotoId, bitmap);
                // A null URI means the temp file was not produced, so no share is started.
                if (uri != null) {
                    startShareActivity(galleryComponent.getShareIntent(activity, uri, mCaption));
                }
                break;

            default:
                break;
        }
    }

    private void startShareActivity(Intent shareIntent) {
        try {
            startActivity(shareIntent);
        } catch (ActivityNotFoundException e) {
            // A device with no app able to take the share intent only gets a warning in the log.
            QL.with(getGalleryActivity().getQMQuickEvent().getQMContext(), this).w("No application to share the photo with");
        }
    }

    private Bitmap getLoadedBitmap() {
        if (mPictureImageView == null) {
            return null;
        }
        Drawable drawable = mPictureImageView.getDrawable();
        // Only a BitmapDrawable gives a bitmap. Any other drawable, or none, gives null.
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        return null;
    }

    private GalleryDetailsFragmentActivity getGalleryActivity() {
        // The host must be a GalleryDetailsFragmentActivity, or the cast fails. The result is null
        // while the fragment is detached.
        return (GalleryDetailsFragmentActivity) getActivity();
    }
}
