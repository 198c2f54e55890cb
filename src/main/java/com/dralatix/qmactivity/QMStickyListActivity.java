package com.dralatix.qmactivity;

import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralatix.conference13.R;
import com.dralatix.utility.TextUtility;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Activity twin of QMStickyListFragment. The layout the subclass sets holds a
 * StickyListHeadersListView with id R.id.listView, and optionally an R.id.empty TextView and an
 * R.id.emptyDetailsView (icon R.id.background_icon_imageView, R.id.title_textView,
 * R.id.subtitle_textView) shown instead of the list when there is nothing to list.
 */
public abstract class QMStickyListActivity extends QMActionBarFragmentActivity {

    protected StickyListHeadersListView mListView;
    protected TextView mEmptyListTextView;
    protected View mEmptyDetailsView;

    /**
     * Call after setContentView: finds the list and the empty views.
     */
    @Override
    protected void setupActivity() {
        super.setupActivity();
        mListView = (StickyListHeadersListView) findViewById(R.id.listView);
        mEmptyListTextView = (TextView) findViewById(R.id.empty);
        mEmptyDetailsView = findViewById(R.id.emptyDetailsView);
    }

    /**
     * Shows the list, or the empty message when the adapter has no rows.
     */
    protected void setListAdapter(StickyListHeadersAdapter adapter, String emptyMessage) {
        if (adapter == null || adapter.getCount() == 0) {
            setListHeaderMessage(0, null, emptyMessage);
        } else {
            showListView();
        }
        mListView.setAdapter(adapter);
    }

    /**
     * Shows the empty view in place of the list, with an optional icon (a drawable resource; 0 or
     * less for none), title and message. Nothing changes when title and message are both empty.
     */
    protected void setListHeaderMessage(int listHeaderDrawableResource, String listHeaderTitle,
                                        String listHeaderMessage) {
        if (TextUtils.isEmpty(listHeaderTitle) && TextUtils.isEmpty(listHeaderMessage)) {
            return;
        }
        TextUtility.setText(mEmptyListTextView, listHeaderMessage);

        if (mEmptyDetailsView != null) {
            ImageView headerImageView = (ImageView) mEmptyDetailsView.findViewById(R.id.background_icon_imageView);
            TextView titleTextView = (TextView) mEmptyDetailsView.findViewById(R.id.title_textView);
            TextView messageTextView = (TextView) mEmptyDetailsView.findViewById(R.id.subtitle_textView);

            if (headerImageView != null) {
                if (listHeaderDrawableResource > 0) {
                    headerImageView.setImageResource(listHeaderDrawableResource);
                    headerImageView.setVisibility(View.VISIBLE);
                } else {
                    headerImageView.setVisibility(View.GONE);
                }
            }

            // As in QMBaseListFragment: the title 2 units larger than the default size, bold, in
            // the secondary colour.
            TextUtility.setTextStyle(titleTextView, styleSheet.getDefaultTextSize() + 2.0F, styleSheet.getSecondaryColor(), Typeface.BOLD);
            TextUtility.setTextStyleSecondary(messageTextView, styleSheet);
            TextUtility.setText(titleTextView, listHeaderTitle);
            TextUtility.setText(messageTextView, listHeaderMessage);
            TextUtility.setViewVisibility(titleTextView, TextUtils.isEmpty(listHeaderTitle) ? View.GONE : View.VISIBLE);
        }
        showEmptyView();
    }

    protected void showListView() {
        TextUtility.setViewVisibility(mListView, View.VISIBLE);
        TextUtility.setViewVisibility(mEmptyListTextView, View.GONE);
        TextUtility.setViewVisibility(mEmptyDetailsView, View.GONE);
    }

    /**
     * Prefers the detail view when the layout has one, and otherwise the plain text view.
     */
    protected void showEmptyView() {
        TextUtility.setViewVisibility(mListView, View.GONE);
        if (mEmptyDetailsView == null) {
            TextUtility.setViewVisibility(mEmptyListTextView, View.VISIBLE);
        } else {
            TextUtility.setViewVisibility(mEmptyListTextView, View.GONE);
            TextUtility.setViewVisibility(mEmptyDetailsView, View.VISIBLE);
        }
    }

    /**
     * Fills mListView.
     */
    protected abstract void bindListViewContents();

    public abstract AdapterView.OnItemClickListener getItemClickListener();
}
