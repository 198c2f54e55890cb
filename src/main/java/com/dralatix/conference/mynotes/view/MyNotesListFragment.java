/*
 * Shows the list of notes, optionally scoped to one detail object resolved from the fragment
 * arguments. A UUID created on first use identifies this fragment instance in the attach and
 * detach events it posts on the bus, and in every call to the list provider for data and menu
 * actions. The loader reloads only when a change event reports the MyNotes table for the same app.
 * The last loaded cursor is kept in mData so menu actions work on the data being shown.
 */
package com.dralatix.conference.mynotes.view;

import android.app.Activity;
import android.database.Cursor;
import android.view.MenuItem;

import com.dralatix.adapter.QMCursorAdapter2;
import com.dralatix.conference.mynotes.MyNotesStandardListProvider;
import com.dralatix.conference.mynotes.MyNotesTypeInjector;
import com.dralatix.conference.mynotes.QMMyNotesComponent;
import com.dralatix.conference.mynotes.event.QMNoteFragmentAttachedEvent;
import com.dralatix.conference.mynotes.event.QMNoteFragmentRemovedEvent;
import com.dralatix.conference.mynotes.model.QMMyNote;
import com.dralatix.core.database.QMObject;
import com.dralatix.core.database.events.OnDBTableDataChangedEvent;
import com.dralatix.core.loader.ActiveRecordObjectLoader;
import com.dralatix.core.tools.bus.QMEventBus;
import com.dralatix.qmactivity.QMStandardListFragment;

import java.util.UUID;

public class MyNotesListFragment extends
        QMStandardListFragment<QMCursorAdapter2, Cursor> {

    /**
     * Set in initData and possibly null; it also selects the analytics key and parameter and is
     * invalidated in onDestroy.
     */
    private QMObject mDetailObject;

    private UUID _uuid;

    /**
     * The id is created on the first call and reused afterwards, so the attach event, the detach
     * event and the provider calls all carry the same value, while each new fragment instance gets
     * its own.
     */
    public String getFragmentId() {
        if (_uuid == null) {
            _uuid = UUID.randomUUID();
        }
        return _uuid.toString();
    }

    @Override
    protected void initData() {
        super.initData();
        MyNotesTypeInjector injector = new MyNotesTypeInjector();
        injector.init(getArguments(), getQMQuickEvent().getQMComponentsByName());
        mDetailObject = injector.getQMObject();
    }
    
    @Override
    protected String getAnalyticsViewKey() {
        // A detail object that exists marks this as a secondary listing; otherwise the parent's
        // key is used.
        return (mDetailObject != null && mDetailObject.exists()) ? "listing:secondary" : super.getAnalyticsViewKey();
    }
    
    @Override
    public String[] getAnalyticsParams() {
        // The array always has exactly one element, an empty string when there is no existing
        // detail object.
        String objectId = (mDetailObject != null && mDetailObject.exists()) ? mDetailObject.getObjectId() : "" ;
        String params[] = {objectId};
        return params;
    }

    @Override
    public void onAttach(Activity activity) {
        // Posted before super.onAttach and carrying the arguments, so listeners learn this
        // instance's id and scope as it attaches.
        QMEventBus.getInstance().post(
                new QMNoteFragmentAttachedEvent(getFragmentId(), getArguments()));
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        // Uses the same id as the attach event, so listeners can match and drop the entry
        // registered on attach.
        QMEventBus.getInstance().post(new QMNoteFragmentRemovedEvent(getFragmentId()));
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A null check is needed because the injector may not have produced a detail object.
        if (mDetailObject != null) {
            mDetailObject.invalidate();
        }
    }

    @Override
    protected ActiveRecordObjectLoader.LoaderContentObserver getLoaderContentObserver() {
        return new ActiveRecordObjectLoader.LoaderContentObserver() {
            @Override
            public boolean hasContentBeenUpdated(OnDBTableDataChangedEvent event) {
                // Both the app id and the table name must match, so changes to other tables or
                // from other app contexts do not trigger a reload.
                return qmQuickEvent.getQMContext().getAppId()
                        .equals(event.dbContext.getAppId()) && event.tableName.equals(QMMyNote.TABLE_NAME);
            }
        };
    }

    @Override
    public Cursor getLoaderContents() {
        QMMyNotesComponent qp = (QMMyNotesComponent) qmComponent;
        MyNotesStandardListProvider provider = (MyNotesStandardListProvider) qp.getListFragmentInterface();
        // The cursor is kept in mData so onOptionsItemSelected can hand the provider the same data
        // the list is showing.
        mData = provider.getListData(mContext, getFragmentId());
        return mData;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        QMMyNotesComponent qp = (QMMyNotesComponent) qmComponent;
        // The cast throws ClassCastException if the component's list provider is not a
        // MyNotesStandardListProvider.
        MyNotesStandardListProvider provider = (MyNotesStandardListProvider) qp.getListFragmentInterface();
        return provider.getOnOptionsItemSelected(mContext, item, mData, getFragmentId());
    }
}
