/*
 * Lets the user type a question about one event and send it from the action bar. onCreate loads
 * the event through the EventDAO, using the row id passed in the "ID" extra, then finds and styles
 * the text field. The send menu item runs sendQuestion. Blank text opens a dialog; otherwise the
 * field is locked, the progress spinner is shown and the text goes to the QMSessionQAComponent.
 * The callback returns to the UI thread and unlocks the field, then closes the activity on success
 * or shows a toast on failure.
 */
package com.dralatix.conference.sessionqa.view.details;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.EditText;

import com.dralatix.conference.events.QMEventsComponent;
import com.dralatix.conference.events.dao.EventDAO;
import com.dralatix.conference.events.model.QMEvent;
import com.dralatix.conference.sessionqa.QMSessionQAComponent;
import com.dralatix.conference13.R;
import com.dralatix.qmactivity.QMActionBarFragmentActivity;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.TextUtility;

public class SessionQADetailsActivity extends QMActionBarFragmentActivity {
	/**
	 * This id is passed to showDialog in sendQuestion and matched again in onCreateDialog.
	 */
	private static final int DIALOG_INVALID_COMMENT = 23;

	private EditText questionAndAnswerEditText;
	/**
	 * Holds the field's background from before sending, so both callback branches can put it back
	 * after the gray locked color.
	 */
	private Drawable mOriginalBackground;
	private Context mContext;
	private QMEvent mEvent;
	private EventDAO mEventDAO;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.question_and_answer_details);
		// This must run before the "ID" lookup below, because it supplies mEventDAO.
		initializeDAOs();
		mContext = this;
		
		Bundle bundle = getIntent().getExtras();
		
		// Without the "ID" extra, mEvent stays null and the question is sent with an empty object
		// id.
		if(bundle.containsKey("ID")) {
			long _id = bundle.getLong("ID");
			mEvent = mEventDAO.init(_id);
		}
		setupActivity();
		styleViews();
		bindContents();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Fetches the DAO only while it is still null, so calling this again after onCreate has no
		// effect.
		initializeDAOs();
	}
	
	@Override
	protected void setupActivity() {
		super.setupActivity();
		questionAndAnswerEditText = (EditText) findViewById(R.id.questionAndAnswerEditText);
	}

	@Override
	protected void styleViews() {
		TextUtility.setTextColor(questionAndAnswerEditText,Color.BLACK);
		questionAndAnswerEditText.setHint(L.getString(L.LABEL_SESSION_QA_QUESTION, "Please submit a question."));
	}

	@Override
	protected void bindContents() {
		
	}

	private void sendQuestion(){
		// The field stays disabled while a question is being sent.
		if(!questionAndAnswerEditText.isEnabled()) {
			return;
		}
		final String comment = questionAndAnswerEditText.getText().toString();
		final Activity mActivity = (Activity) mContext;
		
		// The trim check also rejects whitespace-only input: for example, "   " trims to "" and
		// opens the invalid-comment dialog instead of sending.
		if(TextUtils.isEmpty(comment)||TextUtils.isEmpty(comment.trim())){
			mActivity.showDialog(DIALOG_INVALID_COMMENT);
		}else{
			// Disabling the field is what the early return above checks, so tapping send again
			// while a request is pending does nothing.
			questionAndAnswerEditText.setEnabled(false);
			mOriginalBackground = questionAndAnswerEditText.getBackground();
			questionAndAnswerEditText.setBackgroundColor(Color.GRAY);
			
			setProgressBarIndeterminateVisibility(true);
			
			String objectId = "";
			if(mEvent!=null) {
				objectId = mEvent.getObjectId();
			}
			
			((QMSessionQAComponent)qmComponent).sendSessionQA(updateUICallback(),objectId, comment, null);
		}
	}
	
	/**
	 * Both branches post their view changes through runOnUiThread, so the callback can be invoked
	 * from any thread.
	 */
	private QMCallback<Boolean> updateUICallback(){
		return new QMCallback<Boolean>() {
			@Override
			public void done(Boolean success, final Exception e) {
				
				if(success){
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							questionAndAnswerEditText.setEnabled(true);
							if (Build.VERSION.SDK_INT >= 16) {
								questionAndAnswerEditText.setBackground(mOriginalBackground);
							} else {
								questionAndAnswerEditText.setBackgroundDrawable(mOriginalBackground);
							}
							
							setProgressBarIndeterminateVisibility(false);
							// On success the field is cleared, a confirmation toast is shown and
							// the activity closes.
							questionAndAnswerEditText.setText("");
							
							ActivityUtility.showLongToastMessage(mContext, L.getString(L.ALERT_SESSION_QA_SUBMITTED_MESSAGE,"Question sent"));
							supportInvalidateOptionsMenu();
							finish();
						}
					});
				}else{
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// If there is no exception, an empty message is passed on.
							final String message = e!=null ? e.getMessage() : "";
							questionAndAnswerEditText.setEnabled(true);
							if (Build.VERSION.SDK_INT >= 16) {
								questionAndAnswerEditText.setBackground(mOriginalBackground);
							} else {
								questionAndAnswerEditText.setBackgroundDrawable(mOriginalBackground);
							}
							
							setProgressBarIndeterminateVisibility(false);
							
							String toastMessage = getToastMessageToShow(message);
							ActivityUtility.showLongToastMessage(mContext, toastMessage);
							supportInvalidateOptionsMenu();
						}
					});
				}
			}
		};
	}
	
	/**
	 * Returns the cached-alert text, and also finishes the activity, only when the message
	 * resolves to L.ALERT_MESSAGE_CACHED. Every other case, including a null message or one
	 * rejected by valueOf, returns the submit-failed text.
	 */
	private String getToastMessageToShow(String exceptionMessage) {
		L message = null;
		// An exception may carry no message; valueOf(null) would throw
		if(exceptionMessage != null) {
			try {
				message = L.valueOf(exceptionMessage);
			} catch(IllegalArgumentException e) {
				
			}
		}
		String string;
		if(message !=null && L.ALERT_MESSAGE_CACHED.equals(message)) {
			// finish runs before the caller shows the toast, so in the cached case the toast
			// appears while the activity is closing.
			finish();
			string = localer.getString(L.ALERT_MESSAGE_CACHED, getString(R.string.ALERT_MESSAGE_CACHED));
		} else {
			string = localer.getString(L.ALERT_SESSION_QA_SUBMIT_FAILED, getString(R.string.ALERT_SESSION_QA_SUBMIT_FAILED));
		}
		return string;
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
			Dialog dialog = null;
		switch (id) {
		case DIALOG_INVALID_COMMENT:

			// The dialog cannot be cancelled, so the OK button is the only way to close it. The
			// button dismisses the dialog by itself, which is why its listener is empty.
			dialog = new AlertDialog.Builder(this)
					.setMessage(L.getString(L.ALERT_QA_EMPTY_MESSAGE, getString(R.string.ALERT_QA_EMPTY_MESSAGE)))
					.setCancelable(false)
					.setTitle(L.getString(L.ALERT_QA_EMPTY_TITLE, getString(R.string.ALERT_QA_EMPTY_TITLE)))
					.setPositiveButton(L.getString(L.BUTTON_OK, getString(R.string.BUTTON_OK)),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface _dialog, int id) {
								}
							}).create();

			break;
		}

		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu _menu) {
		MenuInflater _menuInflator = getMenuInflater();
		_menuInflator.inflate(R.menu.menu_send, _menu);
		updateOptionsMenuTitle(_menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem _item) {
		boolean returnValue = false;
		
		switch (_item.getItemId()) {
	        case R.id.send: 
	        	sendQuestion();
				// Returning true marks the send item as handled; any other item goes to the
				// superclass.
				returnValue = true;
	            break;
	        default:
	        	returnValue = super.onOptionsItemSelected(_item);
		        break;
        }
		
		return returnValue;
	}
	
	private void initializeDAOs() {
		// The EventDAO is taken once from the events component, looked up by component name, and
		// reused afterwards.
		if(mEventDAO == null) {
			QMEventsComponent eventsComponent = (QMEventsComponent)getQMComponentByName(QMEventsComponent.getComponentName());
			mEventDAO = eventsComponent.getEventDAO();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// mEvent is only set when the "ID" extra was present, hence the null check before calling
		// invalidate.
		if(mEvent != null) {
			mEvent.invalidate();
		}
	}
	
	@Override
	protected String getAnalyticsViewKey() {
		return "details";
	}
}
