/*
 * Lists the interests of one like-minded set and lets the attendee toggle each one. setupFragment
 * reads the set's record id from the "ID" argument, loads the set, keeps its string id and writes
 * its name and description into the header. The loader then queries interests for that id, and the
 * row adapter draws a check for each one. A tap flips the row's current state, stores it locally
 * and redraws the list. The hosting activity reads the selected ids and the save callback from
 * this fragment when it pauses.
 */
package com.dralatix.conference.likeminded.view.details;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralatix.adapter.QMCursorAdapter2;
import com.dralatix.conference.likeminded.QMLikeMindedComponent;
import com.dralatix.conference.likeminded.adapter.LikeMindedInterestRowCursorAdapter;
import com.dralatix.conference.likeminded.dao.LikeMindedDAO;
import com.dralatix.conference.likeminded.model.QMLikeMinded;
import com.dralatix.conference.likeminded.model.QMMyInterest;
import com.dralatix.conference.likeminded.view.LikeMindedSetListFragment;
import com.dralatix.conference13.R;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.TextUtility;

import java.util.ArrayList;

public class LikeMindedInterestListFragment extends LikeMindedSetListFragment  {
	protected TextView listHeaderTopTextView;
	protected LikeMindedDAO mLikeMindedDAO;
	protected QMLikeMindedComponent mLikeMindedComponent;

	/**
	 * This stays empty until an "ID" argument sets it, and getLoaderContents uses it as the query
	 * key.
	 */
	protected String mLikeMindedId = "";
	public static LikeMindedInterestListFragment newInstance(Bundle bundle) {
		LikeMindedInterestListFragment frag = new LikeMindedInterestListFragment();
		
		if (bundle != null) {
			frag.setArguments(bundle);
		}
		return frag;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setupActivityCreated();
	}
	/**
	 * Unlike the parent version, this skips bindContents. The parent's header label is therefore
	 * never applied, and the centered header keeps the set description.
	 */
	protected void setupActivityCreated() {	
		setupFragment(mView);
		styleViews();
	}
	
	@Override
	protected void styleViews() {
		super.styleViews();
		TextUtility.setTextStyle(listHeaderTopTextView, styleSheet.getDefaultTextSize() + 1, 
				styleSheet.getHeaderTitleColor(), Typeface.BOLD);
	}
	@Override
	protected void setupFragment(View view) {
		super.setupFragment(view);
		listHeaderTopTextView = (TextView) view.findViewById(R.id.rowTextTop);
		
		mLikeMindedComponent = (QMLikeMindedComponent) getQMComponent();
		mLikeMindedDAO = mLikeMindedComponent.getLikeMindedDAO();
		
		Bundle bundle = getArguments();
		if (bundle != null) {
			// Without an "ID" argument, the set id keeps its default and the header texts are left
			// as they are.
			if (bundle.containsKey("ID")) {
				// The argument is a numeric record id, which is different from the string set id
				// that is kept for queries.
				long recordId = bundle.getLong("ID");
				QMLikeMinded likeMinded = mLikeMindedDAO.init(recordId);
				mLikeMindedId = likeMinded.getLikeMindedId();
				
				TextUtility.setText(listHeaderTopTextView, likeMinded.getName());
				TextUtility.setText(listHeaderCenterTextView, likeMinded.getDescription());
				
				likeMinded.invalidate();
			}
		}
	}
	
	@Override
	public Cursor getLoaderContents() {
		return getLikeMindedDAO().getInterestListingData(mLikeMindedId);
	}
	
	@Override
	protected AdapterView.OnItemClickListener getOnItemClickListener() {
		return new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ImageView checkedImage = (ImageView) view.findViewById(R.id.rowImageCheck);
				
				//Toggle the interest based on whether its check mark is currently shown.
				boolean isActive = checkedImage.getVisibility() != View.VISIBLE;
				
				// The list's row id for the tapped item is passed to the DAO as the interest key,
				// together with the attendee.
				QMMyInterest myInterest = mLikeMindedDAO.createMyLikeMindedInterest(
						id, getQMQuickEvent().getQMUserManager().getUserAttendeeId(), 
						isActive);

				// The change is stored only locally here. The remote save happens later, when the
				// host activity pauses and calls saveInterests.
				mLikeMindedComponent.saveInterestLocally(myInterest);
				myInterest.invalidate();
				
				((QMCursorAdapter2) getListViewAdapter()).notifyDataSetChanged();
			}
		
		};
	}
	
	@Override
	protected QMCursorAdapter2 createListAdapter(Cursor cursor) {
		return new LikeMindedInterestRowCursorAdapter(getContext(), getStyleSheet(), 
				getLikeMindedComponent(), cursor, true);
	}	
	
	public Context getContext() {
		return mContext;
	}

	protected LikeMindedDAO getLikeMindedDAO() {
		return mLikeMindedDAO;
	}
	
	/**
	 * The callback acts only on failure, and success does nothing. The message handling is posted
	 * to the UI thread before the toast is shown.
	 */
	protected QMCallback<Boolean> getSaveInterestCallback() {
		return new QMCallback<Boolean>() {

			@Override
			public void done(Boolean aBoolean, final Exception exception) {
				if(exception != null){
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							String errorMessage;
							String msg = exception.getMessage();
							boolean isMessageAStringKey = false;
							try{
								// valueOf succeeds only when the message names one of L's
								// constants. Any exception thrown here, a null message included,
								// marks it as not a key.
								L.valueOf(msg);
								isMessageAStringKey = true;
							} catch (Exception e){
								isMessageAStringKey = false;
							}
							
							if(isMessageAStringKey){
								Resources res = getResources();
								// A message that is a key is also looked up as a string resource
								// of the same name, which serves as the fallback text for the
								// localizer.
								int id = res.getIdentifier(msg, "string", mContext.getPackageName());
								errorMessage = localer.getString(msg, getString(id));
							} else {
								// Any other failure message is replaced by the generic save-failed
								// text.
								errorMessage = localer.getString(L.ALERT_LIKEMINDED_SAVE_FAILED_MESSAGE, getString(R.string.ALERT_LIKEMINDED_SAVE_FAILED_MESSAGE));
							}
							ActivityUtility.showSmartToastMessage(mContext, errorMessage);
						}
					});
				}
			}
		};
	}
	
	/**
	 * Collects the interest ids from the attendee's interest rows for this set. On an empty
	 * cursor, isAfterLast is already true, so the list comes back empty.
	 */
	protected ArrayList<String> getSelectedInterestArray(){
		ArrayList<String> selectedInterestArray = new ArrayList<String>();
		Cursor cursor = mLikeMindedDAO.getMyInterestListingData(getLikeMindedId(), 
				getQMQuickEvent().getQMUserManager().getUserAttendeeId());
		QMMyInterest myInterest;
		
		cursor.moveToFirst();
		while(!cursor.isAfterLast()){
			myInterest = mLikeMindedDAO.initMyInterest(cursor);
			selectedInterestArray.add(myInterest.getInterestId());
			
			cursor.moveToNext();
		}
		// The cursor is closed before returning, because a new one is opened on every call.
		cursor.close();
		
		return selectedInterestArray;
	}
	
	protected String getLikeMindedId(){
		return mLikeMindedId;
	}
	protected QMLikeMindedComponent getLikeMindedComponent() {
		return mLikeMindedComponent;
	}

}
