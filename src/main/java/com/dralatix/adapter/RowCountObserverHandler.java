package com.dralatix.adapter;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Hands a row count from the filter worker thread to the UI thread, where the observer is told.
 */
public class RowCountObserverHandler extends Handler {

    private static final int MSG_ROW_COUNT_UPDATED = 1;

    private final RowCountObserver mObserver;

    public RowCountObserverHandler(RowCountObserver observer) {
        super(Looper.getMainLooper());
        mObserver = observer;
    }

    /**
     * May be called from any thread. Only the latest count is delivered when several are pending.
     */
    public void updateRowCount(int numberRows) {
        removeMessages(MSG_ROW_COUNT_UPDATED);
        Message msg = obtainMessage(MSG_ROW_COUNT_UPDATED, numberRows, 0);
        sendMessage(msg);
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == MSG_ROW_COUNT_UPDATED) {
            if (mObserver != null) {
                mObserver.onRowCountUpdated(msg.arg1);
            }
        } else {
            super.handleMessage(msg);
        }
    }
}
