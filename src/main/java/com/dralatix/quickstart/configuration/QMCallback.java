package com.dralatix.quickstart.configuration;

/**
 * Result of an asynchronous call. A null exception means success; otherwise the result may be
 * null or partial. Implementations may be called on any thread.
 */
public interface QMCallback<T> {
    public abstract void done(T result, Exception e);
}
