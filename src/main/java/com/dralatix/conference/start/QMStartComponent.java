package com.dralatix.conference.start;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dralatix.core.dagger.Injector;
import com.dralatix.core.database.QMObject;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.configuration.QMComponentBase;
import com.dralatix.quickstart.configuration.QMQuickEvent;

/**
 * The event's start (home) component: its main view is the event's main screen, a grid of the
 * event's components (MainEventActivity) or, when the field "menuType" is "drawer", a navigation
 * drawer (MainDrawerActivity). Its name is also the one screens without component use for their
 * background ("Home"). The optional field "welcomeVideoUrl" names a video played before the
 * event first opens.
 */
public class QMStartComponent extends QMComponentBase {

    static final String FIELD_MENU_TYPE = "menuType";
    static final String MENU_TYPE_DRAWER = "drawer";
    static final String FIELD_WELCOME_VIDEO_URL = "welcomeVideoUrl";

    public QMStartComponent(Context context, QMQuickEvent quickEvent, Injector injector) {
        super(context, quickEvent, injector);
    }

    public static String getComponentName() {
        return "Home";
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
    }

    public boolean isDrawerMenu() {
        return MENU_TYPE_DRAWER.equalsIgnoreCase(getField(FIELD_MENU_TYPE));
    }

    /**
     * null when the event has no welcome video.
     */
    public String getWelcomeVideoUrl() {
        return getField(FIELD_WELCOME_VIDEO_URL);
    }

    @Override
    public Intent getMainViewIntent(Context context) {
        Intent intent = new Intent(context, isDrawerMenu() ? MainDrawerActivity.class : MainEventActivity.class);
        intent.putExtras(createBaseIntentBundle());
        return intent;
    }

    @Override
    public QMFragment getMainFragment(Bundle bundle) {
        return null;
    }

    @Override
    public Intent getDetailIntent(Context context, QMObject object) {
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
