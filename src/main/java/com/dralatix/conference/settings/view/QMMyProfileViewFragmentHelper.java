/*
 * Builds the widget sections for the profile screen from an attendee and the attendees component's
 * configured list items. getWidgetSections stores the context, style sheet and attendee, then
 * splits the list items into profile fields and the three permission toggles. It returns three
 * sections in fixed order: the profile image, the visible fields and the editable toggles. The
 * section builders read that shared state, so they are valid only after getWidgetSections has set
 * it. Each call rebuilds the field, toggle and section collections from scratch.
 */
package com.dralatix.conference.settings.view;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.dralatix.conference.attendees.QMAttendeesComponent;
import com.dralatix.conference.attendees.model.MY_PROFILE_OPTION_KEY_VIEW_HOLDER_MAP;
import com.dralatix.conference.attendees.model.QMAttendee;
import com.dralatix.conference13.R;
import com.dralatix.core.QMContext;
import com.dralatix.core.database.QMObject;
import com.dralatix.qmactivity.detailwidget.QMDetailsFragmentHelperInterface;
import com.dralatix.qmactivity.detailwidget.datamapper.QMPresentationWidgetWithListenersDataMapper;
import com.dralatix.qmactivity.detailwidget.section.QMWidgetSection;
import com.dralatix.qmactivity.detailwidget.section.QMWidgetSectionInterface;
import com.dralatix.qmactivity.detailwidget.widget.QMToggleWidget;
import com.dralatix.qmactivity.detailwidget.widget.input.QMEditTextWidget;
import com.dralatix.qmactivity.detailwidget.widget.presentation.QMProfileImageWidget;
import com.dralatix.qmactivity.detailwidget.widget.presentation.text.QMTextBlockWidget;
import com.dralatix.qmstylesheet.QMStyleSheet;
import com.dralatix.quickstart.configuration.QMQuickEvent;
import com.dralatix.quickstart.configuration.event.QMListItem;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.TextUtility;
import com.dralatix.utility.picasso.CropCircleTransformation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class QMMyProfileViewFragmentHelper implements QMDetailsFragmentHelperInterface {

    private QMQuickEvent qmEvent;
    QMContext mQMContext;

    private Context mContext;

    private QMStyleSheet styleSheet;
    private ArrayList<QMWidgetSectionInterface> mSections;
    private ArrayList<QMListItem> mFields;
    private Map<String, QMListItem> mToggles;
    private QMAttendee mDetailObject;
    private QMAttendeesComponent mAttendeesComponent;

    public QMMyProfileViewFragmentHelper(QMQuickEvent qmQuickEvent, QMAttendeesComponent attendeesComponent) {
        // The event supplies the core context used to build widgets. The component is kept so its
        // list items can be read on each build.
        this.qmEvent = qmQuickEvent;
        this.mQMContext = qmQuickEvent.getQMContext();
        this.mAttendeesComponent = attendeesComponent;
    }

    @Override
    public ArrayList<QMWidgetSectionInterface> getWidgetSections(Context ctx, QMStyleSheet styleSheet, QMObject qpObject,
                                                                 FragmentManager fragmentManager) {
        this.mContext = ctx;
        this.styleSheet = styleSheet;
        // The object must be a QMAttendee; any other type fails this cast.
        this.mDetailObject = (QMAttendee) qpObject;

        parseAttendeeListItems();

        // A new list is made on each call, so sections from an earlier call are never reused or
        // appended to.
        mSections = new ArrayList<>();

        mSections.add(addImage());

        mSections.add(addFields());

        mSections.add(addToggles());

        return mSections;
    }

    private QMWidgetSectionInterface addImage() {

        QMWidgetSection section = new QMWidgetSection(mContext);

        QMProfileImageWidget imageWidget = new QMProfileImageWidget(mContext, qmEvent.getQMContext(), styleSheet, qmEvent.getQPicContext(), false);
        QMPresentationWidgetWithListenersDataMapper imageMapper = new QMPresentationWidgetWithListenersDataMapper(styleSheet);
        // Passes the attendee's large image URL, the default attendee drawable and a circle crop
        // transformation to the mapper.
        imageMapper.setImageView1(mDetailObject.getLargeImageUrl(), R.drawable.image_attendee_default, "AttendeeDetail_ProfileImage_ImageView", new CropCircleTransformation());
        imageWidget.setDataMapper(imageMapper);
        section.addWidget(imageWidget);

        return section;
    }

    // Splits the component's list items into profile fields and permission toggles
    private void parseAttendeeListItems() {
        mFields = new ArrayList<>();
        mToggles = new HashMap<>();
        // Any name other than allowMessage, allowPhone or allowEmail counts as a field. Fields
        // keep the component's order, while toggles are keyed by name. A second toggle item with
        // the same name replaces the first.
        ArrayList<QMListItem> listItems = mAttendeesComponent.getComponentGeneralListItems();
        for (QMListItem listItem : listItems) {
            if (isListItemAField(listItem)) {
                mFields.add(listItem);
            } else {
                mToggles.put(listItem.getName(), listItem);
            }
        }
    }

    private boolean isListItemAField(QMListItem listItem) {
        String name = listItem.getName();
        // The comparison is exact and case-sensitive, so a name such as AllowEmail is treated as a
        // field. Every item needs a non-null name.
        return !(name.equals("allowMessage") || name.equals("allowPhone") || name.equals("allowEmail"));
    }

    private QMWidgetSectionInterface addFields() {
        QMWidgetSection section = new QMWidgetSection(mContext);

        for (QMListItem listItem : mFields) {
            // Widgets are appended in field order, and a hidden field leaves no gap.
            addFieldWidget(listItem, section);
        }

        return section;
    }

    private void addFieldWidget(QMListItem listItem, QMWidgetSection widgetSection) {
        if (listItem != null) {
            String visibleValue = listItem.getField("isVisible");
            // An item whose isVisible value does not parse to true adds nothing to the section.
            boolean isVisible = TextUtility.parseString(visibleValue, false);
            if (isVisible) {
                String displayTitle = L.getString(listItem.getTitleStringKey(), listItem.getTitle());
                String editableValue = listItem.getField("isEditable");
                boolean isEditable = TextUtility.parseString(editableValue);

                if (isEditable) {
                    // Editable fields are prefilled with the attendee's current value. Read-only
                    // fields show the title, then that value in a block of its own.
                    String attendeeField = getAttendeeField(listItem.getName());
                    QMEditTextWidget fieldWidget = new QMEditTextWidget(mContext, mQMContext, styleSheet, attendeeField,
                            displayTitle, 0);
                    widgetSection.addWidget(fieldWidget);
                } else {
                    QMTextBlockWidget fieldWidget = new QMTextBlockWidget(mContext, mQMContext, styleSheet, displayTitle, null);
                    widgetSection.addWidget(fieldWidget);
                    widgetSection.addWidget(new QMTextBlockWidget(mContext, mQMContext, styleSheet, getAttendeeField(listItem.getName()), null));
                }
            }
        }
    }

    /**
     * Matches the list item name to an attendee property by enum constant name, ignoring case. For
     * example, firstName, FIRSTNAME and FirstName all read getFirstName. A name matching none of
     * the eight keys, such as a custom item, yields an empty string. A matched getter's return
     * value is passed through as is.
     */
    private String getAttendeeField(String listItemName) {
        String field = "";
        if (listItemName.equalsIgnoreCase(MY_PROFILE_OPTION_KEY_VIEW_HOLDER_MAP.firstName.name())) {
            field = mDetailObject.getFirstName();
        } else if (listItemName.equalsIgnoreCase(MY_PROFILE_OPTION_KEY_VIEW_HOLDER_MAP.lastName.name())) {
            field = mDetailObject.getLastName();
        } else if (listItemName.equalsIgnoreCase(MY_PROFILE_OPTION_KEY_VIEW_HOLDER_MAP.title.name())) {
            field = mDetailObject.getTitle();
        } else if (listItemName.equalsIgnoreCase(MY_PROFILE_OPTION_KEY_VIEW_HOLDER_MAP.company.name())) {
            field = mDetailObject.getCompany();
        } else if (listItemName.equalsIgnoreCase(MY_PROFILE_OPTION_KEY_VIEW_HOLDER_MAP.phone.name())) {
            field = mDetailObject.getPhone();
        } else if (listItemName.equalsIgnoreCase(MY_PROFILE_OPTION_KEY_VIEW_HOLDER_MAP.email.name())) {
            field = mDetailObject.getEmail();
        } else if (listItemName.equalsIgnoreCase(MY_PROFILE_OPTION_KEY_VIEW_HOLDER_MAP.website.name())) {
            field = mDetailObject.getWebsite();
        } else if (listItemName.equalsIgnoreCase(MY_PROFILE_OPTION_KEY_VIEW_HOLDER_MAP.bio.name())) {
            field = mDetailObject.getBio();
        }
        return field;
    }

    private QMWidgetSectionInterface addToggles() {
        QMWidgetSection section = new QMWidgetSection(mContext);
        // Toggles are added in a fixed order (message, then email, then phone), whatever their
        // order in the component list. Absent keys are skipped.
        if (mToggles.containsKey(MY_PROFILE_OPTION_KEY_VIEW_HOLDER_MAP.allowMessage.name())) {
            addToggleWidget(mToggles.get(MY_PROFILE_OPTION_KEY_VIEW_HOLDER_MAP.allowMessage.name()), section);
        }
        if (mToggles.containsKey(MY_PROFILE_OPTION_KEY_VIEW_HOLDER_MAP.allowEmail.name())) {
            addToggleWidget(mToggles.get(MY_PROFILE_OPTION_KEY_VIEW_HOLDER_MAP.allowEmail.name()), section);
        }
        if (mToggles.containsKey(MY_PROFILE_OPTION_KEY_VIEW_HOLDER_MAP.allowPhone.name())) {
            addToggleWidget(mToggles.get(MY_PROFILE_OPTION_KEY_VIEW_HOLDER_MAP.allowPhone.name()), section);
        }
        return section;
    }

    private void addToggleWidget(QMListItem listItem, QMWidgetSection widgetSection) {
        if (listItem != null) {
            String editableValue = listItem.getField("isEditable");
            // A missing or empty isEditable value hides the toggle before any parsing happens.
            if (!TextUtils.isEmpty(editableValue)) {
                boolean isEditable = TextUtility.parseString(editableValue);
                // Only editable toggles get a widget, so read-only permissions are not shown at
                // all. The widget is built from the display title alone.
                if (isEditable) {
                    String displayTitle = L.getString(listItem.getTitleStringKey(), listItem.getTitle());
                    QMToggleWidget widget = new QMToggleWidget(mContext, mQMContext, styleSheet, displayTitle);
                    widgetSection.addWidget(widget);
                }
            }
        }
    }

}
