package com.dralatix.qmactivity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

/**
 * Alert with an optional title, a message and up to two buttons. A click is reported with the
 * dialog id and the arguments given to newInstance, to the first AlertDialogFragmentListener
 * among the target fragment and the host activity.
 */
public class QMAlertDialogFragment extends DialogFragment {

    public static final String TAG = "QMAlertDialogFragment";

    private static final String ARG_DIALOG_ID = "alertDialogId";
    private static final String ARG_DIALOG_ARGS = "alertDialogArgs";
    private static final String ARG_TITLE = "alertDialogTitle";
    private static final String ARG_MESSAGE = "alertDialogMessage";
    private static final String ARG_POSITIVE_TEXT = "alertDialogPositiveText";
    private static final String ARG_NEGATIVE_TEXT = "alertDialogNegativeText";

    /**
     * @param dialogId     passed back to the listener
     * @param args         passed back to the listener, may be null
     * @param title        null for no title
     * @param message      the alert text
     * @param positiveText null for no positive button
     * @param negativeText null for no negative button
     */
    public static QMAlertDialogFragment newInstance(int dialogId, Bundle args, String title,
            String message, String positiveText, String negativeText) {
        QMAlertDialogFragment fragment = new QMAlertDialogFragment();
        Bundle arguments = new Bundle();
        arguments.putInt(ARG_DIALOG_ID, dialogId);
        arguments.putBundle(ARG_DIALOG_ARGS, args);
        arguments.putString(ARG_TITLE, title);
        arguments.putString(ARG_MESSAGE, message);
        arguments.putString(ARG_POSITIVE_TEXT, positiveText);
        arguments.putString(ARG_NEGATIVE_TEXT, negativeText);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        final int dialogId = arguments.getInt(ARG_DIALOG_ID);
        final Bundle dialogArgs = arguments.getBundle(ARG_DIALOG_ARGS);
        String title = arguments.getString(ARG_TITLE);
        String positiveText = arguments.getString(ARG_POSITIVE_TEXT);
        String negativeText = arguments.getString(ARG_NEGATIVE_TEXT);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(arguments.getString(ARG_MESSAGE));
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        if (positiveText != null) {
            builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AlertDialogFragmentListener listener = getListener();
                    if (listener != null) {
                        listener.onPositiveButtonClicked(dialogId, dialogArgs);
                    }
                }
            });
        }
        if (negativeText != null) {
            builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AlertDialogFragmentListener listener = getListener();
                    if (listener != null) {
                        listener.onNegativeButtonClicked(dialogId, dialogArgs);
                    }
                }
            });
        }
        return builder.create();
    }

    private AlertDialogFragmentListener getListener() {
        Fragment target = getTargetFragment();
        if (target instanceof AlertDialogFragmentListener) {
            return (AlertDialogFragmentListener) target;
        }
        if (getActivity() instanceof AlertDialogFragmentListener) {
            return (AlertDialogFragmentListener) getActivity();
        }
        return null;
    }
}
