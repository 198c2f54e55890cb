/*
 * Search screen that builds a category-limited exhibitor adapter. The category id comes from the
 * "activeRecordObjectID" intent extra and defaults to empty, and an empty id makes
 * CategorizedExhibitorRowCursorAdapter fall back to its unlimited parent search.
 */
package com.dralatix.conference.exhibitors.category.view.search;

import android.os.Bundle;

import com.dralatix.conference.exhibitors.QMExhibitorsComponent;
import com.dralatix.conference.exhibitors.category.QMCategorizedExhibitorsComponent;
import com.dralatix.conference.exhibitors.category.adapter.CategorizedExhibitorRowCursorAdapter;
import com.dralatix.conference.exhibitors.view.search.ExhibitorSearchActivity;
import com.dralatix.conference13.R;
import com.dralatix.qmstylesheet.QMStyleSheet;

public class CategorizedExhibitorSearchActivity extends ExhibitorSearchActivity {

    @Override
    public void setupAdapters() {
        String categoryId = "";
        Bundle bundle = getIntent().getExtras();
        // If the extras or the key are missing, the id stays empty and search covers all
        // exhibitors.
        if (bundle != null && bundle.containsKey("activeRecordObjectID")) {
            categoryId = bundle.getString("activeRecordObjectID");
        }
        QMStyleSheet styleSheet = getQMQuickEvent().getStyleSheet();
        QMCategorizedExhibitorsComponent qpExhibitorComponent;
        // The cast requires that the component registered under the exhibitors name is the
        // categorized subclass, or it throws ClassCastException.
        qpExhibitorComponent = (QMCategorizedExhibitorsComponent) qmQuickEvent.getQMComponentsByName().get(QMExhibitorsComponent.getComponentName());
        // The category DAO passed here comes from the same component, so the search runs with that
        // component's hide-empty and nesting settings.
        mCurrentAdapter =  new CategorizedExhibitorRowCursorAdapter(this, qpExhibitorComponent.getExhibitorDAO(), qpExhibitorComponent.getCategoryDAO(), qmQuickEvent.getQPicContext(), styleSheet, mCursor, R.layout.exhibitor_row_with_logo, 1, true, categoryId,
                qpExhibitorComponent.getPlaceholderDrawable(this));
    }
}
