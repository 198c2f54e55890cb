/*
 * Login screen that collects a username and password, calls the user manager's logon component and
 * returns a result to whoever started it. The login button stays disabled until both fields hold
 * text. A click shows the progress dialog and starts `logOn` with `updateUICallback`. On success
 * the activity finishes with RESULT_OK and dismisses the shared `dialog` field. On failure it
 * shows the failure dialog and runs a version status check, whose callback `mGetStatusResponse`
 * opens MandatoryUpdateActivity when the event is archived. The cancel link, the back key and, in
 * container mode, the home item all go through `cancelLogin`, which returns RESULT_CANCELED.
 */
package com.dralatix.conference.logon.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralatix.conference.MandatoryUpdateActivity;
import com.dralatix.conference.logon.QMLogonComponent;
import com.dralatix.conference13.R;
import com.dralatix.core.conference.update.DataUpdateCheckVersionStatusType;
import com.dralatix.core.conference.update.QMVersionStatusChecker;
import com.dralatix.qmactivity.QMActionBarFragmentActivity;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.configuration.QMMultiEventManager;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.DrawableUtility;
import com.dralatix.utility.TextUtility;

import javax.inject.Inject;

public class LoginActivity extends QMActionBarFragmentActivity{

    /**
     * Ids for the managed dialogs that `showDialog` requests and `onCreateDialog` builds.
     */
    private static final int DIALOG_INVALID_LOGIN_FORM = 4;
    private static final int DIALOG_LOGIN_PROGRESS = 5;
    private static final int DIALOG_LOGIN_FAIL = 6;
    public static final String SHARED_PREFS_INITIAL_APPLICATION_LAUNCH_INDICATOR_KEY = "initialAppStart";

    private EditText mUserNameEditText;
    private EditText mPasswordEditText;
    private Button mForgetPasswordButton;
    private Button mLoginButton;
    private TextView mCancelButton;
    private ImageView mLogoImageView;

    /**
     * The starting intent, handed back as result data both when login succeeds and when it is
     * cancelled.
     */
    private Intent originalIntent;
    /**
     * Created once in `setupActivity` and given to each version status check that runs after a
     * failed login.
     */
    private QMVersionStatusChecker.SimpleStatusCheckCallback mGetStatusResponse;
    /**
     * Null until DIALOG_LOGIN_PROGRESS is first built in `onCreateDialog`. Managed dialogs are
     * built once per id, so later logins reuse the same instance.
     */
    ProgressDialog dialog = null;

    /**
     * Filled by `inject(this)` in `setupActivity`, before `isMultiEvent` and the menu and cancel
     * logic read it.
     */
    @Inject QMMultiEventManager multiEventManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        // `setupActivity` must come before `styleViews`, because the views that `styleViews`
        // colours are looked up in `setupActivity`.
        originalIntent = getIntent();
        setupActivity();
        styleViews();

        // The single extra "setDisplayShowHomeEnabled" drives both the home icon and the up
        // affordance. Without it the action bar keeps its defaults.
        if(originalIntent != null && originalIntent.getExtras() != null &&
                originalIntent.getExtras().containsKey("setDisplayShowHomeEnabled")){
            getSupportActionBar().setDisplayShowHomeEnabled(originalIntent.getExtras().getBoolean("setDisplayShowHomeEnabled"));
            getSupportActionBar().setDisplayHomeAsUpEnabled(originalIntent.getExtras().getBoolean("setDisplayShowHomeEnabled"));
        }

        // The current component's title is passed as the fallback when no localized login label
        // exists.
        setTitle(L.getString(L.LABEL_LOGIN, qmComponent.getTitle()));
    }


    /**
     * Returns false when injection left the manager null; otherwise it reports whether the
     * container quick event is enabled.
     */
    public boolean isMultiEvent()
    {
        return multiEventManager != null ? multiEventManager.getContainerQuickEvent().isContainerEnabled(): false;
    }

    /**
     * `runOnUiThread` wraps both branches so the dialog and activity calls run on the UI thread,
     * whichever thread `logOn` reports from. The exception argument is not read.
     */
    private QMCallback<Boolean> updateUICallback() {
            return new QMCallback<Boolean>() {
                @Override
                public void done(Boolean success, Exception e) {
                        if(success){
                            reportAnalytics("success:primary", qmQuickEvent.getQMUserManager().getUserAttendeeId());
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The result is set before `finish` so the caller receives
                                    // RESULT_OK with the original intent.
                                    setResult(RESULT_OK, originalIntent);
                                    finish();
                                    dialog.dismiss();
                                }
                            });
                        }else{
                            reportAnalytics("failure:primary");
                           runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // A failed login swaps the progress dialog for the failure
                                    // alert. The status check may then replace this screen with
                                    // the archived-event screen.
                                    dismissDialog(DIALOG_LOGIN_PROGRESS);
                                    showDialog(DIALOG_LOGIN_FAIL);
                                    new QMVersionStatusChecker(getQMQuickEvent(), getQMQuickEvent(), mGetStatusResponse).execute();
                                }
                            });
                    }
                }
            };
    }


    /**
     * Progress updates are ignored; the callback exists only because `logOn` takes one.
     */
    private QMCallback<Integer> updateProgressCallback() {
        return new QMCallback<Integer>() {
            @Override
            public void done(Integer progress, Exception e) {
            }
        };
    }

    /**
     * Marks the user as logged out and finishes with RESULT_CANCELED. Extra cleanup applies only
     * to global login: in container mode the quick event is reset, and otherwise the whole task is
     * moved to the back.
     */
    private void cancelLogin(){
        qmQuickEvent.getQMUserManager().setUserLoggedIn(false);
        setResult(RESULT_CANCELED, originalIntent);
        finish();

        if(multiEventManager.getContainerQuickEvent().isContainerEnabled()){
            if(qmQuickEvent.isGlobalLogin())
            {
                qmQuickEvent.reset();
            }
        }else{
            if(qmQuickEvent.isGlobalLogin())
            {
                moveTaskToBack(true);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back is routed through the cancel view. `performClick` runs its listener even while that
        // view is GONE, so back cancels login in single-event mode too.
        mCancelButton.performClick();
    }

    @Override
    protected void setupActivity(){
        super.setupActivity();
        // Injection must happen here, before `isMultiEvent` below reads `multiEventManager`.
        inject(this);
        mLoginButton = (Button)findViewById(R.id.loginLoginButton);
        mLoginButton.setOnClickListener(new OnLoginListener());
		mLoginButton.setText(L.getString(L.BUTTON_LOGIN, "Login"));
		// Starts disabled; the text watchers enable it once both fields are non-empty.
		mLoginButton.setEnabled(false);
		
		mForgetPasswordButton = (Button)findViewById(R.id.loginForgetPasswordButton);
		mForgetPasswordButton.setOnClickListener(new OnForgetPasswordListener());
		// Hidden, and its listener has an empty body.
		mForgetPasswordButton.setVisibility(View.GONE);
		
		mCancelButton = (TextView)findViewById(R.id.cancelLoginButton);
		mCancelButton.setOnClickListener(new OnCancelLoginListener());
		SpannableString cancelSpannable = new SpannableString(L.getString(L.BUTTON_CANCEL, getString(R.string.BUTTON_CANCEL)));
        // The underline spans the whole text, from index 0 to its length, so the TextView reads
        // like a link.
        cancelSpannable.setSpan(new UnderlineSpan(), 0, cancelSpannable.length(), 0);
		TextUtility.setText(mCancelButton,  cancelSpannable);
		
		// The cancel link is shown only when the container quick event is enabled.
		if(isMultiEvent())
		{
		    TextUtility.setTextVisibility(mCancelButton, View.VISIBLE);
		}else{
		    TextUtility.setTextVisibility(mCancelButton, View.GONE);
		}
		
		mUserNameEditText = (EditText) this.findViewById(R.id.loginUsername);
		mUserNameEditText.setHint(L.getString(L.LABEL_USERNAME, "Username"));
		// Each field gets its own watcher, but every watcher checks both fields, so typing in
		// either one updates the button.
		mUserNameEditText.addTextChangedListener(getEditTextWatcher());
		mPasswordEditText = (EditText) this.findViewById(R.id.loginPassword);
		mPasswordEditText.setHint(L.getString(L.LABEL_PASSWORD, "Password"));
		mPasswordEditText.addTextChangedListener(getEditTextWatcher()); 
		
		mLogoImageView = (ImageView) this.findViewById(R.id.logoImage);
		// The logo is looked up by the name "image_main_logo". When none is found, the image view
		// keeps whatever the layout gives it.
		Drawable main_logo = DrawableUtility.getDrawable(this, "image_main_logo", getQMQuickEvent());
		
		if(main_logo != null){
		    // A fully transparent background colour stops a layout background from showing around
		    // the loaded logo.
		    mLogoImageView.setBackgroundColor(0x00000000);
		    mLogoImageView.setImageDrawable(main_logo);
		}
		
		mGetStatusResponse = getStatusCheckCallback();
	}

	private QMVersionStatusChecker.SimpleStatusCheckCallback getStatusCheckCallback() {
        return new QMVersionStatusChecker.SimpleStatusCheckCallback(){
                @Override
                public void AppStatusResponse(DataUpdateCheckVersionStatusType status) {
                    // Only the archived status acts. It opens MandatoryUpdateActivity with the
                    // container app id under "snapEventAppId", clears activities above it, and
                    // finishes this login screen; any other status is ignored.
                    if (status == DataUpdateCheckVersionStatusType.archived) {
                            Intent archivedScreenIntent = new Intent(LoginActivity.this, MandatoryUpdateActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("snapEventAppId", getMultiEventManager().getContainerAppId());
                            archivedScreenIntent.putExtras(bundle);
                            archivedScreenIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(archivedScreenIntent);
                            LoginActivity.this.finish();
                    }
                }
            }; 
    }


    private TextWatcher getEditTextWatcher(){
	    return new TextWatcher(){
	        
	        @Override
	        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                // Both fields are checked as raw text with no trimming. For example, username "a"
                // with an empty password disables the button, and a password of a single space
                // counts as filled.
                if(!TextUtils.isEmpty(mUserNameEditText.getText().toString()) &&
                        !TextUtils.isEmpty(mPasswordEditText.getText().toString())){
                    mLoginButton.setEnabled(true);
                }else{
                    mLoginButton.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                
            }
	        
	    };
	}
	

    @Override
    protected Dialog onCreateDialog(int id){
       // This local variable hides the `dialog` field, so the progress case uses `this.dialog` to
       // set the field.
       Dialog dialog;
        switch(id){
            case DIALOG_INVALID_LOGIN_FORM:
                // Shown when the form is submitted with an empty field. The OK listener has an
                // empty body, and the alert closes when the button is pressed.
                dialog = new AlertDialog.Builder(this)
                    .setMessage(L.getString(L.ALERT_LOGIN_MISSING_FIELDS_MESSAGE, getString(R.string.ALERT_LOGIN_MISSING_FIELDS_MESSAGE)))
                    .setPositiveButton(L.getString(L.BUTTON_OK, getString(R.string.BUTTON_OK)), new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            
                        }
                    })
                    .create();
            break;

            case DIALOG_LOGIN_PROGRESS:
                // kept in the field so the login callback can dismiss it
                this.dialog = new ProgressDialog(this);
                this.dialog.setMessage(L.getString(L.ALERT_LOGGING_IN_MESSAGE, getString(R.string.ALERT_LOGGING_IN_MESSAGE)));
                // Indeterminate because `logOn` reports no usable progress.
                this.dialog.setIndeterminate(true);
                dialog = this.dialog;
            break;
            case DIALOG_LOGIN_FAIL:
                // Built once per activity instance like the other managed dialogs, so later
                // failures reuse the same alert.
                dialog = new AlertDialog.Builder(this)
                .setTitle(L.getString(L.ALERT_LOGIN_FAILED_TITLE, getString(R.string.ALERT_LOGIN_FAILED_TITLE)))
                .setMessage(L.getString(L.ALERT_LOGIN_INCORRECT_MESSAGE, getString(R.string.ALERT_LOGIN_INCORRECT_MESSAGE)))
                .setPositiveButton(L.getString(L.BUTTON_OK, getString(R.string.BUTTON_OK)),
    
                    new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
    
                        }
                    })
                .create();                       
                    
            break;

            default:
                // Any id not handled here is left to the superclass.
                dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }

    
    
    @Override
    protected boolean getMenuItemIsVisible(int menuId){
        boolean isVisible;
        switch(menuId){
            case R.id.home:
                // The home menu item is visible only when the container quick event is enabled.
                isVisible = multiEventManager.getContainerQuickEvent().isContainerEnabled();
                break;
            default:
                isVisible = super.getMenuItemIsVisible(menuId);
                break;
        }
        return isVisible;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        boolean handled;
        switch(item.getItemId()){
            case android.R.id.home:
                // In container mode, home acts as cancel and is reported handled. Otherwise the
                // superclass decides.
                if(multiEventManager.getContainerQuickEvent().isContainerEnabled()){
                    cancelLogin();
                    handled = true;
                }else{
                    handled = super.onOptionsItemSelected(item);
                }
            break;
            default:
                handled = super.onOptionsItemSelected(item);    
                break;
        }
        return handled;
    }
    
    @Override
    protected void bindContents(){
        
    }
    
    @Override
    protected void styleViews() {
        // The fields and the cancel link use the navigation text colour so they stay readable on
        // the navigation background set in `setBackground`.
        TextUtility.setTextColor(mUserNameEditText, styleSheet.getNavigationTextColor());
        TextUtility.setTextColor(mPasswordEditText, styleSheet.getNavigationTextColor());
        TextUtility.setTextColor(mCancelButton, styleSheet.getNavigationTextColor());
    }

    @Override 
    protected void setBackground(){
        setBackgroundColor(styleSheet.getNavigationBackgroundColor());
    }

    private class OnForgetPasswordListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v){
        }
    }
    
    private class OnLoginListener implements View.OnClickListener 
    {
        @Override
        public void onClick(View v)
        {
            // This re-checks the fields even though the button is enabled only when both hold
            // text. When the device is offline, this method neither shows a dialog nor calls
            // `logOn`.
            if (mPasswordEditText.length() != 0 && mUserNameEditText.length() != 0) {
                if(ActivityUtility.isOnlineForAction(LoginActivity.this)){
                    // The progress dialog is shown before `logOn` starts, so that
                    // `updateUICallback` can dismiss it whichever way login ends.
                    LoginActivity.this.showDialog(DIALOG_LOGIN_PROGRESS);
                    QMLogonComponent logONComp = LoginActivity.this.qmQuickEvent.getQMUserManager().getLogOnComponent();
                    // Each click creates fresh result and progress callbacks and passes the
                    // entered credentials as plain strings.
                    logONComp.logOn(updateUICallback(), mUserNameEditText.getText().toString(), mPasswordEditText.getText().toString(), true, updateProgressCallback());
                }
              } else {
                LoginActivity.this.showDialog(DIALOG_INVALID_LOGIN_FORM);
              }
        }
    }
    
    private class OnCancelLoginListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v){
            cancelLogin();
        }
    }

}
