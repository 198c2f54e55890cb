/*
 * Abstract list fragment that puts an input header above a list, where the user can type a PIN or
 * scan a QR code, and passes the entered code to the subclass through submitPIN. On activity
 * creation it runs setupFragment to find the header views and choose what is visible from the
 * CodeType and camera support, then styleViews, then bindContents to attach listeners, and finally
 * a data sync when online. A typed PIN reaches submitPIN from the submit button or the keyboard
 * action. A scan starts an external scanner, and its result comes back through onActivityResult
 * into the same submitPIN. When the loader finishes, the list adapter and item click listener are
 * installed.
 */
package com.dralatix.qmactivity.codedLists;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dralatix.adapter.QMCursorBaseAdapter2;
import com.dralatix.conference13.R;
import com.dralatix.core.tools.bus.QMEventBus;
import com.dralatix.qmactivity.QMStandardListFragment;
import com.dralatix.qrcode.IntentIntegrator;
import com.dralatix.qrcode.IntentIntegratorSupportV4;
import com.dralatix.qrcode.IntentResult;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.localization.Localer;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.TextUtility;

public abstract class QMCodedListFragment extends
        QMStandardListFragment<QMCursorBaseAdapter2, Cursor> {

    private EditText pinTextView;
    private Button submitPinButton;
    private Button scanButton;
    protected TextView listHeaderTextView;
    private TextView inputMiddleTextView;
    private TextView inputCodeTextView;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        doOnActivityCreated();
    }
    
    /**
     * The order matters: styleViews and bindContents use the view fields that setupFragment
     * assigns, so running them first would dereference null fields.
     */
    protected void doOnActivityCreated() {
        setupFragment(mView);
        styleViews();
        bindContents();
        // isOnline is evaluated first and shows a no-connection toast whenever the device is
        // offline, even for subclasses without two-way sync; hasTwoWaySyncOption is then not
        // called.
        if(isOnline() && hasTwoWaySyncOption()) {
            performDataSync();
        }
    }
    
    protected abstract boolean hasTwoWaySyncOption();

    protected abstract void performDataSync();

    @Override
    protected void setupFragment(View view) {
        super.setupFragment(view);
        // Runs before any view lookup and before the subclass callbacks below (getInputCodeText,
        // getListHeaderText, getCodeType), so those callbacks can rely on whatever it sets up.
        configureComponentAndDAOs();

        View inputHeaderView = view.findViewById(R.id.listViewInputHeader);

        pinTextView = (EditText) inputHeaderView
                .findViewById(R.id.inputHeaderEditText);

        // The hint, like the other labels here, uses the localer string for the key, with the
        // bundled resource string as the fallback.
        pinTextView
                .setHint(localer.getString(L.LABEL_ENTER_PIN_CODE, getResourceString(R.string.LABEL_ENTER_PIN_CODE)));

        submitPinButton = (Button) inputHeaderView
                .findViewById(R.id.inputHeaderButton);

        scanButton = (Button) inputHeaderView
                .findViewById(R.id.inputHeaderButtonTop);

        listHeaderTextView = (TextView) inputHeaderView
                .findViewById(R.id.inputHeaderBottomCenterText);

        View pinUnlockingView = inputHeaderView.findViewById(R.id.pinUnlocking);
        View unlockingView = inputHeaderView.findViewById(R.id.unlocking);

        inputMiddleTextView = (TextView) inputHeaderView
                .findViewById(R.id.inputHeaderMiddleText);
        TextUtility.setText(inputMiddleTextView,
                localer.getString(L.LABEL_OR, getString(R.string.LABEL_OR)));

        View content = view.findViewById(R.id.contents);
        if (content != null && shouldRequestFocus()) {
            content.requestFocus();
        }
        
        inputCodeTextView = (TextView) inputHeaderView
                .findViewById(R.id.inputHeaderCodeTextValue);
        // The code text row is shown only when the subclass returns a non-empty string; otherwise
        // it takes no space.
        String inputCodeText = getInputCodeText();
        
        if(!TextUtility.isEmpty(inputCodeText)) {
            TextUtility.setText(inputCodeTextView, inputCodeText);
            inputCodeTextView.setVisibility(View.VISIBLE);
        } else {
            inputCodeTextView.setVisibility(View.GONE);
        }
        
        String headerText = getListHeaderText();
        // The header is hidden when its text is empty, but the text is still assigned, so a later
        // setText on the protected field also needs a visibility change.
        listHeaderTextView.setVisibility(TextUtility.isEmpty(headerText) ? View.GONE:View.VISIBLE);
        listHeaderTextView.setText(headerText);

        // The optional pieces all start out hidden, and the CodeType branches below turn on only
        // what applies.
        scanButton.setVisibility(View.GONE);
        inputMiddleTextView.setVisibility(View.GONE);
        pinUnlockingView.setVisibility(View.GONE);

        CodeType codeType = getCodeType();
        if (codeType != null) {
            PackageManager pm = mContext.getPackageManager();

            // Example: QR on a device without a camera fails the first three tests and reaches the
            // final else, which hides the whole unlocking area. PIN_OR_QR without a camera still
            // shows the "or" label and PIN row, but no scan button.
            if (codeType.equals(CodeType.PIN)) {
                pinUnlockingView.setVisibility(View.VISIBLE);
            } else if (codeType.equals(CodeType.QR)
                    && pm != null
                    && pm.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
                scanButton.setVisibility(View.VISIBLE);
            } else if (codeType.equals(CodeType.PIN_OR_QR)) {
                inputMiddleTextView.setVisibility(View.VISIBLE);
                pinUnlockingView.setVisibility(View.VISIBLE);
                if (pm != null
                        && pm.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
                    scanButton.setVisibility(View.VISIBLE);
                }
            } else {
                unlockingView.setVisibility(View.GONE);
            }
        } else {
            unlockingView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void styleViews() {
        // The header text is two size units larger than the default and uses the row-header
        // colours, so it reads like a section header.
        TextUtility.setTextStyle(listHeaderTextView,
                getStyleSheet().getDefaultTextSize() + 2,
                getStyleSheet().getRowHeaderTextColor(), 0);

        TextUtility.setTextBackgroundColor(listHeaderTextView, getStyleSheet()
                .getRowHeaderBackgroundColor());

        TextUtility.setTextStyle(inputMiddleTextView, getStyleSheet()
                .getDefaultTextSize()+2, getStyleSheet().getSecondaryColor(), 2);
        
        TextUtility.setTextStyle(inputCodeTextView, getStyleSheet()
                .getDefaultTextSize(), getStyleSheet().getSecondaryColor(), 0);
        
    }

    @Override
    protected void bindContents() {
        submitPinButton.setText(getSubmitPINText());
        submitPinButton.setOnClickListener(submitPinButtonListener());
        scanButton.setText(localer.getString(L.BUTTON_SCAN_QR, getResourceString(R.string.BUTTON_SCAN_QR)));
        scanButton.setOnClickListener(scanQRCodeForUnlocking());        
        // Any editor action, such as Done or Enter, goes through the same path as tapping submit.
        // Returning true consumes the action so the keyboard does not handle it again.
        pinTextView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                    KeyEvent event) {
                submitPinButton.performClick();
                return true;
            }
        });
    }

    protected String getSubmitPINText() {
        return localer.getString(L.BUTTON_SUBMIT, getResourceString(R.string.BUTTON_SUBMIT));
    }

    @Override
    public int getFragmentLayout() {
        return R.layout.list_view_sticky_with_input_header;
    }

    public View.OnClickListener submitPinButtonListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getPinText returns null when the field is missing. TextUtils.isEmpty treats null
                // and "" alike, so both cases show the empty-code toast. The keyboard is hidden
                // only after a real submission.
                String pin = getPinText();
                if (!TextUtils.isEmpty(pin)) {
                    submitPIN(pin);
                    hideKeyboard();
                } else {
                    showToastMessage(localer.getString(
                            L.ALERT_EMPTY_CODE_SUBMIT, getResourceString(R.string.ALERT_EMPTY_CODE_SUBMIT)
                    ));
                }
            }
        };
    }

    @Override
    public void onLoaderFinish(Cursor data) {
        // The data parameter is not used; the adapter comes from the loader helper. The item click
        // listener is attached after the adapter is set.
        setListAdapter(mLoaderHelper.getAdapter(),
                getEmptyPlaceholderResourceId(),
                getEmptyPlaceholderDrawable(), getEmptyListTitle(),
                getEmptyListMessage());
        mListView.setOnItemClickListener(getOnItemClickListener());
    }

    public int getLayout() {
        return getRowLayout();
    }

    public String getResourceString(int resourceLabel) {
        return getResources().getString(resourceLabel);
    }

    /**
     * Has a side effect: besides returning the state, it shows a toast when the device is offline.
     */
    public boolean isOnline() {
        boolean online = ActivityUtility.isOnline(mContext);
        if (!online) {
            ActivityUtility.showSmartToastMessage(
                    mContext,
                    localer.getString(L.ALERT_NO_CONNECTION_MESSAGE,
                            getString(R.string.ALERT_NO_CONNECTION_MESSAGE)));
        }
        return online;
    }

    /**
     * Posts to the UI thread, so it can be called from background callbacks such as the result of
     * a submission. The message is passed through L.format before display.
     */
    public void showToastMessage(final String toastMessage) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ActivityUtility.showShortToastMessage(mContext,
                        L.format(toastMessage));
            }
        });
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // Uses the PIN field's window token, so this requires setupFragment to have run first.
        imm.hideSoftInputFromWindow(pinTextView.getWindowToken(), 0);
    }

    /**
     * Clears the typed code, for example after a successful submission, and closes the keyboard.
     */
    public void cleanUp() {
        pinTextView.setText("");
        hideKeyboard();
    }

    protected abstract void configureComponentAndDAOs();

    protected abstract CodeType getCodeType();

    protected abstract void submitPIN(String pin);

    protected abstract String getEmptyListTitle();

    protected abstract String getEmptyListMessage();

    protected abstract int getEmptyPlaceholderResourceId();

    protected abstract Drawable getEmptyPlaceholderDrawable();
    
    protected abstract String getListHeaderText();
    
    protected abstract String getInputCodeText();

    public void setLocaler(Localer localer) {
        this.localer = localer;
    }

    /**
     * Passing this fragment to the scanner sends the result back to this fragment's
     * onActivityResult.
     */
    private View.OnClickListener scanQRCodeForUnlocking() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentIntegratorSupportV4.initiateScan(QMCodedListFragment.this);
            }
        };
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        // Every activity result reaching this fragment is parsed as a scan result. Only non-empty
        // contents are submitted, through the same path as a typed PIN.
        IntentResult scanResult = IntentIntegrator.parseActivityResult(
                requestCode, resultCode, data);
        
        if (!TextUtility.isEmpty(scanResult.getContents())) {
            submitPIN(scanResult.getContents());
        }
    }

    /**
     * Returns null rather than "" when the view has not been set up.
     */
    public String getPinText() {
        return (pinTextView != null && pinTextView.getText() != null) ? pinTextView
                .getText().toString() : null;
    }
    
    protected boolean shouldRequestFocus(){
        return true;
    }
    
    /**
     * Broadcasts the event on the shared event bus, so any registered subscriber can react to a
     * successful submission.
     */
    public void notifySubmissionSuccess(SubmissionSuccessEvent event) {
        QMEventBus.getInstance().post(event);
    }
}
