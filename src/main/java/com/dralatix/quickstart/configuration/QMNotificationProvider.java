package com.dralatix.quickstart.configuration;

import com.dralatix.conference.start.view.BadgeAccessor;

/**
 * A component that shows a count badge on its main-menu button.
 */
public interface QMNotificationProvider {
    public abstract String getNotificationText();

    public abstract BadgeAccessor getBadgeAccessor();

    public abstract void setBadgeAccessor(BadgeAccessor badgeAccessor);
}
