package com.dralatix.conference.categories;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;

import com.dralatix.qmactivity.QMFragment;

/**
 * Adapts a component's intents and main fragment when its content is browsed by category.
 */
public interface QMCategoryIntentProvider {

    /**
     * Returns the component's main view intent, changed for the category view when categories
     * are shown.
     */
    public Intent prepareMainViewIntent(Intent intent);

    /**
     * Returns the fragment to show as main view: a category list, or the original fragment.
     */
    public QMFragment prepareMainFragment(Bundle bundle, QMFragment originalFragment);

    /**
     * Returns a search intent for the given activity class, scoped to the current category.
     */
    public Intent prepareSearchIntent(Context context, Class clazz);

    /**
     * Returns the intent to start for a tapped row: the detail intent for content rows, the main
     * view intent (reopened on the category) for category rows.
     */
    public Intent prepareOnListItemClickedIntent(Context context, int pos, long id, Cursor clickedData, Intent detailIntent, Intent mainViewIntent);
}
