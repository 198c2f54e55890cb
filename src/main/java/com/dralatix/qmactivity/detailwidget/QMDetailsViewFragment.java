/*
 * Base for ListView details fragments: keeps the list view, detailed object, style sheet and
 * section helper for subclasses, and invalidates the object on destroy.
 */
package com.dralatix.qmactivity.detailwidget;

import android.widget.ListView;

import com.dralatix.core.database.QMObject;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.qmstylesheet.QMStyleSheet;

public abstract class QMDetailsViewFragment extends QMFragment {
	
	protected ListView listView;
	protected QMObject mDetailObject;
	protected QMStyleSheet styleSheet;
	protected QMDetailsFragmentHelperInterface mQMDetailFragmentInterface;
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		if(mDetailObject !=null){
			mDetailObject.invalidate();
		}
	}
	
}
