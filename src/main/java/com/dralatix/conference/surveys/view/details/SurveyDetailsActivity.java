package com.dralatix.conference.surveys.view.details;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.events.QMEventsComponent;
import com.dralatix.conference.events.dao.EventDAO;
import com.dralatix.conference.events.model.QMEvent;
import com.dralatix.conference.gamification.QMGamificationComponent;
import com.dralatix.conference.gamification.dao.GameCenterDAO;
import com.dralatix.conference.gamification.model.QMGameActivity;
import com.dralatix.conference.gamification.model.QMGameQuizLink;
import com.dralatix.conference.surveys.QMSurveysComponent;
import com.dralatix.conference.surveys.adapter.SurveyQuestionRowCursorAdapter;
import com.dralatix.conference.surveys.dao.CompletedSurveyDAO;
import com.dralatix.conference.surveys.dao.SurveyAnswerDAO;
import com.dralatix.conference.surveys.dao.SurveyDAO;
import com.dralatix.conference.surveys.dao.SurveyQuestionDAO;
import com.dralatix.conference.surveys.dao.SurveyQuestionsSurveyDAO;
import com.dralatix.conference.surveys.dao.SurveyResponseDAO;
import com.dralatix.conference.surveys.dao.SurveySessionDAO;
import com.dralatix.conference.surveys.event.QMQuizSubmittedEvent;
import com.dralatix.conference.surveys.event.QMSurveySubmittedEvent;
import com.dralatix.conference.surveys.model.QMCompletedSurvey;
import com.dralatix.conference.surveys.model.QMSurvey;
import com.dralatix.conference.surveys.model.QMSurveyAnswer;
import com.dralatix.conference.surveys.model.QMSurveyQuestion;
import com.dralatix.conference.surveys.model.QMSurveySession;
import com.dralatix.conference13.R;
import com.dralatix.core.tools.bus.QMEventBus;
import com.dralatix.core.tools.log.QL;
import com.dralatix.qmactivity.details.QMDetailsListActivity;
import com.dralatix.qmstylesheet.QMStyleSheet;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.configuration.QMComponent;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.DateTimeExtensions;
import com.dralatix.utility.TextUtility;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

/**
 * Detail screen for a single survey session; fields from the base class such as mDetailObject,
 * qmComponent, localer and styleSheet are filled before onCreate here reads them.
 */
public class SurveyDetailsActivity extends QMDetailsListActivity {

    /**
     * Ids for the managed submission dialogs; any other id that reaches onCreateDialog or
     * onPrepareDialog is handled as a question row position.
     */
    private static final int DIALOG_SUBMIT_PROGRESS = 320;
    private static final int DIALOG_SUBMIT_SUCCESSFUL = 325;
    private static final int DIALOG_SUBMIT_INCOMPLETE_WARNING = 326;
    private static final int DIALOG_SUBMIT_FAIL = 327;


    /**
     * Holds this activity so inner callbacks can read the package name and build the quiz score
     * intent.
     */
    private Context mContext;

    private TextView mSurveyHeaderTextView;
    private ImageView mGotoEventButton;
    /**
     * Built lazily by getQuestionCursorAdapter and then reused, so it and
     * mSurveyQuestionCursorAdapter end up pointing at the same adapter once onCreate has run.
     */
    protected SurveyQuestionRowCursorAdapter mQuestionCursorAdapter;
    /**
     * Question rows of the survey, opened in bindListViewContents and closed in onDestroy; its row
     * positions index the factory's answer lists.
     */
    protected Cursor mCursor;
    
    protected Button mSubmitButton;

    protected LinearLayout ll;

    /**
     * One flag per answer of the question whose dialog is open, rebuilt from the factory by
     * initTempSelection; dialogs edit these flags and only the commit handlers copy them back, so
     * a cancelled multiple-choice dialog leaves the factory unchanged.
     */
    private ArrayList<Boolean> mTempSelection;

    // Answer cursors opened for single-choice question dialogs, closed in onDestroy.
    private ArrayList<Cursor> mAnswerCursors = new ArrayList<Cursor>();

    private SurveyQuestionDAO mSurveyQuestionDAO;
    private SurveyQuestionsSurveyDAO mSurveyQuestionsSurveyDAO;
    private CompletedSurveyDAO mCompletedSurveyDAO;
    private SurveySessionDAO mSurveySessionDAO;
    private SurveyAnswerDAO mSurveyAnswerDAO;
    private SurveyDAO mSurveyDAO;
    private SurveyResponseDAO mSurveyResponseDAO;

    // Stores detail values for the question dialog for passing to and from
    private Bundle questionSelectionBundle;

    /**
     * Adapter used by dialogs, submission and saving; its selectedSurveyAnswers is reassigned
     * after every edit so rows show the current choices.
     */
    private SurveyQuestionRowCursorAdapter mSurveyQuestionCursorAdapter;

    /**
     * Holds the answer lists per question position and builds and saves the responses; created in
     * onCreate once the survey is known.
     */
    private SurveyFactory mFactory;

    /**
     * Last answer read while listing check-box choices; onDestroy invalidates whichever answer it
     * holds last.
     */
    private QMSurveyAnswer mSurveyAnswer = null;
    protected QMSurveySession mSurveySession = null;
    protected QMSurvey mSurvey;

    /**
     * Created once by its getter so the instance unregistered in onStop is the one registered in
     * onStart.
     */
    private BroadcastReceiver mSurveyCallbackBroadcastReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The "ID" extra is the local row id of the survey session; if it is absent getLong gives
        // 0 and the lookup below fails the exists check.
        long _id = getIntent().getExtras().getLong("ID");

        this.mContext = this;
        // The DAOs must be in place before any lookup below uses them.
        initializeDAOs();

        mDetailObject = mSurveySessionDAO.init(_id);
        // Checked with exists before the cast, so an unknown id ends the screen instead of binding
        // an empty session.
        if(!mDetailObject.exists()){
            QL.with(qmContext, this).e("Couldn't find survey with _id " + _id);
            finish();
            // finish does not stop onCreate by itself, so the return keeps the rest of the setup
            // from running.
            return;
        }


        mSurveySession = (QMSurveySession)mDetailObject;
        // The survey is found through the session's survey id; a session whose survey is missing
        // also closes the screen.
        mSurvey = mSurveyDAO.init(mSurveySession.getSurveyId());
        if(!mSurvey.exists()){
            QL.with(qmContext, this).e("Couldn't find survey with SurveyId " + mSurveySession.getSurveyId());
            finish();
            return;
        }

        // The layout must be set before setupActivity and bindContents look up views.
        setContentView(R.layout.survey_details);
        setupActivity();

        // The factory is prepared with the survey's object id before binding, so answer lists
        // exist by the time a row is tapped.
        mFactory = SurveyFactory.defaultFactory(mSurveyQuestionDAO, mSurveyQuestionsSurveyDAO, mSurveyAnswerDAO, mSurveyResponseDAO);
        mFactory.prepareSurveyAnswers(mSurvey.getObjectId());

        bindContents();
        setRowContentView();
        // Stores the adapter used by dialogs, saveAnswers and submitSurvey.
        mSurveyQuestionCursorAdapter = getQuestionCursorAdapter();
    }

    /**
     * Each DAO comes from qmComponent cast to QMSurveysComponent, so this screen expects to be
     * hosted by that component type.
     */
    private void initializeDAOs() {
        mSurveyQuestionDAO = ((QMSurveysComponent) qmComponent).getSurveyQuestionDAO();
        mSurveyQuestionsSurveyDAO = ((QMSurveysComponent) qmComponent).getSurveyQuestionsSurveyDAO();
        mCompletedSurveyDAO = ((QMSurveysComponent) qmComponent).getCompletedSurveysDAO();
        mSurveySessionDAO = ((QMSurveysComponent) qmComponent).getSurveySessionDAO();
        mSurveyAnswerDAO = ((QMSurveysComponent) qmComponent).getSurveyAnswerDAO();
        mSurveyDAO = ((QMSurveysComponent) qmComponent).getSurveyDAO();
        mSurveyResponseDAO = ((QMSurveysComponent) qmComponent).getSurveyResponseDAO();
    }

    @Override
    protected void bindContents() {
        // Binds the survey title header, the submit button and, when the session names an event, a
        // button leading to that event.
        mGotoEventButton = (ImageView) findViewById(R.id.noteEventImageView);
        mSurveyHeaderTextView = (TextView) findViewById(R.id.headerTextView);

        mSubmitButton = (Button) findViewById(R.id.submitButton);
        mSubmitButton.setBackgroundResource(R.drawable.button_template_selector);
		mSubmitButton.setText(localer.getString(L.BUTTON_SUBMIT, getString(R.string.BUTTON_SUBMIT)));
        mSubmitButton.setTextColor(styleSheet.getButtonTextColor());
        mSubmitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // Responses are saved first, then -1 asks submitSurvey to build the body for the
                // whole survey; only a negative position builds a body.
                saveAnswers();
                SurveyDetailsActivity.this.submitSurvey(-1);
            }
        });
        mSubmitButton.setVisibility(View.VISIBLE);

        // A separate survey instance is loaded for the header and invalidated at the end of this
        // method, leaving mSurvey untouched.
        QMSurvey survey = mSurveyDAO.init(mSurveySession.getSurveyId());
        TextUtility.setText(mSurveyHeaderTextView,survey.getTitle());
        TextUtility.setTextColor(mSurveyHeaderTextView, styleSheet.getRowHeaderTextColor());
        String relatedEventId = mSurveySession.getEventId();
        // The event button is shown only when the session has an event id and the events component
        // is registered; otherwise it keeps its layout visibility.
        if(!TextUtils.isEmpty(relatedEventId)){
            final QMEventsComponent eventsComponent = (QMEventsComponent)getQMQuickEvent().getQMComponentsByName().get(QMEventsComponent.getComponentName());
            if (eventsComponent != null) {
                EventDAO eventDAO = eventsComponent.getEventDAO();
                QMEvent relatedEvent = eventDAO.init(relatedEventId);
                // The row id is copied before relatedEvent is invalidated below, so the click
                // handler never reads the released event object.
                final long event_id = relatedEvent.getId();
                mGotoEventButton.setVisibility(View.VISIBLE);
                mGotoEventButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View arg0) {
                        if(eventsComponent != null){
                            Intent intent = eventsComponent.getDetailIntent(SurveyDetailsActivity.this, null);
                            // Uses the same "ID" extra key that detail screens such as this one
                            // read in onCreate.
                            intent.putExtra("ID", event_id);
                            startActivity(intent);
                        }
                    }
                });
                relatedEvent.invalidate();
            }
        }else{
            TextUtility.setText(mSurveyHeaderTextView,survey.getTitle());
        }
        survey.invalidate();
    }

    @Override
    protected void bindListViewContents(){
        // Questions come from the survey id in cursor order; a row's position in this cursor is
        // the index used for the factory's answer arrays.
        mCursor = getSurveyQuestionDAO().getSurveyQuestionsBySurveyId(mSurvey.getSurveyId());
        mQuestionCursorAdapter = getQuestionCursorAdapter();

        setupListView();
    }

    protected void setupListView(){
        mListView.setAdapter(mQuestionCursorAdapter);
        mListView.setOnItemClickListener(getItemClickListener());

        mListView.setOnItemClickListener(getItemClickListener());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (intent != null && resultCode == Activity.RESULT_OK) {
            Bundle extras = intent.getExtras();
            String comment = extras.getString(QMBundleKeys.SURVEY_OPEN_QUESTION_COMMENT);
            int questionPosition = extras.getInt(QMBundleKeys.SURVEY_QUESTION_POSITION);
            try {
                mFactory.setOpenEndedAnswer(questionPosition, comment);
                // Giving the adapter the factory's array and notifying it redraws the row with the
                // new comment.
                mSurveyQuestionCursorAdapter.selectedSurveyAnswers = mFactory.getSurveyAnswers();
                mSurveyQuestionCursorAdapter.notifyDataSetChanged();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public AdapterView.OnItemClickListener getItemClickListener(){
        return new AdapterView.OnItemClickListener(){

            // id is the row id supplied by the cursor adapter and is used to load the question;
            // position identifies both the answer list and the dialog id.
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                QMSurveyQuestion surveyQuestion = (QMSurveyQuestion) mSurveyQuestionDAO.init(id);
                String questionType = surveyQuestion.getType();
                String surveyQuestionId = surveyQuestion.getSurveyQuestionId();
                // The answer list for this position is filled before any branch below reads
                // surveyAnswers[position].
                mFactory.populateSurveyAnswersForSurveyQuestionId(surveyQuestionId, position);

                questionSelectionBundle = new Bundle();
                // Stored so dialog handlers, which run later, know which answer list to change.
                questionSelectionBundle.putInt(QMBundleKeys.SURVEY_QUESTION_POSITION, position);

                String compNameForAnalytics = qmComponent.getName();
                // A non-empty override replaces the component name in the analytics report.
                if(!TextUtils.isEmpty(qComponentAnalyticsNameOverride)){
                    compNameForAnalytics = qComponentAnalyticsNameOverride;
                }

                reportAnalyticsWithName(compNameForAnalytics, "details:secondary", mSurveySession.getSurveySessionId(), surveyQuestionId);

                // Check-box questions list every answer title for a multiple-choice dialog; a null
                // answer leaves a null title in choices.
                if (questionType.equals(QMSurveyQuestion.SURVEY_QUESTION_TYPE.CHECK_BOXES.toString())) {
                    ArrayList<QMSurveyAnswer>[] surveyAnswers = mFactory.getSurveyAnswers();

                    ArrayList<QMSurveyAnswer> aBucket = surveyAnswers[position];
                    String[] choices = new String[aBucket.size()];
                    for (int i = 0; i < aBucket.size(); i++) {
                        mSurveyAnswer = aBucket.get(i);
                        if (mSurveyAnswer != null) {
                            choices[i] = mSurveyAnswer.getTitle();
                        }
                    }

                    questionSelectionBundle.putBoolean(QMBundleKeys.SURVEY_QUESTION_IS_OPEN_ENDED, false);
                    questionSelectionBundle.putBoolean(QMBundleKeys.SURVEY_ALLOW_MULTIPLE, true);

                    questionSelectionBundle.putStringArray(QMBundleKeys.SURVEY_ANSWER_CHOICES, choices);

                    showDialog(position);
                } else if (questionType.equals(QMSurveyQuestion.SURVEY_QUESTION_TYPE.RADIO_BUTTONS.toString())) {
                    questionSelectionBundle.putBoolean(QMBundleKeys.SURVEY_QUESTION_IS_OPEN_ENDED, false);
                    questionSelectionBundle.putBoolean(QMBundleKeys.SURVEY_ALLOW_MULTIPLE, false);

                    questionSelectionBundle.putString(QMBundleKeys.SURVEY_QUESTION_ID, surveyQuestionId);

                    showDialog(position);
                } else {
                    questionSelectionBundle.putBoolean(QMBundleKeys.SURVEY_QUESTION_IS_OPEN_ENDED, true);
                    questionSelectionBundle.putBoolean(QMBundleKeys.SURVEY_ALLOW_MULTIPLE, false);

                    questionSelectionBundle.putString(QMBundleKeys.SURVEY_QUESTION_ID, surveyQuestionId);

                    ArrayList<QMSurveyAnswer>[] surveyAnswers = mFactory.getSurveyAnswers();
                    ArrayList<QMSurveyAnswer> aBucket = surveyAnswers[position];

                    // Pre-populate the previous open-ended question response
                    if (aBucket != null) {
                        try {
                        	// An empty bucket makes get(0) throw, and the catch then stores an
                        	// empty comment so the dialog starts blank.
                        	QMSurveyAnswer anAnswer = aBucket.get(0);
                            questionSelectionBundle.putInt(QMBundleKeys.SURVEY_QUESTION_POSITION, position);
                            questionSelectionBundle.putString(QMBundleKeys.SURVEY_OPEN_QUESTION_COMMENT, anAnswer.response);
                        } catch (Exception e) {
                            // poor man's null
                        	questionSelectionBundle.putString(QMBundleKeys.SURVEY_OPEN_QUESTION_COMMENT, "");
                        }
                    }

                    // showDialog calls onCreateDialog only the first time an id is used; later
                    // calls reuse the cached dialog and go through onPrepareDialog.
                    showDialog(position);
                }
                //close the question
                surveyQuestion.invalidate();
            }
        };
    }

    /**
     * Copies each answer's selected flag at the position stored in questionSelectionBundle; for
     * three answers with the second selected it yields [false, true, false], so a row tap must
     * have filled the bundle first.
     */
    private void initTempSelection(){
        int questionPosition = questionSelectionBundle.getInt(QMBundleKeys.SURVEY_QUESTION_POSITION);
        mTempSelection = new ArrayList<Boolean>();
        ArrayList<QMSurveyAnswer> answers = mFactory.getSurveyAnswers()[questionPosition];
        for (QMSurveyAnswer sa : answers) {
            mTempSelection.add(sa.selected);
        }
    }

    /**
     * Builds submission dialogs by constant id and question dialogs for every other id; Android
     * caches each result until removeDialog is called for that id.
     */
    protected Dialog onCreateDialog(final int id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        Dialog dialog = null;
        switch (id) {
            case DIALOG_SUBMIT_PROGRESS:
                // ProgressDialog.show already displays the dialog, and returning it lets
                // dismissDialog close it by id later.
                dialog =  ProgressDialog.show(this, "", localer.getString(L.ALERT_SENDING, getString(R.string.ALERT_SENDING)), true);
                break;
            case DIALOG_SUBMIT_SUCCESSFUL:
                builder.setMessage(localer.getString(L.LABEL_SURVEY_COMPLETE, getString(R.string.LABEL_SURVEY_COMPLETE)))
                .setCancelable(false)
                .setPositiveButton(localer.getString(L.BUTTON_OK, getString(R.string.BUTTON_OK)), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface _dialog, int id) {
                    // Refreshes the list and then closes the screen.
                    mSurveyQuestionCursorAdapter.notifyDataSetChanged();
                    SurveyDetailsActivity.this.finish();
                }
                });

                dialog = builder.create();
                break;

            case DIALOG_SUBMIT_INCOMPLETE_WARNING:
                builder.setMessage(localer.getString(L.ALERT_SURVEY_ANSWER_ALL_QUESTIONS_MESSAGE, getString(R.string.ALERT_SURVEY_ANSWER_ALL_QUESTIONS_MESSAGE)))
                        .setCancelable(false).setTitle(localer.getString(L.ALERT_ALERT_TITLE, getString(R.string.ALERT_ALERT_TITLE)))
                        .setPositiveButton(localer.getString(L.BUTTON_OK, getString(R.string.BUTTON_OK)), new DialogInterface.OnClickListener() {
                            // The AlertDialog closes itself on a button press, so no further
                            // action is needed here.
                            public void onClick(DialogInterface _dialog, int id) {

                            }
                        });

                dialog = builder.create();
                break;

            case DIALOG_SUBMIT_FAIL:
                // Tell the user the submission failed
                builder.setMessage(localer.getString(L.LABEL_UNABLE_TO_SEND_SURVEY, getString(R.string.LABEL_UNABLE_TO_SEND_SURVEY)))
                        .setCancelable(false)
                        .setPositiveButton(localer.getString(L.BUTTON_OK, getString(R.string.BUTTON_OK)), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Also closes the sending spinner that was shown when the request started.
                        dismissDialog(DIALOG_SUBMIT_PROGRESS);
                    }
                });

                dialog = builder.create();
                break;

            default:
                // Question dialogs, keyed by list position
                initTempSelection();
                
                // Alert dialog button listeners
                DialogInterface.OnClickListener onPositiveButtonClick = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // dismissDialog keeps the dialog cached, so the next tap on this row
                        // reuses it and onPrepareDialog reloads mTempSelection.
                        dismissDialog(id);
                        
                        int questionPosition = questionSelectionBundle.getInt(QMBundleKeys.SURVEY_QUESTION_POSITION);
                        
                        ArrayList<QMSurveyAnswer>[] surveyAnswers = mFactory.getSurveyAnswers();
                        
                        // Put references of temporary selections into the response list
                        for (int i = 0; i < surveyAnswers[questionPosition].size(); i++) {

                            surveyAnswers[questionPosition].get(i).selected = mTempSelection.get(i);
                            
                        }
                        
                        // Passing the factory array to the adapter and notifying it redraws the
                        // row with the committed choices.
                        mSurveyQuestionCursorAdapter.selectedSurveyAnswers = surveyAnswers;
                        
                        mSurveyQuestionCursorAdapter.notifyDataSetChanged();
                    }

                };

                DialogInterface.OnClickListener onNegativeButtonClick = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // removeDialog discards the cached dialog, so the next tap rebuilds it
                        // from the factory and the unconfirmed checks are lost.
                        removeDialog(id);
                    }

                };

                // Open-ended questions get a plain dialog with the question text, a comment box
                // and an OK button.
                if (questionSelectionBundle.getBoolean(QMBundleKeys.SURVEY_QUESTION_IS_OPEN_ENDED)) {
                    dialog = new Dialog(this);

                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.survey_open_ended_question);

                    String surveyQuestionId = questionSelectionBundle.getString(QMBundleKeys.SURVEY_QUESTION_ID);
                    // The question text is read and the question released right away; only the
                    // title is kept.
                    QMSurveyQuestion surveyQuestion = mSurveyQuestionDAO.init(surveyQuestionId);
                    String title = surveyQuestion.getQuestion();
                    surveyQuestion.invalidate();
                    TextView openEndedQuestionTextView = (TextView) dialog.findViewById(R.id.surveyQuestion);

                    TextUtility.setTextStylePrimary(openEndedQuestionTextView, getStyleSheet());

                    TextUtility.setText(openEndedQuestionTextView, title);

                    final EditText openEndedCommentText = (EditText) dialog.findViewById(R.id.commentEditText1);
                    // The earlier comment was put in the bundle by the row tap; an empty one
                    // leaves the box as laid out.
                    String previousComment = questionSelectionBundle.getString(QMBundleKeys.SURVEY_OPEN_QUESTION_COMMENT);
                    if (!TextUtils.isEmpty(previousComment)) {
                        openEndedCommentText.setText(previousComment);
                    }

                    Button openEndedOkButton = (Button) dialog.findViewById(R.id.okButton);

                    openEndedOkButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            int questionPosition = questionSelectionBundle.getInt(QMBundleKeys.SURVEY_QUESTION_POSITION);

                            String openEndedAnswer = openEndedCommentText.getText().toString();
                            // Whatever is typed, an empty string included, becomes the answer at
                            // this position.
                            mFactory.setOpenEndedAnswer(questionPosition, openEndedAnswer);

                            mSurveyQuestionCursorAdapter.selectedSurveyAnswers = mFactory.getSurveyAnswers();
                            mSurveyQuestionCursorAdapter.notifyDataSetChanged();

                            dismissDialog(id);
                        }
                    });
                } else {

                    AlertDialog.Builder answerDialogBuilder;

                    // Single-choice questions show the answers straight from a cursor instead of
                    // the title array.
                    if (!questionSelectionBundle.getBoolean(QMBundleKeys.SURVEY_ALLOW_MULTIPLE)) {

                        String surveyQuestionId = questionSelectionBundle.getString(QMBundleKeys.SURVEY_QUESTION_ID);
                        final Cursor answerC = mSurveyAnswerDAO.getSurveyAnswerBySurveyQuestionId(surveyQuestionId);
                        // Kept in mAnswerCursors so onDestroy closes it even when the dialog ends
                        // by a selection instead of Cancel.
                        mAnswerCursors.add(answerC);

                        // Find the initial state for the single choice answer
                        int selectedIndex = -1;
                        for (int i = 0; i < mTempSelection.size(); i++) {
                            if (mTempSelection.get(i)) {
                                selectedIndex = i;
                                break;
                            }
                        }

                        answerDialogBuilder = prepareSingleChoiceDialog(localer.getString(L.LABEL_SURVEY_CHOOSE_ONE_INSTRUCTION, getString(R.string.LABEL_SURVEY_CHOOSE_ONE_INSTRUCTION)),
                                answerC,
                                new DialogInterface.OnClickListener() {
                                    // Tapping an item commits at once, as there is no OK button;
                                    // whichButton indexes both mTempSelection and the factory
                                    // list, so the answer cursor and that list must be in the same
                                    // order.
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        for (int i = 0; i < mTempSelection.size(); i++) {
                                            // Clearing every flag before setting the tapped one
                                            // keeps exactly one answer selected; tapping 2 in
                                            // [true, false, false] gives [false, false, true].
                                            mTempSelection.set(i, false);
                                        }
                                        mTempSelection.set(whichButton, true);

                                        int questionPosition = questionSelectionBundle.getInt(QMBundleKeys.SURVEY_QUESTION_POSITION);

                                        ArrayList<QMSurveyAnswer>[] surveyAnswers = mFactory.getSurveyAnswers();

                                        // Put references of temporary selections into the response list
                                        for (int i = 0; i < surveyAnswers[questionPosition].size(); i++) {
                                            surveyAnswers[questionPosition].get(i).selected = mTempSelection.get(i);

                                        }

                                        mSurveyQuestionCursorAdapter.selectedSurveyAnswers = surveyAnswers;
                                        mSurveyQuestionCursorAdapter.notifyDataSetChanged();

                                        dismissDialog(id);
                                    }
                                },
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        // Cancel discards the dialog and closes its cursor; the
                                        // factory keeps its previous choice.
                                        removeDialog(id);
                                        answerC.close();
                                    }
                                },
                                selectedIndex);
                    } else {
                        // Multiple-choice dialogs take their titles from the bundle and their
                        // initial checks from mTempSelection.
                        answerDialogBuilder = prepareMultipleChoiceDialog(localer.getString(L.LABEL_SURVEY_CHOOSE_AT_LEAST_ONE_INSTRUCTION, getString(R.string.LABEL_SURVEY_CHOOSE_AT_LEAST_ONE_INSTRUCTION)),
                                questionSelectionBundle.getStringArray(QMBundleKeys.SURVEY_ANSWER_CHOICES),
                                mTempSelection,
                                new DialogInterface.OnMultiChoiceClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton, boolean isChecked) {
                                        // Make the selection known to the dialog produced
                                        mTempSelection.set(whichButton, isChecked);
                                    }
                                },
                                onPositiveButtonClick,
                                onNegativeButtonClick);
                        // Back or an outside cancel also discards the dialog, just like the Cancel
                        // button.
                        answerDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            public void onCancel(DialogInterface dialog) {
                                removeDialog(id);
                            }
                        });
                    }

                    dialog = answerDialogBuilder.create();
                }
                break;
        }

        return dialog;
    }


    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // Standard set up for question dialogs

        switch (id) {
            case DIALOG_SUBMIT_PROGRESS:
            case DIALOG_SUBMIT_SUCCESSFUL:
            case DIALOG_SUBMIT_INCOMPLETE_WARNING:
            case DIALOG_SUBMIT_FAIL:
                super.onPrepareDialog(id, dialog);
                break;

            default: 
                initTempSelection();
                break;
        }

    }

    /**
     * A negative position builds the body for the whole survey; any other value leaves _body null
     * and nothing is shown.
     */
    public void submitSurvey(int questionPosition) {
        ArrayList<ArrayList<String>> _body = null;

        if (questionPosition < 0) {
            try {
                // prepareSurvey throwing is treated as an incomplete survey, so the warning is
                // shown and, with _body still null, no confirmation follows.
                _body = mFactory.prepareSurvey(mSurveyQuestionCursorAdapter.getCursor());
            } catch (Exception e1) {
                showDialog(DIALOG_SUBMIT_INCOMPLETE_WARNING);
            }

        }

        if (_body != null) {
            final ArrayList<ArrayList<String>> body = _body;
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(localer.getString(L.ALERT_CONFIRM_SUBMIT_SURVEY, getString(R.string.ALERT_CONFIRM_SUBMIT_SURVEY)))
                    .setCancelable(false)
                    .setTitle(localer.getString(L.LABEL_CONFIRM, getString(R.string.LABEL_CONFIRM)))
                    .setPositiveButton(L.getString(L.BUTTON_SUBMIT, getString(R.string.BUTTON_SUBMIT)), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface _dialog, int id) {
                    // The spinner is shown before the request starts; the callback from
                    // updateUICallback dismisses it once the component reports back.
                    showDialog(DIALOG_SUBMIT_PROGRESS);
                    ((QMSurveysComponent) qmComponent).submitSurvey(updateUICallback(), mSurveySession.getSurveySessionId(), body, null);
                }
            })
                    .setNegativeButton(localer.getString(L.ALERT_NO, getString(R.string.ALERT_NO)), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // When reached from the submit button, saveAnswers has already run, so
                    // declining keeps those saved responses.
                    dialog.cancel();
                }
            });

            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * Hands the session id, survey id, question cursor and current attendee id to the factory,
     * which writes the responses for each question row.
     */
    private void saveAnswers() {
        mFactory.saveSurveyResponses(mSurveySession.getSurveySessionId(), mSurvey.getSurveyId(), mSurveyQuestionCursorAdapter.getCursor(), qmQuickEvent.getQMUserManager().getUserAttendeeId());
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mSurveyAnswer != null) {
            mSurveyAnswer.invalidate();
        }
        if (mCursor != null) {
            mCursor.close();
        }
        for (Cursor answerCursor : mAnswerCursors) {
            answerCursor.close();
        }
        if(mSurvey != null){
            mSurvey.invalidate();
        }  
        if(mDetailObject != null){
            mDetailObject.invalidate();
        }  
    }
    
    @Override
    public void onStart(){
        super.onStart();

        // Registered in onStart and unregistered in onStop, always with the one instance from the
        // getter.
        IntentFilter filter = new IntentFilter("com.dralatix.callback.SurveyCallbackReceiver");
        registerReceiver(getSurveyCallbackBroadcastReceiver(), filter);

    }

    @Override
    protected void onStop(){
        super.onStop();
        unregisterReceiver(getSurveyCallbackBroadcastReceiver());
    }

    /**
     * Reacts to callback broadcasts by reading the cached request parameters and refreshing the
     * list when they name this session.
     */
    private BroadcastReceiver getSurveyCallbackBroadcastReceiver(){
        if(mSurveyCallbackBroadcastReceiver == null){
            mSurveyCallbackBroadcastReceiver = new BroadcastReceiver(){
                @Override
                public void onReceive(Context context, Intent intent) {
                    Bundle bundle = intent.getExtras();

                    // The cached parameters are a JSON array string; element 1 is compared with
                    // the session's object id, and a missing or unparsable value is logged and
                    // ignored.
                    String webserviceParams = bundle.getString(QMBundleKeys.WEBSERVICE_REQUEST_BUNDLE_CACHED_PARAMS);
                    String SurveySessionId;
                    try {
                        JSONArray paramArray = new JSONArray(webserviceParams);
                        SurveySessionId = paramArray.getString(1);// index 1 holds the survey session id
                    } catch (Exception e) {
                        QL.with(qmContext,this).e("Could not find cached parameters",e);
                        return;
                    }

                    // Broadcasts for other sessions are ignored.
                    if(mDetailObject != null && mDetailObject.getObjectId().equals(SurveySessionId)){
                        if (mSurvey != null){
                            Handler handler = new Handler();
                            // The refresh is posted 500 ms later on a Handler made inside
                            // onReceive, which runs on the main thread for a receiver registered
                            // this way.
                            handler.postDelayed(new Runnable() {
                                public void run() {
                                    if(getQuestionCursorAdapter() != null){
                                        getQuestionCursorAdapter().notifyDataSetChanged();
                                    }
                                }
                            }, 500);
                        }
                    }
                }
            };
        }
        return mSurveyCallbackBroadcastReceiver;
    }

    /**
     * Builds the callback passed to the component's submitSurvey; done can arrive on any thread,
     * so all UI work is posted to the UI thread.
     */
    private QMCallback<Boolean> updateUICallback() {
        return new QMCallback<Boolean>() {
            String msg = "";

            @Override
            public void done(final Boolean success, final Exception exception) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissDialog(DIALOG_SUBMIT_PROGRESS);
                        // The session is recorded as sent unless an exception came back, in which
                        // case it is recorded as pending and its message is kept for the user.
                        QMSurveySession.SURVEY_STATE surveyState = QMSurveySession.SURVEY_STATE.sent;
                        if (exception != null) {
                            surveyState = QMSurveySession.SURVEY_STATE.pending;
                            msg = exception.getMessage();
                        }
                        try {
                            // A completed-survey row is saved with the current time in
                            // milliseconds as its id; any failure here is only printed and does
                            // not stop the message or the finish below.
                            QMCompletedSurvey cs = (QMCompletedSurvey) mCompletedSurveyDAO.init();

                            cs.setCompletedSurveyId(DateTimeExtensions.getCurrentTimeMillis());
                            cs.setSurveySessionId(mSurveySession.getSurveySessionId());
                            cs.setAttendeeId(getQMQuickEvent().getQMUserManager().getUserAttendeeId());
                            cs.setState(surveyState.name());
                            cs.save();

                            reportAnalyticsWithName(QMSurveysComponent.getComponentName(), "sent:primary", getAnalyticsParams());

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Copied to a final local so the inner runnable can read it.
                        final String message = msg;
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // An empty message means success and shows the survey complete
                                // text.
                                if (TextUtils.isEmpty(message)) {
                                    TextUtility.showToast(SurveyDetailsActivity.this, localer.getString(L.LABEL_SURVEY_COMPLETE, getString(R.string.LABEL_SURVEY_COMPLETE)));
                                } else {
                                    boolean isMessageAStringKey = false;
                                    try {
                                        // valueOf throws if the message is not a localization key
                                        L.valueOf(message);
                                        isMessageAStringKey = true;
                                    } catch (Exception e) {

                                    }

                                    String errorMessage = "";
                                    // A message that names a localization key is looked up as a
                                    // string resource of the same name and passed to the localizer
                                    // with that resource as fallback.
                                    if (isMessageAStringKey) {
                                        Resources res = getResources();
                                        int id = res.getIdentifier(message, "string", mContext.getPackageName());

                                        errorMessage = localer.getString(message, getString(id));
                                    } else {
                                        // A free-text message from an exception is replaced with
                                        // the generic connection error text.
                                        if (exception != null) {
                                            errorMessage = localer.getString(L.ALERT_CONNECTION_ERROR_MESSAGE, getString(R.string.ALERT_CONNECTION_ERROR_MESSAGE));
                                        }else {
                                            errorMessage = message;
                                        }
                                    }

                                    ActivityUtility.showSmartToastMessage(SurveyDetailsActivity.this, errorMessage);
                                }

                                // For quizzes the score screen opens with the session's row id
                                // under "ID".
                                if (mSurvey.isQuiz()) {
                                    Bundle bundle = new Bundle();
                                    bundle.putLong("ID", mSurveySession.getId());

                                    Intent intent = ((QMSurveysComponent) qmComponent).getQuizScoreIntent(mContext);
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                }

                                // Game points are sent and the screen is closed whether the
                                // submission succeeded or failed.
                                submitGamePoints();

                                SurveyDetailsActivity.this.finish();
                            }
                        });
                    }
                });
            }
        };
    }

    /**
     * Posts a submitted event on the event bus only when gamification is registered and a matching
     * game activity exists: surveys need the allSurvey activity, quizzes need the quiz activity
     * plus a quiz link for this session's object id. All loaded game objects are invalidated
     * afterwards.
     */
    private void submitGamePoints() {
        HashMap<String, QMComponent> map = (HashMap<String, QMComponent>) qmQuickEvent.getQMComponentsByName();

        if (map.containsKey(QMGamificationComponent.getComponentName())) {
            QMGamificationComponent comp = (QMGamificationComponent)map.get(QMGamificationComponent.getComponentName());
            GameCenterDAO gameActivityDAO = comp.getGameCenterDAO();
            QMGameActivity surveyGameActivity = gameActivityDAO.initGameActivity(QMGamificationComponent.GAME_INSTRUCTION_KEY.allSurvey.name(), true);
            QMGameActivity quizGameActivity = gameActivityDAO.initGameActivity(QMGamificationComponent.GAME_INSTRUCTION_KEY.quiz.name(), true);

            String objectId = mDetailObject.getObjectId();
            QMSurvey.SURVEY_TYPE surveyType = mSurvey.getSurveyType();

            if (surveyGameActivity.exists() && surveyType.equals(QMSurvey.SURVEY_TYPE.Survey)) {
                QMSurveySubmittedEvent event = new QMSurveySubmittedEvent(objectId);
                QMEventBus.getInstance().post(event);
            } else if(quizGameActivity.exists() && surveyType.equals(QMSurvey.SURVEY_TYPE.Quiz)) {
                QMGameQuizLink link = gameActivityDAO.initQuizLink(objectId, true);
                if (link.exists()) {
                    QMQuizSubmittedEvent event = new QMQuizSubmittedEvent(objectId);
                    QMEventBus.getInstance().post(event);
                }

                link.invalidate();
            }

            quizGameActivity.invalidate();
            surveyGameActivity.invalidate();
        }
    }
    
    /**
     * Number of question rows in the adapter's cursor.
     */
    public int getSurveyQuestionsCount(){
    	return getQuestionCursorAdapter().getCursor().getCount();
    }

    /**
     * Created only once; later calls return the same adapter, which keeps whatever mCursor held at
     * the time of creation.
     */
    public SurveyQuestionRowCursorAdapter getQuestionCursorAdapter() {
        if(mQuestionCursorAdapter == null){
        QMStyleSheet styleSheet = getQMQuickEvent().getStyleSheet();
        mQuestionCursorAdapter = new SurveyQuestionRowCursorAdapter(this,
        															styleSheet,
        															mCursor, 
                                                                    R.layout.list_subtitle_row_flexible_height, 
                                                                    mSurveyQuestionDAO, 
                                                                    mSurveyDAO, 
                                                                    mSurveySession, 
                                                                    getQMQuickEvent().getQMUserManager().getUserAttendeeId());
        }
        return mQuestionCursorAdapter;
    }

    /**
     * setMultiChoiceItems needs a boolean[], so the flags are copied; the dialog toggles this
     * array itself, while onItemClick keeps mTempSelection in step.
     */
    protected AlertDialog.Builder prepareMultipleChoiceDialog(String title,
            String[] selections, ArrayList<Boolean> choices,
            DialogInterface.OnMultiChoiceClickListener onItemClick,
            DialogInterface.OnClickListener onPositiveButtonClick,
            DialogInterface.OnClickListener onNegativeButtonClick) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        boolean[] choicesArray = new boolean[choices.size()];
        for (int i = 0; i < choices.size(); i++) {
            choicesArray[i] = choices.get(i);
        }
        dialogBuilder
                .setTitle(title)
                .setMultiChoiceItems(selections, choicesArray, onItemClick)
                .setPositiveButton(localer.getString(L.BUTTON_OK, getString(R.string.BUTTON_OK)), onPositiveButtonClick)
                .setNegativeButton(localer.getString(L.BUTTON_CANCEL, getString(R.string.BUTTON_CANCEL)), onNegativeButtonClick);
        return dialogBuilder;
    }


    /**
     * The cursor's "title" column labels each item and selectedIndex -1 leaves none checked;
     * without a positive button, the item click handler commits the choice.
     */
    protected AlertDialog.Builder prepareSingleChoiceDialog(String title, final Cursor cursor, DialogInterface.OnClickListener onItemClick, DialogInterface.OnClickListener onNegativeButtonClick, int selectedIndex) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder
            .setTitle(title)
            .setSingleChoiceItems(cursor, selectedIndex, "title", onItemClick)
            .setNegativeButton(localer.getString(L.BUTTON_CANCEL, getString(R.string.BUTTON_CANCEL)), onNegativeButtonClick);
        return dialogBuilder;
    }

  /////////////////////////////////////
 ///     Analytics Helpers
///////////////////////////////////
    @Override
    public String[] getAnalyticsParams() {
        // Survey id first, then session id; the "sent" analytics report in the submit callback
        // uses these.
        String[] params = { mSurvey.getSurveyId(), mSurveySession.getSurveySessionId() };
        return params;
    }
    
    @Override
    protected void styleViews(){

    }

    /**
     * Used by bindListViewContents to query the question rows.
     */
    protected SurveyQuestionDAO getSurveyQuestionDAO(){
        return mSurveyQuestionDAO;
    }



}
