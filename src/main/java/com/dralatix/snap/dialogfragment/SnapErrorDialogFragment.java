/*
 * Title, message and the Cancel flag travel in the arguments Bundle, while the
 * OnButtonClickListener is set on a field by newInstance or setCallbackListener. onCreateDialog
 * reads the Bundle, always adds OK and adds Cancel only when the flag is true. Each button
 * forwards to the listener if one is set, and the dialog then closes.
 */
package com.dralatix.snap.dialogfragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.dralatix.conference13.R;
import com.dralatix.quickstart.localization.L;

/**
 * Message dialog with an OK button and, on request, a Cancel button. The listener is not kept
 * across re-creation of the fragment.
 */
public class SnapErrorDialogFragment extends DialogFragment {

    static final String ARG_TITLE = "title";
    static final String ARG_MESSAGE = "message";
    static final String ARG_SHOW_CANCEL = "showCancel";

    /**
     * Callbacks for the two buttons; onCancelButtonClick can fire only when the dialog was built
     * with a Cancel button.
     */
    public interface OnButtonClickListener {
        public void onOkButtonClick();

        public void onCancelButtonClick();
    }

    private OnButtonClickListener mListener;

    /**
     * Two-argument form: no listener and no Cancel button, so OK only closes the dialog.
     */
    public static SnapErrorDialogFragment newInstance(String title, String message) {
        return newInstance(title, message, null, false);
    }

    public static SnapErrorDialogFragment newInstance(String title, String message, OnButtonClickListener listener, boolean showCancel) {
        SnapErrorDialogFragment fragment = new SnapErrorDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_MESSAGE, message);
        args.putBoolean(ARG_SHOW_CANCEL, showCancel);
        fragment.setArguments(args);
        fragment.setCallbackListener(listener);
        return fragment;
    }

    /**
     * Call before the user presses a button; a later call replaces the earlier listener.
     */
    public void setCallbackListener(OnButtonClickListener listener) {
        mListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(args.getString(ARG_TITLE));
        builder.setMessage(args.getString(ARG_MESSAGE));
        builder.setPositiveButton(L.getString(L.BUTTON_OK, getString(R.string.BUTTON_OK)), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The null check covers the two-argument newInstance, which passes no listener.
                if (mListener != null) {
                    mListener.onOkButtonClick();
                }
            }
        });
        // Defaults to false when the key is missing, so such a dialog shows OK alone.
        if (args.getBoolean(ARG_SHOW_CANCEL, false)) {
            builder.setNegativeButton(L.getString(L.BUTTON_CANCEL, getString(R.string.BUTTON_CANCEL)), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (mListener != null) {
                        mListener.onCancelButtonClick();
                    }
                }
            });
        }
        return builder.create();
    }
}
