package com.dralatix.conference.announcements.dao;

import android.database.Cursor;

import com.dralatix.conference.announcements.model.QMAnnouncement;
import com.dralatix.conference.announcementtargetings.dao.AnnouncementTargetingsDAO;
import com.dralatix.conference.attendees.dao.AttendeeDAO;
import com.dralatix.core.QMContext;
import com.dralatix.core.data.QMBaseDAO;
import com.dralatix.core.database.QMDatabaseManager;
import com.dralatix.quickstart.configuration.QMLocaleAccessor;

/**
 * Announcements that are due, untargeted ones for everyone and targeted ones for the attendees
 * their rules select.
 */
public abstract class AnnouncementDAO extends QMBaseDAO<QMAnnouncement> {

    public AnnouncementDAO(QMContext qmContext, QMLocaleAccessor localeAccessor, QMDatabaseManager dbManager) {
        super(qmContext, localeAccessor, dbManager);
    }

    /**
     * Due announcements without targeting.
     */
    public abstract Cursor getCurrentNonTargetedAnnouncements();

    /**
     * Due announcements with targeting, before the rules are applied.
     */
    public abstract Cursor getCurrentTargetedAnnouncements();

    /**
     * Due announcements the signed-in attendee may see, newest first.
     */
    public abstract Cursor getCurrentAnnouncements(AttendeeDAO attendeeDAO, AnnouncementTargetingsDAO announcementTargetingsDAO);

    /**
     * One page of getCurrentAnnouncements.
     */
    public abstract Cursor getCurrentLimitedAnnouncements(AttendeeDAO attendeeDAO,
            AnnouncementTargetingsDAO announcementTargetingsDAO, int offset, int limit);
}
