package com.dralatix.quickstart.configuration;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.dralatix.core.database.QMObject;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.qmactivity.QMStandardListProvider;
import com.dralatix.qmactivity.detailwidget.QMDetailsFragmentHelperInterface;
import com.dralatix.quickstart.configuration.event.QMListItem;

import java.util.ArrayList;

/**
 * A configurable feature of an event app that supplies its own screens, icon, access rules and
 * list entries.
 */
public interface QMComponent {
    /**
     * The name of the component.
     */
    public abstract String getName();

    /**
     *  Returns the unique id for this component.
     *
     * @return Unique id
     */
    public abstract String getComponentId();

    public abstract String getIcon();

    public abstract Drawable getIcon(Context context);

    public abstract Intent getMainViewIntent(Context context);

    public abstract QMFragment getMainFragment(Bundle bundle);

    public abstract QMStandardListProvider getListFragmentInterface();

    public abstract QMDetailsFragmentHelperInterface getDetailFragmentInterface();

    public abstract Intent getDetailIntent(Context context, QMObject qmObject);

    public abstract QMFragment getDetailFragment(Context context, QMObject qmObject);

    public abstract String getTitle();

    public abstract String getSubtitle();

    /**
     * Looks up a raw configuration value by key. getUrl reads the "url" field through this method.
     */
    public abstract String getField(String key);

    public abstract String getAnalyticsName();

    public abstract String getUrl();

    /**
     * False until a real component id has been assigned in place of the generated default.
     */
    public abstract boolean isConfigured();

    /**
     * Requires the component to be configured, visible and not blocked by a sign-in.
     */
    public abstract boolean isPubliclyAvailable();

    public abstract ArrayList<QMComponentBase> getComponentListItems();

    public abstract ArrayList<QMListItem> getComponentGeneralListItems();

    /**
     * Runs during construction, before onPostSetup.
     */
    public abstract void setup(Context context);

    /**
     * Called after setup(...) has been called.
     */
    public abstract void onPostSetup(Context context);

    /**
     * Whether this component requires a sign in for availability to the user.
     *
     * @return true if this requires a sign in for access, false if open to public.
     */
    public abstract boolean isLoginRequired();

    /**
     * When this returns false, callers can show getNoAccessDialogFragment instead of opening the
     * component.
     */
    public abstract boolean isAllowedAccess();

    public abstract DialogFragment getNoAccessDialogFragment(Context context);

    public abstract boolean isVisible();

    public abstract Intent getSearchIntent(Context context);



    public abstract QMQuickEvent getQMQuickEvent();

    /**
     * Called when this component is being disposed.
     */
    void tearDown();

    /**
     * Called when this component is being refreshed.
     */
    void refresh();

    /**
     * Called when this component is being refreshed.
     */
    void refresh(QMCallback callback);
}
