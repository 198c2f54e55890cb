/*
 * Base for details fragments built on the list-loader fragment, whose adapter and loaded data are
 * both lists of widget sections; subclasses set the detailed object and helper.
 */
package com.dralatix.qmactivity.detailwidget;

import com.dralatix.adapter.QMArrayViewHolderAdapter2;
import com.dralatix.core.database.QMObject;
import com.dralatix.qmactivity.QMClassicListLoaderFragment2;
import com.dralatix.qmactivity.detailwidget.section.QMWidgetSectionInterface;

import java.util.ArrayList;

public abstract class QMDetailsViewFragment2 extends QMClassicListLoaderFragment2<QMArrayViewHolderAdapter2<QMWidgetSectionInterface>, ArrayList<QMWidgetSectionInterface>> {
	
	protected QMObject mDetailObject;
	protected QMDetailsFragmentHelperInterface mQMDetailFragmentInterface;
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// The object stays null if the fragment is destroyed before a subclass sets it.
		if(mDetailObject !=null){
			mDetailObject.invalidate();
		}
	}
	
}
