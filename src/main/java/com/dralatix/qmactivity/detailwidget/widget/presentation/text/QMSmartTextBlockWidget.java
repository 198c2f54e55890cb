/*
 * Shows up to five text rows, a badge and three optional images in the qm_multitext_label layout,
 * and is the base that the other text widgets here build on. createWidgetViewHolder collects the
 * layout's views. setupView reads them back from the ViewHolder held in the view's tag and stores
 * them in fields. styleView and bindView then work only through those fields, taking both styles
 * and content from dataMapper. So setupView must have filled the fields before either of them
 * runs. The picture context passed to the constructor is used only to load the three images in
 * bindView.
 */
package com.dralatix.qmactivity.detailwidget.widget.presentation.text;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralatix.conference13.R;
import com.dralatix.core.QMContext;
import com.dralatix.core.tools.log.QL;
import com.dralatix.core.view.ViewHolder;
import com.dralatix.qmactivity.detailwidget.widget.presentation.QMPresentationWidget;
import com.dralatix.qmstylesheet.QMStyleSheet;
import com.dralatix.utility.TextUtility;
import com.dralatix.utility.picasso.QPicQMContext;
import com.squareup.picasso.Transformation;

public class QMSmartTextBlockWidget extends QMPresentationWidget {

    /**
     * Outer layout of the widget, taken from multiTextLayout in setupView; it stays null until
     * then.
     */
    protected ViewGroup widgetLayout;
    /**
     * Container that holds the text rows; subclasses change its padding in styleView, so it must
     * be set before they do.
     */
    protected ViewGroup textViewsLayout;

    /**
     * Row-level action view from rowRightAction; it is hidden at the end of every bindView.
     */
    protected View mRightActionView;

    /**
     * Stores nothing itself; subclasses set the data mapper after this call returns.
     */
    public QMSmartTextBlockWidget(Context mContext, QMContext qmContext, QMStyleSheet qpStyleSheet, QPicQMContext mQPicContext) {
        super(mContext, qmContext, qpStyleSheet, mQPicContext);
    }

    @Override
    public ViewHolder createWidgetViewHolder() {
        // Every id added here must be one that setupView reads back with get; an id left out would
        // leave its field unassigned.
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.putViewFromParent(getView(), R.id.multiTextLayout);
        viewHolder.putViewFromParent(getView(), R.id.textViewsLayout);
        viewHolder.putViewFromParent(getView(), R.id.multiTextRow1);
        viewHolder.putViewFromParent(getView(), R.id.multiTextRow2);
        viewHolder.putViewFromParent(getView(), R.id.multiTextRow3);
        viewHolder.putViewFromParent(getView(), R.id.multiTextRow4);
        viewHolder.putViewFromParent(getView(), R.id.multiTextRow5);
        viewHolder.putViewFromParent(getView(), R.id.rightBadge);
        viewHolder.putViewFromParent(getView(), R.id.leftImage);
        viewHolder.putViewFromParent(getView(), R.id.rightArrow);
        viewHolder.putViewFromParent(getView(), R.id.topRightImage);
        viewHolder.putViewFromParent(getView(), R.id.rowRightAction);
        return viewHolder;
    }

    /**
     * Inflated layout; it must contain every id looked up in createWidgetViewHolder.
     */
    @Override
    public int getLayout() {
        return R.layout.qm_multitext_label;
    }

    @Override
    public void setupView(View view) {
        // The parent setup runs first, and the ViewHolder is then read from the tag of getView()
        // rather than from the view argument.
        super.setupView(view);
        View thisView = getView();
        ViewHolder viewHolder = (ViewHolder) thisView.getTag();
        // If the tag holds no ViewHolder, no fields are assigned and only an error is logged, so
        // later styleView or bindView calls meet null views.
        if(viewHolder != null){
            widgetLayout = (ViewGroup)viewHolder.get(R.id.multiTextLayout);
            textViewsLayout = (ViewGroup)viewHolder.get(R.id.textViewsLayout);
            textView1 = (TextView)viewHolder.get(R.id.multiTextRow1);
            textView2 = (TextView)viewHolder.get(R.id.multiTextRow2);
            textView3 = (TextView)viewHolder.get(R.id.multiTextRow3);
            textView4 = (TextView)viewHolder.get(R.id.multiTextRow4);
            textView5 = (TextView)viewHolder.get(R.id.multiTextRow5);
            badgeText = (TextView) viewHolder.get(R.id.rightBadge);
            imageView1 = (ImageView)viewHolder.get(R.id.leftImage);
            imageView2 = (ImageView)viewHolder.get(R.id.rightArrow);
            imageView3 = (ImageView)viewHolder.get(R.id.topRightImage);
            mRightActionView = viewHolder.get(R.id.rowRightAction);
        } else {
            QL.with(qmContext, this).e("ViewHolder should not be null at this point. Please verify createWidgetViewHolder() is implemented and correctly fills the viewHolder in this widget");
        }
    }

    @Override
    public void styleView() {

        // Each text row, and the badge, falls back to fixed defaults only when the mapper gives no
        // style for it: left gravity, size 14, and the primary colour for row 1 but the secondary
        // colour for rows 2 to 5 and the badge. A non-null style is passed whole to setTextStyle
        // instead. For example, QMTextBlockWidget gives row 1 a size-16 style, so it takes the
        // else branch and never gets size 14.
        if(dataMapper.getTextView1Style() == null) {
            TextUtility.setTextGravity(textView1, Gravity.LEFT);
            TextUtility.setTextColor(textView1, qpStyleSheet.getPrimaryColor());
            TextUtility.setTextSize(textView1, 14f);
        } else {
            setTextStyle(textView1, dataMapper.getTextView1Style());
        }

        if(dataMapper.getTextView2Style() == null) {
            TextUtility.setTextGravity(textView2, Gravity.LEFT);
            TextUtility.setTextColor(textView2, qpStyleSheet.getSecondaryColor());
            TextUtility.setTextSize(textView2, 14f);
        } else {
            setTextStyle(textView2, dataMapper.getTextView2Style());
        }

        if(dataMapper.getTextView3Style() == null) {
            TextUtility.setTextGravity(textView3, Gravity.LEFT);
            TextUtility.setTextColor(textView3, qpStyleSheet.getSecondaryColor());
            TextUtility.setTextSize(textView3, 14f);
        } else {
            setTextStyle(textView3, dataMapper.getTextView3Style());
        }

        if(dataMapper.getTextView4Style() == null) {
            TextUtility.setTextGravity(textView4, Gravity.LEFT);
            TextUtility.setTextColor(textView4, qpStyleSheet.getSecondaryColor());
            TextUtility.setTextSize(textView4, 14f);
        } else {
            setTextStyle(textView4, dataMapper.getTextView4Style());
        }

        if(dataMapper.getTextView5Style() == null) {
            TextUtility.setTextGravity(textView5, Gravity.LEFT);
            TextUtility.setTextColor(textView5, qpStyleSheet.getSecondaryColor());
            TextUtility.setTextSize(textView5, 14f);
        } else {
            setTextStyle(textView5, dataMapper.getTextView5Style());
        }

        // The badge follows the same rule as rows 2 to 5: with no style it gets left gravity, the
        // secondary colour and size 14.
        if(dataMapper.getBadgeTextStyle() == null) {
            TextUtility.setTextGravity(badgeText, Gravity.LEFT);
            TextUtility.setTextColor(badgeText, qpStyleSheet.getSecondaryColor());
            TextUtility.setTextSize(badgeText, 14f);
        } else {
            setTextStyle(badgeText, dataMapper.getBadgeTextStyle());
        }
    }

    @Override
    public void bindView(View v) {

        // Every row is bound on each call, including rows whose mapper data may be null;
        // setTextData decides how such a row is shown.
        setTextData(textView1, dataMapper.getTextView1Data());
        setTextData(textView2, dataMapper.getTextView2Data());
        setTextData(textView3, dataMapper.getTextView3Data());
        setTextData(textView4, dataMapper.getTextView4Data());
        setTextData(textView5, dataMapper.getTextView5Data());

        setTextData(badgeText, dataMapper.getBadgeTextData());

        // The transformation is read once and shared by whichever source branch is chosen below,
        // so a null transformation simply skips the transform step.
        Transformation transformation = dataMapper.getImageView1Transformation();
        // Sources are checked in a fixed order: URI string, then resource string, then drawable
        // id. For example, with a null URI, a null resource string and drawable id 7, the third
        // branch loads the drawable. With all three unset (null, null, 0), the image is set to
        // GONE. Each loading branch first makes the view VISIBLE, so reuse after a GONE bind shows
        // it again.
        if(dataMapper.getImageView1ResourceStringUri() != null){
            TextUtility.setViewVisibility(imageView1, View.VISIBLE);
            if(transformation != null){
                mQPicContext
                        .with(mContext)
                        .load(dataMapper.getImageView1ResourceStringUri())
                        .placeholder(dataMapper.getImageView1Placeholder())
                        .transform(transformation)
                        .into(imageView1);
            } else {
                mQPicContext
                        .with(mContext)
                        .load(dataMapper.getImageView1ResourceStringUri())
                        .placeholder(dataMapper.getImageView1Placeholder())
                        .into(imageView1);
            }
        } else if(dataMapper.getImageView1ResourceString() != null){
            // Reached only when the URI getter returns null, so a resource string is ignored
            // whenever a URI is also present.
            TextUtility.setViewVisibility(imageView1, View.VISIBLE);
            if(transformation != null){
                mQPicContext
                        .with(mContext)
                        .load(dataMapper.getImageView1ResourceString())
                        .placeholder(dataMapper.getImageView1Placeholder())
                        .transform(transformation)
                        .into(imageView1);
            } else {
                mQPicContext
                        .with(mContext)
                        .load(dataMapper.getImageView1ResourceString())
                        .placeholder(dataMapper.getImageView1Placeholder())
                        .into(imageView1);
            }
        } else if(dataMapper.getImageView1ResourceStringDrawable() != 0){
            // A drawable id of 0 counts as "no drawable", so this branch needs a non-zero id.
            TextUtility.setViewVisibility(imageView1, View.VISIBLE);
            if(transformation != null) {
                mQPicContext
                        .with(mContext)
                        .load(dataMapper.getImageView1ResourceStringDrawable())
                        .placeholder(dataMapper.getImageView1Placeholder())
                        .transform(transformation)
                        .into(imageView1);
            } else {
                mQPicContext
                        .with(mContext)
                        .load(dataMapper.getImageView1ResourceStringDrawable())
                        .placeholder(dataMapper.getImageView1Placeholder())
                        .into(imageView1);
            }
        } else {
            // With no source, the view is hidden rather than given its placeholder, and no load is
            // started.
            TextUtility.setViewVisibility(imageView1, View.GONE);
        }

        // The variable is reassigned rather than reused, so image 1's transformation never carries
        // over to image 2.
        transformation = dataMapper.getImageView2Transformation();
        if(dataMapper.getImageView2ResourceStringUri() != null){
            TextUtility.setViewVisibility(imageView2, View.VISIBLE);
            if(transformation != null){
                mQPicContext
                        .with(mContext)
                        .load(dataMapper.getImageView2ResourceStringUri())
                        .placeholder(dataMapper.getImageView2Placeholder())
                        .transform(transformation)
                        .into(imageView2);
            } else {
                mQPicContext
                        .with(mContext)
                        .load(dataMapper.getImageView2ResourceStringUri())
                        .placeholder(dataMapper.getImageView2Placeholder())
                        .into(imageView2);
            }
        } else if(dataMapper.getImageView2ResourceString() != null){
            TextUtility.setViewVisibility(imageView2, View.VISIBLE);
            if(transformation != null){
                mQPicContext
                        .with(mContext)
                        .load(dataMapper.getImageView2ResourceString())
                        .placeholder(dataMapper.getImageView2Placeholder())
                        .transform(transformation)
                        .into(imageView2);
            } else {
                mQPicContext
                        .with(mContext)
                        .load(dataMapper.getImageView2ResourceString())
                        .placeholder(dataMapper.getImageView2Placeholder())
                        .into(imageView2);
            }
        } else if(dataMapper.getImageView2ResourceStringDrawable() != 0){
            TextUtility.setViewVisibility(imageView2, View.VISIBLE);
            if(transformation != null){
                mQPicContext
                        .with(mContext)
                        .load(dataMapper.getImageView2ResourceStringDrawable())
                        .placeholder(dataMapper.getImageView2Placeholder())
                        .transform(transformation)
                        .into(imageView2);
            } else {
                mQPicContext
                        .with(mContext)
                        .load(dataMapper.getImageView2ResourceStringDrawable())
                        .placeholder(dataMapper.getImageView2Placeholder())
                        .into(imageView2);
            }
        } else {
            TextUtility.setViewVisibility(imageView2, View.GONE);
        }

        // Image 3 uses the same three-source order and GONE fallback as images 1 and 2, with its
        // own transformation and placeholder.
        transformation = dataMapper.getImageView3Transformation();
        if(dataMapper.getImageView3ResourceStringUri() != null){
            TextUtility.setViewVisibility(imageView3, View.VISIBLE);
            if(transformation != null){
                mQPicContext
                        .with(mContext)
                        .load(dataMapper.getImageView3ResourceStringUri())
                        .placeholder(dataMapper.getImageView3Placeholder())
                        .transform(transformation)
                        .into(imageView3);
            } else {
                mQPicContext
                        .with(mContext)
                        .load(dataMapper.getImageView3ResourceStringUri())
                        .placeholder(dataMapper.getImageView3Placeholder())
                        .into(imageView3);
            }
        } else if(dataMapper.getImageView3ResourceString() != null){
            TextUtility.setViewVisibility(imageView3, View.VISIBLE);
            if(transformation != null){
                mQPicContext
                        .with(mContext)
                        .load(dataMapper.getImageView3ResourceString())
                        .placeholder(dataMapper.getImageView3Placeholder())
                        .transform(transformation)
                        .into(imageView3);
            } else {
                mQPicContext
                        .with(mContext)
                        .load(dataMapper.getImageView3ResourceString())
                        .placeholder(dataMapper.getImageView3Placeholder())
                        .into(imageView3);
            }
        } else if(dataMapper.getImageView3ResourceStringDrawable() != 0){
            TextUtility.setViewVisibility(imageView3, View.VISIBLE);
            if(transformation != null){
                mQPicContext
                        .with(mContext)
                        .load(dataMapper.getImageView3ResourceStringDrawable())
                        .placeholder(dataMapper.getImageView3Placeholder())
                        .transform(transformation)
                        .into(imageView3);
            } else {
                mQPicContext
                        .with(mContext)
                        .load(dataMapper.getImageView3ResourceStringDrawable())
                        .placeholder(dataMapper.getImageView3Placeholder())
                        .into(imageView3);
            }
        } else {
            TextUtility.setViewVisibility(imageView3, View.GONE);
        }

        // The action view is hidden on every bind, whatever styleView set before. A subclass that
        // wants it shown has to set it after this call.
        mRightActionView.setVisibility(View.GONE);
    }
}
