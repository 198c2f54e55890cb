/*
 * Shows the attendee's quiz result for one survey session. bindContents reads the session id and
 * the sent flag from the arguments, then grades every question of the survey with isCorrect and
 * counts the correct ones. It turns that count into a percentage with calculateScore and saves the
 * percentage through the surveys component whether or not results were sent. Then it shows either
 * the percentage with per-question feedback rows, or the pending messages. The question cursor is
 * kept in a field so that onDestroy can close it.
 */
package com.dralatix.conference.surveys.view.details;

import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.surveys.QMSurveysComponent;
import com.dralatix.conference.surveys.dao.SurveyAnswerDAO;
import com.dralatix.conference.surveys.dao.SurveyDAO;
import com.dralatix.conference.surveys.dao.SurveyQuestionDAO;
import com.dralatix.conference.surveys.dao.SurveyResponseDAO;
import com.dralatix.conference.surveys.dao.SurveySessionDAO;
import com.dralatix.conference.surveys.model.QMSurvey;
import com.dralatix.conference.surveys.model.QMSurveyQuestion;
import com.dralatix.conference.surveys.model.QMSurveySession;
import com.dralatix.conference.surveys.model.QMSurveyUserResponse;
import com.dralatix.conference13.R;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.TextUtility;

import java.util.ArrayList;

public class QuizScoreFragment extends QMFragment {

	private QMSurveysComponent mSurveysComponent;
	private SurveyQuestionDAO mSurveyQuestionsDAO;
	private SurveyAnswerDAO mSurveyAnswersDAO;
	private SurveySessionDAO mSurveySessionDAO;
	private SurveyResponseDAO mSurveyResponseDAO;
	private SurveyDAO mSurveyDAO;
	private TextView mHeadingSurveyNameText;
	private TextView mHeadingMessageText;
	private TextView mScoreText;
	private TextView mInitialHeadingScoreText;
	private ViewGroup mQuestionsListLayout;
	private Cursor mSurveyAnswersCursor;
	private boolean mResultsHaveBeenSent = false;

	public static QuizScoreFragment newInstance(Bundle bundle) {
		QuizScoreFragment fragment = new QuizScoreFragment();
		// With a null bundle no arguments are set, and bindContents then fills nothing.
		if (bundle != null) {
			fragment.setArguments(bundle);
		}
		return fragment;
	}

	@Override
	protected void initUI() {
		super.initUI();
		// Views and DAOs are bound first, because bindContents reads them and styleViews styles
		// the same views.
		setupFragment(mView);
		bindContents();
		styleViews();
	}

	@Override
	protected void setupFragment(View view) {
		super.setupFragment(view);
		mHeadingSurveyNameText = (TextView) view.findViewById(R.id.quizHeaderName);
		mHeadingMessageText = (TextView) view.findViewById(R.id.quizHeaderMessage);
		mInitialHeadingScoreText = (TextView) view.findViewById(R.id.quizHeaderInitialScoreMessage);
		mScoreText = (TextView) view.findViewById(R.id.quizHeaderScore);
		mQuestionsListLayout = (ViewGroup) view.findViewById(R.id.quizQuestionsLayout);
		mSurveysComponent = (QMSurveysComponent) qmComponent;
		mSurveyQuestionsDAO = mSurveysComponent.getSurveyQuestionDAO();
		mSurveyAnswersDAO = mSurveysComponent.getSurveyAnswerDAO();
		mSurveySessionDAO = mSurveysComponent.getSurveySessionDAO();
		mSurveyDAO = mSurveysComponent.getSurveyDAO();
		mSurveyResponseDAO = mSurveysComponent.getSurveyResponseDAO();
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void styleViews() {
		TextUtility.setTextStyle(mHeadingSurveyNameText, styleSheet.getDefaultTextSize() + 2f, styleSheet.getPrimaryColor(), Typeface.BOLD);
		TextUtility.setTextStyle(mHeadingMessageText, styleSheet.getDefaultTextSize() + 2f, styleSheet.getPrimaryColor(), Typeface.BOLD);
		TextUtility.setTextStyle(mInitialHeadingScoreText, styleSheet.getDefaultTextSize(), styleSheet.getPrimaryColor(), Typeface.NORMAL);
		TextUtility.setTextStyle(mScoreText, styleSheet.getDefaultTextSize() + 2f, styleSheet.getPrimaryColor(), Typeface.NORMAL);
	}

	@Override
	protected int getFragmentLayout() {
		return R.layout.quiz_score_details;
	}
	
	@Override
	protected boolean providesOptionsMenu() {
		return false;
	}
	
	@SuppressWarnings("deprecation")
	@Override
	protected void bindContents() {
		Bundle bundle = getArguments();
		if (bundle != null) {
			long id = bundle.getLong("ID");
			QMSurveySession qmSession = mSurveySessionDAO.init(id);
			String surveyId = qmSession.getSurveyId();
			QMSurvey qmSurvey = mSurveyDAO.init(surveyId);
			TextUtility.setText(mHeadingSurveyNameText, qmSurvey.getTitle());
			// The message line starts hidden; the pending and no-results branches later write text
			// into it.
			TextUtility.setTextVisibility(mHeadingMessageText, View.GONE);
			mResultsHaveBeenSent = bundle.getBoolean(QMBundleKeys.SURVEY_RESULTS_SENT);
			Cursor responseCursor = mSurveyResponseDAO.getSurveyResponseBySurvey(qmSession.getSurveySessionId(), surveyId, qmQuickEvent.getQMUserManager().getUserAttendeeId());
			// Grading happens only when the attendee has at least one stored response for this
			// session and survey; otherwise the no-results message is shown.
			if (responseCursor.getCount() > 0) {
				TextUtility.setText(mInitialHeadingScoreText, localer.getString(L.LABEL_YOU_SCORED, this.getString(R.string.LABEL_YOU_SCORED)));
				int numberOfCorrectAnswers = 0;
				mSurveyAnswersCursor = mSurveyQuestionsDAO.getSurveyQuestionsBySurveyId(surveyId);
				// For a survey with no questions, the loop body never runs, so the count stays 0
				// and calculateScore returns 0.
				mSurveyAnswersCursor.moveToFirst();
				while (!mSurveyAnswersCursor.isAfterLast()) {
					QMSurveyQuestion qmSurveyQuestion = mSurveyQuestionsDAO.init(mSurveyAnswersCursor);
					View feedbackRowView = View.inflate(mContext, R.layout.quiz_feedback_row, null);
					TextView rowQuestionText = (TextView) feedbackRowView.findViewById(R.id.quizRowQuestion);
					TextView rowStatusText = (TextView) feedbackRowView.findViewById(R.id.quizRowStatus);
					TextView rowFeedbackText = (TextView) feedbackRowView.findViewById(R.id.quizRowFeedback);
					TextUtility.setText(rowQuestionText, qmSurveyQuestion.getQuestion());
        			TextUtility.setTextStyle(rowQuestionText, styleSheet.getDefaultTextSize(), styleSheet.getTertiaryColor(), Typeface.NORMAL);
        			if (isCorrect(qmSession.getSurveySessionId(),qmSurveyQuestion.getSurveyQuestionId())) {
        				TextUtility.setText(rowStatusText, localer.getString(L.LABEL_CORRECT, this.getString(R.string.LABEL_CORRECT)));
        				numberOfCorrectAnswers++;
        			} else {
        				TextUtility.setText(rowStatusText, localer.getString(L.LABEL_INCORRECT, this.getString(R.string.LABEL_INCORRECT)));
        			}
        			TextUtility.setTextStyle(rowStatusText, styleSheet.getDefaultTextSize(), styleSheet.getTertiaryColor(), Typeface.BOLD);
        			TextUtility.setText(rowFeedbackText, qmSurveyQuestion.getFeedback());
        			TextUtility.setTextStyle(rowFeedbackText, styleSheet.getDefaultTextSize(), styleSheet.getTertiaryColor(), Typeface.NORMAL);
        			// A row is built and graded for every question, so the correct count is
        			// complete even when the rows stay hidden because results are still pending.
        			if (mResultsHaveBeenSent) {
        				mQuestionsListLayout.addView(feedbackRowView);
        			}
					mSurveyAnswersCursor.moveToNext();
				}
				// The question count comes from the same cursor the loop walked, so 3 correct out
				// of 4 questions gives 75.0.
				double calculatedScore = calculateScore(mSurveyAnswersCursor.getCount(),numberOfCorrectAnswers);
				// The score is saved even while results are pending; only its display waits for
				// the sent flag.
				mSurveysComponent.saveUserQuizScore(qmSession.getSurveySessionId(), qmQuickEvent.getQMUserManager().getUserAttendeeId(), calculatedScore);
        		if (mResultsHaveBeenSent) {
        			// Math.round yields a long, which fits %d, and %% prints a literal percent
        			// sign; 66.67 becomes "67%".
        			String scorePercentage = String.format("%d%%", Math.round(calculatedScore));
        			TextUtility.setText(mScoreText, (scorePercentage));
        		} else {
        			TextUtility.setText(mHeadingMessageText, localer.getString(L.LABEL_SCORE_PENDING, this.getString(R.string.LABEL_SCORE_PENDING)));
        			TextUtility.setText(mInitialHeadingScoreText, localer.getString(L.LABEL_SCORE_PENDING_MESSAGE, this.getString(R.string.LABEL_SCORE_PENDING_MESSAGE)));
        		}
				// The response cursor served only its count and is closed in both branches; the
				// question cursor stays open until onDestroy.
				responseCursor.close();
				qmSession.invalidate();
				qmSurvey.invalidate();
			} else {
				responseCursor.close();
				qmSession.invalidate();
				qmSurvey.invalidate();
				TextUtility.setText(mHeadingMessageText, localer.getString(L.LABEL_NO_RESULTS_FOUND_MESSAGE, this.getString(R.string.LABEL_NO_RESULTS_FOUND_MESSAGE)));
			}
		}
	}
	
	/**
	 * Both values are doubles, so 2 correct of 3 gives 66.67 rather than the 0 that integer
	 * division would give. Zero questions gives 0 instead of dividing by zero.
	 */
	private double calculateScore(double nQuestions, double nCorrectAnswers) {
		return ((nQuestions != 0) ? ((nCorrectAnswers / nQuestions) * 100) : (0));
	}
	
	/**
	 * A question counts as correct only on an exact match: the number of the user's ids must equal
	 * the number of correct answers, and every correct id must be among them. With correct answers
	 * a1 and a3, "a1,a3," passes, "a1," fails on count and "a1,a2," fails because a3 is missing.
	 * If a question has no correct answers and the user has no answer set, 0 equals 0 and the
	 * question counts as correct.
	 */
	private boolean isCorrect(String surveySessionId, String surveyQuestionId) {
		boolean result = false;
		QMSurveyUserResponse qmUserResponse = mSurveyResponseDAO.init(surveySessionId, surveyQuestionId, qmQuickEvent.getQMUserManager().getUserAttendeeId());
		// Answer sets are stored as comma-joined ids with a trailing comma. split drops the
		// trailing empty entry, so "a1,a3," gives two ids. A skipped optional question has no
		// answer set and counts as answered with no ids.
		String answerSet = qmUserResponse.getSurveyAnswerSet();
		String[] userResponseAnswers = answerSet == null ? new String[0] : answerSet.split(",");
		ArrayList<String> userResponseList = new ArrayList<String>();
		for (String string : userResponseAnswers) {
			userResponseList.add(string);
		}
		// The response is invalidated once its answer set has been copied into the list.
		qmUserResponse.invalidate();
		Cursor correctSurveyAnswersCursor = mSurveyAnswersDAO.getCorrectSurveyAnswersByQuestionId(surveyQuestionId);
		if (correctSurveyAnswersCursor.getCount() == userResponseAnswers.length) {
			correctSurveyAnswersCursor.moveToFirst();
			while (!correctSurveyAnswersCursor.isAfterLast()) {
				// The first column of each correct-answer row is compared with the user's ids; a
				// single missing one ends the check early.
				if (!userResponseList.contains(correctSurveyAnswersCursor.getString(0))) {
					// The cursor is closed on each of the three exit paths before returning.
					correctSurveyAnswersCursor.close();
					return result;
				}
				correctSurveyAnswersCursor.moveToNext();
			}
			correctSurveyAnswersCursor.close();
			result = true;
		} else {
			correctSurveyAnswersCursor.close();
		}
		return result;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The field stays null when bindContents found no responses or had no arguments, hence the
		// check.
		if (mSurveyAnswersCursor != null) {
			mSurveyAnswersCursor.close();
		}
	}

}
