/*
 * Extends the attendee directory with a pager. getMainViewIntent and getMainFragment now open a
 * two-tab pager: the first tab is the inherited attendee list, reached through
 * getParentMainFragment, and the second is the like-minded list. Like-minded data comes from the
 * registered like-minded component, whose network helper delivers results through a callback as a
 * map from a likeness value to attendee entries. Taps on those entries resolve the attendee by id
 * and open the inherited details screen. The like-minded and Settings components are added to the
 * inherited dependency set.
 */
package com.dralatix.conference.attendees.likeminded;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.dralatix.conference.attendees.QMAttendeesComponent;
import com.dralatix.conference.attendees.likeminded.model.QMAttendeeLikeMindedness;
import com.dralatix.conference.attendees.likeminded.view.LikeMindedAttendeePagerFragment;
import com.dralatix.conference.attendees.likeminded.view.LikeMindedAttendeesListFragment;
import com.dralatix.conference.attendees.likeminded.view.QMLikeMindedAttendeeFragmentPagerActivity;
import com.dralatix.conference.attendees.likeminded.view.QMLikeMindedAttendeeListHelper;
import com.dralatix.conference.attendees.model.QMAttendee;
import com.dralatix.conference.likeminded.QMLikeMindedComponent;
import com.dralatix.conference.likeminded.dao.LikeMindedDAO;
import com.dralatix.conference.settings.QMSettingsComponent;
import com.dralatix.core.dagger.Injector;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.quickstart.configuration.QMBundleCallback;
import com.dralatix.quickstart.configuration.QMQuickEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * The attendee directory with a second tab, "just for me": the attendees who share the user's
 * like-minded interests, grouped by how much they share. The list, search and details are those
 * of the attendee directory.
 */
public class QMLikeMindedAttendeesComponent extends QMAttendeesComponent {

    /**
     * Created on first request by getLikeMindedAttendeeListHelper and reused afterwards.
     */
    private QMLikeMindedAttendeeListHelper mLikeMindedAttendeeListHelper;

    public QMLikeMindedAttendeesComponent(Context context, QMQuickEvent quickEvent, Injector injector) {
        super(context, quickEvent, injector);
    }

    public static String getComponentName() {
        return "LikeMinded Attendees";
    }

    @Override
    protected Set<String> getDependentComponentNames() {
        // The like-minded tab reads the interests component and the profile (Settings) title.
        Set<String> dependentComponents = new HashSet<String>();
        // The parent's set may be null; it is copied into a new set rather than modified.
        Set<String> inherited = super.getDependentComponentNames();
        if (inherited != null) {
            dependentComponents.addAll(inherited);
        }
        dependentComponents.add(QMLikeMindedComponent.getComponentName());
        dependentComponents.add(QMSettingsComponent.getComponentName());
        return dependentComponents;
    }

    public QMLikeMindedComponent getLikeMindedComponent() {
        return (QMLikeMindedComponent) getQMQuickEvent().getQMComponentsByName().get(QMLikeMindedComponent.getComponentName());
    }

    public LikeMindedDAO getLikeMindedDAO() {
        QMLikeMindedComponent likeMindedComponent = getLikeMindedComponent();
        // Null when the like-minded component is not registered.
        return likeMindedComponent == null ? null : likeMindedComponent.getLikeMindedDAO();
    }

    public QMLikeMindedAttendeeListHelper getLikeMindedAttendeeListHelper() {
        if (mLikeMindedAttendeeListHelper == null) {
            // Captures the like-minded component as it is at the first call; later calls return
            // this same instance.
            mLikeMindedAttendeeListHelper = new QMLikeMindedAttendeeListHelper(this, getLikeMindedComponent(), getLocaler(), getGraphicsHelper());
        }
        return mLikeMindedAttendeeListHelper;
    }

    public void getMyLikeMindedAttendees(QMBundleCallback<HashMap<Double, ArrayList<QMAttendeeLikeMindedness>>> callback) {
        // Requires a registered like-minded component, since getLikeMindedComponent returns null
        // otherwise.
        getLikeMindedComponent().getNetworkHelper().getMyLikeMindedAttendees(callback);
    }

    public void searchMyLikeMindedAttendees(QMBundleCallback<HashMap<Double, ArrayList<QMAttendeeLikeMindedness>>> callback, String criteria) {
        getLikeMindedComponent().getNetworkHelper().searchMyLikeMindedAttendees(callback, criteria);
    }

    public boolean hasSelectedInterests() {
        LikeMindedDAO likeMindedDAO = getLikeMindedDAO();
        // True only when the DAO exists and the signed-in user's attendee id has at least one
        // interest listed; a count of 0 gives false.
        return likeMindedDAO != null
                && likeMindedDAO.getMyInterestListingCount(getQMQuickEvent().getQMUserManager().getUserAttendeeId()) > 0;
    }

    /**
     * Opens the details of the tapped like-minded attendee.
     */
    public AdapterView.OnItemClickListener getOnListItemClickedIntent(final Context context) {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object item = parent.getItemAtPosition(position);
                // Entries of any other type are ignored, so no screen opens for them.
                if (!(item instanceof QMAttendeeLikeMindedness)) {
                    return;
                }
                QMAttendee attendee = getQPAttendeeDAO().init(((QMAttendeeLikeMindedness) item).getAttendeeId());
                // The details screen opens only for an attendee found in the database; invalidate
                // runs in both cases.
                if (attendee.exists()) {
                    Intent intent = getDetailIntent(context, null);
                    intent.putExtra("ID", attendee.getId());
                    context.startActivity(intent);
                }
                attendee.invalidate();
            }
        };
    }

    /**
     * The attendee list (tab 0).
     */
    public QMFragment getParentMainFragment(Bundle bundle) {
        // The bundle is copied because the parent writes its keys into the bundle it is given. A
        // null bundle passes through, and the parent then creates a fresh one.
        return super.getMainFragment(bundle == null ? null : new Bundle(bundle));
    }

    /**
     * The like-minded list (tab 1).
     */
    public QMFragment getLikeMindedListFragment(Bundle bundle) {
        // Copied for the same reason, so the caller's bundle keeps its own keys.
        Bundle args = bundle == null ? new Bundle() : new Bundle(bundle);
        args.putString("component_id", getComponentId());
        args.putString("snapEventAppId", getQMQuickEvent().getAppId());
        LikeMindedAttendeesListFragment fragment = LikeMindedAttendeesListFragment.newInstance();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Intent getMainViewIntent(Context context) {
        Intent intent = new Intent(context, QMLikeMindedAttendeeFragmentPagerActivity.class);
        intent.putExtra("component_id", getComponentId());
        intent.putExtra("snapEventAppId", getQMQuickEvent().getAppId());
        return intent;
    }

    @Override
    public QMFragment getMainFragment(Bundle bundle) {
        Bundle args = bundle == null ? new Bundle() : new Bundle(bundle);
        args.putString("component_id", getComponentId());
        args.putString("snapEventAppId", getQMQuickEvent().getAppId());
        return LikeMindedAttendeePagerFragment.newInstance(args);
    }
}
