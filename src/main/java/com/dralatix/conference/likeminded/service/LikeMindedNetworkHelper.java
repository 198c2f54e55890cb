package com.dralatix.conference.likeminded.service;

import com.dralatix.conference.attendees.likeminded.model.QMAttendeeLikeMindedness;
import com.dralatix.quickstart.configuration.QMBundleCallback;
import com.dralatix.quickstart.configuration.QMCallback;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Server side of like-minded interests. Results are delivered on the main thread.
 */
public interface LikeMindedNetworkHelper {

    /**
     * Downloads the user's picked interests into UserInfoDB.MyInterests.
     */
    void getMyInterests(QMCallback<Boolean> callback);

    /**
     * Sends the whole selection of one set.
     */
    void saveInterests(QMCallback<Boolean> callback, String likeMindedId, ArrayList<String> interestIds);

    /**
     * The attendees sharing interests with the user, grouped by likeness (percent). The bundle
     * carries the search criteria under "likeMindedSearchCriteria" ("" here).
     */
    void getMyLikeMindedAttendees(QMBundleCallback<HashMap<Double, ArrayList<QMAttendeeLikeMindedness>>> callback);

    /**
     * As getMyLikeMindedAttendees, limited to attendees whose name or company contains criteria.
     */
    void searchMyLikeMindedAttendees(QMBundleCallback<HashMap<Double, ArrayList<QMAttendeeLikeMindedness>>> callback, String criteria);
}
