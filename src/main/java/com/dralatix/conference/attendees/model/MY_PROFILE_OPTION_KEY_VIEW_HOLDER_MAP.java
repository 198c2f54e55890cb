/*
 * Pairs each attendee profile option with two view holder classes: one edits the option on My
 * Profile and the other shows it on the attendee details. The constant name is the option key
 * string, the same kind of key QMAttendeesComponent.isFieldVisible compares with list item names.
 * values() returns the options in declaration order.
 */
package com.dralatix.conference.attendees.model;

import com.dralatix.conference.attendees.view.details.viewHolder.AttendeeDetailBioViewHolder;
import com.dralatix.conference.attendees.view.details.viewHolder.AttendeeDetailCompanyViewHolder;
import com.dralatix.conference.attendees.view.details.viewHolder.AttendeeDetailEmailViewHolder;
import com.dralatix.conference.attendees.view.details.viewHolder.AttendeeDetailFirstNameViewHolder;
import com.dralatix.conference.attendees.view.details.viewHolder.AttendeeDetailLastNameViewHolder;
import com.dralatix.conference.attendees.view.details.viewHolder.AttendeeDetailPhoneViewHolder;
import com.dralatix.conference.attendees.view.details.viewHolder.AttendeeDetailPhotoViewHolder;
import com.dralatix.conference.attendees.view.details.viewHolder.AttendeeDetailTitleViewHolder;
import com.dralatix.conference.attendees.view.details.viewHolder.AttendeeDetailWebsiteViewHolder;
import com.dralatix.conference.settings.profileViewHolders.MyProfileAllowEmailViewHolder;
import com.dralatix.conference.settings.profileViewHolders.MyProfileAllowMessagesViewHolder;
import com.dralatix.conference.settings.profileViewHolders.MyProfileAllowPhoneViewHolder;
import com.dralatix.conference.settings.profileViewHolders.MyProfileBioViewHolder;
import com.dralatix.conference.settings.profileViewHolders.MyProfileCompanyViewHolder;
import com.dralatix.conference.settings.profileViewHolders.MyProfileEmailViewHolder;
import com.dralatix.conference.settings.profileViewHolders.MyProfileFirstNameViewHolder;
import com.dralatix.conference.settings.profileViewHolders.MyProfileLastNameViewHolder;
import com.dralatix.conference.settings.profileViewHolders.MyProfilePhoneViewHolder;
import com.dralatix.conference.settings.profileViewHolders.MyProfilePhotoViewHolder;
import com.dralatix.conference.settings.profileViewHolders.MyProfileTitleViewHolder;
import com.dralatix.conference.settings.profileViewHolders.MyProfileWebsiteViewHolder;

/**
 * The attendee profile options. Each constant's name is the option key of an Attendees component
 * list item (and, except photo, the QMAttendee column it edits); it maps to the view holder that
 * edits the option on My Profile and to the one that shows it on the attendee details (null:
 * not shown there).
 */
public enum MY_PROFILE_OPTION_KEY_VIEW_HOLDER_MAP {
    /**
     * Every option from photo to bio has both view holders.
     */
    photo(MyProfilePhotoViewHolder.class, AttendeeDetailPhotoViewHolder.class),
    firstName(MyProfileFirstNameViewHolder.class, AttendeeDetailFirstNameViewHolder.class),
    lastName(MyProfileLastNameViewHolder.class, AttendeeDetailLastNameViewHolder.class),
    title(MyProfileTitleViewHolder.class, AttendeeDetailTitleViewHolder.class),
    company(MyProfileCompanyViewHolder.class, AttendeeDetailCompanyViewHolder.class),
    phone(MyProfilePhoneViewHolder.class, AttendeeDetailPhoneViewHolder.class),
    email(MyProfileEmailViewHolder.class, AttendeeDetailEmailViewHolder.class),
    website(MyProfileWebsiteViewHolder.class, AttendeeDetailWebsiteViewHolder.class),
    bio(MyProfileBioViewHolder.class, AttendeeDetailBioViewHolder.class),
    /**
     * These three privacy switches have a My Profile editor but no details view holder, so
     * getAttendeeViewHolderClass returns null for them and callers must check for it.
     */
    allowMessage(MyProfileAllowMessagesViewHolder.class, null),
    allowEmail(MyProfileAllowEmailViewHolder.class, null),
    allowPhone(MyProfileAllowPhoneViewHolder.class, null);

    /**
     * Both fields hold plain Class<?> values, so the compiler does not check that they are view
     * holder types; the constructor stores whatever is passed.
     */
    private final Class<?> mMyProfileViewHolderClass;
    private final Class<?> mAttendeeViewHolderClass;

    MY_PROFILE_OPTION_KEY_VIEW_HOLDER_MAP(Class<?> myProfileViewHolderClass, Class<?> attendeeViewHolderClass) {
        mMyProfileViewHolderClass = myProfileViewHolderClass;
        mAttendeeViewHolderClass = attendeeViewHolderClass;
    }

    /**
     * Never null, since each constant passes a My Profile class.
     */
    public Class<?> getMyProfileViewHolderClass() {
        return mMyProfileViewHolderClass;
    }

    /**
     * Null for allowMessage, allowEmail and allowPhone.
     */
    public Class<?> getAttendeeViewHolderClass() {
        return mAttendeeViewHolderClass;
    }
}
