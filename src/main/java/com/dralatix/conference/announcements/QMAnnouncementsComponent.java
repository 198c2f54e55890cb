/*
 * Wires the announcements of one event into the app. setup builds the announcement DAO, which also
 * receives the event's user manager, and the targeting DAO. Both are built from the event's
 * context, locale manager and database manager and are exposed through getters for the list
 * screen. The main view is either AnnouncementsFragmentActivity or an AnnouncementsListFragment,
 * and both receive the component id and the event's app id. Refresh and tearDown do nothing, and
 * the detail and search entry points return null.
 */
package com.dralatix.conference.announcements;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dralatix.conference.announcements.dao.AnnouncementDAO;
import com.dralatix.conference.announcements.dao.AnnouncementDAOImpl;
import com.dralatix.conference.announcementtargetings.dao.AnnouncementTargetingsDAO;
import com.dralatix.conference.attendees.QMAttendeesComponent;
import com.dralatix.core.dagger.Injector;
import com.dralatix.core.database.QMObject;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.configuration.QMComponentBase;
import com.dralatix.quickstart.configuration.QMQuickEvent;

import java.util.HashSet;
import java.util.Set;

/**
 * Announcements component: a list of the announcements that are due, filtered by each
 * announcement's targeting rules against the signed-in attendee. Announcements have no detail
 * screen.
 */
public class QMAnnouncementsComponent extends QMComponentBase {

    /**
     * Null until setup runs. The setters let another DAO be put in place of the built one.
     */
    private AnnouncementDAO mAnnouncementDAO;
    private AnnouncementTargetingsDAO mAnnouncementTargetingsDAO;

    public QMAnnouncementsComponent(Context context, QMQuickEvent quickEvent, Injector injector) {
        super(context, quickEvent, injector);
    }

    public static String getComponentName() {
        return "Announcements";
    }

    @Override
    public void setup(Context context) {
        // setup must run before getAnnouncementDAO or getAnnouncementTargetingsDAO return anything
        // but null.
        mAnnouncementDAO = new AnnouncementDAOImpl(getQMQuickEvent().getQMContext(),
                getQMQuickEvent().getQMEventLocaleManager(), getDatabaseManager(),
                getQMQuickEvent().getQMUserManager());
        mAnnouncementTargetingsDAO = new AnnouncementTargetingsDAO(getQMQuickEvent().getQMContext(),
                getQMQuickEvent().getQMEventLocaleManager(), getDatabaseManager());
    }

    @Override
    public void onPostSetup(Context context) {
        // Only delegates to the base class; this component adds no post-setup work.
        super.onPostSetup(context);
    }

    /**
     * The list reads the signed-in attendee through the Attendees component.
     */
    @Override
    protected Set<String> getDependentComponentNames() {
        Set<String> dependentComponents = new HashSet<String>();
        // The name is taken from the Attendees component itself, so the two strings can't drift
        // apart.
        dependentComponents.add(QMAttendeesComponent.getComponentName());
        return dependentComponents;
    }

    @Override
    public void tearDown() {
    }

    @Override
    public void refresh() {
    }

    @Override
    public void refresh(QMCallback callback) {
    }

    @Override
    public Intent getMainViewIntent(Context context) {
        Intent intent = new Intent(context, AnnouncementsFragmentActivity.class);
        // "component_id" and "snapEventAppId" let the started screen find this component of this
        // event. getMainFragment sets the same keys.
        intent.putExtra("component_id", getComponentId());
        intent.putExtra("snapEventAppId", getQMQuickEvent().getAppId());
        return intent;
    }

    @Override
    public QMFragment getMainFragment(Bundle bundle) {
        // A caller's bundle is reused, and these two keys overwrite any values it already holds. A
        // null bundle is replaced by a new one.
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putString("component_id", getComponentId());
        bundle.putString("snapEventAppId", getQMQuickEvent().getAppId());
        return AnnouncementsListFragment.newInstance(bundle);
    }

    @Override
    public Intent getDetailIntent(Context context, QMObject qmObject) {
        // Announcements have no detail screen, so callers must handle a null intent here and a
        // null fragment below.
        return null;
    }

    @Override
    public QMFragment getDetailFragment(Context context, QMObject qmObject) {
        return null;
    }

    @Override
    public Intent getSearchIntent(Context context) {
        return null;
    }

    public AnnouncementDAO getAnnouncementDAO() {
        return mAnnouncementDAO;
    }

    public void setAnnouncementDAO(AnnouncementDAO announcementDAO) {
        mAnnouncementDAO = announcementDAO;
    }

    public AnnouncementTargetingsDAO getAnnouncementTargetingsDAO() {
        return mAnnouncementTargetingsDAO;
    }

    public void setAnnouncementTargetingsDAO(AnnouncementTargetingsDAO announcementTargetingsDAO) {
        mAnnouncementTargetingsDAO = announcementTargetingsDAO;
    }
}
