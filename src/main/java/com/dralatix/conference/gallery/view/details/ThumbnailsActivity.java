/*
 * Shows photo thumbnails in a grid and returns the row id of the tapped photo to the caller.
 * onCreate inflates the layout, then runs setupActivity, bindContents and styleViews. bindContents
 * reads a photo cursor and turns it into mPhotos. The inner adapter and the click listener both
 * index mPhotos by grid position. onDestroy invalidates those photos and closes the cursor.
 */
package com.dralatix.conference.gallery.view.details;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.dralatix.conference.gallery.QMGalleryComponent;
import com.dralatix.conference.gallery.model.QMGallery;
import com.dralatix.conference.gallery.model.QMPhoto;
import com.dralatix.conference13.R;
import com.dralatix.qmactivity.QMActionBarFragmentActivity;
import com.dralatix.ui.widget.SquareImageView;
import com.dralatix.utility.picasso.QPicQMContext;

import java.util.ArrayList;

/**
 * Grid of photo thumbnails. With an "ID" extra (a gallery row id) it shows that gallery's photos,
 * otherwise every photo. A tap returns the chosen photo's row id as the long extra "ID".
 */
public class ThumbnailsActivity extends QMActionBarFragmentActivity {

    /**
     * The shared component cast from qmComponent; it supplies both the gallery DAO and the photo
     * DAO used in bindContents.
     */
    private QMGalleryComponent mGalleryComponent;
    private GridView mGridView;
    /**
     * Stays open after the list is built and is closed only in onDestroy.
     */
    private Cursor mCursor;
    /**
     * Photos in grid order: cell n shows mPhotos.get(n), and a tap on cell n returns that same
     * element's id.
     */
    private ArrayList<QMPhoto> mPhotos;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery_thumbnails);
        // This must run before bindContents, which needs mGridView and mGalleryComponent to be
        // assigned.
        setupActivity();
        bindContents();
        styleViews();
    }

    @Override
    protected void setupActivity() {
        super.setupActivity();
        mGalleryComponent = (QMGalleryComponent) qmComponent;
        mGridView = (GridView) findViewById(R.id.thumbnailsGridView);
    }

    @Override
    protected void bindContents() {
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey("ID")) {
            // The gallery is loaded by its local row id only to read its gallery id, and is
            // invalidated once the photo cursor exists.
            QMGallery gallery = mGalleryComponent.getGalleryDAO().init(extras.getLong("ID"));
            mCursor = mGalleryComponent.getPhotoDAO().getListingData(gallery.getGalleryId());
            gallery.invalidate();
        } else {
            mCursor = mGalleryComponent.getPhotoDAO().getListingData();
        }
        // The list comes from the same cursor, so gallery filtering and order carry over to the
        // grid.
        mPhotos = mGalleryComponent.getPhotoDAO().convertToList(mCursor);

        mGridView.setAdapter(new ThumbnailAdapter(getQMQuickEvent().getQPicContext()));
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent result = new Intent();
                // For example, tapping the third cell sends back mPhotos.get(2).getId() and closes
                // the screen with RESULT_OK.
                result.putExtra("ID", mPhotos.get(position).getId());
                setResult(RESULT_OK, result);
                finish();
            }
        });
    }

    @Override
    protected void styleViews() {
        mGridView.setBackgroundColor(styleSheet.getBackgroundColor());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null checks cover the case where bindContents never assigned the list or the cursor.
        if (mPhotos != null) {
            for (QMPhoto photo : mPhotos) {
                photo.invalidate();
            }
        }
        if (mCursor != null) {
            mCursor.close();
        }
    }

    /**
     * Square cells showing the smallest image each photo has.
     */
    private class ThumbnailAdapter extends BaseAdapter {

        private QPicQMContext mQPicContext;

        ThumbnailAdapter(QPicQMContext qPicContext) {
            mQPicContext = qPicContext;
        }

        @Override
        public int getCount() {
            return mPhotos.size();
        }

        @Override
        public Object getItem(int position) {
            return mPhotos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return mPhotos.get(position).getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A non-null convertView is a cell this adapter made earlier, so it keeps its square
            // shape and crop and only its image is reloaded.
            ImageView imageView = (ImageView) convertView;
            if (imageView == null) {
                imageView = new SquareImageView(ThumbnailsActivity.this);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            QMPhoto photo = mPhotos.get(position);
            // The URL falls back from small to medium to large, taking the first one that is not
            // empty.
            String imageUrl = photo.getSmallImageUrl();
            if (TextUtils.isEmpty(imageUrl)) {
                imageUrl = photo.getMediumImageUrl();
            }
            if (TextUtils.isEmpty(imageUrl)) {
                imageUrl = photo.getLargeImageUrl();
            }
            // The placeholder is shown in the cell until the chosen image is loaded.
            mQPicContext.with(ThumbnailsActivity.this)
                    .load(imageUrl)
                    .placeholder(R.drawable.image_photo_placeholder)
                    .into(imageView);
            return imageView;
        }
    }
}
