package com.dralatix.snap.dialogfragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.dralatix.conference13.R;
import com.dralatix.quickstart.localization.L;
import com.dralatix.snap.SnapMainFragmentActivity;
import com.dralatix.utility.ActivityUtility;

/**
 * Asks for the event key (PIN) of an event and hands it to the container screen, which looks
 * the event up. Must be shown by a SnapMainFragmentActivity.
 */
public class SnapEnterKeyDialogFragment extends DialogFragment {

    private EditText mKeyEditText;

    public static DialogFragment newInstance() {
        return new SnapEnterKeyDialogFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mKeyEditText = new EditText(getActivity());
        mKeyEditText.setSingleLine(true);
        mKeyEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        mKeyEditText.setHint(L.getString(L.LABEL_SNAP_ENTER_ID, getString(R.string.BUTTON_EVENT_ID)));

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(L.getString(L.BUTTON_ADD_EVENT, getString(R.string.BUTTON_ADD_EVENT)));
        builder.setView(mKeyEditText);
        // The listener is set in onStart so that an empty key keeps the dialog open.
        builder.setPositiveButton(L.getString(L.BUTTON_OK, getString(R.string.BUTTON_OK)), null);
        builder.setNegativeButton(L.getString(L.BUTTON_CANCEL, getString(R.string.BUTTON_CANCEL)), null);
        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();
        AlertDialog dialog = (AlertDialog) getDialog();
        if (dialog != null) {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    submitKey();
                }
            });
        }
    }

    /**
     * The key is sent trimmed; an empty key only shows a hint.
     */
    void submitKey() {
        String key = mKeyEditText.getText().toString().trim();
        if (TextUtils.isEmpty(key)) {
            ActivityUtility.showShortToastMessage(getActivity(),
                    L.getString(L.ALERT_EVENT_ID_MISSING_MESSAGE, getString(R.string.ALERT_EVENT_ID_INVALID_MESSAGE)));
            return;
        }
        SnapMainFragmentActivity activity = (SnapMainFragmentActivity) getActivity();
        dismiss();
        activity.addEvent(key);
    }
}
