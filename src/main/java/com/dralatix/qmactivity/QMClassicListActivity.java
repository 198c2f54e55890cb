package com.dralatix.qmactivity;

import android.widget.AdapterView;
import android.widget.ListView;

import com.dralatix.conference13.R;

/**
 * Activity twin of QMClassicListFragment: a screen built around a plain ListView with id
 * R.id.listView in the layout the subclass sets.
 */
public abstract class QMClassicListActivity extends QMActionBarFragmentActivity {

    protected ListView mListView;

    /**
     * Finds the list view in the current content view and binds it. Call after setContentView.
     */
    protected void setRowContentView() {
        mListView = (ListView) findViewById(R.id.listView);
        bindListViewContents();
    }

    /**
     * Fills mListView (adapter, click listener).
     */
    protected abstract void bindListViewContents();

    public abstract AdapterView.OnItemClickListener getItemClickListener();
}
