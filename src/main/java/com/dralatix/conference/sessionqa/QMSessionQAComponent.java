/*
 * Adds a session Q&A feature to the app's component framework. It acts as its own standard-list
 * provider, listing the events that have Q&A and sending users to the details and search
 * activities. setup creates the network helper and injects it. onPostSetup then takes the event
 * DAO from the events component, which this component declares as a dependency. The list data, row
 * adapter and item-click handling all use that DAO, so they rely on onPostSetup or setEventDAO
 * having run first. Every screen this component opens carries the component id and the app id, and
 * sendSessionQA passes questions on to the network helper.
 */
package com.dralatix.conference.sessionqa;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.dralatix.adapter.QMCursorAdapter2;
import com.dralatix.adapter.QMCursorBaseAdapter2;
import com.dralatix.conference.events.QMEventsComponent;
import com.dralatix.conference.events.dao.EventDAO;
import com.dralatix.conference.events.model.QMEvent;
import com.dralatix.conference.sessionqa.adapter.SessionQARowCursorAdapter;
import com.dralatix.conference.sessionqa.service.SessionQANetworkHelper;
import com.dralatix.conference.sessionqa.service.SessionQANetworkHelperImpl;
import com.dralatix.conference.sessionqa.view.SessionQAListFragment;
import com.dralatix.conference.sessionqa.view.details.SessionQADetailsActivity;
import com.dralatix.conference.sessionqa.view.search.SessionQASearchActivity;
import com.dralatix.conference.venues.QMVenuesComponent;
import com.dralatix.conference.venues.dao.VenueDAO;
import com.dralatix.conference13.R;
import com.dralatix.core.dagger.Injector;
import com.dralatix.core.database.QMObject;
import com.dralatix.core.loader.helper.CursorLoaderHelperImpl2;
import com.dralatix.core.loader.helper.LoaderAdapterHelper;
import com.dralatix.core.tools.log.QL;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.qmactivity.QMStandardListFragmentActivity;
import com.dralatix.qmactivity.QMStandardListProvider;
import com.dralatix.qmstylesheet.QMStyleSheet;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.configuration.QMComponentBase;
import com.dralatix.quickstart.configuration.QMQuickEvent;
import com.dralatix.quickstart.localization.L;

import java.util.HashSet;
import java.util.Set;

public class QMSessionQAComponent extends QMComponentBase implements QMStandardListProvider<QMCursorBaseAdapter2, Cursor> {

	/**
	 * Created in setup, so sendSessionQA can only work after setup has run.
	 */
	private SessionQANetworkHelper mNetworkHelper;

	/**
	 * Stays null unless the events component was registered when onPostSetup ran, or setEventDAO
	 * was called.
	 */
	private EventDAO mEventDAO;
	
	public QMSessionQAComponent(Context c, QMQuickEvent qmQuickEvent, Injector injector) {
		super(c, qmQuickEvent, injector);
	}
	
    public static String getComponentName(){
    	return "Session QA";
    }

	@Override
	public void setup(Context c) {
		mNetworkHelper = new SessionQANetworkHelperImpl(getQMQuickEvent());
		// Injection runs after construction and fills the helper's injected fields before any
		// request is sent.
		getInjector().inject(mNetworkHelper);
	}

	@Override
	public void onPostSetup(Context c) {
		super.onPostSetup(c);
		QMEventsComponent eventsComponent = (QMEventsComponent) getQMQuickEvent().getQMComponentsByName().get(QMEventsComponent.getComponentName());
		// A missing events component raises no error here and leaves mEventDAO unset.
		if(eventsComponent != null) {
			mEventDAO = eventsComponent.getEventDAO();
		}
	}
	
	@Override
	protected Set<String> getDependentComponentNames() {
		// The events component is declared as a dependency because its DAO supplies all the list
		// data.
		Set<String> dependentComponents = new HashSet<String>();
		dependentComponents.add(QMEventsComponent.getComponentName());
		return dependentComponents;
	}

	@Override
	public void tearDown() {
	}
	
	/**
	 * Both refresh overloads are empty, and the callback version never calls its callback.
	 */
	@Override
	public void refresh() {
	}
	
	@SuppressWarnings("rawtypes")
	@Override
	public void refresh(QMCallback callback) {
	}
	
	@Override
	public Intent getDetailIntent(Context context, QMObject object) {
		// The object argument is ignored, so every call opens the same details activity; the title
		// is the localized label, falling back to the component title.
		Intent intent = new Intent(context, SessionQADetailsActivity.class);
		intent.putExtra("component_id", getComponentId());
		intent.putExtra("activity_title", getLocaler().getString(L.LABEL_SESSION_QA_TITLE, getTitle()));
		intent.putExtra("snapEventAppId", getQMQuickEvent().getAppId());
		return intent;
	}

	@Override
	public QMFragment getDetailFragment(Context context, QMObject object) {
		// Always returns null after logging a warning, so callers have to use getDetailIntent.
		QL.with(getQMQuickEvent().getQMContext(), this).w("Detail fragment for Session QA is currently unsupported. Please use getDetailIntent() instead");
		return null;
	}

	@Override
	public Intent getMainViewIntent(Context c) {
		Intent intent = new Intent(c, QMStandardListFragmentActivity.class);
		intent.putExtra("component_id", getComponentId());
		intent.putExtra("snapEventAppId", getQMQuickEvent().getAppId());
		return intent;
	}

	@Override
	public QMFragment getMainFragment(Bundle b) {
		// A null bundle is replaced with a new one; a caller's bundle is changed in place with the
		// two ids.
		if (b == null) {
			b = new Bundle();
		}
		b.putString("component_id", getComponentId());
		b.putString("snapEventAppId", getQMQuickEvent().getAppId());
		QMFragment frag = new SessionQAListFragment();
		frag.setArguments(b);
		return frag;
	}


	@Override
	public Intent getSearchIntent(Context context) {
		Intent i = new Intent(context, SessionQASearchActivity.class);
		Bundle b = new Bundle();
		b.putString("component_id", getComponentId());
		b.putString("snapEventAppId", getQMQuickEvent().getAppId());
		i.putExtras(b);
		// The search screen opens with no transition animation.
		i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		return i;
	}

	public void sendSessionQA(QMCallback<Boolean> callback, String qcode, String qaText, QMCallback<Integer> times_out) {
		// All arguments are passed unchanged to the network helper, which reports the outcome
		// through the callbacks.
		mNetworkHelper.sendSessionQA(callback, qcode, qaText, times_out);
	}

	@Override
	public LoaderAdapterHelper<QMCursorBaseAdapter2, Cursor> getLoaderHelper() {
		// Each call returns a new helper instance.
		return new CursorLoaderHelperImpl2();
	}

	@Override
	public Cursor getListData(Context ctx) {
		// Events with session Q&A, sorted by title; this needs mEventDAO to be set.
		return mEventDAO.getEventsListWithSessionQAOrderByTitle();
	}

	@Override
	public QMCursorAdapter2 getListAdapter(Context ctx, Cursor data) {
		QMStyleSheet styleSheet = getQMQuickEvent().getStyleSheet();
		// The venues component is optional, and without it the adapter gets a null VenueDAO.
		QMVenuesComponent qpVenuesComponent = (QMVenuesComponent) getQMQuickEvent().getQMComponentsByName()
				.get(QMVenuesComponent.getComponentName());
		VenueDAO venueDAO = null;
		if(qpVenuesComponent != null) {
			venueDAO = qpVenuesComponent.getVenueDAO();
		}
		return new SessionQARowCursorAdapter(ctx, mEventDAO, venueDAO, styleSheet, data, getListRowLayout());
	}

	@Override
	public Intent getOnListItemClickedIntent(Context context, int position, long id, Cursor data) {
		// The detail intent is reused and given the row id. When the event exists, its title
		// replaces the component title, because putExtras overwrites the same key: row id 42 for
		// an event titled "Keynote" gives activity_title "Keynote", while an unknown id keeps the
		// component label.
		Intent intent = getDetailIntent(context, null);
		Bundle bundle = new Bundle();
		bundle.putLong("ID", id);
		QMEvent qmEvent = mEventDAO.init(id);
		if (qmEvent.exists()) {
			String eventName = qmEvent.getTitle();
			bundle.putString("activity_title", eventName);
		}
		// The event is released whether or not it exists.
		qmEvent.invalidate();
		intent.putExtras(bundle);
		return intent;
	}

	@Override
	public int getListRowLayout() {
		return R.layout.events_row;
	}

	@Override
	public String getListHeaderMessage(Context ctx) {
		return getLocaler().getString(L.LABEL_EMPTY_SESSION_QA_MESSAGE, ctx.getString(R.string.LABEL_EMPTY_SESSION_QA_MESSAGE), getTitle());
	}

	@Override
	public String getListTitle(Context ctx) {
		return null;
	}

	@Override
	public int getPlaceholderResourceId() {
		return 0;
	}

	@Override
	public boolean getRegisterForContextMenu() {
		return false;
	}

	@Override
	public boolean getOnContextItemSelected(Context context, MenuItem item, Cursor data) {
		return false;
	}
	
	@Override
	public void getOnCreateContextMenu(Context context, ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo, Cursor data) {
	}

	@Override
	public void getOnCreateOptionsMenu(Menu menu, MenuInflater inflater, Cursor data) {
		// The Q&A button always shows in the action bar with an empty default label, and the
		// standard list menu is inflated after it.
		MenuItemCompat.setShowAsAction(menu.add(0, R.id.session_qa, 0, getLocaler().getString(L.BUTTON_QA, "")).setIcon(R.drawable.button_qa),
				MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
		inflater.inflate(R.menu.list_standard_menu, menu);		
	}

	@Override
	public boolean getOnOptionsItemSelected(Context context, MenuItem item, Cursor data) {
		// Only the search and Q&A ids are consumed; any other item returns false so other handlers
		// can take it. The Q&A button opens the details activity with no event row id.
		boolean consumed = false;
		Intent intent;
		switch (item.getItemId()) {
		case R.id.search:
			consumed = true;
			intent = getSearchIntent(context);
			context.startActivity(intent);
			break;

		case R.id.session_qa:
			consumed = true;
			intent = getDetailIntent(context, null);
			context.startActivity(intent);
			break;

		}
		return consumed;
	}

	@Override
	public QMStandardListProvider getListFragmentInterface() {
		return this;
	}

	/**
	 * Replaces any DAO taken from the events component in onPostSetup.
	 */
	public void setEventDAO(EventDAO eventDAO) {
		this.mEventDAO = eventDAO;
	}

	@Override
	public boolean providesOptionsMenu() {
		return true;
	}
}
