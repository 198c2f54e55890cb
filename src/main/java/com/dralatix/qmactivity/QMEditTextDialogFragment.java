/*
 * Shows a text input in an alert dialog built from the fragment's arguments and reports the edited
 * text when OK is pressed. onCreateDialog builds the EditText and both buttons.
 * onSaveInstanceState stores the current text, so a recreated dialog shows what was typed rather
 * than the starting text. getListener picks the receiver only when a button is clicked.
 */
package com.dralatix.qmactivity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.text.InputType;
import android.widget.EditText;

import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference13.R;
import com.dralatix.quickstart.localization.L;

/**
 * Edits one text field in a dialog. The arguments carry the title (QMBundleKeys.DIALOG_TITLE),
 * the field id (DIALOG_EDIT_CONTENT_FIELD_ID), the current text (DIALOG_EDIT_CONTENT_TEXT) and
 * an optional character limit (DIALOG_EDIT_CONTENT_CHARACTER_LIMIT, 0 or less for none). OK hands
 * the field id and the text to the EditTextDialogFragmentListener among the target fragment, the
 * parent fragment and the host activity.
 */
public class QMEditTextDialogFragment extends DialogFragment {

    public static final String TAG = "QMEditTextDialogFragment";

    /**
     * Holds the text typed so far, which is kept when the dialog is recreated.
     */
    private static final String STATE_EDIT_TEXT = "editTextDialogCurrentText";

    public interface EditTextDialogFragmentListener {
        public abstract void onEditTextDialogComplete(int fieldId, String editTextValue);
    }

    private EditText mEditText;

    public static QMEditTextDialogFragment newInstance(Bundle extras) {
        QMEditTextDialogFragment fragment = new QMEditTextDialogFragment();
        // The extras are copied, so later changes to the caller's bundle leave the arguments
        // alone. Null gives empty arguments, so the field id reads as 0 and the title as null.
        fragment.setArguments(extras != null ? new Bundle(extras) : new Bundle());
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        final int fieldId = arguments.getInt(QMBundleKeys.DIALOG_EDIT_CONTENT_FIELD_ID);
        int characterLimit = arguments.getInt(QMBundleKeys.DIALOG_EDIT_CONTENT_CHARACTER_LIMIT, 0);
        // After recreation the saved text wins, so typed input survives a rotation; the argument
        // text is only the starting value.
        String text = savedInstanceState != null
                ? savedInstanceState.getString(STATE_EDIT_TEXT)
                : arguments.getString(QMBundleKeys.DIALOG_EDIT_CONTENT_TEXT);

        mEditText = new EditText(getActivity());
        // With the multi-line flag, Enter inserts a line break instead of ending the input.
        mEditText.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_FLAG_MULTI_LINE
                | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        // For example, a limit of 140 rejects any input past 140 characters. The filter also
        // applies to setText below, so a longer starting text is cut to the limit.
        if (characterLimit > 0) {
            mEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(characterLimit) });
        }
        if (text != null) {
            mEditText.setText(text);
            // Puts the cursor at the end of the text, so typing appends to it.
            mEditText.setSelection(mEditText.getText().length());
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(arguments.getString(QMBundleKeys.DIALOG_TITLE));
        builder.setView(mEditText);
        builder.setPositiveButton(L.getString(L.BUTTON_OK, getString(R.string.BUTTON_OK)),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The listener is looked up at click time, not when the dialog is created,
                        // so a host recreated in between is still reached. Without a listener,
                        // nothing is reported.
                        EditTextDialogFragmentListener listener = getListener();
                        if (listener != null) {
                            listener.onEditTextDialogComplete(fieldId, mEditText.getText().toString());
                        }
                    }
                });
        builder.setNegativeButton(L.getString(L.BUTTON_CANCEL, getString(R.string.BUTTON_CANCEL)),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel dismisses the dialog and reports nothing to any listener.
                        dialog.dismiss();
                    }
                });
        return builder.create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // mEditText is null until onCreateDialog has run. Then nothing is stored, and a recreated
        // dialog falls back to the argument text.
        if (mEditText != null) {
            outState.putString(STATE_EDIT_TEXT, mEditText.getText().toString());
        }
    }

    private EditTextDialogFragmentListener getListener() {
        // The order is the target fragment, then the parent fragment, then the activity; the first
        // that implements the interface wins.
        Fragment target = getTargetFragment();
        if (target instanceof EditTextDialogFragmentListener) {
            return (EditTextDialogFragmentListener) target;
        }
        Fragment parent = getParentFragment();
        if (parent instanceof EditTextDialogFragmentListener) {
            return (EditTextDialogFragmentListener) parent;
        }
        if (getActivity() instanceof EditTextDialogFragmentListener) {
            return (EditTextDialogFragmentListener) getActivity();
        }
        return null;
    }
}
