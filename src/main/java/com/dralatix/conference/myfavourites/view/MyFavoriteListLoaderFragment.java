/*
 * List fragment for favourites that reloads its loader only when a database change belongs to the
 * same app and hits the Documents, Exhibitors or MyFavorites table. Changes to any other table, or
 * from another app, leave the list as it is.
 */
package com.dralatix.conference.myfavourites.view;

import com.dralatix.core.database.events.OnDBTableDataChangedEvent;
import com.dralatix.core.loader.ActiveRecordObjectLoader;
import com.dralatix.qmactivity.QMStandardListFragment;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class MyFavoriteListLoaderFragment<Adapter extends StickyListHeadersAdapter, AdapterData> extends QMStandardListFragment<Adapter, AdapterData> {

	@Override
	protected ActiveRecordObjectLoader.LoaderContentObserver getLoaderContentObserver() {
		return new ActiveRecordObjectLoader.LoaderContentObserver() {
			
			@Override
			public boolean hasContentBeenUpdated(OnDBTableDataChangedEvent event) {
				return qmQuickEvent.getAppId().equals(event.dbContext.getAppId()) && (
							event.tableName.equals("Documents") || 
							event.tableName.equals("Exhibitors") || 
							event.tableName.equals("MyFavorites"));
			}
		};
	}

}
