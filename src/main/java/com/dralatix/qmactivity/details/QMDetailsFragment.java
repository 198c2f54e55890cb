package com.dralatix.qmactivity.details;

import com.dralatix.core.database.QMDatabaseManager;
import com.dralatix.core.database.QMObject;
import com.dralatix.qmactivity.QMFragment;

/**
 * Base of fragments that show one database object (mDetailObject). The object is invalidated when
 * the fragment is destroyed.
 */
public abstract class QMDetailsFragment extends QMFragment {

    protected QMObject mDetailObject;

    /**
     * The database manager of the host activity, or null when the host is not a
     * QMFragmentManager.
     */
    protected QMDatabaseManager getDatabaseManager() {
        return mQMFragmentManager != null ? mQMFragmentManager.getDatabaseManager() : null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mDetailObject != null) {
            mDetailObject.invalidate();
        }
    }
}
