package com.dralatix.qmactivity;

import android.support.v4.app.DialogFragment;
import android.view.View;

/**
 * The services a hosting activity gives to its fragments and dialog fragments: the action bar,
 * the progress indicator, dialogs, the back stack and the UI thread.
 */
public interface QMFragmentManager extends QMInterface {

    /**
     * Shows the dialog, replacing any dialog already shown under the same tag.
     */
    public abstract void launchDialog(DialogFragment dialogFrag, String tag);

    public abstract void setActivityCustomView(View customView);

    public abstract void resetActivityActionBarTitle();

    public abstract void popBackStack(String tag, int flags);

    public abstract void setActivityTitle(String title);

    public abstract void setActivitySubTitle(String subtitle);

    /**
     * @param progress 0..100
     */
    public abstract void setProgressBarStatus(int progress);

    public abstract boolean isLoadingProgressBarVisible();

    /**
     * May be called from any thread.
     */
    public abstract void setLoadingProgressBarVisible(boolean isVisible);

    /**
     * Leaves the current screen.
     */
    public abstract void requestReturnToPreviousState();

    public abstract void runOnActivityUiThread(Runnable runnable);

    public abstract void invalidateActivityOptionsMenu();
}
