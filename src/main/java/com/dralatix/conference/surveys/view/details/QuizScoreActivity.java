/*
 * Shows the quiz score screen for one survey session. It reads the session id from the launching
 * intent's "ID" extra and checks whether the current attendee's completed survey for that session
 * is in the sent state. It writes that flag into the extras bundle and hands the bundle to the
 * quiz score fragment supplied by the surveys component. In onCreate, setupActivity must run
 * before bindContents, because bindContents uses the DAOs fetched there.
 */
package com.dralatix.conference.surveys.view.details;

import android.os.Bundle;

import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.surveys.QMSurveysComponent;
import com.dralatix.conference.surveys.dao.CompletedSurveyDAO;
import com.dralatix.conference.surveys.dao.SurveySessionDAO;
import com.dralatix.conference.surveys.model.QMCompletedSurvey;
import com.dralatix.conference.surveys.model.QMSurveySession;
import com.dralatix.conference13.R;
import com.dralatix.qmactivity.QMActionBarFragmentActivity;
import com.dralatix.qmactivity.QMFragment;

public class QuizScoreActivity extends QMActionBarFragmentActivity {
		
	private QMFragment mFragment;
	
	private QMSurveysComponent mSurveysComponent;
	private CompletedSurveyDAO mCompletedSurveyDAO;
	private SurveySessionDAO mSurveySessionDAO;
	
	 /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_activity_basic);
        setupActivity();
	    bindContents();
	    styleViews();
    }
    
    @Override
	protected void setupActivity() {
		super.setupActivity();
		
		// The surveys component is the source of both DAOs and of the fragment, so it must be
		// resolved before anything else in this activity.
		mSurveysComponent = (QMSurveysComponent) getQMComponentByName(QMSurveysComponent.getComponentName());
		mCompletedSurveyDAO = mSurveysComponent.getCompletedSurveysDAO();
		mSurveySessionDAO = mSurveysComponent.getSurveySessionDAO();
	}
    
	@Override
    protected void styleViews() {
    	
    }
    
    @SuppressWarnings("deprecation")
	@Override
    protected void bindContents() {
	    Bundle bundle = getIntent().getExtras();
	    long id = bundle.getLong("ID");
	    QMSurveySession qmSession = mSurveySessionDAO.init(id);
	    QMCompletedSurvey qmCompletedSurvey = mCompletedSurveyDAO.init(qmSession.getSurveySessionId(), getQMQuickEvent().getQMUserManager().getUserAttendeeId());
	    // A missing completed-survey record, or any state other than sent, stores false. The
	    // fragment then shows the pending message instead of the score and feedback rows.
	    if(qmCompletedSurvey.exists() && qmCompletedSurvey.getState().equals(QMSurveySession.SURVEY_STATE.sent.toString())) {
	    	bundle.putBoolean(QMBundleKeys.SURVEY_RESULTS_SENT, true);
	    } else {
	    	bundle.putBoolean(QMBundleKeys.SURVEY_RESULTS_SENT, false);
	    }
	    // Both models are invalidated only after every value this method needs from them has been
	    // read.
	    qmSession.invalidate();
	    qmCompletedSurvey.invalidate();
	    mFragment = mSurveysComponent.getQuizScoreFragment(bundle);
        // The fragment replaces whatever is in the content container of the basic layout set in
        // onCreate.
        getSupportFragmentManager().beginTransaction().replace(R.id.content, mFragment).commit();
    }
    
	@Override
	public boolean shouldReportScreenIsActiveAnalytics() {
		return false;
	}
}
