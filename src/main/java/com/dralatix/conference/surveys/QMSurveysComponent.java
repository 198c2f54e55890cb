/*
 * Builds the surveys feature of an event app: it creates the survey DAOs against the event's
 * database, supplies intents and fragments for the survey pager, details and quiz-score screens,
 * and acts as its own list provider for the survey list. The list data comes from a DAO cursor,
 * which is converted to score-session objects and then turned into SurveyInfo rows by
 * SurveyInfoUtil, using the survey DAO, the completed-survey DAO and the current attendee id. The
 * network helper is created in the constructor, but every DAO and the SurveyInfoUtil are only
 * created in setup. Calling the list, click or DAO-getter methods before setup therefore finds
 * null fields. Survey submission is passed straight to the network helper.
 */
package com.dralatix.conference.surveys;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.dralatix.adapter.QMArrayViewHolderAdapter2;
import com.dralatix.conference.events.QMEventsComponent;
import com.dralatix.conference.events.dao.EventDAO;
import com.dralatix.conference.events.dao.EventDAOImpl;
import com.dralatix.conference.surveys.adapter.SurveyRowArrayAdapter;
import com.dralatix.conference.surveys.dao.CompletedSurveyDAO;
import com.dralatix.conference.surveys.dao.CompletedSurveyDAOImpl;
import com.dralatix.conference.surveys.dao.ScoreSurveySessionDAOImpl;
import com.dralatix.conference.surveys.dao.SurveyAnswerDAO;
import com.dralatix.conference.surveys.dao.SurveyAnswerDAOImpl;
import com.dralatix.conference.surveys.dao.SurveyAnswerQuestionDAO;
import com.dralatix.conference.surveys.dao.SurveyAnswerQuestionDAOImpl;
import com.dralatix.conference.surveys.dao.SurveyDAO;
import com.dralatix.conference.surveys.dao.SurveyDAOImpl;
import com.dralatix.conference.surveys.dao.SurveyQuestionDAO;
import com.dralatix.conference.surveys.dao.SurveyQuestionDAOImpl;
import com.dralatix.conference.surveys.dao.SurveyQuestionsSurveyDAO;
import com.dralatix.conference.surveys.dao.SurveyQuestionsSurveyDAOImpl;
import com.dralatix.conference.surveys.dao.SurveyResponseDAO;
import com.dralatix.conference.surveys.dao.SurveyResponseDAOImpl;
import com.dralatix.conference.surveys.dao.SurveySessionDAO;
import com.dralatix.conference.surveys.dao.SurveySessionDAOImpl;
import com.dralatix.conference.surveys.model.QMScoreSurveySession;
import com.dralatix.conference.surveys.model.QMSurvey;
import com.dralatix.conference.surveys.model.QMSurveySession;
import com.dralatix.conference.surveys.service.SurveysNetworkHelperImpl;
import com.dralatix.conference.surveys.view.SurveyInfo;
import com.dralatix.conference.surveys.view.SurveyInfoUtil;
import com.dralatix.conference.surveys.view.SurveyQuizPagerActivity;
import com.dralatix.conference.surveys.view.SurveyQuizPagerFragment;
import com.dralatix.conference.surveys.view.details.QuizScoreActivity;
import com.dralatix.conference.surveys.view.details.QuizScoreFragment;
import com.dralatix.conference.surveys.view.details.SurveyDetailsActivity;
import com.dralatix.conference13.R;
import com.dralatix.core.dagger.Injector;
import com.dralatix.core.database.QMObject;
import com.dralatix.core.loader.helper.ArrayViewHolderLoaderHelperImpl2;
import com.dralatix.core.loader.helper.LoaderAdapterHelper;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.qmactivity.QMStandardListProvider;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.configuration.QMComponentBase;
import com.dralatix.quickstart.configuration.QMQuickEvent;
import com.dralatix.quickstart.localization.L;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class QMSurveysComponent extends QMComponentBase implements QMStandardListProvider<QMArrayViewHolderAdapter2<SurveyInfo>, ArrayList<SurveyInfo>>{

	private SurveyDAO mSurveysDAO;
	private CompletedSurveyDAO mCompletedSurveysDAO;
	SurveySessionDAO mSurveySessionDAO;
	ScoreSurveySessionDAOImpl mScoreSurveySessionDAO;
	private EventDAO mEventDAO;

	SurveyInfoUtil mSurveyInfoUtil;

	private SurveyQuestionsSurveyDAO mSurveyQuestionsSurveyDAO;
	private SurveyQuestionDAO mSurveyQuestionDAO;
	private SurveyAnswerDAO mSurveyAnswerDAO;
	private SurveyAnswerQuestionDAO mSurveyAnswerQuestionDAO;
	private SurveyResponseDAO mSurveyResponseDAO;

	private SurveysNetworkHelperImpl mNetworkHelper;
	public final static String CALLBACK_KEY = "com.dralatix.callback.SurveyCallbackReceiver";

    @Override
    public boolean getRegisterForContextMenu() {
        // Context menus are not used; the matching context-menu hooks further down are empty or
        // return false.
        return false;
    }

	/**
	 * The network helper is built here rather than in setup, so submitSurvey works as soon as the
	 * component exists; the injector then fills in the helper's injected dependencies.
	 */
	public QMSurveysComponent(Context context, QMQuickEvent qmSnapEvent, Injector injector) {
		super(context, qmSnapEvent, injector);
		mNetworkHelper = new SurveysNetworkHelperImpl(getQMQuickEvent(), context);
		getInjector().inject(mNetworkHelper);
	}

	/**
	 * Static, so a component can name this one as a dependency without holding an instance, as
	 * getDependentComponentNames does below for the events component.
	 */
	public static String getComponentName() {
		return "Surveys";
	}

	@Override
	public void setup(Context context) {
		// Every DAO gets the same three things: the event's context, its locale manager and the
		// component's database manager. Until this method runs, the fields stay null.
		mSurveysDAO = new SurveyDAOImpl(getQMQuickEvent().getQMContext(), getQMQuickEvent().getQMEventLocaleManager(), getDatabaseManager());
		mCompletedSurveysDAO = new CompletedSurveyDAOImpl(getQMQuickEvent().getQMContext(), getQMQuickEvent().getQMEventLocaleManager(), getDatabaseManager());
		mSurveySessionDAO = new SurveySessionDAOImpl(getQMQuickEvent().getQMContext(), getQMQuickEvent().getQMEventLocaleManager(), getDatabaseManager());
		mScoreSurveySessionDAO = new ScoreSurveySessionDAOImpl(getQMQuickEvent().getQMContext(), getQMQuickEvent().getQMEventLocaleManager(), getDatabaseManager());
        mEventDAO = new EventDAOImpl(getQMQuickEvent().getQMContext(), getQMQuickEvent().getQMEventLocaleManager(), getDatabaseManager());

		mSurveyQuestionsSurveyDAO = new SurveyQuestionsSurveyDAOImpl(getQMQuickEvent().getQMContext(), getQMQuickEvent().getQMEventLocaleManager(), getDatabaseManager());
		mSurveyQuestionDAO = new SurveyQuestionDAOImpl(getQMQuickEvent().getQMContext(), getQMQuickEvent().getQMEventLocaleManager(), getDatabaseManager());
		mSurveyAnswerDAO = new SurveyAnswerDAOImpl(getQMQuickEvent().getQMContext(), getQMQuickEvent().getQMEventLocaleManager(), getDatabaseManager());
		mSurveyAnswerQuestionDAO = new SurveyAnswerQuestionDAOImpl(getQMQuickEvent().getQMContext(), getQMQuickEvent().getQMEventLocaleManager(), getDatabaseManager());
		mSurveyResponseDAO = new SurveyResponseDAOImpl(getQMQuickEvent().getQMContext(), getQMQuickEvent().getQMEventLocaleManager(), getDatabaseManager());
		mSurveyAnswerQuestionDAO = new SurveyAnswerQuestionDAOImpl(getQMQuickEvent().getQMContext(), getQMQuickEvent().getQMEventLocaleManager(), getDatabaseManager());
		mSurveyResponseDAO = new SurveyResponseDAOImpl(getQMQuickEvent().getQMContext(), getQMQuickEvent().getQMEventLocaleManager(), getDatabaseManager());
		// Shared by getListData, getQuizListData and getGameQuizListData to turn score sessions
		// into display rows.
		mSurveyInfoUtil = new SurveyInfoUtil();
	}

	@Override
	public void onPostSetup(Context context) {
		super.onPostSetup(context);
	}
	
	@Override
	protected Set<String> getDependentComponentNames() {
		// Declares that this component depends on the events component; the set holds exactly that
		// one name.
		Set<String> dependentComponents = new HashSet<String>();
		dependentComponents.add(QMEventsComponent.getComponentName());
		return dependentComponents;
	}

	@Override
	public void tearDown() {
	}

	@Override
	public void refresh() {
	}

	/**
	 * Nothing is reloaded here, and the callback is not called.
	 */
	@Override
	public void refresh(QMCallback callback) {
		
	}
	
	@Override
	public Intent getMainViewIntent(Context context) {
		// Every intent and fragment built by this class carries the same two extras,
		// "component_id" and "snapEventAppId", so the receiving screen can find this component and
		// its app.
		Intent intent = new Intent(context, SurveyQuizPagerActivity.class);
		intent.putExtra("component_id", getComponentId());
		intent.putExtra("snapEventAppId", getQMQuickEvent().getAppId());
		return intent;
	}

	@Override
	public QMFragment getMainFragment(Bundle arguments) {
		// A null bundle is replaced so the ids can always be added. A bundle passed in by the
		// caller is changed in place and is then handed to the fragment.
		if(arguments == null) {
			arguments = new Bundle();
		}
		arguments.putString("component_id", getComponentId());
		arguments.putString("snapEventAppId", getQMQuickEvent().getAppId());
		QMFragment frag = SurveyQuizPagerFragment.newInstance(arguments);
		return frag;
	}

	@Override
	public Intent getSearchIntent(Context context) {
		return null;
	}

	@Override
	public Intent getDetailIntent(Context context, QMObject qmObject) {
		// The qmObject argument is ignored; getOnListItemClickedIntent passes null and adds the
		// record's ID extra itself. The title is looked up through the localizer, with the
		// packaged string resource passed as the default.
		Intent intent = new Intent(context, SurveyDetailsActivity.class);
		intent.putExtra("component_id", getComponentId());
		intent.putExtra("activity_title", getLocaler().getString(L.LABEL_DETAILS, context.getString(R.string.LABEL_DETAILS)));
		intent.putExtra("snapEventAppId", getQMQuickEvent().getAppId());
		return intent;
	}
	
	/**
	 * Built like the details intent, including the same details label for its title, but it opens
	 * the quiz score screen.
	 */
	public Intent getQuizScoreIntent(Context context) {
		Intent intent = new Intent(context, QuizScoreActivity.class);
		intent.putExtra("component_id", getComponentId());
		intent.putExtra("activity_title", getLocaler().getString(L.LABEL_DETAILS, context.getString(R.string.LABEL_DETAILS)));
		intent.putExtra("snapEventAppId", getQMQuickEvent().getAppId());
		return intent;
	}
	
	/**
	 * Null handling and the shared id arguments follow getMainFragment, but the fragment created
	 * is the quiz score fragment.
	 */
	public QMFragment getQuizScoreFragment(Bundle arguments) {
		
		if(arguments == null) {
			arguments = new Bundle();
		}

		arguments.putString("component_id", getComponentId());
		arguments.putString("snapEventAppId", getQMQuickEvent().getAppId());
		
		QMFragment fragment = QuizScoreFragment.newInstance(arguments);
		return fragment;
	
	}

	@Override
	public QMFragment getDetailFragment(Context context, QMObject qmObject) {
		// This component provides no detail fragment; the detail screen is reached only through
		// getDetailIntent.
		return null;
	}
	
	/**
	 * Thin pass-through: the network helper delivers the Boolean outcome to callback and reports
	 * Integer progress through progressCallback.
	 */
	public void submitSurvey(final QMCallback<Boolean> callback, String surveySessionId, ArrayList<ArrayList<String>> responses, final QMCallback<Integer> progressCallback) {
		mNetworkHelper.submitSurvey(callback, surveySessionId, responses, progressCallback);
	}

	@Override
	public LoaderAdapterHelper<QMArrayViewHolderAdapter2<SurveyInfo>, ArrayList<SurveyInfo>> getLoaderHelper() {
		return new ArrayViewHolderLoaderHelperImpl2<>(true);
	}

	@Override
	public ArrayList<SurveyInfo> getListData(Context ctx) {
		// Cursor rows become QMScoreSurveySession objects, which SurveyInfoUtil expands into
		// SurveyInfo rows; it uses the completed-survey DAO and the attendee id to work out the
		// user's own state. This listing query takes no attendee id.
		Cursor cursor = mSurveysDAO.getListingData();
		ArrayList<QMScoreSurveySession> sessions = mScoreSurveySessionDAO.convertCursorToList(cursor);
		 ArrayList<SurveyInfo> infos = mSurveyInfoUtil.getSurveyInfo(sessions,
				mSurveysDAO, mCompletedSurveysDAO, getQMQuickEvent().getQMUserManager().getUserAttendeeId());
		return infos;
	}
	
	public ArrayList<SurveyInfo> getQuizListData(Context ctx) {
		// Unlike getListData, the attendee id is already passed to the listing query, and it is
		// passed again when the rows are built.
		Cursor cursor = mSurveysDAO.getQuizListingData(getQMQuickEvent().getQMUserManager().getUserAttendeeId());
		ArrayList<QMScoreSurveySession> sessions = mScoreSurveySessionDAO.convertCursorToList(cursor);
		 ArrayList<SurveyInfo> infos = mSurveyInfoUtil.getSurveyInfo(sessions,
				mSurveysDAO, mCompletedSurveysDAO, getQMQuickEvent().getQMUserManager().getUserAttendeeId());
		return infos;
	}
	
	public ArrayList<SurveyInfo> getGameQuizListData(Context ctx) {
		// Same pipeline as getQuizListData, with the rows taken from the game-quiz listing query.
		Cursor cursor = mSurveysDAO.getGameQuizListingData(getQMQuickEvent().getQMUserManager().getUserAttendeeId());
		ArrayList<QMScoreSurveySession> sessions = mScoreSurveySessionDAO.convertCursorToList(cursor);
		 ArrayList<SurveyInfo> infos = mSurveyInfoUtil.getSurveyInfo(sessions,
				mSurveysDAO, mCompletedSurveysDAO, getQMQuickEvent().getQMUserManager().getUserAttendeeId());
		return infos;
	}

	@Override
	public QMArrayViewHolderAdapter2<SurveyInfo> getListAdapter(Context ctx,
			ArrayList<SurveyInfo> data) {
		// The row adapter gets the event DAO and the attendee id so each row can resolve event
		// data and the user's own state.
		return new SurveyRowArrayAdapter(ctx, getQMQuickEvent(), mEventDAO, data, getQMQuickEvent().getQMUserManager().getUserAttendeeId());
	}

	/**
	 * Stores one score for the given session and attendee through the completed-survey DAO.
	 */
	public void saveUserQuizScore(String surveySessionId, String attendeeId, double score) {
		mCompletedSurveysDAO.saveUserScore(surveySessionId, attendeeId, score);
	}

	@Override
	public Intent getOnListItemClickedIntent(Context context, int position,
			long id, ArrayList<SurveyInfo> data) {
        // The "ID" extra is the clicked survey session's id, read by whichever screen is opened.
        // The analytics override extra carries this component's name.
        Bundle bundle = new Bundle();
        SurveyInfo info = data.get(position);
        QMSurveySession link = info.getSurveySession();
        bundle.putString("component_name_analytics_override", getName());
		bundle.putLong("ID", link.getId());
		// Stays null for a completed survey that is not a quiz, so the caller gets no intent. For
		// example, a completed quiz session with id 15 yields the quiz score intent with ID 15,
		// while the same session before completion yields the details intent.
		Intent intent = null;
		// Open surveys go to the details screen; completed ones only open the score screen if they are quizzes
		if(!link.isCompleted("", info.getSurveyDAO(), mCompletedSurveysDAO, getQMQuickEvent().getQMUserManager().getUserAttendeeId())){
			intent = getDetailIntent(context, null);
			intent.putExtras(bundle);
		} else {
			// Only completed sessions load their survey, to check whether it is a quiz.
			QMSurvey survey = mSurveysDAO.init(link.getSurveyId());
			if(survey.isQuiz()){
				Intent quizScoreIntent = getQuizScoreIntent(context);
				quizScoreIntent.putExtras(bundle);
				intent = quizScoreIntent;
			}
			//Invalidate stuff
			survey.invalidate();
		}
		// After any click, the clicked info and its session are invalidated, and so is every row
		// in the list data, including the clicked one again.
		info.invalidate();
		link.invalidate();
		for(SurveyInfo cur : data){
			cur.invalidate();
		}
        return intent;
	}

	@Override
	public int getListRowLayout() {
		return R.layout.survey_row;
	}

	@Override
	public String getListHeaderMessage(Context ctx) {
		// An empty string, so no header message is shown.
		return "";
	}

	@Override
	public String getListTitle(Context ctx) {
		// The localized title uses the packaged resource as its default, with the component title
		// passed as an extra argument.
		return getLocaler().getString(L.LABEL_EMPTY_SURVEYS_TITLE, 
		        ctx.getResources().getString(R.string.LABEL_EMPTY_SURVEYS_TITLE), getTitle());
		
	}

	@Override
	public int getPlaceholderResourceId() {
		return R.drawable.bg_surveys;
	}
	
	@Override
	public Drawable getPlaceholderDrawable(Context context){
		// Looks the placeholder up by name through the graphics helper for this event, whereas
		// getPlaceholderResourceId returns the packaged drawable directly.
		Drawable backgroundDrawable = getGraphicsHelper().getDrawable(context, "bg_surveys", getQMQuickEvent());
		return backgroundDrawable;
	}

	@Override
	public boolean providesOptionsMenu() {
		// The options menu is requested, but the creation and selection hooks below add no items
		// and handle nothing.
		return true;
	}

	@Override
	public boolean getOnContextItemSelected(Context ctx, MenuItem item, ArrayList<SurveyInfo> data) {
		return false;
	}

	@Override
	public void getOnCreateContextMenu(Context ctx, ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo, ArrayList<SurveyInfo> data) {
		
	}

	@Override
	public void getOnCreateOptionsMenu(Menu menu, MenuInflater inflater, ArrayList<SurveyInfo> data) {
		
	}

	@Override
	public boolean getOnOptionsItemSelected(Context ctx, MenuItem item, ArrayList<SurveyInfo> data) {
		return false;
	}

	@Override
	public QMStandardListProvider getListFragmentInterface() {
		// The component is its own list provider, so the list fragment calls back into
		// getListData, getListAdapter and the click handling above.
		return this;
	}

	public CompletedSurveyDAO getCompletedSurveysDAO() {
		return mCompletedSurveysDAO;
	}

	/**
	 * Replacing this DAO changes which DAO the list data, the click handling and saveUserQuizScore
	 * use, since they all read the field at call time.
	 */
	public void setCompletedSurveysDAO(CompletedSurveyDAO completedSurveysDAO) {
		this.mCompletedSurveysDAO = completedSurveysDAO;
	}

	public SurveySessionDAO getSurveySessionDAO() {
		return mSurveySessionDAO;
	}

	/**
	 * Replacing the survey DAO changes which listing queries and survey lookups getListData, the
	 * quiz list methods and the click handling use.
	 */
	public void setSurveysDAO(SurveyDAO surveyDAO) {
		this.mSurveysDAO = surveyDAO;
	}

	public SurveyDAO getSurveyDAO() {
		return mSurveysDAO;
	}

	public SurveyQuestionDAO getSurveyQuestionDAO() {
		return mSurveyQuestionDAO;
	}

	public SurveyQuestionsSurveyDAO getSurveyQuestionsSurveyDAO() {
		return mSurveyQuestionsSurveyDAO;
	}

	public SurveyAnswerDAO getSurveyAnswerDAO() {
		return mSurveyAnswerDAO;
	}

	public SurveyAnswerQuestionDAO getSurveyAnswerQuestionDAO() {
		return mSurveyAnswerQuestionDAO;
	}

	public SurveyResponseDAO getSurveyResponseDAO() {
		return mSurveyResponseDAO;
	}
}
