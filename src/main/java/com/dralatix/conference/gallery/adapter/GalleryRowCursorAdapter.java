/*
 * Lists galleries one per row from a cursor. Each row is turned into a gallery model through the
 * injected DAO. The title, a cleaned description and a small preview image loaded through the
 * picture context are bound into the row. styleContents then colours the text views that the most
 * recent bindContents call looked up, so it must run after binding for the same row.
 */
package com.dralatix.conference.gallery.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralatix.adapter.QMCursorAdapter2;
import com.dralatix.conference.gallery.dao.GalleryDAO;
import com.dralatix.conference.gallery.model.QMGallery;
import com.dralatix.conference13.R;
import com.dralatix.qmstylesheet.QMStyleSheet;
import com.dralatix.utility.TextUtility;
import com.dralatix.utility.picasso.QPicQMContext;
import com.squareup.picasso.RequestCreator;

public class GalleryRowCursorAdapter extends QMCursorAdapter2 {

    private GalleryDAO mGalleryDAO;
    private Drawable placeholder;
    private TextView titleTextView;
    private TextView descriptionTextView;
    private ImageView galleryPreviewImageView;
    private QPicQMContext mQPicContext;

    /**
     * Stores the DAO, picture context and placeholder for later binds, and passes true to the
     * superclass in the slot after the cursor.
     */
    public GalleryRowCursorAdapter(Context context, GalleryDAO galleryDAO, QPicQMContext qPicContext, QMStyleSheet styleSheet, Cursor c, int flags, boolean isEnabled, Drawable placeholderImage) {
        super(context, styleSheet, c, true, isEnabled);
        mGalleryDAO = galleryDAO;
        mQPicContext = qPicContext;
        placeholder = placeholderImage;
    }

    protected void bindContents(View view, final Context context, final Cursor cursor) {

		// The cursor is expected to be positioned on the row being bound. The gallery id set as
		// the view tag lets other code identify which gallery a row shows.
		final QMGallery gallery = mGalleryDAO.init(cursor);
		view.setTag(gallery.getGalleryId());
		// These views are kept in fields rather than locals because styleContents reads them
		// afterwards.
		titleTextView = (TextView) view.findViewById(R.id.listSubtitleRowTitle);
		descriptionTextView = (TextView) view.findViewById(R.id.listSubtitleRowSubtitle);
		galleryPreviewImageView = (ImageView) view.findViewById(R.id.galleryPreviewImageView);

		
		TextUtility.setText(titleTextView, gallery.getTitle());
		String description = gallery.getDescription();
		// The literal text "null" is treated as no description, matched case-insensitively after
		// trimming. For example, " NULL " becomes an empty string, while an empty or null
		// description is passed through unchanged.
		if(!TextUtils.isEmpty(description)){
		    description = description.trim();
		    if(description.toLowerCase().equals("null")){
		        description = "";
		    }
		}
		TextUtility.setText(descriptionTextView, description);
		
		String imageUrl = gallery.getSmallImageUrl();
		RequestCreator image = mQPicContext.with(getContext()).load(imageUrl);
		// A placeholder given at construction wins; otherwise the app's default photo placeholder
		// is shown while the image loads.
		if (placeholder != null) {
		    image.placeholder(placeholder);
		} else {
		    image.placeholder(com.dralatix.conference13.R.drawable.image_photo_placeholder);
		}
		image.into(galleryPreviewImageView);
		
	}

    /**
     * Relies on titleTextView and descriptionTextView from the last bindContents call; before any
     * bind they are unset.
     */
    protected void styleContents(View view){
		TextUtility.setTextColor(titleTextView, styleSheet.getPrimaryColor());
		TextUtility.setTextColor(descriptionTextView, styleSheet.getSecondaryColor());
	}


    @Override
    protected int getLayoutByViewType(int viewType) {
        // Every view type maps to the same gallery_row layout.
        switch (viewType) {

            default:
                return R.layout.gallery_row;

        }
    }
}
