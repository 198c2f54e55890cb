package com.dralatix.quickstart.configuration;

import android.os.Bundle;

/**
 * Like QMCallback, with a bundle of extra values that describe the result.
 */
public interface QMBundleCallback<T> {
    public abstract void done(T result, Bundle bundle, Exception e);
}
