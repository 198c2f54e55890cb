package com.dralatix.core.tools.log;

import android.text.TextUtils;

import com.dralatix.core.QMContext;
import com.dralatix.core.data.QMDBContext;
import com.dralatix.quickstart.configuration.QMMultiEventManager;

import javax.inject.Inject;

/**
 * Builds the context prefix of a log line: "[appId]" or "[appId/locale]" for a database context.
 * Without a context (or app id) the current event of the multi-event manager is named, when the
 * manager has been injected.
 */
public class QMContextLogBuilder {

    @Inject
    QMMultiEventManager multiEventManager;

    public String buildContextPrefix(QMContext qmContext) {
        String appId = qmContext != null ? qmContext.getAppId() : null;
        if (TextUtils.isEmpty(appId) && multiEventManager != null) {
            appId = multiEventManager.getCurrentQuickEventId();
        }
        if (TextUtils.isEmpty(appId)) {
            return "";
        }
        if (qmContext instanceof QMDBContext && !TextUtils.isEmpty(((QMDBContext) qmContext).getLocale())) {
            return "[" + appId + "/" + ((QMDBContext) qmContext).getLocale() + "]";
        }
        return "[" + appId + "]";
    }
}
