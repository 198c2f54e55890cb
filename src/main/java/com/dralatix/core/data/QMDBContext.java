package com.dralatix.core.data;

import com.dralatix.core.QMContext;

/**
 * The context of one set of databases: the event's app id plus the locale of its content
 * database. The locale may be "" (for example when only the app id matters, as when closing an
 * event's databases).
 */
public class QMDBContext extends QMContext {

    private String locale;

    public QMDBContext(String appId, String locale) {
        super(appId);
        this.locale = locale == null ? "" : locale;
    }

    public String getLocale() {
        return locale;
    }

    /**
     * Two database contexts are equal when app id and locale are equal. Against a plain QMContext
     * only the app id is compared, as QMContext does.
     */
    @Override
    public boolean equals(Object obj) {
        if (!super.equals(obj)) {
            return false;
        }
        if (obj instanceof QMDBContext) {
            return locale.equals(((QMDBContext) obj).getLocale());
        }
        return true;
    }

    @Override
    public int hashCode() {
        String appId = getAppId();
        return (appId == null ? 0 : appId.hashCode()) * 31 + locale.hashCode();
    }

    @Override
    public String toString() {
        return getAppId() + "/" + locale;
    }
}
