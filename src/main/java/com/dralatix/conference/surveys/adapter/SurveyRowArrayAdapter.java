/*
 * Shows one row per survey session, where each list item is a SurveyInfo carrying the session, its
 * survey and the DAOs used to query them. createRowViewHolder caches the row's views by id.
 * bindContents fills them from the survey and, for event sessions, from the linked event, then
 * marks the row by the session's state. styleContents styles the views that bindContents last
 * fetched into fields. Rows are split under two headers, event sessions and non-event sessions,
 * and invalidateContents passes invalidation on to each SurveyInfo.
 */
package com.dralatix.conference.surveys.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralatix.adapter.QMArrayViewHolderAdapter2;
import com.dralatix.conference.events.dao.EventDAO;
import com.dralatix.conference.events.model.QMEvent;
import com.dralatix.conference.surveys.model.QMScoreSurveySession;
import com.dralatix.conference.surveys.model.QMSurvey;
import com.dralatix.conference.surveys.model.QMSurveySession;
import com.dralatix.conference.surveys.view.SurveyInfo;
import com.dralatix.conference13.R;
import com.dralatix.core.tools.log.QL;
import com.dralatix.core.view.ViewHolder;
import com.dralatix.quickstart.configuration.QMQuickEvent;
import com.dralatix.utility.DateTimeExtensions;
import com.dralatix.utility.TextUtility;

import java.util.ArrayList;

public class SurveyRowArrayAdapter extends QMArrayViewHolderAdapter2 {

    private TextView mTimeTextView;
    private TextView mTitleTextView;
    private TextView mLocationTextView;
    private ImageView mRowCompleteInd;
    private TextView mScoreTextView;

    /**
     * Loads the event tied to an event survey session, so its date, times and title can fill the
     * row.
     */
    private EventDAO mEventDAO;
    private String mAttendeeId;

    public SurveyRowArrayAdapter(Context context, QMQuickEvent qpEvent, EventDAO eventDAO, ArrayList list, String attendeeId) {
        super(context, qpEvent, list);
        mEventDAO = eventDAO;
        mAttendeeId = attendeeId;
    }

    /**
     * Returning false makes ListView ask whether each row is enabled, rather than treating all
     * rows as enabled.
     */
    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public long getItemId(int position) {

        // Uses the session's id as the row id. Any exception, such as an item that is not a
        // SurveyInfo or a null session, gives 0.
        try {
            Object object = super.getItem(position);
            SurveyInfo qSurveyInfo = (SurveyInfo)object;

            QMSurveySession surveySession = qSurveyInfo.getSurveySession();
            return surveySession.getId();
        }
        catch(Exception e) {
            return 0;
        }
    }

    @Override
    protected ViewHolder createRowViewHolder(View layout) {

        // Caches the parent and the five row views by resource id, so bindContents can fetch them
        // with viewHolder.get instead of searching the layout again.
        ViewHolder viewHolder = new ViewHolder();

        viewHolder.putParent(layout);
        viewHolder.putViewFromParent(layout, R.id.surveyRowTime);
        viewHolder.putViewFromParent(layout, R.id.surveyRowTitle);
        viewHolder.putViewFromParent(layout, R.id.surveyRowLocation);
        viewHolder.putViewFromParent(layout, R.id.surveyRowCompleteInd);
        viewHolder.putViewFromParent(layout, R.id.surveyRowScoreText);
        return viewHolder;
    }

    @Override
    protected void bindContents(ViewHolder viewHolder, int position) {

        Object object = qList.get(position);
        SurveyInfo qSurveyInfo = (SurveyInfo)object;

        mTimeTextView = (TextView) viewHolder.get(R.id.surveyRowTime);
        mTitleTextView = (TextView) viewHolder.get(R.id.surveyRowTitle);
        mLocationTextView = (TextView) viewHolder.get(R.id.surveyRowLocation);
        mRowCompleteInd = (ImageView) viewHolder.get(R.id.surveyRowCompleteInd);
        mScoreTextView = (TextView) viewHolder.get(R.id.surveyRowScoreText);

        // Visibility is reset first because rows are reused. A row that earlier hid time and
        // location, or showed a score, must not carry that into this item.
        TextUtility.setViewVisibility(View.VISIBLE, mTitleTextView, mTimeTextView, mLocationTextView);
        TextUtility.setViewVisibility(mScoreTextView, View.INVISIBLE);

        // The cast needs every session in the list to be a QMScoreSurveySession, because the score
        // is read from it below.
        QMScoreSurveySession surveySession = (QMScoreSurveySession)qSurveyInfo.getSurveySession();
        QMSurvey mSurvey = qSurveyInfo.getSurvey();

        // When the survey record is gone, the error is logged and the survey invalidated. The row
        // keeps only the visibility reset above and gets no state marker.
        if (mSurvey.exists() == false) {
            QL.with(mSurvey.getDBContext(), this).e("Survey doesn't exist with Id " + surveySession.getSurveyId());
            mSurvey.invalidate();
        } else {

            if (surveySession.isEventSurveySession() == false) {
                TextUtility.setText(mTitleTextView, mSurvey.getTitle());
                TextUtility.setViewVisibility(mTimeTextView, View.GONE);
                TextUtility.setViewVisibility(mLocationTextView, View.GONE);

            } else {
                // Event sessions build the time line as the event date in "EEE, MMM d, yyyy" form,
                // a space, the start time, " - " and the end time. An empty date blanks the time
                // line instead, and the event title goes in the location line.
                QMEvent event = mEventDAO.init(surveySession.getEventId());
                String eventDate = DateTimeExtensions.formatDateString(event.getEventDate(), "EEE, MMM d, yyyy");
                String eventStartTime = DateTimeExtensions.formatTime(event.getStartTime());
                String eventEndTime = DateTimeExtensions.formatTime(event.getEndTime());
                String eventTitle = event.getTitle();

                if (!eventDate.equals(""))
                    TextUtility.setText(mTimeTextView, eventDate + " " + eventStartTime + " - " + eventEndTime);
                else
                    TextUtility.setText(mTimeTextView,"");

                TextUtility.setText(mTitleTextView, mSurvey.getTitle());
                TextUtility.setText(mLocationTextView, eventTitle);

                // The event is invalidated once its date, times and title have been read.
                event.invalidate();
            }

            // The state is computed for this attendee from the survey DAO and the completed-survey
            // DAO, with null as the first argument.
            QMSurveySession.SURVEY_STATE surveyState = surveySession.getState(null, qSurveyInfo.getSurveyDAO(), qSurveyInfo.getCompletedSurveyDAO(), mAttendeeId);
            View parentView = viewHolder.getParent();

            if (parentView != null) {
                if (QMSurveySession.SURVEY_STATE.sent.equals(surveyState)) {
                    parentView.setBackgroundColor(Color.LTGRAY);
                    mRowCompleteInd.setVisibility(View.VISIBLE);
                    mRowCompleteInd.setImageResource(R.drawable.image_indicator_check);
                    // A non-negative score is shown rounded to a whole percent, so 87.6 becomes
                    // "88%". A negative score keeps the score text hidden.
                    if(((QMScoreSurveySession)surveySession).getScore() >= 0){
                        TextUtility.setViewVisibility(mScoreTextView, View.VISIBLE);
                        TextUtility.setText(mScoreTextView, String.format("%d%%", Math.round(((QMScoreSurveySession)surveySession).getScore())));
                    } else {
                        TextUtility.setViewVisibility(mScoreTextView, View.INVISIBLE);
                    }

                } else if (QMSurveySession.SURVEY_STATE.pending.equals(surveyState)) {
                    parentView.setBackgroundColor(Color.LTGRAY);
                    mRowCompleteInd.setVisibility(View.VISIBLE);
                    mRowCompleteInd.setImageResource(R.drawable.image_pending);
                } else {
                    // Any other state restores the selector background and shows an arrow, which
                    // undoes the gray a reused row may have had.
                    parentView.setBackgroundResource(R.drawable.list_transparent_row_selector);
                    mRowCompleteInd.setVisibility(View.VISIBLE);
                    mRowCompleteInd.setImageResource(R.drawable.image_arrow);
                }
            }
        }
    }

    /**
     * Styles the fields set by the last bindContents call, not views read from the holder passed
     * in.
     */
    @Override
    protected void styleContents(ViewHolder viewHolder) {
        TextUtility.setTextStylePrimary(mTitleTextView, styleSheet);
        TextUtility.setTextStyleSecondary(mTimeTextView, styleSheet);
        TextUtility.setTextStyleSecondary(mLocationTextView, styleSheet);
        TextUtility.setTextStyleSecondary(mScoreTextView, styleSheet);

    }

    @Override
    protected int getLayoutByViewType(int viewType) {
        return R.layout.survey_row;
    }

    /**
     * The header text comes from the session, given its survey id, event id and survey DAO.
     */
    @Override
    protected String getHeaderViewText(int position) {
        SurveyInfo qSurveyInfo = (SurveyInfo) qList.get(position);
        QMSurveySession qSurveySession = qSurveyInfo.getSurveySession();
        String eventId = qSurveySession.getEventId();
        String surveyId = qSurveySession.getSurveyId();
        return qSurveySession.getSurveyHeaderType(surveyId, eventId, qSurveyInfo.getSurveyDAO());
    }

    /**
     * Returns 0 when the event id is null, empty or only whitespace, and 1 otherwise, so non-event
     * and event surveys each form one group. An event id of three spaces trims to empty and gets
     * header id 0.
     */
    @Override
    public long getHeaderId(int position) {
        SurveyInfo qSurveyInfo = (SurveyInfo) qList.get(position);
        QMSurveySession qSurveySession = qSurveyInfo.getSurveySession();
        String eventId = qSurveySession.getEventId();
        return TextUtils.isEmpty(eventId) || TextUtils.isEmpty(eventId
                .trim()) ? 0 : 1;
    }

    @Override
    public void invalidateContents() {
        SurveyInfo surveyInfo;
        for (Object object : qList) {
            surveyInfo = (SurveyInfo) object;
            surveyInfo.invalidate();
        }

    }
}
