/*
 * Builds one list row per survey session, reading the survey, its question count and the session's
 * state through three DAOs that share one database manager. Each row shows the survey title, a
 * question-count subtitle and a badge for finished or pending sessions; a tap opens the surveys
 * component's detail screen. The DAOs are built once in the constructor, while every getView call
 * queries them again and builds a fresh widget.
 */
package com.dralatix.qmactivity.detailwidget.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.dralatix.conference.surveys.QMSurveysComponent;
import com.dralatix.conference.surveys.dao.CompletedSurveyDAO;
import com.dralatix.conference.surveys.dao.CompletedSurveyDAOImpl;
import com.dralatix.conference.surveys.dao.SurveyDAO;
import com.dralatix.conference.surveys.dao.SurveyDAOImpl;
import com.dralatix.conference.surveys.dao.SurveyQuestionsSurveyDAO;
import com.dralatix.conference.surveys.dao.SurveyQuestionsSurveyDAOImpl;
import com.dralatix.conference.surveys.model.QMSurvey;
import com.dralatix.conference.surveys.model.QMSurveySession;
import com.dralatix.conference.surveys.model.QMSurveySession.SURVEY_STATE;
import com.dralatix.core.data.DatabaseManagerAccessor;
import com.dralatix.core.database.QMDatabaseManager;
import com.dralatix.qmactivity.detailwidget.action.QMWidgetAction;
import com.dralatix.qmactivity.detailwidget.datamapper.QMPresentationWidgetDataMapper;
import com.dralatix.qmactivity.detailwidget.widget.presentation.text.QMTextWithSubtitleBadgeWidget;
import com.dralatix.qmstylesheet.QMStyleSheet;
import com.dralatix.quickstart.configuration.QMComponent;
import com.dralatix.quickstart.configuration.QMQuickEvent;

import java.util.List;

public class SurveysPseudoListAdapter extends ArrayAdapter<QMSurveySession> {

	private Context mContext;
	/**
	 * This is initialized after the super constructor returns, so getContext() is valid here.
	 */
	private LayoutInflater mLayoutInflater = LayoutInflater.from(getContext());
	private QMQuickEvent qmQuickEvent;
	private QMStyleSheet styleSheet;
	private SurveyDAO mSurveyDAO;
	private SurveyQuestionsSurveyDAO mSurveyQuestionSurveyDAO;
	private CompletedSurveyDAO mCompletedSurveyDAO;
	/**
	 * Cached by getDatabaseManager; it is null until the first DAO is built.
	 */
	private QMDatabaseManager mDatabaseManager;
	
	public SurveysPseudoListAdapter(QMQuickEvent qmEvent, Context context, int resource, int textViewResourceId, List<QMSurveySession> objects, QMStyleSheet styleSheet) {
		super(context, resource, textViewResourceId, objects);
		qmQuickEvent = qmEvent;
		mContext = context;
		this.styleSheet = styleSheet;
		// Must run after qmQuickEvent is assigned, since the DAOs and the database manager are
		// built from it.
		initializeDAOs();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final QMSurveySession surveySession = getItem(position);
		// The survey is loaded by the session's survey ID on every call, so scrolling repeats the
		// database reads.
		QMSurvey survey = mSurveyDAO.init(surveySession.getSurveyId());
		QMTextWithSubtitleBadgeWidget widget = new QMTextWithSubtitleBadgeWidget(getContext(), qmQuickEvent.getQMContext(), styleSheet);
		QMPresentationWidgetDataMapper mapper = new QMPresentationWidgetDataMapper(styleSheet);
		mapper.setTextView1Data(survey.getTitle());
		// The count is joined to a fixed suffix: a survey with 5 questions shows "5 Questions".
		mapper.setTextView2Data(mSurveyQuestionSurveyDAO.getNumberOfQuestionsBySurveyId(survey.getSurveyId())+" Questions");
		
		// The state is computed with a null first argument, the survey and completed-survey DAOs,
		// and the current user's attendee ID.
		SURVEY_STATE state = surveySession.getState(null, mSurveyDAO, mCompletedSurveyDAO, qmQuickEvent.getQMUserManager().getUserAttendeeId());
		// sent maps to "Done" and pending to "Pending"; any other state, including null, leaves
		// the badge text unset.
		if (SURVEY_STATE.sent.equals(state)){
			mapper.setBadgeText("Done");		
		} else if(SURVEY_STATE.pending.equals(state)){
			mapper.setBadgeText("Pending");	
		}
		
		widget.setDataMapper(mapper);
		
		widget.setItemClick(new QMWidgetAction<QMSurveySession>(mContext, surveySession) {
			@Override
			public void click(View view, QMSurveySession obj) {
							
					QMComponent detailComponent = qmQuickEvent.getQMComponentsByName().get(QMSurveysComponent.getComponentName());
					Intent intent = detailComponent.getDetailIntent(mContext, null);
					
					Bundle b = new Bundle();
					// The extra under "ID" is the session's ID, not the survey ID used above.
					b.putLong("ID", surveySession.getId());

					intent.putExtras(b);
					
					mContext.startActivity(intent);
			}
		});
		
		View rowView = widget.createView(parent, mLayoutInflater);
		widget.setupView(rowView);
		widget.styleView();
		widget.bindView(null);

		return widget.getView();
	}
	
	private QMDatabaseManager getDatabaseManager() {
		// Created lazily, once, through the event's accessor; all three DAO constructors call
		// this, so they share the same manager.
		if(mDatabaseManager == null){
			DatabaseManagerAccessor databaseManagerAccessor = new DatabaseManagerAccessor(qmQuickEvent);
			mDatabaseManager = databaseManagerAccessor.getDBManager();
		}
		return mDatabaseManager;
	}
	
	/**
	 * Initialize the DAO objects used to retrieve data.
	 */
	private void initializeDAOs() {
		mSurveyDAO = new SurveyDAOImpl(qmQuickEvent.getQMContext(), qmQuickEvent.getQMEventLocaleManager(), getDatabaseManager());
		mSurveyQuestionSurveyDAO = new SurveyQuestionsSurveyDAOImpl(qmQuickEvent.getQMContext(), qmQuickEvent.getQMEventLocaleManager(), getDatabaseManager());
		mCompletedSurveyDAO = new CompletedSurveyDAOImpl(qmQuickEvent.getQMContext(), qmQuickEvent.getQMEventLocaleManager(), getDatabaseManager());
	}
}
