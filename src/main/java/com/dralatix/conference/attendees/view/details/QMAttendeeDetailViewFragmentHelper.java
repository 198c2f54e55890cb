/*
 * Builds the widget sections for an attendee detail screen. getWidgetSections stores the context,
 * stylesheet and attendee, then returns two sections: a profile image header followed by a block
 * of text fields. The header shows the attendee's large image cropped to a circle, with the first
 * and last name. The text section walks the attendees component's general list items in order. It
 * adds one text block for each visible item whose name matches a known field with a non-empty
 * value. The private builders read the fields that getWidgetSections sets, so they only work after
 * it has run.
 */
package com.dralatix.conference.attendees.view.details;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.dralatix.conference.attendees.QMAttendeesComponent;
import com.dralatix.conference.attendees.model.MY_PROFILE_OPTION_KEY_VIEW_HOLDER_MAP;
import com.dralatix.conference.attendees.model.QMAttendee;
import com.dralatix.conference13.R;
import com.dralatix.core.database.QMObject;
import com.dralatix.qmactivity.detailwidget.QMDetailsFragmentHelperInterface;
import com.dralatix.qmactivity.detailwidget.datamapper.QMPresentationWidgetWithListenersDataMapper;
import com.dralatix.qmactivity.detailwidget.section.QMWidgetSection;
import com.dralatix.qmactivity.detailwidget.section.QMWidgetSectionInterface;
import com.dralatix.qmactivity.detailwidget.widget.presentation.QMProfileImageWidget;
import com.dralatix.qmactivity.detailwidget.widget.presentation.text.QMTextBlockWidget;
import com.dralatix.qmstylesheet.QMStyleSheet;
import com.dralatix.quickstart.configuration.QMQuickEvent;
import com.dralatix.quickstart.configuration.event.QMListItem;
import com.dralatix.utility.TextUtility;
import com.dralatix.utility.picasso.CropCircleTransformation;

import java.util.ArrayList;

public class QMAttendeeDetailViewFragmentHelper implements QMDetailsFragmentHelperInterface {

    private ArrayList<QMWidgetSectionInterface> mSections;
    private QMAttendee mDetailObject;
    private Context mContext;
    private QMAttendeesComponent mAttendeesComponent;
    private QMStyleSheet styleSheet;
    private QMQuickEvent qmEvent;

    /**
     * Only the event and the component are fixed here. The context, stylesheet and attendee are
     * supplied on each getWidgetSections call and overwrite the previous ones.
     */
    public QMAttendeeDetailViewFragmentHelper(QMQuickEvent qmQuickEvent, QMAttendeesComponent attendeesComponent) {
        this.qmEvent = qmQuickEvent;
        this.mAttendeesComponent = attendeesComponent;
    }

    @Override
    public ArrayList<QMWidgetSectionInterface> getWidgetSections(Context context, QMStyleSheet styleSheet, QMObject qmObject, FragmentManager fm) {
        mContext = context;
        this.styleSheet = styleSheet;
        // The object must be a QMAttendee, or this cast throws ClassCastException.
        mDetailObject = (QMAttendee) qmObject;

        // A fresh list is made on every call, so sections from an earlier call are never carried
        // over.
        mSections = new ArrayList<>();

        // The image header is added before the fields section, which sets their display order.
        mSections.add(addImage());
        mSections.add(addFields());



        return mSections;
    }

    private QMWidgetSectionInterface addImage(){
        QMWidgetSection section = new QMWidgetSection(mContext);
        QMProfileImageWidget imageWidget = new QMProfileImageWidget(mContext, qmEvent.getQMContext(), styleSheet, qmEvent.getQPicContext(), true);
        QMPresentationWidgetWithListenersDataMapper imageMapper = new QMPresentationWidgetWithListenersDataMapper(styleSheet);

        // Passes the large image URL with a default drawable resource, an identifier string and a
        // circle-crop transformation.
        imageMapper.setImageView1(mDetailObject.getLargeImageUrl(), R.drawable.image_attendee_default, "AttendeeDetail_ProfileImage_ImageView", new CropCircleTransformation());
        imageMapper.setTextView1Data(mDetailObject.getFirstName());
        imageMapper.setTextView2Data(mDetailObject.getLastName());
        imageWidget.setDataMapper(imageMapper);
        section.addWidget(imageWidget);
        return section;
    }

    private QMWidgetSectionInterface addFields(){

        QMWidgetSection section = new QMWidgetSection(mContext);
        // All six attendee values are read once, before the loop, rather than for each list item.
        String title = mDetailObject.getTitle();
        String company = mDetailObject.getCompany();
        String phone = mDetailObject.getPhone();
        String email = mDetailObject.getEmail();
        String website = mDetailObject.getWebsite();
        String bio = mDetailObject.getBio();

        for (QMListItem listItem : mAttendeesComponent.getComponentGeneralListItems()) {
            boolean visible = true;
            String value;

            // As in the photo fragment, an item without "isVisible" counts as visible.
            if (listItem.containsField("isVisible")){
                value = listItem.getField("isVisible");
                visible = TextUtility.parseString(value);
            }
            String name = listItem.getName();
            if(visible){
                // Each item name is compared with an enum constant's name. For example, an item
                // named "phone" with phone "12345" adds one block with "12345". An item named
                // "bio" with an empty bio, or with any unmatched name, leaves value "" and adds
                // nothing.
                value = "";
                if(TextUtils.equals(name, MY_PROFILE_OPTION_KEY_VIEW_HOLDER_MAP.title.name()) && !TextUtils.isEmpty(title)){
                    value = title;
                }else if(TextUtils.equals(name, MY_PROFILE_OPTION_KEY_VIEW_HOLDER_MAP.company.name()) && !TextUtils.isEmpty(company)) {
                    value = company;
                }else if(TextUtils.equals(name, MY_PROFILE_OPTION_KEY_VIEW_HOLDER_MAP.phone.name()) && !TextUtils.isEmpty(phone)) {
                    value = phone;
                }else if(TextUtils.equals(name, MY_PROFILE_OPTION_KEY_VIEW_HOLDER_MAP.email.name()) && !TextUtils.isEmpty(email)) {
                    value = email;
                }else if(TextUtils.equals(name, MY_PROFILE_OPTION_KEY_VIEW_HOLDER_MAP.website.name()) && !TextUtils.isEmpty(website)) {
                    value = website;
                }else if(TextUtils.equals(name, MY_PROFILE_OPTION_KEY_VIEW_HOLDER_MAP.bio.name()) && !TextUtils.isEmpty(bio)){
                    value = bio;
                }
                // Only non-empty values become text blocks. Hidden items and empty fields leave no
                // gap in the section.
                if(!TextUtils.isEmpty(value)){
                    QMTextBlockWidget  text = new QMTextBlockWidget(mContext, qmEvent.getQMContext(), styleSheet, value, qmEvent.getQPicContext());
                    section.addWidget(text);
                }
            }
        }
        return section;
    }
}
