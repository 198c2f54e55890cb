/*
 * Declares the video data-access type as a QMBaseDAO over QMVideo, adding only a constructor that
 * forwards the context, locale accessor and database manager.
 */
package com.dralatix.conference.videos.dao;

import com.dralatix.conference.videos.model.QMVideo;
import com.dralatix.core.QMContext;
import com.dralatix.core.data.QMBaseDAO;
import com.dralatix.core.database.QMDatabaseManager;
import com.dralatix.quickstart.configuration.QMLocaleAccessor;

public abstract class VideoDAO extends QMBaseDAO<QMVideo> {

    public VideoDAO(QMContext qmContext, QMLocaleAccessor localeAccessor, QMDatabaseManager dbManager) {
        super(qmContext, localeAccessor, dbManager);
    }
}
