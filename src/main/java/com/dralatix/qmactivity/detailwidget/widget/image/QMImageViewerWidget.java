/*
 * Shows one picture with a progress bar, an unavailable-photo label and a caption, building on
 * QMMultiImageWidget for the image list and picture loader. setupView pulls the four views from
 * the holder filled in createWidgetViewHolder, and styleView colors the two labels from the style
 * sheet's gallery settings. bindView hides the progress and unavailable views and loads the first
 * image resource into the picture through the loader, with a placeholder drawable.
 */
package com.dralatix.qmactivity.detailwidget.widget.image;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dralatix.conference13.R;
import com.dralatix.core.QMContext;
import com.dralatix.core.tools.log.QL;
import com.dralatix.core.view.ViewHolder;
import com.dralatix.qmstylesheet.QMStyleSheet;
import com.dralatix.utility.TextUtility;
import com.dralatix.utility.picasso.QPicQMContext;

public class QMImageViewerWidget extends QMMultiImageWidget {

    private TextView qPhotoUnavailableTextView;
    private TextView mCaptionTextView;
    private ProgressBar qProgressBar;
    private ImageView photoImageView;

    public QMImageViewerWidget(Context context, QMContext qmContext, QMStyleSheet styleSheet, QPicQMContext mPic) {
        super(context, qmContext, styleSheet, mPic);
    }

    @Override
    public ViewHolder createWidgetViewHolder() {
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.putViewFromParent(getView(), R.id.progressBar);
        viewHolder.putViewFromParent(getView(), R.id.photoUnavailableTextView);
        viewHolder.putViewFromParent(getView(), R.id.photoCaptionTextView);
        viewHolder.putViewFromParent(getView(), R.id.picture);

        return viewHolder;
    }

    @Override
    public void setupView(View view) {
        super.setupView(view);
        View thisView = getView();
        // The tag comes from QMWidget.createView, which must run first; without it these fields
        // stay null for styleView and bindView.
        ViewHolder viewHolder = (ViewHolder) thisView.getTag();
        if (viewHolder != null) {
            qProgressBar = (ProgressBar) viewHolder.get(R.id.progressBar);
            qPhotoUnavailableTextView = (TextView)viewHolder.get(R.id.photoUnavailableTextView);
            mCaptionTextView = (TextView) viewHolder.get(R.id.photoCaptionTextView);
            photoImageView = (ImageView) viewHolder.get(R.id.picture);
        } else {
            QL.with(qmContext, this)
                    .e("ViewHolder should not be null at this point. Please verify createWidgetViewHolder() is implemented and correctly fills the viewHolder in this widget");
        }

    }

    @Override
    public void styleView() {
        TextUtility.setTextColor(mCaptionTextView, qpStyleSheet.getPhotoGalleryCaptionColor());
        TextUtility.setTextColor(qPhotoUnavailableTextView, qpStyleSheet.getPhotoGalleryUnavailablePhotoTextColor());
    }

    @Override
    public void bindView(View v) {
        // GONE frees the progress bar's space, while INVISIBLE keeps the label's space in the
        // layout.
        qProgressBar.setVisibility(View.GONE);
        qPhotoUnavailableTextView.setVisibility(View.INVISIBLE);
        // Only the first entry of imageResources is loaded, and any further entries are not shown
        // by this widget.
        mQPicContext.with(mContext)
                .load(imageResources.get(0))
                .placeholder(R.drawable.image_photo_placeholder)
                .into(photoImageView);

        TextUtility.setText(mCaptionTextView, "test image");
    }

    @Override
    protected int getLayout() {
        return R.layout.gallery_photo;
    }
}
