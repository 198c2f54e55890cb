/*
 * Binds each survey question row from a cursor. The question text becomes the row title. When an
 * answers array is supplied, the subtitle sums up the answers chosen for that row. The array is
 * indexed by cursor position, so the caller fills selectedSurveyAnswers in cursor order and calls
 * refresh to redraw. bindContents looks up the row's views into shared fields and then calls
 * styleContents, which styles whatever views those fields last pointed to.
 */
package com.dralatix.conference.surveys.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralatix.adapter.QMCursorAdapter2;
import com.dralatix.conference.surveys.dao.SurveyDAO;
import com.dralatix.conference.surveys.dao.SurveyQuestionDAO;
import com.dralatix.conference.surveys.model.QMSurveyAnswer;
import com.dralatix.conference.surveys.model.QMSurveyQuestion;
import com.dralatix.conference.surveys.model.QMSurveySession;
import com.dralatix.conference13.R;
import com.dralatix.qmstylesheet.QMStyleSheet;
import com.dralatix.utility.TextUtility;

import java.util.ArrayList;

public class SurveyQuestionRowCursorAdapter extends QMCursorAdapter2 {

    private SurveyQuestionDAO mSurveyQuestionDAO;
    private SurveyDAO mSurveyDAO;
    private QMSurveySession mSurveySession;
    private String attendeeId;
    /**
     * These are reassigned on every bind, so they point at the views of the row bound most
     * recently, and styleContents relies on that.
     */
    protected TextView qTitleTextView;
    protected TextView qSubtitleTextView;
    protected ImageView qRowArrowImageView;
    /**
     * Holds one answer list per cursor position and is set from outside. While it is null,
     * bindContents skips the subtitle and leaves its visibility as the layout had it. A null entry
     * for a position shows an empty subtitle.
     */
    public ArrayList<QMSurveyAnswer>[] selectedSurveyAnswers;

    public SurveyQuestionRowCursorAdapter(Context context,
                                          QMStyleSheet styleSheet, Cursor c, int layout,
                                          SurveyQuestionDAO surveyQuestionDAO, SurveyDAO surveyDAO,
                                          QMSurveySession surveySession, String _attendeeId) {
        super(context, styleSheet, c, true);
        mSurveySession = surveySession;
        mSurveyQuestionDAO = surveyQuestionDAO;
        mSurveyDAO = surveyDAO;
        attendeeId = _attendeeId;
    }

    public void refresh(){
        this.notifyDataSetChanged();
    }

    /**
     * Moves the adapter's cursor to the given row as a side effect and reports every row as
     * enabled.
     */
    @Override
    public boolean isEnabled(int position) {
        // First we need to move to that position
        Cursor cursor = this.getCursor();
        cursor.moveToPosition(position);
        return true;
    }

    /**
     * Returns false when the session reports the question at the cursor's current row as completed
     * for this attendee.
     */
    private boolean isEnabled(Cursor cursor) {
        QMSurveyQuestion qSurveyQuestion  = mSurveyQuestionDAO.init(cursor);
        String surveyQuestionId = qSurveyQuestion.getSurveyQuestionId();

        if (mSurveySession.isCompleted(surveyQuestionId, mSurveyDAO, null, attendeeId)) {
            return false;
        }

        return true;
    }

	@Override
	protected void bindContents(View view, Context context, Cursor cursor) {
        QMSurveyQuestion qSurveyQuestion = mSurveyQuestionDAO.init(cursor);

        qTitleTextView = (TextView) view
                .findViewById(R.id.listSubtitleRowTitle);
        qSubtitleTextView = (TextView) view
                .findViewById(R.id.listSubtitleRowSubtitle);
        qRowArrowImageView = (ImageView) view
                .findViewById(R.id.rowArrow);

        TextUtility.setText(qTitleTextView,
                qSurveyQuestion.getQuestion());
        String type = qSurveyQuestion.getType();
        // The cursor position indexes selectedSurveyAnswers, so the array needs at least as many
        // slots as the cursor has rows.
        int position = cursor.getPosition();

        if(selectedSurveyAnswers != null) {
            qSubtitleTextView.setVisibility(View.VISIBLE);
            ArrayList<QMSurveyAnswer> aBucket = selectedSurveyAnswers[position];
            if (aBucket == null) {
                qSubtitleTextView.setText("");
            } else if (type.equals(QMSurveyQuestion.SURVEY_QUESTION_TYPE.CHECK_BOXES.toString())) {
                // Joins the titles of selected answers with line breaks and skips null or
                // unselected entries. For answers A selected, B not selected and C selected, the
                // subtitle is A, a line break, then C.
                String tempSelection = "";
                for (int i = 0; i < aBucket.size(); i++) {
                    QMSurveyAnswer anAnswer = aBucket.get(i);
                    if (anAnswer != null) {
                        if (anAnswer.selected) {
                            if (tempSelection.equals(""))
                                tempSelection = anAnswer.getTitle();
                            else
                                tempSelection = tempSelection + "\n"
                                        + anAnswer.getTitle();
                        }
                    }
                }
                qSubtitleTextView.setText(tempSelection);
            } else if (type.equals(QMSurveyQuestion.SURVEY_QUESTION_TYPE.RADIO_BUTTONS.toString())) {
                // Shows the title of the first selected answer and stops there. Each non-null
                // unselected answer seen before it clears the text. If the list is empty or holds
                // only nulls, the text is left as it was.
                for (int i = 0; i < aBucket.size(); i++) {
                    QMSurveyAnswer anAnswer = aBucket.get(i);
                    if (anAnswer != null) {
                        if (anAnswer.selected) {
                            qSubtitleTextView.setText(anAnswer.getTitle());
                            break;
                        } else {
                            qSubtitleTextView.setText("");
                        }
                    }
                }
            } else {
                // For other question types the reply sits in the first answer's response field. An
                // empty list throws here; the exception is printed and the subtitle is left
                // unchanged.
                try {
                    QMSurveyAnswer anAnswer = aBucket.get(0);
                    String aResponse = anAnswer.response;
                    qSubtitleTextView.setText(aResponse);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // This must follow the view lookups above, because styleContents styles the fields just
        // assigned.
        styleContents(view);
	}

    @Override
    protected void styleContents(View view) {
        TextUtility.setTextStylePrimary(qTitleTextView, styleSheet);
        TextUtility.setTextStyleSecondary(qSubtitleTextView, styleSheet);
    }


    @Override
    protected int getLayoutByViewType(int viewType) {
        return R.layout.list_subtitle_row_flexible_height;
    }
}
