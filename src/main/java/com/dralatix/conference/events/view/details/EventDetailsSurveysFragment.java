/*
 * Shows, inside an event's details, one row per survey linked to that event, marking each row as
 * sent, pending or open. initData loads the event through the events component's DAO. onStart
 * registers a broadcast receiver and rebuilds the rows, and onStop unregisters it.
 * populatePartialList walks the survey-session cursor, looks up each survey and its state for the
 * current attendee, and inflates a row for it; only rows in neither the sent nor the pending state
 * get a click listener. A broadcast on the survey callback action rebuilds the list half a second
 * later.
 */
package com.dralatix.conference.events.view.details;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.events.QMEventsComponent;
import com.dralatix.conference.events.dao.EventDAO;
import com.dralatix.conference.surveys.QMSurveysComponent;
import com.dralatix.conference.surveys.dao.CompletedSurveyDAO;
import com.dralatix.conference.surveys.dao.CompletedSurveyDAOImpl;
import com.dralatix.conference.surveys.dao.SurveyDAOImpl;
import com.dralatix.conference.surveys.dao.SurveySessionDAOImpl;
import com.dralatix.conference.surveys.model.QMSurvey;
import com.dralatix.conference.surveys.model.QMSurveySession;
import com.dralatix.conference13.R;
import com.dralatix.qmactivity.details.QMDetailsListPartialFragment;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.TextUtility;

public class EventDetailsSurveysFragment extends QMDetailsListPartialFragment {
	
	private View mSectionHeader;
    private ViewGroup mListViewPartial;
    private EventDAO mEventDAO;
    private SurveyDAOImpl mSurveyDAO;
    private CompletedSurveyDAO mCompletedSurveyDAO;
    private SurveySessionDAOImpl mSurveySessionDAO;
    /**
     * Created lazily by getSurveyCacheCallbackBroadcastReceiver, so registration and
     * unregistration always act on the same instance.
     */
    private BroadcastReceiver mSurveyCacheCallbackReceiver;

    public static EventDetailsSurveysFragment newInstance(Bundle bundle) {
    	EventDetailsSurveysFragment frag = new EventDetailsSurveysFragment();
    	frag.setArguments(bundle);
        return frag;
    }

	@Override
	protected int getFragmentLayout() {
		return R.layout.list_fragment_partial;
	}
	
	/**
	 * Defaults to true when the argument is absent; EventDetailsViewPagerFragment passes false to
	 * hide the header inside its tab.
	 */
	private boolean mShowSectionHeader = true;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mShowSectionHeader = getArguments().getBoolean(QMBundleKeys.FRAGMENT_SHOW_SECTION_HEADER,true);
	}

	@Override
	protected void initData() {
		super.initData();

		initializeDAOs();
		// The "ID" argument is required; Bundle.getLong returns 0 when the key is missing.
		long _id = getArguments().getLong("ID");
		mDetailObject = mEventDAO.init(_id);
	}
	
	@Override
    protected void initUI() {
		super.initUI();
		
        setupFragment(mView);
        bindContents();
        styleViews();
    }

	@Override
	public void onStart() {
		super.onStart();
		
		registerBroadcastReceivers();
		// Refresh runs after registration, so the rows reflect survey states that changed while
		// the fragment was stopped.
		refresh();
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// One null check covers all four DAOs, because initializeDAOs always builds them together.
		if(mEventDAO == null) {
			initializeDAOs();
		}
	}

    @Override
    protected void setupFragment(View view) {
    	super.setupFragment(view);

        mSectionHeader = view.findViewById(R.id.headerSection); 
    	mListViewPartial = (ViewGroup) view.findViewById(R.id.genericListLayout);
    }
    
	@Override
	public void refresh() {
		super.refresh();
		
		// Clearing first keeps repeated refreshes, from onStart or the broadcast, from stacking
		// duplicate rows.
		mListViewPartial.removeAllViews();
		populatePartialList();
	}
	
	@Override
    protected void bindContents() {
    	super.bindContents();
        	
        TextUtility.setLocalizedSectionHeaderView(mSectionHeader, L.componentSurveysTitle, "Surveys", 
        		styleSheet.getSecondaryColor(), styleSheet.getDefaultTextSize() + 4, 2);
        
        if(!mShowSectionHeader){
        	TextUtility.setViewVisibility(mSectionHeader, View.GONE);
        }
    }
	
	protected void populatePartialList() {
		// Stored in the inherited mCursor field; each row is read by its position in this cursor.
		mCursor = mSurveySessionDAO.getSurveyEventLinksByEventId(mDetailObject.getObjectId());
		for (int i = 0; i < mCursor.getCount(); i++) {
			QMSurveySession qSurveySession = mSurveySessionDAO.init(mCursor, i);
			QMSurvey survey = mSurveyDAO.init(qSurveySession.getSurveyId());

			View rowView = View.inflate(mContext, R.layout.event_survey_row, null);
			ImageView rowCompleteInd = (ImageView) rowView.findViewById(R.id.surveyRowCompleteInd);
			TextView rowTitle = (TextView) rowView.findViewById(R.id.surveyRowTitle);

			String title = survey.getTitle();
			TextUtility.setText(rowTitle, title);
			TextUtility.setTextStylePrimary(rowTitle, styleSheet);
			// The state is computed for the signed-in user's attendee id, with null passed as the
			// first argument.
			QMSurveySession.SURVEY_STATE surveyState = 
				qSurveySession.getState(null, mSurveyDAO, mCompletedSurveyDAO, 
						getQMQuickEvent().getQMUserManager().getUserAttendeeId());
			
			// A null state matches neither constant, so it falls into the else branch and the row
			// becomes clickable.
			if(QMSurveySession.SURVEY_STATE.sent.equals(surveyState)) {
				rowCompleteInd.setVisibility(View.VISIBLE);
				rowCompleteInd.setImageResource(R.drawable.image_indicator_check);
			} else if (QMSurveySession.SURVEY_STATE.pending.equals(surveyState)) {
				rowCompleteInd.setVisibility(View.VISIBLE);
				rowCompleteInd.setImageResource(R.drawable.image_pending);
			} else {
				// only surveys not yet sent or pending are clickable
				rowView.setBackgroundResource(R.drawable.list_transparent_row_selector);
				rowCompleteInd.setVisibility(View.GONE);
				rowView.setOnClickListener(getItemClickListener(qSurveySession, QMSurveysComponent.getComponentName()));
			}

			// Each survey is invalidated once its title has been copied into the row.
			survey.invalidate();
			mListViewPartial.addView(rowView);
		}
	}
	
	@Override
	protected void styleViews() {
	}
	
	@Override
	public boolean hasContentToShow(Bundle savedInstanceState) {
		// This reads mEventDAO and mSurveySessionDAO, so initializeDAOs must already have run; the
		// cursor is used only for its count and is closed at once.
		long _id = getArguments().getLong("ID");
		mDetailObject = mEventDAO.init(_id);
		Cursor cursor = mSurveySessionDAO.getSurveyEventLinksByEventId(mDetailObject.getObjectId());
		int count = cursor.getCount();
		cursor.close();
		mDetailObject.invalidate();
		return count > 0;
	}

	@Override
	public void onStop() {
		super.onStop();
		unregisterBroadcastReceivers();
	}

	/**
	 * Register all the receiver needed in this fragment
	 */
	protected void registerBroadcastReceivers(){
		// The action string must equal the one the survey callback broadcasts, or refresh never
		// fires.
		IntentFilter intentFilterCacheComplete = new IntentFilter("com.dralatix.callback.SurveyCallbackReceiver");
		mContext.registerReceiver(getSurveyCacheCallbackBroadcastReceiver(), intentFilterCacheComplete);
	}

	/**
	 * Unregisters the broadcast reciever
	 */
	protected void unregisterBroadcastReceivers(){
		// Paired with the registration in onStart; unregistering a receiver that was never
		// registered throws IllegalArgumentException.
		mContext.unregisterReceiver(getSurveyCacheCallbackBroadcastReceiver());	
	}

	/**
	 * Returns the receiver, creating it on first use
	 */
	protected BroadcastReceiver getSurveyCacheCallbackBroadcastReceiver(){
		if( mSurveyCacheCallbackReceiver == null ){
			mSurveyCacheCallbackReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					// Handler() binds to the thread that runs onReceive, which is the main thread
					// for a receiver registered without a scheduler, so refresh can touch views.
					Handler handler = new Handler();  
					// A 500 ms delay passes before the list is rebuilt.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							refresh();
						}
					}, 500);
				}	
			};
		}
		return mSurveyCacheCallbackReceiver;
	}
	
	private void initializeDAOs() {
		// The cast assumes the events component is registered; if the lookup returns null, the
		// next line throws.
		QMEventsComponent qpEventsComponent = ((QMEventsComponent)getQMComponentByName(QMEventsComponent.getComponentName()));
		mEventDAO = qpEventsComponent.getEventDAO();
		
		// All three survey DAOs share the same context, locale manager and database manager.
		mSurveyDAO = new SurveyDAOImpl(getQMQuickEvent().getQMContext(), getQMQuickEvent().getQMEventLocaleManager(), getDatabaseManager());
		mSurveySessionDAO = new SurveySessionDAOImpl(getQMQuickEvent().getQMContext(), getQMQuickEvent().getQMEventLocaleManager(), getDatabaseManager());
		mCompletedSurveyDAO = new CompletedSurveyDAOImpl(getQMQuickEvent().getQMContext(), getQMQuickEvent().getQMEventLocaleManager(), getDatabaseManager());
	}
}
