/*
 * Edits the answer to one open-ended survey question on a screen without a title bar, with the
 * soft keyboard kept open. The field is prefilled from the comment extra, and the question
 * position comes from the position extra, 0 if absent. Pressing OK returns RESULT_OK with the
 * edited text and the position under literal key strings, then finishes.
 */
package com.dralatix.conference.surveys.view.details;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference13.R;

public class SurveyOpenEndedQuestionActivity extends Activity {

	protected EditText commentEditText;
	protected int questionPosition;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.survey_open_ended_question);
		
		questionPosition = getIntent().getIntExtra(QMBundleKeys.SURVEY_QUESTION_POSITION, 0);
		
		commentEditText = (EditText)findViewById(R.id.commentEditText1);
		// A missing comment extra leaves the field empty.
		commentEditText.setText(getIntent().getStringExtra(QMBundleKeys.SURVEY_OPEN_QUESTION_COMMENT));
		Button okButton = (Button)findViewById(R.id.okButton);
		okButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// save and exit
				Bundle bundle = new Bundle();
				// The result keys are written as literal strings, so the calling screen must read
				// these exact names to get the comment and position back.
				bundle.putString("com.dralatix.conference.surveyopenendedquestionview.surveyComment", commentEditText.getText().toString());
				bundle.putInt("com.dralatix.surveydetailsview.questionPosition", questionPosition);
				Intent i = new Intent();
				i.putExtras(bundle);
				setResult(Activity.RESULT_OK, i);
				finish();
			}
		});
		
		// Keeps the soft keyboard shown whenever this screen is visible, so typing can start at
		// once.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}

}
