package com.dralatix.conference.gamification.dao;

import android.database.Cursor;

import com.dralatix.conference.gamification.model.QMGameActivity;
import com.dralatix.conference.gamification.model.QMGameInstruction;
import com.dralatix.conference.gamification.model.QMGameQuizLink;
import com.dralatix.core.QMContext;
import com.dralatix.core.data.QMBaseDAO;
import com.dralatix.core.database.QMDatabaseManager;
import com.dralatix.quickstart.configuration.QMLocaleAccessor;

/**
 * Game center data: the instructions (the DAO's own model), the game activities and the quiz
 * links. The lookups never return null; when nothing matches, exists() is false.
 */
public abstract class GameCenterDAO extends QMBaseDAO<QMGameInstruction> {

    public GameCenterDAO(QMContext qmContext, QMLocaleAccessor localeAccessor, QMDatabaseManager dbManager) {
        super(qmContext, localeAccessor, dbManager);
    }

    /**
     * Active instructions in display order.
     */
    public abstract Cursor getGameInstructions();

    /**
     * The game activity of the given type; with activeOnly set, only an active one.
     */
    public abstract QMGameActivity initGameActivity(String activityType, boolean activeOnly);

    /**
     * The game link of the survey session; with activeOnly set, only an active one.
     */
    public abstract QMGameQuizLink initQuizLink(String surveySessionId, boolean activeOnly);
}
