/*
 * Binds each like-mindedness entry to an attendee row by looking up the entry's attendee id
 * through the attendee DAO, then filling name, title and company only where the attendees
 * component reports that field as visible. The name is first written as plain text and, when the
 * last name is visible, replaced by a spannable whose tail is bold. The photo loads through the
 * event's image context with a circle crop and a default placeholder. Header ids and header labels
 * both come from the entry's like-mindedness score truncated to a whole number, so rows whose
 * scores share an integer part share a header.
 */
package com.dralatix.conference.attendees.likeminded.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralatix.adapter.QMArrayViewHolderAdapter2;
import com.dralatix.conference.attendees.QMAttendeesComponent;
import com.dralatix.conference.attendees.dao.AttendeeDAO;
import com.dralatix.conference.attendees.likeminded.model.QMAttendeeLikeMindedness;
import com.dralatix.conference.attendees.model.MY_PROFILE_OPTION_KEY_VIEW_HOLDER_MAP;
import com.dralatix.conference.attendees.model.QMAttendee;
import com.dralatix.conference13.R;
import com.dralatix.core.view.ViewHolder;
import com.dralatix.quickstart.configuration.QMQuickEvent;
import com.dralatix.utility.BitmapDrawableUtility;
import com.dralatix.utility.TextUtility;
import com.dralatix.utility.picasso.CropCircleTransformation;
import com.dralatix.utility.picasso.QPicQMContext;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;

public class LikeMindedAttendeeRowArrayAdapter extends
        QMArrayViewHolderAdapter2<QMAttendeeLikeMindedness>
 {

   
    private QPicQMContext mQPicContext;
    protected AttendeeDAO mAttendeeDAO;
    protected QMAttendeesComponent mQPAttendeesComponent;
    /**
     * One crop transformation instance is created per adapter and reused for every row's photo
     * request.
     */
    protected Transformation mCircleTransformation = new CropCircleTransformation();
    
  public LikeMindedAttendeeRowArrayAdapter(Context context,
            QMQuickEvent qmQuickEvent,
            ArrayList<QMAttendeeLikeMindedness> myLikeMindedList,
            QMAttendeesComponent qmAttendeesComponent) {
       
        super(context, qmQuickEvent, myLikeMindedList);
        // The image context comes from the attendees component's own quick event, not from the
        // qmQuickEvent argument passed to super.
        mQPicContext = qmAttendeesComponent.getQMQuickEvent().getQPicContext();
        mQPAttendeesComponent = qmAttendeesComponent;
        mAttendeeDAO = qmAttendeesComponent.getQPAttendeeDAO();
       
    }

    @Override
    protected ViewHolder createRowViewHolder(View view) {
        
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.putViewFromParent(view, R.id.attendeeRowName);
        viewHolder.putViewFromParent(view, R.id.attendeeRowTitle);
        viewHolder.putViewFromParent(view, R.id.attendeeRowCompany);
        viewHolder.putViewFromParent(view, R.id.attendeeRowImage);
        viewHolder.putViewFromParent(view, R.id.attendeeRowMessageButton);

        return viewHolder;
    }

  @Override
    protected void bindContents(ViewHolder viewHolder, int position) {

        final QMAttendeeLikeMindedness myLikeMinded = (QMAttendeeLikeMindedness) getList().get(position);
        String likeMindedAttendeeId = myLikeMinded.getAttendeeId();
        
        // The attendee is fetched from the DAO by id on every bind, so a recycled row always shows
        // the attendee at its current position.
        QMAttendee mAttendee = mAttendeeDAO.init(likeMindedAttendeeId);
        
        String fullName = mAttendee.getFullName();
        // Stays empty when the first name is hidden; its length is then the start of the bold span
        // below, so zero makes the whole full name bold.
        String firstName = "";

        if (mQPAttendeesComponent.isFieldVisible(MY_PROFILE_OPTION_KEY_VIEW_HOLDER_MAP.firstName.name())) {
            firstName = mAttendee.getFirstName() + " ";
        }

        // Plain text goes in first so that, with the last name hidden, the row shows only the
        // first name; the block below overwrites it when the last name is visible.
        TextUtility.setText(
                ((TextView) viewHolder.get(R.id.attendeeRowName)),
                firstName);

        if (mQPAttendeesComponent.isFieldVisible(MY_PROFILE_OPTION_KEY_VIEW_HOLDER_MAP.lastName.name())) {
            // The bold span starts at firstName.length(), which lines up with the last name only
            // when getFullName begins with the first name and one space. Example: "Ana " has
            // length 4 and "Ana Lee" has length 7, so characters 4 to 7, "Lee", are bold.
            SpannableString spannableString = new SpannableString(
                    mAttendee.getFullName());
            spannableString
                    .setSpan(new StyleSpan(Typeface.BOLD), firstName.length(),
                            fullName.length(), 0);

            TextUtility.setText(
                    ((TextView) viewHolder.get(R.id.attendeeRowName)),
                    spannableString);
        }

        // An empty string is still set when the field is hidden, so a recycled row does not keep a
        // previous attendee's title; the same holds for company below.
        String title = "";
        if (mQPAttendeesComponent.isFieldVisible(MY_PROFILE_OPTION_KEY_VIEW_HOLDER_MAP.title.name())) {
            title = mAttendee.getTitle();
        }

        TextUtility.setText(
                ((TextView) viewHolder.get(R.id.attendeeRowTitle)), title);

        String company = "";
        if (mQPAttendeesComponent.isFieldVisible(MY_PROFILE_OPTION_KEY_VIEW_HOLDER_MAP.company.name())) {
            company = mAttendee.getCompany();
        }

        TextUtility.setText(
                ((TextView) viewHolder.get(R.id.attendeeRowCompany)), company);

        // Rewired on each bind so a recycled row's button acts for this row's attendee.
        mQPAttendeesComponent.setMessageAttendeeButtonOnClickListener(mContext,
                viewHolder.get(R.id.attendeeRowMessageButton), mAttendee);

        setupAttendeePhoto(
                viewHolder, mAttendee);
        
        
  }


    protected void setupAttendeePhoto(ViewHolder viewHolder,
            QMAttendee attendee) {
       
        mQPicContext.with(mContext)
        .load(attendee.getSmallImageUrl())
        .placeholder(R.drawable.image_attendee_default)
        .transform(mCircleTransformation)
        .into(((ImageView) viewHolder.get(R.id.attendeeRowImage)));
    }

    /**
     * Name uses the title size and primary colour in the light sans-serif face; title and company
     * share the secondary size and colour, with company in the light face.
     */
    @Override
    protected void styleContents(ViewHolder viewHolder) {
        TextUtility.setTextStyle(((TextView) viewHolder
                .get(R.id.attendeeRowName)), getStyleSheet()
                .getAttendeeTitleTextSize(), getStyleSheet().getPrimaryColor(),
                getStyleSheet()
                        .getSansSerifLightTypeface());
        TextUtility.setTextStyle(((TextView) viewHolder
                .get(R.id.attendeeRowTitle)), getStyleSheet()
                .getAttendeeSecondaryTextSize(), getStyleSheet()
                .getSecondaryColor(), getStyleSheet()
                .getSansSerifTypeface());
        TextUtility.setTextStyle(((TextView) viewHolder
                .get(R.id.attendeeRowCompany)), getStyleSheet()
                .getAttendeeSecondaryTextSize(), getStyleSheet()
                .getSecondaryColor(), getStyleSheet()
                        .getSansSerifLightTypeface());

        BitmapDrawableUtility.styleImageView(((ImageView) viewHolder
                .get(R.id.attendeeRowMessageButton)),  getStyleSheet()
                .getBarTintColor());

    }

    @Override
    protected int getLayoutByViewType(int viewType) {
        return R.layout.attendees_row;
    }

 
    /**
     * Casting the double to long truncates toward zero, so scores 87.1 and 87.9 both get id 87 and
     * fall under one header.
     */
    @Override
    public long getHeaderId(int position){
        final QMAttendeeLikeMindedness myLikeMindedAttendee = (QMAttendeeLikeMindedness)getList().get(position);
        double value = myLikeMindedAttendee.getLikeMindedness();
       
        return (long) value;
    }
    
    @Override
    protected String getHeaderViewText(int position) {
        final QMAttendeeLikeMindedness myLikeMindedAttendee = (QMAttendeeLikeMindedness)getList().get(position);
        double value = myLikeMindedAttendee.getLikeMindedness();
       
        // Truncates like getHeaderId, so a group under id 87 that starts at 87.6 is labelled
        // "87%". "%%" prints a literal percent sign.
        String displayValue = String.format("%d%%", (long) value);
        
        return displayValue;
        
    }
   
	
}
