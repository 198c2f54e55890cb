/*
 * Shows an image, two text lines and an action view, all filled from the base class's data mapper.
 * setupView looks up the four views from the holder kept on the view's tag. styleView sets both
 * texts to the primary color at sizes 24 and 20. bindView fills the texts, loads the image and
 * wires the click listener.
 */
package com.dralatix.qmactivity.detailwidget.widget.presentation;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralatix.conference13.R;
import com.dralatix.core.QMContext;
import com.dralatix.core.tools.log.QL;
import com.dralatix.core.view.ViewHolder;
import com.dralatix.qmactivity.detailwidget.datamapper.QMPresentationWidgetWithListenersDataMapper;
import com.dralatix.qmstylesheet.QMStyleSheet;
import com.dralatix.utility.TextUtility;
import com.dralatix.utility.picasso.QPicQMContext;

public class QMLargeImageWidget extends QMPresentationWidget {

    /**
     * Clickable area that receives the mapper's image click listener; it is not one of the base
     * class's view slots.
     */
    private View actionView;

    public QMLargeImageWidget(Context context, QMContext qmContext, QMStyleSheet qrStyleSheet, QPicQMContext qPicContext) {
        super(context, qmContext, qrStyleSheet, qPicContext);
    }

    @Override
    public ViewHolder createWidgetViewHolder() {
        ViewHolder viewHolder = new ViewHolder();

        viewHolder.putViewFromParent(getView(), R.id.imageView);
        viewHolder.putViewFromParent(getView(), R.id.textView1);
        viewHolder.putViewFromParent(getView(), R.id.textView2);
        viewHolder.putViewFromParent(getView(), R.id.actionView);
        return viewHolder;
    }

    @Override
    public void setupView(View view) {
        super.setupView(view);

        View thisView = getView();
        ViewHolder viewHolder = (ViewHolder) thisView.getTag();
        if (viewHolder != null) {

            // These are inherited fields, so the base class's text helpers work on the same views.
            imageView1 = (ImageView) viewHolder.get(R.id.imageView);

            textView1 = (TextView) viewHolder.get(R.id.textView1);
            textView2 = (TextView) viewHolder.get(R.id.textView2);

            actionView = (View) viewHolder.get(R.id.actionView);
        } else {
            QL.with(qmContext, this).e("ViewHolder should not be null at this point. Please verify createWidgetViewHolder() is implemented and correctly fills the viewHolder in this widget");
        }
    }

    @Override
    public void styleView() {
        // Fixed sizes and the primary color; the mapper's text styles are not used here.
        TextUtility.setTextStyle(textView1,24,qpStyleSheet.getPrimaryColor(),Typeface.NORMAL);
        TextUtility.setTextStyle(textView2,20,qpStyleSheet.getPrimaryColor(), Typeface.NORMAL);

    }

    @Override
    public void bindView(View v) {
        setTextData(textView1, dataMapper.getTextView1Data());
        setTextData(textView2, dataMapper.getTextView2Data());


        // Image sources are tried in order: URI string, then resource string, then drawable id,
        // where 0 means none. The first one present is loaded with the mapper's placeholder, and
        // if none is present the image view is hidden.
        if (dataMapper.getImageView1ResourceStringUri() != null) {
            TextUtility.setViewVisibility(imageView1, View.VISIBLE);
            mQPicContext
                    .with(mContext)
                    .load(dataMapper.getImageView1ResourceStringUri())
                    .placeholder(dataMapper.getImageView1Placeholder())
                    .into(imageView1);
        } else if (dataMapper.getImageView1ResourceString() != null) {
            TextUtility.setViewVisibility(imageView1, View.VISIBLE);
            mQPicContext
                    .with(mContext)
                    .load(dataMapper.getImageView1ResourceString())
                    .placeholder(dataMapper.getImageView1Placeholder())
                    .into(imageView1);
        } else if (dataMapper.getImageView1ResourceStringDrawable() != 0) {
            TextUtility.setViewVisibility(imageView1, View.VISIBLE);
            mQPicContext
                    .with(mContext)
                    .load(dataMapper.getImageView1ResourceStringDrawable())
                    .placeholder(dataMapper.getImageView1Placeholder())
                    .into(imageView1);
        } else {
            TextUtility.setViewVisibility(imageView1, View.GONE);
        }

        //set the listener
        if (dataMapper instanceof QMPresentationWidgetWithListenersDataMapper) {
            actionView.setOnClickListener(((QMPresentationWidgetWithListenersDataMapper) dataMapper).getImageView1ClickListener());
        }

    }

    @Override
    public int getLayout() {
        return R.layout.qm_large_image;
    }

}
