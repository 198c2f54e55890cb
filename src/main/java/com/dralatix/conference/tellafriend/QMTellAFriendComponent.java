/*
 * Registers the tell-a-friend feature as a QMComponentBase whose only entry point is an intent for
 * TellAFriendActivity. It keeps no state and has no setup, data, fragment, detail or search view.
 */
package com.dralatix.conference.tellafriend;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dralatix.conference.tellafriend.view.TellAFriendActivity;
import com.dralatix.core.dagger.Injector;
import com.dralatix.core.database.QMObject;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.configuration.QMComponentBase;
import com.dralatix.quickstart.configuration.QMQuickEvent;

/**
 * "Tell a friend": opens an e-mail recommending the event. Subject, body and address come from the
 * locale strings componentTellAFriendShare* or the fields shareSubject/shareBody/shareAddress.
 */
public class QMTellAFriendComponent extends QMComponentBase {

    public QMTellAFriendComponent(Context context, QMQuickEvent quickEvent, Injector injector) {
        super(context, quickEvent, injector);
    }

    public static String getComponentName() {
        return "Tell A Friend";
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
        // Reports success at once, since nothing is fetched; a null callback is simply skipped.
        if (callback != null) {
            callback.done(true, null);
        }
    }

    @Override
    public Intent getMainViewIntent(Context context) {
        Intent intent = new Intent(context, TellAFriendActivity.class);
        // Both the component id and the app id are put on every intent, under these exact keys,
        // for the activity to read.
        intent.putExtra("component_id", getComponentId());
        intent.putExtra("snapEventAppId", getQMQuickEvent().getAppId());
        return intent;
    }

    /**
     * The e-mail composer is an activity of the mail app; there is no fragment.
     */
    @Override
    public QMFragment getMainFragment(Bundle bundle) {
        return null;
    }

    @Override
    public Intent getDetailIntent(Context context, QMObject object) {
        // No detail or search screen exists, so these return null; callers must check for null
        // before starting an intent, as TracksFragmentActivity's launchSearchView does.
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
