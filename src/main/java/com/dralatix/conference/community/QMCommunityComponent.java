/*
 * Opens a list of components as one screen and keeps no data of its own. Both view entry points
 * pass the component id and the event's app id under the keys "component_id" and "snapEventAppId":
 * as intent extras for CommunityFragmentActivity, and as fragment arguments for
 * CommunityListFragment. setup, tearDown and refresh() do nothing. refresh(callback) reports
 * success at once, and the detail and search getters return null.
 */
package com.dralatix.conference.community;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dralatix.conference.community.view.CommunityFragmentActivity;
import com.dralatix.conference.community.view.CommunityListFragment;
import com.dralatix.core.dagger.Injector;
import com.dralatix.core.database.QMObject;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.configuration.QMComponentBase;
import com.dralatix.quickstart.configuration.QMQuickEvent;

/**
 * A group of components shown as one list (its component list items, e.g. Attendees, Messaging,
 * Contact Exchange); a row opens the component it names.
 */
public class QMCommunityComponent extends QMComponentBase {

    public QMCommunityComponent(Context context, QMQuickEvent quickEvent, Injector injector) {
        super(context, quickEvent, injector);
    }

    public static String getComponentName() {
        return "Community";
    }

    @Override
    public void setup(Context context) {
    }

    @Override
    public void tearDown() {
    }

    @Override
    public void refresh() {
    }

    @Override
    public void refresh(QMCallback callback) {
        // A null callback is skipped. Otherwise it reports success with null as its second
        // argument, since nothing is loaded.
        if (callback != null) {
            callback.done(true, null);
        }
    }

    @Override
    public Intent getMainViewIntent(Context context) {
        // A screen reading this intent relies on these two extra keys. They must match the
        // argument keys used by getMainFragment().
        Intent intent = new Intent(context, CommunityFragmentActivity.class);
        intent.putExtra("component_id", getComponentId());
        intent.putExtra("snapEventAppId", getQMQuickEvent().getAppId());
        return intent;
    }

    @Override
    public QMFragment getMainFragment(Bundle bundle) {
        // Copies the incoming bundle, so the caller's bundle is not changed. The two keys written
        // next replace any values with the same keys in the copy.
        Bundle args = bundle == null ? new Bundle() : new Bundle(bundle);
        args.putString("component_id", getComponentId());
        args.putString("snapEventAppId", getQMQuickEvent().getAppId());
        return CommunityListFragment.newInstance(args);
    }

    @Override
    public Intent getDetailIntent(Context context, QMObject object) {
        // Rows open other components, so this component has no detail view or search and returns
        // null.
        return null;
    }

    @Override
    public QMFragment getDetailFragment(Context context, QMObject object) {
        return null;
    }

    @Override
    public Intent getSearchIntent(Context context) {
        return null;
    }
}
