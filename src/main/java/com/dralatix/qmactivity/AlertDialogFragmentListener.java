package com.dralatix.qmactivity;

import android.os.Bundle;

/**
 * Receives the button clicks of a QMAlertDialogFragment. dialogId and args are the first two
 * arguments given to QMAlertDialogFragment.newInstance.
 */
public interface AlertDialogFragmentListener {

    public abstract void onPositiveButtonClicked(int dialogId, Bundle args);

    public abstract void onNegativeButtonClicked(int dialogId, Bundle args);
}
