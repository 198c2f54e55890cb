package com.dralatix.core.loader;

/**
 * Supplies the contents of a loader. Called on the loader's worker thread.
 */
public interface QMCustomLoaderQuery<D> {
    D getLoaderContents();
}
