package com.dralatix.conference.activityfeed.dao;

/**
 * Link between an activity-feed row and the data source that produced it. The feed rows in
 * ConferenceDB.ActivityFeed name their source in entityTableName ("Events", "Announcements",
 * "Gallerys").
 */
public class DataSourceFeedItemLink {

    /**
     * The kind of component a feed item belongs to.
     */
    public enum ComponentType {
        Events,
        Announcements,
        Gallery
    }
}
