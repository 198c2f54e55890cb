/*
 * Declares one hook that turns a displayed object, with its context, style sheet and fragment
 * manager, into the ordered list of widget sections a details screen shows.
 */
package com.dralatix.qmactivity.detailwidget;

import android.content.Context;
import android.support.v4.app.FragmentManager;

import com.dralatix.core.database.QMObject;
import com.dralatix.qmactivity.detailwidget.section.QMWidgetSectionInterface;
import com.dralatix.qmstylesheet.QMStyleSheet;

import java.util.ArrayList;

public interface QMDetailsFragmentHelperInterface {
	public ArrayList<QMWidgetSectionInterface> getWidgetSections(Context context, QMStyleSheet styleSheet, QMObject object, FragmentManager fragmentManager);
		
}
