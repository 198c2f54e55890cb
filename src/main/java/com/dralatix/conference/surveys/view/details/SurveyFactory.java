/*
 * Holds the in-progress answers for the survey being filled, in one process-wide instance. Every
 * defaultFactory call swaps in new DAOs but keeps the stored answers. The calls must come in
 * order: prepareSurveyAnswers sizes the answer array; populateSurveyAnswersForSurveyQuestionId and
 * setOpenEndedAnswer fill its slots; prepareSurvey validates the slots and builds (question id,
 * answer) pairs; saveSurveyResponses writes responses to storage. The last two both take a
 * questions cursor whose row positions must match the slot indexes.
 */
package com.dralatix.conference.surveys.view.details;

import android.database.Cursor;
import android.text.TextUtils;

import com.dralatix.conference.surveys.dao.SurveyAnswerDAO;
import com.dralatix.conference.surveys.dao.SurveyQuestionDAO;
import com.dralatix.conference.surveys.dao.SurveyQuestionsSurveyDAO;
import com.dralatix.conference.surveys.dao.SurveyResponseDAO;
import com.dralatix.conference.surveys.model.QMSurveyAnswer;
import com.dralatix.conference.surveys.model.QMSurveyQuestion;
import com.dralatix.conference.surveys.model.QMSurveyUserResponse;

import java.util.ArrayList;

public class SurveyFactory {

	/**
	 * Created on the first defaultFactory call and shared by all later callers, so answers
	 * prepared for one survey are discarded when another survey is prepared.
	 */
	private static SurveyFactory mFactory;

	private SurveyQuestionDAO mSurveyQuestionDAO;
	private SurveyQuestionsSurveyDAO mSurveyQuestionsSurveyDAO;
	private SurveyAnswerDAO mSurveyAnswerDAO;
	private SurveyResponseDAO mSurveyResponseDAO;
	/**
	 * Indexed by the question's position in the survey's question cursor; a slot is null until
	 * populated or set.
	 */
	private ArrayList<QMSurveyAnswer>[] mSurveyAnswers;
	private ArrayList<QMSurveyQuestion>[] mSurveyQuestions;
	/**
	 * Used by the isRequired checks, so it must be set by prepareSurveyAnswers before
	 * prepareSurvey runs.
	 */
	private String surveyTemplateId = "";

	private SurveyFactory() {
	}

	public static SurveyFactory defaultFactory(SurveyQuestionDAO surveyQuestionDAO, SurveyQuestionsSurveyDAO surveyQuestionsSurveyDAO, SurveyAnswerDAO surveyAnswerDAO, SurveyResponseDAO surveyResponseDAO) {
		if (mFactory == null) {
			mFactory = new SurveyFactory();
		}
		mFactory.mSurveyQuestionDAO = surveyQuestionDAO;
		mFactory.mSurveyQuestionsSurveyDAO = surveyQuestionsSurveyDAO;
		mFactory.mSurveyAnswerDAO = surveyAnswerDAO;
		mFactory.mSurveyResponseDAO = surveyResponseDAO;
		return mFactory;
	}

	/**
	 * The cursor is used only for its row count and is closed at once.
	 */
	public final void prepareSurveyAnswers(String surveyId) {
		Cursor questionsCursor = mSurveyQuestionDAO.getSurveyQuestionsBySurveyId(surveyId);
		// reset the collection of answers, one slot per question
		mSurveyAnswers = new ArrayList[questionsCursor.getCount()];
		surveyTemplateId = surveyId;
		questionsCursor.close();
	}

	public void populateSurveyAnswersForSurveyQuestionId(String questionId, int position) {
		// each question's answers should only be populated once
		Cursor surveyAnswersCursor = mSurveyAnswerDAO.getSurveyAnswerBySurveyQuestionId(questionId);
		surveyAnswersCursor.moveToFirst();
		// A filled slot keeps its answer objects, so selections already made survive repeated
		// calls for the same position. Either way, the cursor is closed afterwards.
		if (mSurveyAnswers[position] == null) {
			ArrayList<QMSurveyAnswer> aBucket = new ArrayList<QMSurveyAnswer>();
			int size = surveyAnswersCursor.getCount();
			for (int i = 0; i < size; i++) {
				surveyAnswersCursor.moveToPosition(i);
				QMSurveyAnswer anAnswer = mSurveyAnswerDAO.init(surveyAnswersCursor);
				aBucket.add(anAnswer);
			}
			mSurveyAnswers[position] = aBucket;
		}
		surveyAnswersCursor.close();
	}

	/**
	 * Creates the slot and a blank answer on demand; the text always lives in the first answer's
	 * response, so a new comment replaces the old one.
	 */
	public void setOpenEndedAnswer(int questionPosition, String comment) {
		ArrayList<QMSurveyAnswer> aBucket = mSurveyAnswers[questionPosition];
		if (aBucket == null) {
			aBucket = new ArrayList<QMSurveyAnswer>();
			mSurveyAnswers[questionPosition] = aBucket;
		}
		if (aBucket.size() == 0) {
			QMSurveyAnswer answer = mSurveyAnswerDAO.init();
			aBucket.add(answer);
		}
		aBucket.get(0).response = comment;
	}

	/**
	 * Returns the array itself, so selected flags changed through it are exactly what
	 * prepareSurvey and saveSurveyResponses read later.
	 */
	public ArrayList<QMSurveyAnswer>[] getSurveyAnswers() {
		return mSurveyAnswers;
	}

	private void cacheSurveyResponse(String surveyQuestionId, String surveyAnswerId, String response) {
		if (TextUtils.isEmpty(surveyAnswerId + response)) {
		}
	}

	/**
	 * Walks one slot per position and emits one pair per selected choice, so a question with two
	 * selections adds two entries. Any exception inside the block, including one from reading an
	 * unfilled slot, is swallowed for optional questions and rethrown for required ones.
	 */
	protected ArrayList<ArrayList<String>> prepareSurvey(Cursor mQuestionsCursor) throws Exception {
		int numberOfQuestions = mSurveyAnswers.length;
		ArrayList<ArrayList<String>> result = new ArrayList<ArrayList<String>>();

		for (int i = 0; i < numberOfQuestions; i++) {
			mQuestionsCursor.moveToPosition(i);
			QMSurveyQuestion sQuestion = mSurveyQuestionDAO.init(mQuestionsCursor);

			String questionType = sQuestion.getType();
			String questionId = sQuestion.getSurveyQuestionId();
			try {
				ArrayList<QMSurveyAnswer> aBucket = mSurveyAnswers[i];
				int numberOfAnswers = aBucket.size();

				if (questionType.equals(QMSurveyQuestion.SURVEY_QUESTION_TYPE.OPEN_ENDED.toString())) {
					ArrayList<String> questionResponse = new ArrayList<String>();
					questionResponse.add(questionId);
					QMSurveyAnswer anAnswer = aBucket.get(0);
					if (TextUtils.isEmpty(anAnswer.response) || TextUtils.isEmpty(anAnswer.response.trim())) {
						// The message uses a 1-based number, so slot 0 reports "Question #1".
						throw new Exception("Question #" + (i + 1) + " is incomplete.");
					} else {
						questionResponse.add(anAnswer.response);
						result.add(questionResponse);
					}
				} else {
					boolean isAnswered = false;
					for (int j = 0; j < numberOfAnswers; j++) {
						QMSurveyAnswer anAnswer = aBucket.get(j);
						if (anAnswer.selected) {
							ArrayList<String> questionResponse = new ArrayList<String>();
							questionResponse.add(questionId);
							questionResponse.add(anAnswer.getSurveyAnswerId());
							result.add(questionResponse);
							isAnswered = true;
						}
					}
					// a required question needs at least one answer selected
					if (mSurveyQuestionsSurveyDAO.isRequired(questionId, surveyTemplateId) && !isAnswered) {
						throw new Exception();
					}
				}
			} catch (Exception e) {
				if (mSurveyQuestionsSurveyDAO.isRequired(questionId, surveyTemplateId)) {
					throw e;
				}
			}
		}
		return result;
	}

	// passes the completed question, user response list to be saved in storage
	protected void saveSurveyResponses(String surveySessionId, String surveyId, Cursor mQuestionsCursor, String userAttendeeId) {
		// Empty slots, blank open-ended text and choice questions with nothing selected are
		// skipped, so any response already stored for them is left unchanged.
		for (int i = 0; i < mSurveyAnswers.length; i++) {
			QMSurveyUserResponse question = null;
			mQuestionsCursor.moveToPosition(i);
			QMSurveyQuestion sQuestion = mSurveyQuestionDAO.init(mQuestionsCursor);

			String questionType = sQuestion.getType();
			String questionId = sQuestion.getSurveyQuestionId();
			ArrayList<QMSurveyAnswer> aBucket = mSurveyAnswers[i];

			if (aBucket == null || aBucket.size() == 0) {
				continue;
			}

			if (questionType.equals(QMSurveyQuestion.SURVEY_QUESTION_TYPE.OPEN_ENDED.toString())) {
				QMSurveyAnswer anAnswer = aBucket.get(0);
				if (TextUtils.isEmpty(anAnswer.response) || TextUtils.isEmpty(anAnswer.response.trim())) {
					continue;
				}
				// An existing record for this session, question and attendee is reused; otherwise
				// a new one gets the id sessionId followed by questionId, so "s1" and "q7" give
				// "s1q7".
				question = mSurveyResponseDAO.init(surveySessionId, questionId, userAttendeeId);
				if (!question.exists()) {
					
					question = mSurveyResponseDAO.init();
					question.setSurveyResponseId(surveySessionId + questionId);
					question.setSurveySessionId(surveySessionId);
					question.setSurveyId(surveyId);
					question.setSurveyQuestionId(questionId);
					question.setAttendeeId(userAttendeeId);
				}
				question.setSurveyAnswerSet(anAnswer.response);
				question.setIsActive(true);
			} else {

				// loop answer choices
				String tempSelection = "";
				for (int j = 0; j < aBucket.size(); j++) {
					QMSurveyAnswer anAnswer = aBucket.get(j);
					if (anAnswer.selected) {
						// Each id is followed by a comma, so selecting a1 and a3 stores "a1,a3,",
						// the form isCorrect splits.
						tempSelection += anAnswer.getSurveyAnswerId() + ",";
					}
				}

				// selected answer ids are joined by "," for saving to db
				if (!TextUtils.isEmpty(tempSelection)) {

					question = mSurveyResponseDAO.init(surveySessionId, questionId, userAttendeeId);
					if (!question.exists()) {
						question = mSurveyResponseDAO.init();
						question.setSurveyResponseId(surveySessionId + questionId);
						question.setSurveySessionId(surveySessionId);
						question.setSurveyId(surveyId);
						question.setSurveyQuestionId(questionId);
						question.setAttendeeId(userAttendeeId);
					}
					question.setSurveyAnswerSet(tempSelection);
					question.setIsActive(true);
				} else {
					continue;
				}
			}

			if (question != null) {
				
				try {
					// A failed save is only printed, and the loop goes on with the next question.
					question.save();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
			
			if (question != null) {
				question.invalidate();
			}
		}
	}
}
