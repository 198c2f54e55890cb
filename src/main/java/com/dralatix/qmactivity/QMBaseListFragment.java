/*
 * Base fragment for a list screen that switches among three states: the list, an empty message or
 * details panel, and a loading spinner. Subclasses bind a concrete list type through the abstract
 * hooks for the adapter, the first visible position, selection by position and pixel offset, and
 * content binding. initUI locates the views in setupBaseListFragment, and the show methods toggle
 * visibility among the states. The scroll position is read in onCreate, captured by
 * setListPositions in onSaveInstanceState, and reapplied by goToListViewPosition. Any cursor the
 * fragment holds is closed in onDestroy.
 */
package com.dralatix.qmactivity;

import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dralatix.conference13.R;
import com.dralatix.utility.TextUtility;

public abstract class QMBaseListFragment<LV extends ViewGroup, Adapter extends ListAdapter>
        extends QMFragment {

    private static final String TAG = QMBaseListFragment.class.getName();

    /**
     * Set by subclasses and closed by clearCursor when the fragment is destroyed.
     */
    protected Cursor mCursor;
    protected LV mListView;
    protected TextView mEmptyListTextView;
    protected Adapter mAdapter;
    protected View mEmptyDetailsView;
    protected ProgressBar mListLoadingProgressBar;
    /**
     * The index of the first visible item, and the top pixel of the first child row; both default
     * to 0.
     */
    protected int mListPositionToRemember = 0;
    protected int mListPositionOffset = 0;

    protected AdapterView.OnItemClickListener onListClick;

    protected abstract Adapter getListViewAdapter();
    protected abstract void setListViewSelectionFromTop(int position, int offset);
    protected abstract void setListViewAdapter(Adapter adapter);
    protected abstract AdapterView.OnItemClickListener getOnItemClickListener();
    protected abstract int getListViewFirstVisiblePosition();
    protected abstract void bindListViewContents();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The bundle is null on first creation, so the position stays at 0.
        if (savedInstanceState != null) {
            mListPositionToRemember = savedInstanceState.getInt("activityListLastKnownPosition", 0);
            mListPositionOffset = savedInstanceState.getInt("activityListLastKnownPositionPixelOffset", 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = super.onCreateView(inflater, container, savedInstanceState);
        // Any OnClickListener makes the root view clickable, so taps stop at this fragment and do
        // not reach views beneath it.
        if (shouldBlockClickingThrough()) {
            mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // click through blocked
                }
            });
        }
        return mView;
    }

    @Override
    protected void initUI() {
        // Setup runs after the superclass's initUI, because it searches mView for child views.
        super.initUI();
        setupBaseListFragment();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // If the list view was never found, nothing is written, and a restore falls back to 0.
        if (mListView != null) {
            setListPositions();
            outState.putInt("activityListLastKnownPosition", mListPositionToRemember);
            outState.putInt("activityListLastKnownPositionPixelOffset", mListPositionOffset);
        }
    }

    protected boolean shouldBlockClickingThrough(){
        return true;
    }

    protected void setupBaseListFragment() {
        View headerBarLayout = mView.findViewById(R.id.headerBarLayout);
        mListView = findListView(mView);
        mEmptyListTextView = (TextView) mView.findViewById(R.id.empty);
        mEmptyDetailsView = (View) mView.findViewById(R.id.emptyDetailsView);
        mListLoadingProgressBar = (ProgressBar) mView
                .findViewById(R.id.listLoadingProgressBar);
        TextUtility.setViewVisibility(headerBarLayout, View.GONE);
    }

    protected LV findListView(View view) {
        return (LV) view.findViewById(R.id.listView);
    }

    /**
     * The offset changes only when the adapter has items and a child row exists; otherwise the
     * earlier value is kept. Example: first visible item 5 whose row top is -30 saves 5 and -30,
     * so a restore places item 5 with 30 px hidden above the list.
     */
    protected void setListPositions() {
        if (mListView == null) {
            return;
        }

        mListPositionToRemember = getListViewFirstVisiblePosition();
        if (getListViewAdapter() != null && !getListViewAdapter().isEmpty()
                && mListView.getChildAt(0) != null) {
            mListPositionOffset = mListView.getChildAt(0).getTop();
        }
    }

    protected void goToListViewPosition() {
        // Posting defers the selection until queued UI work such as layout has run, so it applies
        // to a list that is laid out.
        mListView.post(new Runnable() {
            public void run() {
                setListViewSelectionFromTop(
                        mListPositionToRemember, mListPositionOffset);
            }
        });
    }

    protected void showListView() {
        TextUtility.setViewVisibility(mListView, View.VISIBLE);
        TextUtility.setViewVisibility(mEmptyListTextView, View.GONE);
        TextUtility.setViewVisibility(mEmptyDetailsView, View.GONE);
        TextUtility.setViewVisibility(mListLoadingProgressBar, View.GONE);
    }

    protected void showEmptyTextView() {
        TextUtility.setViewVisibility(mListView, View.GONE);
        // Without a details panel, the plain empty text view is shown instead.
        if (mEmptyDetailsView == null) {
            TextUtility.setTextVisibility(mEmptyListTextView, View.VISIBLE);
            TextUtility.setTextVisibility(mEmptyDetailsView, View.GONE);
        } else {
            TextUtility.setTextVisibility(mEmptyListTextView, View.GONE);
            TextUtility.setTextVisibility(mEmptyDetailsView, View.VISIBLE);
        }
        TextUtility.setViewVisibility(mListLoadingProgressBar, View.GONE);
    }

    protected void showLoadingLayout() {
        // Subclasses can return false to keep the current view state instead of showing the
        // spinner.
        if(needToShowLoadingLayout()) {
            TextUtility.setViewVisibility(mListView, View.GONE);

            if (mEmptyDetailsView == null) {
                TextUtility.setViewVisibility(mEmptyListTextView, View.GONE);
                TextUtility.setViewVisibility(mEmptyDetailsView, View.GONE);
            } else {
                TextUtility.setViewVisibility(mEmptyListTextView, View.GONE);
                TextUtility.setViewVisibility(mEmptyDetailsView, View.GONE);
            }
            TextUtility.setViewVisibility(mListLoadingProgressBar, View.VISIBLE);
        }
    }

    protected void setListAdapter(Adapter adater, String emptyMessage) {
        setListAdapter(adater, 0, null, null, emptyMessage);
    }

    protected void setListAdapter(Adapter adapter, int emptyDrawableResource,
                                  Drawable emptyDrawableOverride, String emptyTitle, String emptyMessage) {
        mAdapter = adapter;
        // A null or zero-count adapter leads to the empty state. The adapter is still set on the
        // list in either case.
        if (adapter == null || adapter.getCount() == 0) {
            setListHeaderMessage(emptyDrawableResource,
                    emptyDrawableOverride, emptyTitle, emptyMessage);
        } else {
            showListView();
        }
        setListViewAdapter(adapter);
    }

    /**
     * This overload always shows the list, whatever the adapter's count.
     */
    protected void setListAdapter(Adapter adapter) {
        mAdapter = adapter;
        showListView();
        setListViewAdapter(adapter);
    }

    protected void setListHeaderMessage(int listHeaderDrawableResource,
                                        Drawable listHeaderDrawableOverride, String listHeaderTitle,
                                        String listHeaderMessage) {

        // When both title and message are empty, nothing changes and the views keep their previous
        // visibility.
        if (!TextUtils.isEmpty(listHeaderTitle) || !TextUtils.isEmpty(listHeaderMessage)) {
            TextUtility.setText(mEmptyListTextView, listHeaderMessage);

            if (mEmptyDetailsView != null) {
                ImageView headerImageView = (ImageView) mEmptyDetailsView.findViewById(R.id.background_icon_imageView);
                TextView listHeaderTitleTextView = (TextView) mEmptyDetailsView
                        .findViewById(R.id.title_textView);
                TextView listHeaderMessageTextView = (TextView) mEmptyDetailsView
                        .findViewById(R.id.subtitle_textView);

                // Precedence is the override drawable, then a non-zero resource id, and otherwise
                // the icon is hidden. The two-argument setListAdapter passes 0 and null, so its
                // icon is always hidden.
                if (listHeaderDrawableOverride != null) {
                    headerImageView.setImageDrawable(listHeaderDrawableOverride);
                } else if (listHeaderDrawableResource != 0) {
                    headerImageView.setImageResource(listHeaderDrawableResource);
                } else {
                    headerImageView.setVisibility(View.GONE);
                }

                // The title uses the default text size plus 2, in bold, with the secondary colour.
                TextUtility.setTextStyle(listHeaderTitleTextView, styleSheet.getDefaultTextSize() + 2.0F, styleSheet.getSecondaryColor(), Typeface.BOLD);
                TextUtility.setTextStyleSecondary(listHeaderMessageTextView, styleSheet);

                TextUtility.setText(listHeaderTitleTextView, listHeaderTitle);
                TextUtility.setText(listHeaderMessageTextView, listHeaderMessage);
            }
            showEmptyTextView();
        }
    }

    @Override
    public void refresh() {
        super.refresh();
        // The contents container is made visible before the subclass binds its data.
        ViewGroup contents = (ViewGroup) mView.findViewById(R.id.contents);
        TextUtility.setViewVisibility(contents, View.VISIBLE);
        bindListViewContents();
    }

    protected boolean needToShowLoadingLayout(){
        return true;
    }

    @Override
    protected String getAnalyticsViewKey() {
        return "listing:primary";
    }

    protected void clearCursor() {
        if (mCursor != null) {
            mCursor.close();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        clearCursor();
    }
}
