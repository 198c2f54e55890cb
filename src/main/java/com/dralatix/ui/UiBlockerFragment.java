/*
 * block first removes any fragment under TAG, then adds a new one to the container with the
 * message and cancelable flag in its arguments. onCreateView then builds the overlay in code from
 * those arguments. unblock runs executePendingTransactions before the lookup, so a blocker whose
 * add was just committed is found and removed. Progress from updateProgress is kept in mProgress
 * so a view built later starts from it. The view references are dropped in onDestroyView, after
 * which updates only change the stored value.
 */
package com.dralatix.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Covers a container with an overlay that takes every touch, showing a message and a progress
 * bar, while a long task (e.g. a language download) runs.
 */
public class UiBlockerFragment extends Fragment {

    /**
     * block and unblock find the blocker by this tag; since block removes the old one first, a
     * manager keeps one at a time.
     */
    public static final String TAG = UiBlockerFragment.class.getName();

    static final String ARG_MESSAGE = "UiBlockerFragment.message";
    static final String ARG_CANCELABLE = "UiBlockerFragment.cancelable";
    /**
     * Black at alpha 0xB0 (176 of 255), so the screen under it stays partly visible.
     */
    static final int OVERLAY_COLOR = Color.argb(0xB0, 0, 0, 0);
    /**
     * Turned into pixels with the display density in onCreateView; half of it is the gap above the
     * progress bar.
     */
    static final int CONTENT_PADDING_DP = 24;

    private ProgressBar mProgressBar;
    private TextView mMessageTextView;
    /**
     * Zero also means no progress yet: a view built while it is 0 shows an indeterminate bar.
     */
    private int mProgress = 0;

    /**
     * Shows a blocker over the view containerViewId, replacing one already shown. With
     * cancelable a tap on the overlay removes it.
     */
    public static UiBlockerFragment block(FragmentManager fm, int containerViewId, boolean cancelable, String message) {
        unblock(fm);
        UiBlockerFragment fragment = new UiBlockerFragment();
        Bundle args = new Bundle();
        args.putString(ARG_MESSAGE, message);
        args.putBoolean(ARG_CANCELABLE, cancelable);
        fragment.setArguments(args);
        fm.beginTransaction().add(containerViewId, fragment, TAG).commitAllowingStateLoss();
        return fragment;
    }

    /**
     * Removes the blocker shown by block, if any.
     */
    public static void unblock(FragmentManager fm) {
        if (fm == null) {
            return;
        }
        fm.executePendingTransactions();
        Fragment fragment = fm.findFragmentByTag(TAG);
        if (fragment != null) {
            fm.beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
    }

    /**
     * Shows percent (0-100) on the progress bar. Call on the UI thread.
     */
    public void updateProgress(int percent) {
        // Clamped to the bar's max of 100, e.g. 150 becomes 100 and -5 becomes 0.
        mProgress = Math.max(0, Math.min(100, percent));
        if (mProgressBar != null) {
            // The first update switches the bar from indeterminate to a fixed value, even for 0.
            mProgressBar.setIndeterminate(false);
            mProgressBar.setProgress(mProgress);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        String message = args != null ? args.getString(ARG_MESSAGE) : null;
        // Without arguments the blocker shows no text and a tap does not remove it.
        final boolean cancelable = args != null && args.getBoolean(ARG_CANCELABLE, false);

        FrameLayout overlay = new FrameLayout(inflater.getContext());
        overlay.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        overlay.setBackgroundColor(OVERLAY_COLOR);
        // Clickable with a listener, so touches stop here and never reach the views under the
        // overlay.
        overlay.setClickable(true);
        overlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getFragmentManager is null once the fragment is detached, so a late tap does
                // nothing.
                if (cancelable && getFragmentManager() != null) {
                    unblock(getFragmentManager());
                }
            }
        });

        // Example: at density 2.0 the padding is 48 px and the bar's top margin 24 px.
        int padding = (int) (CONTENT_PADDING_DP * inflater.getContext().getResources().getDisplayMetrics().density);
        LinearLayout content = new LinearLayout(inflater.getContext());
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        content.setPadding(padding, padding, padding, padding);

        mMessageTextView = new TextView(inflater.getContext());
        mMessageTextView.setTextColor(Color.WHITE);
        mMessageTextView.setGravity(Gravity.CENTER);
        mMessageTextView.setText(message == null ? "" : message);
        content.addView(mMessageTextView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mProgressBar = new ProgressBar(inflater.getContext(), null, android.R.attr.progressBarStyleHorizontal);
        mProgressBar.setMax(100);
        // mProgress outlives the view, so a rebuilt view shows the last percent.
        mProgressBar.setIndeterminate(mProgress == 0);
        mProgressBar.setProgress(mProgress);
        LinearLayout.LayoutParams progressParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        progressParams.topMargin = padding / 2;
        content.addView(mProgressBar, progressParams);

        overlay.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return overlay;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this, updateProgress only stores the value until a new view is built.
        mProgressBar = null;
        mMessageTextView = null;
    }
}
