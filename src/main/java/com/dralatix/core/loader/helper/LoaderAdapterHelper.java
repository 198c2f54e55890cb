package com.dralatix.core.loader.helper;

import android.support.v4.content.Loader;

/**
 * Links a list's loader to its adapter: holds both and pushes each newly loaded result into the
 * adapter.
 */
public interface LoaderAdapterHelper<Adapter, AdapterData> {

    /**
     * Null until the first result has been turned into an adapter.
     */
    Adapter getAdapter();

    void setAdapter(Adapter adapter);

    /**
     * Replaces the adapter's data with a newly loaded result.
     */
    void updateAdapterData(AdapterData data);

    /**
     * Empties the adapter when its loader is reset.
     */
    void resetAdapter();

    Loader<AdapterData> getLoader();

    void setLoader(Loader<AdapterData> loader);
}
