/*
 * Lets the user enter a game code either by scanning a QR code or by typing a PIN, and forwards
 * the code as a QMGameActivitySubmitEvent on the shared QMEventBus. bindContents wires up the scan
 * button, which is hidden when the device has no camera, and a submit button that stays disabled
 * until the PIN field has text. Scanning starts an external scan activity, whose result comes back
 * through onActivityResult. Typing a PIN ends in submitClick. Both paths converge on
 * sendGameActivityCode, and this class does not wait for or show the outcome of the submission.
 */
package com.dralatix.conference.gamification.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dralatix.conference.gamification.QMGamificationComponent;
import com.dralatix.conference.gamification.event.QMGameActivitySubmitEvent;
import com.dralatix.conference13.R;
import com.dralatix.core.tools.bus.QMEventBus;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.qrcode.IntentIntegrator;
import com.dralatix.qrcode.IntentIntegratorSupportV4;
import com.dralatix.qrcode.IntentResult;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.localization.Localer;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.TextUtility;

public class GameQRZoneFragment extends QMFragment {

    public static final String TAG = "GameQRZoneFragment";

    public static GameQRZoneFragment newInstance(Bundle b) {
        GameQRZoneFragment scanFrag = new GameQRZoneFragment();
        scanFrag.setArguments(b);
        return scanFrag;
    }

    public static final int MSG_OBSERVER_GAME_SUBMIT_SUCCESS = 1131;

    public static GameQRZoneFragment newInstance(String quickEventId, String componentId) {
        Bundle args = new Bundle();
        args.putString("component_id", componentId);
        args.putString("snapEventAppId", quickEventId);
        return newInstance(args);
    }

    private Button mScanButton;
    private Button mSubmitButton;
    private TextView mOrText;
    private TextView mScanText;
    private EditText mPINCodeEditText;
    private Localer mLocaler;

    private QMGamificationComponent mGamificationComp;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLayout = getFragmentLayout();
    }

    @Override
    protected void initData() {
        super.initData();
        mGamificationComp = (QMGamificationComponent) qmComponent;
        mLocaler = qmQuickEvent.getLocaler();
    }

    @Override
    protected void initUI() {
        super.initUI();
        // The views are looked up before styleViews and bindContents, because both of them use
        // these views.
        setupFragment(mView);
        styleViews();
        bindContents();
    }

    @Override
    protected int getFragmentLayout() {
        return R.layout.qr_scan_fragment;
    }

    @Override
    protected void setupFragment(View view) {
        super.setupFragment(view);
        mScanButton = (Button) view.findViewById(R.id.qrCodeScanButton);
        mOrText = (TextView) view.findViewById(R.id.orTextView);
        mPINCodeEditText = (EditText) view.findViewById(R.id.checkInEditText);
        mSubmitButton = (Button) view.findViewById(R.id.checkInButton);
        mScanText = (TextView) view.findViewById(R.id.qrCodeScanText);
    }

    @Override
    protected void bindContents() {
        super.bindContents();
        // Without a camera feature, the scan option and the "or" separator are hidden, which
        // leaves PIN entry as the only input.
        if (mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            // this device has a camera
            mScanButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This fragment is passed as the caller, so the scan result is delivered to
                    // its own onActivityResult rather than only to the activity.
                    IntentIntegratorSupportV4.initiateScan(GameQRZoneFragment.this);
                }
            });
        } else {
            //hide the qr scan button & or textview if camera isn't present
            mScanButton.setVisibility(View.GONE);
            mOrText.setVisibility(View.GONE);
        }
        mSubmitButton.setOnClickListener(getSubmitButtonListener());

        // Starts disabled; the text watcher enables it once the field holds at least one
        // character.
        mSubmitButton.setEnabled(false);

        TextUtility.setText(mScanButton, mLocaler.getString(L.BUTTON_SCAN_QR, getString(R.string.BUTTON_SCAN_QR)));
        TextUtility.setText(mScanText, mLocaler.getString(L.LABEL_GAME_QR_ZONE_INSTRUCTIONS, getString(R.string.LABEL_GAME_QR_ZONE_INSTRUCTIONS)));
        TextUtility.setText(mSubmitButton, mLocaler.getString(L.BUTTON_SUBMIT, getString(R.string.BUTTON_SUBMIT)));
        TextUtility.setText(mOrText, mLocaler.getString(L.LABEL_OR, getString(R.string.LABEL_OR)));

        mPINCodeEditText.setHint(mLocaler.getString(L.LABEL_ENTER_PIN_CODE, getString(R.string.LABEL_ENTER_PIN_CODE)));
        // The watcher keeps the submit button's enabled state in step with the field's contents on
        // every edit.
        mPINCodeEditText.addTextChangedListener(getEditTextWatcher());
    }

    @Override
    protected void styleViews() {
        TextUtility.setTextStylePrimary(mScanText, styleSheet);
        // Applied after the primary style, so the smaller tertiary look overrides it for the
        // instructions text; swapping the two calls would change the result.
        TextUtility.setTextStyle(mScanText, styleSheet.getDefaultTextSize() - 1,
                styleSheet.getTertiaryColor(), Typeface.NORMAL);
        TextUtility.setTextStyle(mOrText, styleSheet.getDefaultTextSize() + 3,
                styleSheet.getTertiaryColor(), Typeface.ITALIC);
        mPINCodeEditText.setTextColor(styleSheet.getPrimaryColor());
        mPINCodeEditText.setHintTextColor(styleSheet.getTertiaryColor());
        TextUtility.setTextTypeFace(mScanButton, Typeface.NORMAL);
        TextUtility.setTextTypeFace(mSubmitButton, Typeface.NORMAL);
    }

    private View.OnClickListener getSubmitButtonListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Also guards against an empty code at click time; it shows a field-missing toast
                // instead of submitting.
                if (TextUtils.isEmpty(mPINCodeEditText.getText().toString())) {
                    ActivityUtility.showShortToastMessage(mContext, mLocaler.getString(L.ALERT_FIELD_MISSING_TITLE, getString(R.string.ALERT_FIELD_MISSING_TITLE)));
                } else {
                    submitClick();
                }
            }
        };
    }

    /**
     * Posts the code first, then hides the keyboard and clears the field. Clearing the field fires
     * the watcher, which disables the submit button again.
     */
    private void submitClick() {
        sendGameActivityCode(mPINCodeEditText.getText().toString());

        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mPINCodeEditText.getWindowToken(), 0);
        mPINCodeEditText.setText("");
    }

    private void sendGameActivityCode(String code) {
        // Bus subscribers receive the raw code unchanged; no trimming or validation happens here.
        QMGameActivitySubmitEvent gameEvent = new QMGameActivitySubmitEvent(code);
        QMEventBus.getInstance().post(gameEvent);
    }

    private TextWatcher getEditTextWatcher() {
        TextWatcher pinLengthTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any non-empty text enables submit, even spaces; for example, " " has length 1
                // and enables the button.
                if (mPINCodeEditText.getText().toString().length() > 0) {
                    mSubmitButton.setEnabled(true);
                } else {
                    mSubmitButton.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        return pinLengthTextWatcher;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for the scan request code is handled; cancelled scans and other
        // request codes do nothing beyond the superclass call.
        if (resultCode == Activity.RESULT_OK && requestCode == IntentIntegrator.REQUEST_CODE) {
            IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
            // An empty scan payload is reported as an invalid QR code, and nothing is sent.
            if (TextUtils.isEmpty(scanResult.getContents())) {
                ActivityUtility.showSmartToastMessage(mContext, mLocaler.getString(L.LABEL_INVALID_QR_MSG, getString(R.string.LABEL_INVALID_QR_MSG)));
            } else {
                // Being offline only triggers a warning toast; execution continues, and the
                // scanned code is still posted below.
                if (!ActivityUtility.isOnline(mContext)) {
                    L message = L.ALERT_NO_CONNECTION_GAME_MESSAGE;
                    String defaultMessage = mContext.getString(R.string.ALERT_NO_CONNECTION_GAME_MESSAGE);
                    ActivityUtility.showSmartToastMessage(mContext, mLocaler.getString(message, defaultMessage));
                }
                String pinData = scanResult.getContents();
                sendGameActivityCode(pinData);
            }
        }
    }
}
