/*
 * Builds an attendee header widget: a circular-cropped profile photo above an optional full-name
 * line on a tinted panel. The constructor installs a default data mapper, which setDataMapper can
 * replace. createWidgetViewHolder registers the photo, panel and name views, and setupView copies
 * them from the view's tag into fields. styleView and bindView then read those fields together
 * with the mapper, so setupView has to run first. The mShowName flag decides both how the name
 * line is styled and whether the text panel is shown at all.
 */
package com.dralatix.qmactivity.detailwidget.widget.presentation;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralatix.conference13.R;
import com.dralatix.core.QMContext;
import com.dralatix.core.tools.log.QL;
import com.dralatix.core.view.ViewHolder;
import com.dralatix.qmactivity.detailwidget.datamapper.QMPresentationWidgetDataMapper;
import com.dralatix.qmactivity.detailwidget.datamapper.QMPresentationWidgetWithListenersDataMapperInterface;
import com.dralatix.qmactivity.detailwidget.style.QMWidgetStyle;
import com.dralatix.qmstylesheet.QMStyleSheet;
import com.dralatix.utility.TextUtility;
import com.dralatix.utility.picasso.CropCircleTransformation;
import com.dralatix.utility.picasso.QPicQMContext;

public class QMProfileImageWidget extends QMPresentationWidget {

    /**
     * Fixed at construction; when false, bindView hides the whole text panel and styleView skips
     * the default name styling.
     */
    protected boolean mShowName;
    protected ImageView mProfileImageView;
    /**
     * Supplies the text, styles and image sources; it starts as a mapper built from the style
     * sheet and may be swapped through setDataMapper before styling and binding.
     */
    protected QMPresentationWidgetWithListenersDataMapperInterface dataMapper;
    protected ViewGroup textViewsLayout;

    public QMProfileImageWidget(Context context, QMContext qmContext, QMStyleSheet styleSheet, QPicQMContext mQPic, boolean showName) {
        super(context, qmContext, styleSheet, mQPic);

        // Created here so dataMapper is already set before any styling or binding, unless a caller
        // later swaps it out.
        QMPresentationWidgetDataMapper data = new QMPresentationWidgetDataMapper(styleSheet);

        setDataMapper(data);

        mShowName = showName;
    }

    @Override
	public ViewHolder createWidgetViewHolder() {
		// setupView reads these same three ids back, so any id it reads has to be registered here
		// too.
		ViewHolder holder = new ViewHolder();
        holder.putViewFromParent(getView(), R.id.attendeePhotoIV);
        holder.putViewFromParent(getView(), R.id.textViewsLayout);
        holder.putViewFromParent(getView(), R.id.multiTextRow1);
		return holder;
	}

    @Override
    public void setupView(View view) {
        super.setupView(view);
		View thisView = getView();
		// The holder is expected on the view's tag, holding what createWidgetViewHolder
		// registered; when it is absent the fields stay unassigned and only an error is logged.
		ViewHolder viewHolder = (ViewHolder) thisView.getTag();

        if(viewHolder != null) {
            mProfileImageView = (ImageView) viewHolder.get(R.id.attendeePhotoIV);
            textViewsLayout = (ViewGroup) viewHolder.get(R.id.textViewsLayout);
            textView1 = (TextView) viewHolder.get(R.id.multiTextRow1);
        }  else {
			QL.with(qmContext, this).e("ViewHolder should not be null at this point. Please verify createWidgetViewHolder() is implemented and correctly fills the viewHolder in this widget");
		}
    }



    @Override
    public void styleView(){
        // set background of header
        GradientDrawable theHeaderLayoutBackground = (GradientDrawable) textViewsLayout.getBackground();
        theHeaderLayoutBackground.setColor(qpStyleSheet.getBackgroundColor());
        textViewsLayout.setBackground(theHeaderLayoutBackground);
        // Padding is in pixels, 8 on each side.
        textViewsLayout.setPadding(8,8,8,8);

        // The default look (centered, primary color, size 24) is used only when the name is shown
        // and the mapper gives no textView1 style; otherwise the mapper style is applied, which
        // changes nothing when that style is null.
        if(mShowName && dataMapper.getTextView1Style() == null) {
            TextUtility.setTextGravity(textView1, Gravity.CENTER);
            TextUtility.setTextColor(textView1,qpStyleSheet.getPrimaryColor());
            TextUtility.setTextSize(textView1,24);
        } else {
            setTextStyle(textView1, dataMapper.getTextView1Style());
        }
    }

    @Override
    protected void setTextStyle(TextView tv,  QMWidgetStyle style) {
        // A null style leaves the view's current look unchanged.
        if(style != null) {
            TextUtility.setTextColor(tv, style.textColor);
            TextUtility.setTextGravity(tv, style.textAlignment);
            TextUtility.setTextTypeFace(tv, style.textTypeface);
            TextUtility.setTextSize(tv, style.textSize);
        }
    }

    @Override
	public void bindView(View v) {

        // Image sources are tried in order: URI string, then resource string, then a nonzero
        // drawable id. The first one present is loaded with the mapper's placeholder and a
        // circular crop; with none, the photo view is set to GONE so it takes no space.
        if(dataMapper.getImageView1ResourceStringUri() != null){
            TextUtility.setViewVisibility(mProfileImageView, View.VISIBLE);
            mQPicContext.with(mContext).load(dataMapper.getImageView1ResourceStringUri())
                    .placeholder(dataMapper.getImageView1Placeholder())
                    .transform(new CropCircleTransformation())
                    .into(mProfileImageView);
        } else  if(dataMapper.getImageView1ResourceString() != null){
			TextUtility.setViewVisibility(mProfileImageView, View.VISIBLE);
            mQPicContext.with(mContext).load(dataMapper.getImageView1ResourceString())
                            .placeholder(dataMapper.getImageView1Placeholder())
                            .transform(new CropCircleTransformation())
                            .into(mProfileImageView);
		}else if(dataMapper.getImageView1ResourceStringDrawable() != 0){
			TextUtility.setViewVisibility(mProfileImageView, View.VISIBLE);
			mQPicContext.with(mContext).load(dataMapper.getImageView1ResourceStringDrawable())
                           .placeholder(dataMapper.getImageView1Placeholder())
                           .transform(new CropCircleTransformation())
                           .into(mProfileImageView);
		} else {
			TextUtility.setViewVisibility(mProfileImageView, View.GONE);
		}

        if(mShowName){
            String firstName = dataMapper.getTextView1Data();
            String lastName = dataMapper.getTextView2Data();
            // For the parts A and BC this gives A BC, which is 4 characters long.
            String attendeeFullName = firstName+" "+lastName;


            SpannableString ss = new SpannableString(attendeeFullName);
            // The span runs from firstName's length to the end, so it covers the separating space
            // and the whole last name. For A BC, indexes 1 to 4 are bold. firstName is read for
            // its length, so it has to be non-null here.
            ss.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), firstName.length(), attendeeFullName.length(), 0); // make last name bold
            TextUtility.setText(textView1, ss);
        }else{
            // Hiding the panel also hides the name view inside it.
            TextUtility.setTextVisibility(textViewsLayout, View.GONE);
        }
    }

    @Override
    public int getLayout() {
        return R.layout.attendee_detail_heading_new;
    }

    /**
     * Views that are already bound keep their content until styleView and bindView run again with
     * the new mapper.
     */
    public void setDataMapper(QMPresentationWidgetWithListenersDataMapperInterface dataMapper) {
        this.dataMapper = dataMapper;
    }
}
