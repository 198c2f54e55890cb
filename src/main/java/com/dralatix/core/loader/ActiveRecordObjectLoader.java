package com.dralatix.core.loader;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.AsyncTaskLoader;

import com.dralatix.core.QMContext;
import com.dralatix.core.database.events.OnDBTableDataChangedEvent;
import com.dralatix.core.loader.helper.LoaderAdapterHelper;
import com.dralatix.core.tools.bus.QMEventBus;
import com.dralatix.core.tools.log.QL;
import com.squareup.otto.Subscribe;

/**
 * Loads a list's contents (a Cursor or an ArrayList) on a worker thread through the fragment's
 * QMCustomLoaderQuery. The progress handler gets message 23 when a load starts and 24 when it
 * ends. While started, the loader listens on the event bus for OnDBTableDataChangedEvent and
 * loads again when its content observer says the change concerns it (no observer, no reload).
 */
public class ActiveRecordObjectLoader<D> extends AsyncTaskLoader<D> {

    public static final int MESSAGE_LOAD_STARTED = 23;
    public static final int MESSAGE_LOAD_FINISHED = 24;

    /**
     * Decides whether a change of table data concerns the loader's list.
     */
    public interface LoaderContentObserver {
        boolean hasContentBeenUpdated(OnDBTableDataChangedEvent event);
    }

    private final QMContext mQMContext;
    private final QMCustomLoaderQuery<D> mQuery;
    // The helper that shows this loader's results (it also holds this loader).
    private final LoaderAdapterHelper<?, D> mLoaderHelper;
    private final Handler mProgressHandler;
    private final LoaderContentObserver mContentObserver;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private D mObject;
    private boolean mRegisteredOnBus;

    public ActiveRecordObjectLoader(Context context, QMContext qmContext, QMCustomLoaderQuery<D> query,
                                    LoaderAdapterHelper<?, D> loaderHelper, Handler progressHandler,
                                    LoaderContentObserver contentObserver) {
        super(context);
        mQMContext = qmContext;
        mQuery = query;
        mLoaderHelper = loaderHelper;
        mProgressHandler = progressHandler;
        mContentObserver = contentObserver;
    }

    /**
     * The last result delivered (kept after a reset, except a cursor, which is closed then).
     */
    public D getObject() {
        return mObject;
    }

    @Override
    public D loadInBackground() {
        sendProgressMessage(MESSAGE_LOAD_STARTED);
        try {
            return mQuery.getLoaderContents();
        } catch (RuntimeException e) {
            QL.with(mQMContext, this).e("Loading the list contents failed", e);
            throw e;
        } finally {
            sendProgressMessage(MESSAGE_LOAD_FINISHED);
        }
    }

    @Override
    public void deliverResult(D data) {
        if (isReset()) {
            if (data != mObject) {
                releaseResult(data);
            }
            return;
        }
        D oldObject = mObject;
        if (isStarted() && data != null) {
            super.deliverResult(data);
        }
        // A null result is not shown (the list keeps the previous one), so the previous one is
        // kept too. Otherwise the adapter has the new result now and an older cursor is released.
        if (data != null) {
            mObject = data;
            if (oldObject != null && oldObject != data) {
                releaseResult(oldObject);
            }
        }
    }

    @Override
    protected void onStartLoading() {
        registerOnBus();
        if (mObject != null && !isClosedCursor(mObject)) {
            deliverResult(mObject);
        }
        if (takeContentChanged() || mObject == null || isClosedCursor(mObject)) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    public void onCanceled(D data) {
        if (data != mObject) {
            releaseResult(data);
        }
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        unregisterFromBus();
        if (mObject instanceof Cursor) {
            releaseResult(mObject);
            mObject = null;
        }
    }

    /**
     * Called on the posting thread; the reload is started from the main thread.
     */
    @Subscribe
    public void onDBTableDataChanged(final OnDBTableDataChangedEvent event) {
        if (mContentObserver == null || !mContentObserver.hasContentBeenUpdated(event)) {
            return;
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!isReset()) {
                    onContentChanged();
                }
            }
        });
    }

    private void registerOnBus() {
        if (!mRegisteredOnBus) {
            QMEventBus.getInstance().register(this);
            mRegisteredOnBus = true;
        }
    }

    private void unregisterFromBus() {
        if (mRegisteredOnBus) {
            QMEventBus.getInstance().unregister(this);
            mRegisteredOnBus = false;
        }
    }

    private void sendProgressMessage(int what) {
        if (mProgressHandler != null) {
            mProgressHandler.obtainMessage(what).sendToTarget();
        }
    }

    private boolean isClosedCursor(D data) {
        return data instanceof Cursor && ((Cursor) data).isClosed();
    }

    private void releaseResult(D data) {
        if (data instanceof Cursor) {
            Cursor cursor = (Cursor) data;
            if (!cursor.isClosed()) {
                cursor.close();
            }
        }
    }
}
