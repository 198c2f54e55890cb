/*
 * Supplies the parts of a screen that lists attendees who are like-minded to the user: an array
 * adapter over an already computed list of likeness results, the row layout, the header, failure
 * and progress texts, a placeholder background and the options menu. It shares the attendees
 * component, the like-minded component, the Localer and the graphics helper across these calls.
 * Each text is looked up in Localer by key together with the bundled string resource of the same
 * name. Several texts embed component titles, so they show whatever those components are currently
 * titled.
 */
package com.dralatix.conference.attendees.likeminded.view;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;

import com.dralatix.adapter.QMArrayAdapterBase2;
import com.dralatix.adapter.QMCursorBaseAdapter2;
import com.dralatix.conference.attendees.likeminded.QMLikeMindedAttendeesComponent;
import com.dralatix.conference.attendees.likeminded.adapter.LikeMindedAttendeeRowArrayAdapter;
import com.dralatix.conference.attendees.likeminded.model.QMAttendeeLikeMindedness;
import com.dralatix.conference.likeminded.QMLikeMindedComponent;
import com.dralatix.conference.likeminded.dao.LikeMindedDAO;
import com.dralatix.conference.settings.QMSettingsComponent;
import com.dralatix.conference13.R;
import com.dralatix.core.loader.helper.CursorLoaderHelperImpl2;
import com.dralatix.core.loader.helper.LoaderAdapterHelper;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.localization.Localer;
import com.dralatix.utility.QMGraphicsHelper;

import java.util.ArrayList;

public class QMLikeMindedAttendeeListHelper {

    protected LikeMindedDAO mLikeMindedDAO;
    protected QMLikeMindedAttendeesComponent mLikeMindedAttendeesComponent;
    protected QMLikeMindedComponent mLikeMindedComponent;
    protected Localer mLocaler;
    protected QMGraphicsHelper mGraphicsHelper;

    public QMLikeMindedAttendeeListHelper(QMLikeMindedAttendeesComponent component, QMLikeMindedComponent likeMindedComponent, Localer localer, QMGraphicsHelper graphicsHelper) {
        this.mLikeMindedAttendeesComponent = component;
        this.mLikeMindedComponent = likeMindedComponent;
        this.mLocaler = localer;
        this.mGraphicsHelper = graphicsHelper;
        // The DAO is read from the component once, here, so the component must be non-null when
        // the helper is built.
        this.mLikeMindedDAO = component.getLikeMindedDAO();
    }

    public LoaderAdapterHelper<QMCursorBaseAdapter2, Cursor> getLoaderHelper() {
        // A new loader helper is created on every call; nothing is cached in this class.
        return new CursorLoaderHelperImpl2();
    }

    public QMArrayAdapterBase2 getArrayListAdapter(Context ctx, ArrayList<QMAttendeeLikeMindedness> likeMindedList) {
        // The adapter works over the given list and receives the component's event along with the
        // component itself.
        LikeMindedAttendeeRowArrayAdapter adapter = new LikeMindedAttendeeRowArrayAdapter(ctx, mLikeMindedAttendeesComponent.getQMQuickEvent(), likeMindedList, mLikeMindedAttendeesComponent);
        return adapter;
    }

    public int getListRowLayout() {
        return R.layout.attendees_row;
    }

    public String getListHeaderMessage(Context ctx) {
        // Looks up the settings component by its registered name in the event's components, so
        // that component has to be registered for this method to produce a title.
        QMSettingsComponent myProfileComponent = (QMSettingsComponent) mLikeMindedAttendeesComponent.getQMQuickEvent().getQMComponentsByName().get(QMSettingsComponent.getComponentName());
        String profileComponentTitle = myProfileComponent.getTitle();
        // A null or empty title is replaced by the localized settings label.
        if (TextUtils.isEmpty(profileComponentTitle)) {
            profileComponentTitle = mLocaler.getString(L.LABEL_SETTINGS, ctx.getString(R.string.LABEL_SETTINGS));
        }
        // Three titles are passed in a fixed order: like-minded component, attendees component,
        // then the profile or settings title.
        return mLocaler.getString(L.LABEL_EMPTY_LIKEMINDED_MESSAGE, ctx.getString(R.string.LABEL_EMPTY_LIKEMINDED_MESSAGE), mLikeMindedComponent.getTitle(), mLikeMindedAttendeesComponent.getTitle(), profileComponentTitle);
    }

    public String getListHeaderFailMessage(Context ctx) {
        return mLocaler.getString(L.LABEL_EMPTY_LIKEMINDED_FAIL, ctx.getString(R.string.LABEL_EMPTY_LIKEMINDED_FAIL));
    }

    public String getCalculatingMessage(Context ctx) {
        // Two titles are passed here, with the like-minded component's title first.
        return mLocaler.getString(L.ALERT_LIKEMINDED_CALCULATING_MESSAGE,
                ctx.getString(R.string.ALERT_LIKEMINDED_CALCULATING_MESSAGE),
                mLikeMindedComponent.getTitle(),
                mLikeMindedAttendeesComponent.getTitle());
    }

    public String getListTitle(Context ctx) {
        // No list title is provided, so callers must accept null.
        return null;
    }

    public int getPlaceholderResourceId() {
        return R.drawable.bg_like_minded;
    }

    public Drawable getPlaceholderDrawable(Context context) {
        // Resolves the drawable named "bg_like_minded" for this event, the same name as the
        // resource returned by getPlaceholderResourceId.
        Drawable backgroundDrawable = mGraphicsHelper.getDrawable(context, "bg_like_minded", mLikeMindedAttendeesComponent.getQMQuickEvent());
        return backgroundDrawable;
    }

    public boolean providesOptionsMenu() {
        return true;
    }

    public void getOnCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Returning true from providesOptionsMenu is what makes this inflation apply.
        inflater.inflate(R.menu.list_standard_menu, menu);
    }
}
