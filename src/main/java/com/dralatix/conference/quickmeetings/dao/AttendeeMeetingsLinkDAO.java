package com.dralatix.conference.quickmeetings.dao;

import android.database.Cursor;

import com.dralatix.conference.quickmeetings.model.QMAttendeeMeetingsLink;
import com.dralatix.core.QMContext;
import com.dralatix.core.data.QMBaseDAO;
import com.dralatix.core.database.QMDatabaseManager;
import com.dralatix.core.database.UnknownTableColumnException;
import com.dralatix.quickstart.configuration.QMLocaleAccessor;

import org.json.JSONObject;

/**
 * Data access for meeting invitees (UserInfoDB.AttendeeMeetingLinks).
 */
public abstract class AttendeeMeetingsLinkDAO extends QMBaseDAO<QMAttendeeMeetingsLink> {

    public AttendeeMeetingsLinkDAO(QMContext qmContext, QMLocaleAccessor localeAccessor, QMDatabaseManager databaseManager) {
        super(qmContext, localeAccessor, databaseManager);
    }

    /**
     * A new, unsaved link filled from a server row.
     */
    public abstract QMAttendeeMeetingsLink init(JSONObject json) throws UnknownTableColumnException;

    /**
     * The link of one invitee to one meeting, active or not. Never null.
     */
    public abstract QMAttendeeMeetingsLink init(String meetingId, String attendeeId);

    /**
     * Every link of the meeting.
     */
    public abstract Cursor getAttendeeMeetingLinkForMeeting(String meetingId);
}
