package com.dralatix.qmactivity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * A spinner with a message. It stays until the caller removes it, unless it was made cancelable.
 */
public class QMProgressDialogFragment extends DialogFragment {

    public static final String TAG = "QMProgressDialogFragment";

    private static final String ARG_MESSAGE = "progressDialogMessage";

    /**
     * A dialog that is not cancelable; callers may still call setCancelable(true).
     */
    public static QMProgressDialogFragment newInstance(String message) {
        return newInstance(message, false);
    }

    public static QMProgressDialogFragment newInstance(String message, boolean cancelable) {
        QMProgressDialogFragment fragment = new QMProgressDialogFragment();
        Bundle arguments = new Bundle();
        arguments.putString(ARG_MESSAGE, message);
        fragment.setArguments(arguments);
        fragment.setCancelable(cancelable);
        return fragment;
    }

    @Override
    @SuppressWarnings("deprecation")
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setIndeterminate(true);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage(getArguments() != null ? getArguments().getString(ARG_MESSAGE) : null);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
