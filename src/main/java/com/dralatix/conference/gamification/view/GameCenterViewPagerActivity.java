/*
 * Hosts the gamification component's main fragment and turns a QR scan into a game-code
 * submission. A scanner result arrives in onActivityResult, and its contents go to
 * sendGameActivityCode, which shows the progress bar and posts a QMGamePinQRSubmittedEvent. This
 * same activity subscribes to that event, so it hands the code to the component's
 * submitGameActivity with a callback. That callback toasts the server's response and hides the
 * progress bar. Bus registration in onCreate is paired with unregistration in onDestroy, so events
 * reach the activity only while it is alive.
 */
package com.dralatix.conference.gamification.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.dralatix.conference.gamification.QMGamificationComponent;
import com.dralatix.conference.gamification.event.QMGamePinQRSubmittedEvent;
import com.dralatix.conference13.R;
import com.dralatix.core.tools.bus.QMEventBus;
import com.dralatix.core.tools.log.QL;
import com.dralatix.qmactivity.QMActionBarFragmentActivity;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.qrcode.IntentIntegrator;
import com.dralatix.qrcode.IntentResult;
import com.dralatix.quickstart.configuration.QMBundleCallback;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.localization.Localer;
import com.dralatix.utility.ActivityUtility;
import com.squareup.otto.Subscribe;

public class GameCenterViewPagerActivity extends QMActionBarFragmentActivity {

    private QMGamificationComponent mGamificationComp;
    private Localer mLocaler;
    private Context mContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_activity_basic);
        setupActivity();
        bindContentsUnlessRestored();
        styleViews();
        // Registration must happen before any scan result is handled, or the posted pin event
        // would find no subscriber here.
        QMEventBus.getInstance().register(this);
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        // Stops the bus from delivering events to, and holding on to, a destroyed activity.
        QMEventBus.getInstance().unregister(this);
    }

    @Override
    protected void setupActivity(){
        super.setupActivity();
        // The base component must actually be a QMGamificationComponent, or this cast throws.
        // bindContents depends on it, which is why setupActivity runs before bindContents in
        // onCreate.
        mGamificationComp = (QMGamificationComponent)qmComponent;
        mLocaler = qmQuickEvent.getLocaler();
        // Kept so the anonymous callback and Runnable below can pass the activity as a Context.
        mContext = this;
    }

    @Override
    protected void bindContents(){
        Bundle extras = getIntent().getExtras();
        QMFragment frag = mGamificationComp.getMainFragment(extras);
        FragmentManager fm = getSupportFragmentManager();
        // Uses add rather than replace, so each call places another fragment into R.id.content.
        fm.beginTransaction().add(R.id.content, frag).commit();
    }

    @Override
    protected void styleViews(){

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);

        // Only successful results are handled; a cancelled scan is ignored without a message.
        if (resultCode == RESULT_OK){
            IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);

            // A null parse result is logged as an error and shows no toast.
            if(scanResult != null ){
                // Empty scan contents show the localized invalid-QR message, with the bundled
                // string resource as fallback.
                if(TextUtils.isEmpty(scanResult.getContents())){
                    ActivityUtility.showSmartToastMessage(this, mLocaler.getString(
                            L.LABEL_INVALID_QR_MSG,
                            getString(R.string.LABEL_INVALID_QR_MSG)));
                } else {
                    String pinData = scanResult.getContents();
                    sendGameActivityCode(pinData);
                }
            } else {
                QL.with(qmContext, this).e("scan result was null for the game QR code");
            }
        }
    }

    /**
     * The progress bar shown here is hidden only in the submit callback's done method.
     */
    public void sendGameActivityCode(String pin){
        setLoadingProgressBarVisible(true);
        QMGamePinQRSubmittedEvent event = new QMGamePinQRSubmittedEvent(pin);
        QMEventBus.getInstance().post(event);
    }

    /**
     * A new callback is built for each submission. When there is no error, the response string is
     * extracted from the bundle. It is then shown via runOnUiThread, because done is not assumed
     * to be on the main thread. An error is only logged. The progress bar is hidden in both cases.
     */
    private QMBundleCallback<Boolean> getPinCodeSubmitResultListener(){
        return new QMBundleCallback<Boolean>() {
            @Override
            public void done(Boolean object, final Bundle bundle, Exception e) {
                if(e == null){
                    final String response = mGamificationComp.getCallbackResponseString(bundle);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The trim check also rejects whitespace-only responses, so "  " falls
                            // through to the generic invalid-QR message.
                            if(!TextUtils.isEmpty(response) && !TextUtils.isEmpty(response.trim())) {
                                ActivityUtility.showSmartToastMessage(mContext, response);
                            } else {
                                ActivityUtility.showSmartToastMessage(mContext, mLocaler.getString(L.ALERT_QRCODE_INVALID_MESSAGE, getString(R.string.ALERT_QRCODE_INVALID_MESSAGE)));
                            }
                        }
                    });
                } else {
                    QL.with(qmContext, this).e("Game submit: " , e);
                }
                setLoadingProgressBarVisible(false);
            }
        };
    }

    /**
     * Receives the event posted by sendGameActivityCode and passes null as the second argument to
     * submitGameActivity.
     */
    @Subscribe
    public void onPinQRGameActivityComplete(QMGamePinQRSubmittedEvent event) {
        // Send QRcode to server
        mGamificationComp.submitGameActivity(getPinCodeSubmitResultListener(), null, event.getGameCode());
    }

}
