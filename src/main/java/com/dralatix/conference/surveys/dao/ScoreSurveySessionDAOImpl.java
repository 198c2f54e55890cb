/*
 * Builds score-carrying survey session objects from database rows and reuses every query and
 * lookup of SurveySessionDAOImpl. init(cursor, position) is overridden, so the inherited
 * convertToList also yields QMScoreSurveySession objects, but only convertCursorToList reads the
 * score column and fills it in.
 */
package com.dralatix.conference.surveys.dao;

import android.database.Cursor;

import com.dralatix.conference.surveys.model.QMScoreSurveySession;
import com.dralatix.core.QMContext;
import com.dralatix.core.database.QMDatabaseManager;
import com.dralatix.quickstart.configuration.QMLocaleAccessor;

import java.util.ArrayList;

public class ScoreSurveySessionDAOImpl extends SurveySessionDAOImpl{
    public ScoreSurveySessionDAOImpl(QMContext aContext, QMLocaleAccessor containerX, QMDatabaseManager database) {
        super(aContext, containerX, database);
    }

    @Override
    public QMScoreSurveySession init (Cursor cursor, int position) {
        return new QMScoreSurveySession (getDbContext(),getDBManager(), cursor, position);
    }

    /**
     * The cursor is rewound to its first row and read once per row, giving one object per row. An
     * empty cursor gives an empty list, and the cursor is left open.
     */
    public ArrayList<QMScoreSurveySession> convertCursorToList (Cursor cursor) {
        ArrayList<QMScoreSurveySession> surveySessions = new ArrayList<QMScoreSurveySession>();
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();

            for (int i = 0; i < cursor.getCount(); i++) {
                QMScoreSurveySession qSurveySession = init (cursor, i);

                // Sessions without a score column value are marked with -1
                int scoreColumn = cursor.getColumnIndex("score");
                // getColumnIndex returns -1 when the query did not select score, so that cursor
                // gives -1 for every row. A stored 0 stays 0.0.
                if (scoreColumn > -1 && !cursor.isNull(scoreColumn)) {
                    double score = cursor.getDouble(scoreColumn);
                    qSurveySession.setScore(score);
                } else {
                    qSurveySession.setScore(-1);
                }

                surveySessions.add(qSurveySession);
                cursor.moveToNext();
            }
        }
        return surveySessions;
    }

}
