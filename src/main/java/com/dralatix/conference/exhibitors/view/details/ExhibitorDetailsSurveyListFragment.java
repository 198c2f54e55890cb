/*
 * Shows one exhibitor's survey sessions as rows in a plain container, each row titled with its
 * survey and marked by its state. newInstance stores the exhibitor id in the arguments. initData
 * reads it back and builds three DAOs on the event's database manager. setupFragment finds the
 * header and the container, and bindContents fills the header. Each onStart calls refresh, which
 * clears the container and runs populatePartialList: it queries the sessions, loads each one's
 * survey, works out the state and adds a row. hasContentToShow runs its own query with its own
 * DAO, because it does not rely on the fragment's fields.
 */
package com.dralatix.conference.exhibitors.view.details;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralatix.conference.exhibitors.dao.ExhibitorSurveySessionDAOImpl;
import com.dralatix.conference.surveys.QMSurveysComponent;
import com.dralatix.conference.surveys.dao.CompletedSurveyDAO;
import com.dralatix.conference.surveys.dao.CompletedSurveyDAOImpl;
import com.dralatix.conference.surveys.dao.SurveyDAOImpl;
import com.dralatix.conference.surveys.model.QMSurvey;
import com.dralatix.conference.surveys.model.QMSurveySession;
import com.dralatix.conference13.R;
import com.dralatix.core.data.DatabaseManagerAccessor;
import com.dralatix.qmactivity.details.QMDetailsListPartialFragment;
import com.dralatix.quickstart.configuration.QMMultiEventManager;
import com.dralatix.quickstart.configuration.QMMultiEventManagerImpl;
import com.dralatix.quickstart.configuration.QMQuickEvent;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.TextUtility;

/**
 * Lists the surveys offered at one exhibitor, as rows added to a plain ViewGroup like the event
 * surveys section. Surveys already sent or pending are shown with their state and cannot be
 * opened again.
 */
public class ExhibitorDetailsSurveyListFragment extends QMDetailsListPartialFragment {

    /**
     * Filled with the localized surveys title in bindContents.
     */
    private View mSectionHeader;
    /**
     * Container that rows are appended to. It stays null until setupFragment runs, and refresh
     * checks for that.
     */
    private ViewGroup mListViewPartial;
    private String mExhibitorId;
    private ExhibitorSurveySessionDAOImpl mSurveySessionDAO;
    private SurveyDAOImpl mSurveyDAO;
    private CompletedSurveyDAO mCompletedSurveyDAO;

    /**
     * The id goes under "activeRecordObjectID", the same key that initData and hasContentToShow
     * read.
     */
    public static ExhibitorDetailsSurveyListFragment newInstance(String exhibitorObjectId) {
        ExhibitorDetailsSurveyListFragment frag = new ExhibitorDetailsSurveyListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("activeRecordObjectID", exhibitorObjectId);
        frag.setArguments(bundle);
        return frag;
    }

    @Override
    protected int getFragmentLayout() {
        return R.layout.list_fragment_partial;
    }

    @Override
    protected void initData() {
        super.initData();
        mExhibitorId = getArguments().getString("activeRecordObjectID");
        QMQuickEvent quickEvent = getQMQuickEvent();
        // All three DAOs share the event's context, its locale manager and this fragment's
        // database manager, and populatePartialList uses all three.
        mSurveySessionDAO = new ExhibitorSurveySessionDAOImpl(quickEvent.getQMContext(), quickEvent.getQMEventLocaleManager(), getDatabaseManager());
        mSurveyDAO = new SurveyDAOImpl(quickEvent.getQMContext(), quickEvent.getQMEventLocaleManager(), getDatabaseManager());
        mCompletedSurveyDAO = new CompletedSurveyDAOImpl(quickEvent.getQMContext(), quickEvent.getQMEventLocaleManager(), getDatabaseManager());
    }

    @Override
    protected void initUI() {
        super.initUI();
        // setupFragment must come first, since bindContents writes into the header view that it
        // looks up.
        setupFragment(mView);
        bindContents();
        styleViews();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Running refresh on every start makes the rows show survey states saved since the
        // fragment was last visible.
        refresh();
    }

    @Override
    protected void setupFragment(View view) {
        super.setupFragment(view);
        mSectionHeader = view.findViewById(R.id.headerSection);
        mListViewPartial = (ViewGroup) view.findViewById(R.id.genericListLayout);
    }

    @Override
    protected void bindContents() {
        super.bindContents();
        // The header uses the secondary colour at the style sheet's default text size plus 4, so a
        // default of 14 gives 18.
        TextUtility.setLocalizedSectionHeaderView(mSectionHeader, L.componentSurveysTitle, "Surveys",
                styleSheet.getSecondaryColor(), styleSheet.getDefaultTextSize() + 4, 2);
    }

    @Override
    public void refresh() {
        super.refresh();
        // Before setupFragment there is no container to fill, so the call does nothing.
        if (mListViewPartial == null) {
            return;
        }
        // Rebuilt on every start, so old rows are removed first.
        mListViewPartial.removeAllViews();
        populatePartialList();
    }

    protected void populatePartialList() {
        // The previous cursor is closed before it is replaced, so repeated refreshes keep only one
        // cursor open.
        if (mCursor != null) {
            mCursor.close();
        }
        mCursor = mSurveySessionDAO.getSurveySessionsByExhibitorId(mExhibitorId);
        // Rows are read by position. init(mCursor, i) maps row i to a session, and each session
        // gets one inflated row.
        for (int i = 0; i < mCursor.getCount(); i++) {
            QMSurveySession surveySession = mSurveySessionDAO.init(mCursor, i);
            // The survey is looked up by the session's survey id, only to get its title for the
            // row.
            QMSurvey survey = mSurveyDAO.init(surveySession.getSurveyId());

            // The row is inflated without a parent and is attached by addView at the end of the
            // loop.
            View rowView = View.inflate(mContext, R.layout.event_survey_row, null);
            ImageView rowCompleteInd = (ImageView) rowView.findViewById(R.id.surveyRowCompleteInd);
            TextView rowTitle = (TextView) rowView.findViewById(R.id.surveyRowTitle);

            TextUtility.setText(rowTitle, survey.getTitle());
            TextUtility.setTextStylePrimary(rowTitle, styleSheet);
            // The state is worked out from the session together with the survey and
            // completed-survey DAOs and the signed-in user's attendee id. The first argument is
            // passed as null.
            QMSurveySession.SURVEY_STATE surveyState = surveySession.getState(null, mSurveyDAO, mCompletedSurveyDAO,
                    getQMQuickEvent().getQMUserManager().getUserAttendeeId());

            // Only a row that is neither sent nor pending gets the selector background and a click
            // listener built with the surveys component name. A sent row shows a check icon and a
            // pending row a pending icon, and neither responds to taps.
            if (QMSurveySession.SURVEY_STATE.sent.equals(surveyState)) {
                rowCompleteInd.setVisibility(View.VISIBLE);
                rowCompleteInd.setImageResource(R.drawable.image_indicator_check);
            } else if (QMSurveySession.SURVEY_STATE.pending.equals(surveyState)) {
                rowCompleteInd.setVisibility(View.VISIBLE);
                rowCompleteInd.setImageResource(R.drawable.image_pending);
            } else {
                rowView.setBackgroundResource(R.drawable.list_transparent_row_selector);
                rowCompleteInd.setVisibility(View.GONE);
                rowView.setOnClickListener(getItemClickListener(surveySession, QMSurveysComponent.getComponentName()));
            }

            survey.invalidate();
            mListViewPartial.addView(rowView);
        }
    }

    /**
     * Called by the host before the fragment is attached, so the current event is taken from
     * the multi-event manager instead of the host. True when the exhibitor named by
     * "activeRecordObjectID" has at least one survey open now.
     */
    @Override
    public boolean hasContentToShow(Bundle bundle) {
        // A null bundle, or an id that is missing or empty, gives false without touching the
        // database.
        String exhibitorId = bundle != null ? bundle.getString("activeRecordObjectID") : null;
        if (TextUtility.isEmpty(exhibitorId)) {
            return false;
        }
        QMMultiEventManager multiEventManager = QMMultiEventManagerImpl.getInstance();
        // The event comes from the multi-event manager's current id. If there is no such event, or
        // it has no surveys component, the result is false.
        QMQuickEvent quickEvent = multiEventManager.getQuickEvent(multiEventManager.getCurrentQuickEventId());
        if (quickEvent == null || quickEvent.getQMComponentsByName().get(QMSurveysComponent.getComponentName()) == null) {
            return false;
        }
        // A separate DAO is built on a database manager from DatabaseManagerAccessor, because the
        // fragment's own DAOs are not created at this point.
        ExhibitorSurveySessionDAOImpl surveySessionDAO = new ExhibitorSurveySessionDAOImpl(quickEvent.getQMContext(),
                quickEvent.getQMEventLocaleManager(), new DatabaseManagerAccessor(quickEvent).getDBManager());
        Cursor cursor = surveySessionDAO.getSurveySessionsByExhibitorId(exhibitorId);
        // The count is taken before the cursor is closed. Any returned row counts, so 0 rows gives
        // false and 1 or more gives true.
        int count = cursor.getCount();
        cursor.close();
        return count > 0;
    }
}
