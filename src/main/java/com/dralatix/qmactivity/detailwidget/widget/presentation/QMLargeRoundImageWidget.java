/*
 * Shows a header with a name, a large photo cropped to a circle, and two small action images on
 * the right and left. It keeps its own dataMapper field of the listener-carrying interface type,
 * set through its own setDataMapper, and styleView and bindView read that field rather than the
 * base class's. setupView collects the four views from the holder on the view's tag. styleView
 * falls back to a centered, primary-color, size 24 name when the mapper gives no text style.
 * bindView loads each image from the first source present and attaches the two action listeners.
 */
package com.dralatix.qmactivity.detailwidget.widget.presentation;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralatix.conference13.R;
import com.dralatix.core.QMContext;
import com.dralatix.core.tools.log.QL;
import com.dralatix.core.view.ViewHolder;
import com.dralatix.qmactivity.detailwidget.datamapper.QMPresentationWidgetWithListenersDataMapperInterface;
import com.dralatix.qmactivity.detailwidget.style.QMWidgetStyle;
import com.dralatix.qmstylesheet.QMStyleSheet;
import com.dralatix.utility.TextUtility;
import com.dralatix.utility.picasso.CropCircleTransformation;
import com.dralatix.utility.picasso.QPicQMContext;

public class QMLargeRoundImageWidget extends QMPresentationWidget {

    // Text
    protected TextView textView;

    // Images
    protected ImageView topImageView;
    /**
     * The right and left images take the mapper's second and third image slots and its second and
     * third click listeners.
     */
    protected ImageView rightImageView;
    protected ImageView leftImageView;

    // Data Mapper
    protected QMPresentationWidgetWithListenersDataMapperInterface dataMapper;

    public QMLargeRoundImageWidget(Context context, QMContext qmContext, QMStyleSheet qrStylesheet, QPicQMContext qPicContext) {
        super(context, qmContext, qrStylesheet, qPicContext);
    }

    @Override
    public ViewHolder createWidgetViewHolder() {
        // The four ids registered here are exactly the ones setupView reads back, so adding a view
        // means changing both methods.
        ViewHolder viewHolder = new ViewHolder();

        viewHolder.putViewFromParent(getView(), R.id.attendeeFullNameTV);
        viewHolder.putViewFromParent(getView(), R.id.attendeePhotoIV);
        viewHolder.putViewFromParent(getView(), R.id.attendeeActionButtonPrimary);
        viewHolder.putViewFromParent(getView(), R.id.attendeeActionButtonSecondary);
        return viewHolder;
    }

    @Override
    public void setupView(View view) {
        super.setupView(view);
        View thisView = getView();
        ViewHolder viewHolder = (ViewHolder) thisView.getTag();
        // Without a holder on the tag, only an error is logged and the view fields are left as
        // they were.
        if (viewHolder != null) {
            textView = (TextView) viewHolder.get(R.id.attendeeFullNameTV);
            topImageView = (ImageView) viewHolder.get(R.id.attendeePhotoIV);
            rightImageView = (ImageView) viewHolder.get(R.id.attendeeActionButtonPrimary);
            leftImageView = (ImageView) viewHolder.get(R.id.attendeeActionButtonSecondary);
        } else {
            QL.with(qmContext, this).e("ViewHolder should not be null at this point. Please verify createWidgetViewHolder() is implemented and correctly fills the viewHolder in this widget");
        }
    }

    @Override
    public void styleView() {
        // A null style means the mapper leaves styling to the widget, so fixed defaults are used;
        // otherwise every attribute comes from the style.
        if (dataMapper.getTextView1Style() == null) {
            TextUtility.setTextGravity(textView, Gravity.CENTER);
            TextUtility.setTextColor(textView, qpStyleSheet.getPrimaryColor());
            TextUtility.setTextSize(textView, 24);
        } else {
            setTextStyle(textView, dataMapper.getTextView1Style());
        }
    }

    @Override
    protected void setTextStyle(TextView tv, QMWidgetStyle style) {
        if (style != null) {
            TextUtility.setTextColor(tv, style.textColor);
            TextUtility.setTextGravity(tv, style.textAlignment);
            TextUtility.setTextTypeFace(tv, style.textTypeface);
            TextUtility.setTextSize(tv, style.textSize);
        }
    }

    @Override
    public void bindView(View v) {
        // Goes through this class's setTextData, which sets the text directly.
        setTextData(textView, dataMapper.getTextView1Data());

        // Photo source priority is URI string, then resource string, then drawable id, with 0
        // meaning none. Only the photo gets the circle crop transform, and with no source it is
        // hidden.
        if (dataMapper.getImageView1ResourceStringUri() != null) {
            TextUtility.setViewVisibility(topImageView, View.VISIBLE);
            mQPicContext
                    .with(mContext)
                    .load(dataMapper.getImageView1ResourceStringUri())
                    .placeholder(dataMapper.getImageView1Placeholder())
                    .transform(new CropCircleTransformation())
                    .into(topImageView);
        } else if (dataMapper.getImageView1ResourceString() != null) {
            TextUtility.setViewVisibility(topImageView, View.VISIBLE);
            mQPicContext
                    .with(mContext)
                    .load(dataMapper.getImageView1ResourceString())
                    .placeholder(dataMapper.getImageView1Placeholder())
                    .transform(new CropCircleTransformation())
                    .into(topImageView);
        } else if (dataMapper.getImageView1ResourceStringDrawable() != 0) {
            TextUtility.setViewVisibility(topImageView, View.VISIBLE);
            mQPicContext
                    .with(mContext)
                    .load(dataMapper.getImageView1ResourceStringDrawable())
                    .placeholder(dataMapper.getImageView1Placeholder())
                    .transform(new CropCircleTransformation())
                    .into(topImageView);
        } else {
            TextUtility.setViewVisibility(topImageView, View.GONE);
        }

        // The second image slot feeds the right image with the same priority, without cropping.
        if (dataMapper.getImageView2ResourceStringUri() != null) {
            TextUtility.setViewVisibility(rightImageView, View.VISIBLE);
            mQPicContext
                    .with(mContext)
                    .load(dataMapper.getImageView2ResourceStringUri())
                    .placeholder(dataMapper.getImageView2Placeholder())
                    .into(rightImageView);
        } else if (dataMapper.getImageView2ResourceString() != null) {
            TextUtility.setViewVisibility(rightImageView, View.VISIBLE);
            mQPicContext
                    .with(mContext)
                    .load(dataMapper.getImageView2ResourceString())
                    .placeholder(dataMapper.getImageView2Placeholder())
                    .into(rightImageView);
        } else if (dataMapper.getImageView2ResourceStringDrawable() != 0) {
            TextUtility.setViewVisibility(rightImageView, View.VISIBLE);
            mQPicContext
                    .with(mContext)
                    .load(dataMapper.getImageView2ResourceStringDrawable())
                    .placeholder(dataMapper.getImageView2Placeholder())
                    .into(rightImageView);
        } else {
            TextUtility.setViewVisibility(rightImageView, View.GONE);
        }

        // The third image slot feeds the left image in the same way.
        if (dataMapper.getImageView3ResourceStringUri() != null) {
            TextUtility.setViewVisibility(leftImageView, View.VISIBLE);
            mQPicContext
                    .with(mContext)
                    .load(dataMapper.getImageView3ResourceStringUri())
                    .placeholder(dataMapper.getImageView3Placeholder())
                    .into(leftImageView);
        } else if (dataMapper.getImageView3ResourceString() != null) {
            TextUtility.setViewVisibility(leftImageView, View.VISIBLE);
            mQPicContext
                    .with(mContext)
                    .load(dataMapper.getImageView3ResourceString())
                    .placeholder(dataMapper.getImageView3Placeholder())
                    .into(leftImageView);
        } else if (dataMapper.getImageView3ResourceStringDrawable() != 0) {
            TextUtility.setViewVisibility(leftImageView, View.VISIBLE);
            mQPicContext
                    .with(mContext)
                    .load(dataMapper.getImageView3ResourceStringDrawable())
                    .placeholder(dataMapper.getImageView3Placeholder())
                    .into(leftImageView);
        } else {
            TextUtility.setViewVisibility(leftImageView, View.GONE);
        }

        // Listeners are set on every bind, even when an image was hidden above, and replace
        // whatever listener the view had before.
        rightImageView.setOnClickListener(dataMapper.getImageView2ClickListener());
        leftImageView.setOnClickListener(dataMapper.getImageView3ClickListener());
    }

    @Override
    public int getLayout() {
        // This layout must contain the four ids registered in createWidgetViewHolder.
        return R.layout.attendee_detail_heading;
    }

    @Override
    protected void setTextData(TextView tv, String data) {
        TextUtility.setText(tv, data);
    }

    /**
     * Takes the listener-carrying interface, so the widget can read image slots 2 and 3 and their
     * click listeners; it sets only this class's field, not the base class's.
     */
    public void setDataMapper(QMPresentationWidgetWithListenersDataMapperInterface dataMapper) {
        this.dataMapper = dataMapper;
    }
}
