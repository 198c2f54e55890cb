package com.dralatix.adapter;

/**
 * Receives the number of rows left after an adapter filter ran. Called on the UI thread through
 * RowCountObserverHandler.
 */
public interface RowCountObserver {
    public abstract void onRowCountUpdated(int count);
}
