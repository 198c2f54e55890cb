/*
 * Runs the "My Schedule" list component, whose behaviour depends on a schedule type read from
 * configuration. onPostSetup builds the DAO and network helper and parses that type. The type then
 * decides whether adds and removals go to the network helper or are written locally. For local
 * writes the outcome goes out on the event bus, and callbacks get a result. List screens get a
 * cursor of the current attendee's entries and a row adapter built from the events and venues
 * components' DAOs. Detail, search and item-click navigation are delegated to the events
 * component. Refresh, add and list calls use the helper and DAO created in onPostSetup (or set
 * through the setters), so they must come after it.
 */
package com.dralatix.conference.myschedule;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.dralatix.adapter.QMCursorAdapter2;
import com.dralatix.adapter.QMCursorBaseAdapter2;
import com.dralatix.conference.events.QMEventsComponent;
import com.dralatix.conference.events.dao.EventDAO;
import com.dralatix.conference.events.dao.EventDAOImpl;
import com.dralatix.conference.events.model.QMEvent;
import com.dralatix.conference.logon.event.QMLogOnEvent;
import com.dralatix.conference.myschedule.adapter.MyScheduleCursorRowAdapter;
import com.dralatix.conference.myschedule.dao.MyScheduleDAO;
import com.dralatix.conference.myschedule.dao.MyScheduleDAOImpl;
import com.dralatix.conference.myschedule.event.QMMyScheduleDidAddEventToMyScheduleEvent;
import com.dralatix.conference.myschedule.event.QMMyScheduleDidDeleteEventFromMyScheduleEvent;
import com.dralatix.conference.myschedule.event.QMMyScheduleDidFailDeleteEventFromMyScheduleEvent;
import com.dralatix.conference.myschedule.event.QMMyScheduleDidFailToAddEventToMyScheduleEvent;
import com.dralatix.conference.myschedule.event.QMMyScheduleWillRefreshMyScheduleEvent;
import com.dralatix.conference.myschedule.model.QMMySchedule;
import com.dralatix.conference.myschedule.service.MyScheduleNetworkHelper;
import com.dralatix.conference.myschedule.service.MyScheduleNetworkHelperImpl;
import com.dralatix.conference.myschedule.view.MyScheduleListFragment;
import com.dralatix.conference.quickmeetings.QMQuickMeetingsComponent;
import com.dralatix.conference.quickmeetings.dao.MeetingDAO;
import com.dralatix.conference.quickmeetings.dao.MeetingDAOImpl;
import com.dralatix.conference.venues.QMVenuesComponent;
import com.dralatix.conference.venues.dao.VenueDAO;
import com.dralatix.conference13.R;
import com.dralatix.core.dagger.Injector;
import com.dralatix.core.database.QMObject;
import com.dralatix.core.loader.helper.CursorLoaderHelperImpl2;
import com.dralatix.core.loader.helper.LoaderAdapterHelper;
import com.dralatix.core.tools.bus.QMEventBus;
import com.dralatix.core.tools.log.QL;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.qmactivity.QMStandardListFragmentActivity;
import com.dralatix.qmactivity.QMStandardListProvider;
import com.dralatix.qmstylesheet.QMStyleSheet;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.configuration.QMComponent;
import com.dralatix.quickstart.configuration.QMComponentBase;
import com.dralatix.quickstart.configuration.QMQuickEvent;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.TextUtility;
import com.squareup.otto.Subscribe;

import java.util.HashSet;
import java.util.Set;

/**
 * Serves as its own list provider: getListFragmentInterface returns this, so the standard list
 * fragment takes its cursor, adapter, layout, texts and menus from the methods below.
 */
public class QMMyScheduleComponent extends QMComponentBase implements QMStandardListProvider<QMCursorBaseAdapter2, Cursor>{

	public QMMyScheduleComponent(Context context, QMQuickEvent qmQuickEvent, Injector injector) {
		super(context, qmQuickEvent, injector);
	}

	public static String getComponentName() {
		return "My Schedule";
	}

	/**
	 * Key of the component field that onPostSetup reads and passes to MY_SCHEDULE_TYPE.parseType.
	 */
	private static final String COMP_PARAM_MYSCHEDULE_TYPE = "myScheduleType";
	
	/**
	 * Assigned in onPostSetup. It decides network use, server sync, whether an entry may be
	 * removed, and whether login is required.
	 */
	protected MY_SCHEDULE_TYPE mMyScheduleType;
	
	/**
	 * Built in onPostSetup or replaced through the setter. onLogOn checks it for null, so a login
	 * that arrives before onPostSetup triggers no refresh.
	 */
	private MyScheduleNetworkHelper mMyScheduleNetworkHelper;
	
	private MyScheduleDAO mMyScheduleDAO;
	
	@Override
	public void setup(Context context) {
		// Registering makes onLogOn receive QMLogOnEvent posts. tearDown unregisters through the
		// same bus accessor.
		getEventBusInstance().register(this);
	}

	/**
	 * All wiring happens here instead of in setup, which only registers on the bus. The DAO must
	 * exist before the network helper, which takes it as an argument. The type must be parsed
	 * before doesMyScheduleRequireNetwork reads it.
	 */
	@Override
	public void onPostSetup(Context context){
		super.onPostSetup(context);
		EventDAO eventDAO = new EventDAOImpl(getQMQuickEvent().getQMContext(), getQMQuickEvent().getQMEventLocaleManager(), getDatabaseManager());
		MeetingDAO meetingDAO = new MeetingDAOImpl(getQMQuickEvent().getQMContext(), getQMQuickEvent().getQMEventLocaleManager(), getDatabaseManager());
		// The event and meeting DAOs supply only their object type names to the schedule DAO. The
		// event DAO is also handed to the network helper below.
		this.mMyScheduleDAO = new MyScheduleDAOImpl(getQMQuickEvent().getQMContext(), getQMQuickEvent().getQMEventLocaleManager(), getDatabaseManager(), getQMQuickEvent(), eventDAO.getObjectTypeName(), meetingDAO.getObjectTypeName());
		this.mMyScheduleNetworkHelper = new MyScheduleNetworkHelperImpl(getQMQuickEvent(), mMyScheduleDAO, eventDAO, getQMQuickEvent().getQMAnalyticsHelper());
		// The injector fills the helper's injected members right after construction, before the
		// refresh below can use it.
		getInjector().inject(mMyScheduleNetworkHelper);
		String myScheduleTypeString = getField(COMP_PARAM_MYSCHEDULE_TYPE);
		this.mMyScheduleType = MY_SCHEDULE_TYPE.parseType(myScheduleTypeString);
		// Only the local type skips the initial fetch. Every other type calls refresh(), which
		// passes a null callback.
		if(doesMyScheduleRequireNetwork()){
			refresh();
		}
	}

	/**
	 * The refresh in onPostSetup runs before a login at the event's start; each login fetches the
	 * user's schedule again, once the component is set up.
	 */
	@Subscribe
	public void onLogOn(QMLogOnEvent event) {
		if (event.logInSuccess && mMyScheduleNetworkHelper != null && doesMyScheduleRequireNetwork()) {
			refresh();
		}
	}
	
	/* (non-Javadoc)
	 * @see com.dralatix.quickstart.configuration.QMComponentBase#getDependentComponentNames()
	 */
	@Override
	protected Set<String> getDependentComponentNames() {
		// The events component is the only declared dependency. Detail, search, adapter and header
		// code below look it up by name.
		Set <String> dependentComponents = new HashSet<String>();
		dependentComponents.add(QMEventsComponent.getComponentName());
		return dependentComponents;
	}
	
	@Override
	public void tearDown() {
		getEventBusInstance().unregister(this);
	}

	@Override
	public void refresh() {
		// No one is notified on completion: the helper receives a null callback.
		refresh(null);
	}
	
	@Override
	public void refresh(QMCallback callback){
		// The will-refresh event is posted before the fetch starts, so subscribers always see it
		// ahead of whatever getMySchedule reports.
		getEventBusInstance().post(new QMMyScheduleWillRefreshMyScheduleEvent());
		mMyScheduleNetworkHelper.getMySchedule(callback);
	}
	
	@Override
	public Intent getDetailIntent(Context context, QMObject qmObject) {
		// Returns null when no events component is registered under that name.
		QMComponent comp = getQMQuickEvent().getQMComponentsByName().get(QMEventsComponent.getComponentName());
		Intent intent = null;
		if (comp!= null) {
			intent = comp.getDetailIntent(context, qmObject);
		}
		return intent;
	}
	
	@Override
	public QMFragment getDetailFragment(Context context, QMObject qmObject) {
		// As with the detail intent, the fragment comes from the events component, or null if it
		// is absent.
		QMComponent comp = getQMQuickEvent().getQMComponentsByName().get(QMEventsComponent.getComponentName());
		QMFragment frag = null;
		if (comp != null) {
			frag = comp.getDetailFragment(context, qmObject);
		}
		return frag;
	}

	@Override
	public Intent getMainViewIntent(Context context) {
		// The list activity finds this component through the component_id extra, together with the
		// app id.
		Intent intent = new Intent(context, QMStandardListFragmentActivity.class);
		intent.putExtra("component_id", getComponentId());
		intent.putExtra("snapEventAppId", getQMQuickEvent().getAppId());
		return intent;
	}
	
	/**
	 * Loads the entry for this event and the current attendee. An event with no entry, or one that
	 * does not exist, stays editable (true). An existing entry follows
	 * isAllowedToDeleteMySchedule. The loaded object is invalidated in every case.
	 */
	public boolean isEventEditableForMySchedule(String eventId){
		String attendeeId = getQMQuickEvent().getQMUserManager().getUserAttendeeId();
		QMMySchedule mySchedule = mMyScheduleDAO.init(eventId, attendeeId);
		boolean result = true;
		//lets check mySchedule
		if(mySchedule != null && mySchedule.exists()){
			result = isAllowedToDeleteMySchedule(mySchedule);
		}
		//invalidate the object returned by eventId.
		if(mySchedule != null){
			mySchedule.invalidate();
		}
		return result;
	}
	
	@Override
	public QMFragment getMainFragment(Bundle bundle) {
		// A null bundle is replaced so the ids can be added. A caller's bundle is modified in
		// place and passed to the fragment.
		if(bundle == null){
			bundle = new Bundle();
		}
		bundle.putString("component_id", getComponentId());
		bundle.putString("snapEventAppId", getQMQuickEvent().getAppId());
		QMFragment frag = MyScheduleListFragment.newInstance(bundle);
		return frag;
	}
	
	@Override
	public Intent getSearchIntent(Context context) {
		// Search is the events component's search, or null when that component is absent.
		QMComponent comp = getQMQuickEvent().getQMComponentsByName().get(QMEventsComponent.getComponentName());
		Intent intent = null;
		if(comp != null){
			intent = comp.getSearchIntent(context);
		}
		return intent;
	}
	
	public boolean isAllowedToDeleteMySchedule(QMMySchedule qMySchedule){
		// Example: under twoWay_restricted, an entry with userAdded 0 gives false, and one with
		// userAdded 1 gives true. Under oneWay_full every entry gives true.
		return (qMySchedule.getUserAdded() != 0 || !isMyScheduleReadOnly());
	}
	
	protected boolean isMyScheduleReadOnly(){
		// Only the two restricted types are read-only.
		return (MY_SCHEDULE_TYPE.oneWay_restricted.equals(this.mMyScheduleType) ||
				MY_SCHEDULE_TYPE.twoWay_restricted.equals(this.mMyScheduleType));
	}
	
	public boolean doesMyScheduleSyncToServer(){
		// Only the two twoWay types push changes to the server.
		return (MY_SCHEDULE_TYPE.twoWay_full.equals(this.mMyScheduleType) ||
				MY_SCHEDULE_TYPE.twoWay_restricted.equals(this.mMyScheduleType));
	}
	
	public boolean doesMyScheduleRequireNetwork(){
		// Every type except local needs the network. oneWay types refresh from the server but are
		// not synced, so their adds and deletes take the local branches below.
		return !MY_SCHEDULE_TYPE.local.equals(this.mMyScheduleType);
	}
	
	public void addToMySchedule(QMEvent qEvent, QMCallback<Boolean> callback){
		// Example: oneWay_full needs the network but does not sync, so it saves locally.
		// twoWay_full hands the event and callback to the helper and does not call the callback
		// here.
		if(doesMyScheduleRequireNetwork() && doesMyScheduleSyncToServer()){
			mMyScheduleNetworkHelper.addToMySchedule(qEvent, callback);
		}else{
			Exception potentialException = null;
			try {
				// Builds the entry from the event and the attendee id, then saves it. An exception
				// from init, save, analytics or the success post goes to the catch, which logs it
				// and posts the failure event.
				QMMySchedule ms = this.mMyScheduleDAO.init(qEvent, getQMQuickEvent().getQMUserManager().getUserAttendeeId());
				ms.save();
				getQMQuickEvent().getQMAnalyticsHelper().reportAnalyticsByDescription("MyScheduleAdd", qEvent.getObjectId());
				getEventBusInstance().post(new QMMyScheduleDidAddEventToMyScheduleEvent());
			} catch (Exception e) {
				potentialException = e;
				QL.with(getQMQuickEvent().getQMContext(), this).key("My Schedule").e("Could not save newly added Event into local MySchedule table. ", e);
				getEventBusInstance().post(new QMMyScheduleDidFailToAddEventToMyScheduleEvent());
			}
			// On success the callback gets (true, null). On failure it gets (false, exception). A
			// null callback is skipped.
			if(callback != null){
				callback.done(potentialException == null, potentialException);
			}
		}
	}
	
	public void deleteFromMySchedule(QMMySchedule qMySchedule, QMCallback<Boolean> callback){
		if(doesMyScheduleRequireNetwork() && doesMyScheduleSyncToServer()){
			mMyScheduleNetworkHelper.deleteFromMySchedule(qMySchedule, callback);
		}else{
			Exception potentialException = null;
			try {
				// The local delete calls inActivate on the entry itself rather than on the DAO.
				// The object id read first is what analytics reports under MyScheduleDelete.
				String eventId = qMySchedule.getMyScheduleObjectId();
				qMySchedule.inActivate();
				getQMQuickEvent().getQMAnalyticsHelper().reportAnalyticsByDescription("MyScheduleDelete", eventId);
				getEventBusInstance().post(new QMMyScheduleDidDeleteEventFromMyScheduleEvent());
			} catch (Exception e) {
				potentialException = e;
				QL.with(getQMQuickEvent().getQMContext(), this).key("My Schedule").e("Could not delete MySchedule from local MySchedule table.", e);
				getEventBusInstance().post(new QMMyScheduleDidFailDeleteEventFromMyScheduleEvent());
			}
			// Same callback contract as the local add: (true, null) or (false, exception).
			if(callback != null){
				callback.done(potentialException == null, potentialException);
			}
		}
	}
	
	/**
	 * Replaces the helper built in onPostSetup. Refresh, add and delete calls made after this use
	 * the new one.
	 */
	public void setMyScheduleNetworkHelper(MyScheduleNetworkHelper mMyScheduleNetworkHelper) {
		this.mMyScheduleNetworkHelper = mMyScheduleNetworkHelper;
	}

	public MyScheduleDAO getMyScheduleDAO() {
		return mMyScheduleDAO;
	}

	/**
	 * Replaces the DAO used by list data, editability checks and local adds.
	 */
	public void setMyScheduleDAO(MyScheduleDAO mMyScheduleDAO) {
		this.mMyScheduleDAO = mMyScheduleDAO;
	}
	
	@Override
	public LoaderAdapterHelper<QMCursorBaseAdapter2,Cursor> getLoaderHelper() {
		// Each call returns a new cursor loader helper.
		return new CursorLoaderHelperImpl2();
	}

	@Override
	public Cursor getListData(Context ctx) {
		// The cursor covers only the entries of the current user's attendee id.
		return mMyScheduleDAO.getEventsListingData(getQMQuickEvent().getQMUserManager().getUserAttendeeId());
	}

	@Override
	public QMCursorAdapter2 getListAdapter(Context ctx, Cursor data) {
		QMStyleSheet styleSheet = getQMQuickEvent().getStyleSheet();
		// The venues component is optional, and without it the adapter receives a null VenueDAO.
		// The events component is dereferenced directly, so it must be registered.
		QMVenuesComponent qpVenuesComponent = (QMVenuesComponent)getQMQuickEvent().getQMComponentsByName().get(QMVenuesComponent.getComponentName());
		VenueDAO venueDAO = null;
		if(qpVenuesComponent != null){
			venueDAO = qpVenuesComponent.getVenueDAO();
		}
		QMEventsComponent qpEventsComponent = (QMEventsComponent)getQMQuickEvent().getQMComponentsByName().get(QMEventsComponent.getComponentName());
		EventDAO eventDAO = qpEventsComponent.getEventDAO();
		return new MyScheduleCursorRowAdapter(ctx, eventDAO, venueDAO, styleSheet, data, getListRowLayout());
	}
	
	@Override
	public Intent getOnListItemClickedIntent(Context context, int position, long id, Cursor data) {
		// The detail intent is requested without an object, and the clicked row id is carried in
		// the "ID" extra.
		Intent intent = getDetailIntent(context,null);
		if (intent!= null) {
			intent.putExtra("ID", id);
		}
		return intent;		
	}

	@Override
	public int getListRowLayout() {
		return R.layout.events_row;
	}

	@Override
	public String getListHeaderMessage(Context ctx) {
		// Defaults to this component's title and uses the events component's title when one is
		// registered. That title fills the localized empty-schedule message, whose fallback text
		// is the string resource.
		String compTitle = getTitle();
		QMComponent comp = getQMQuickEvent().getQMComponentsByName().get(QMEventsComponent.getComponentName());
		if(comp != null){
			compTitle = comp.getTitle();
		}
		
		return getLocaler().getString(L.LABEL_EMPTY_MY_SCHEDULE_MESSAGE,ctx.getString(R.string.LABEL_EMPTY_MY_SCHEDULE_MESSAGE),compTitle);
	}

	@Override
	public String getListTitle(Context ctx) {
		String compTitle = getTitle();
		// Unlike the header message, the title always uses this component's own title.
		String title = getLocaler().getString(L.LABEL_EMPTY_MY_SCHEDULE_TITLE, ctx.getString(R.string.LABEL_EMPTY_MY_SCHEDULE_TITLE),compTitle);
		return title;
	}
	
	@Override
	public int getPlaceholderResourceId() {
		return R.drawable.bg_my_schedule;
	}

	@Override
	public boolean providesOptionsMenu() {
		return true;
	}

	@Override
	public boolean getRegisterForContextMenu() {
		return true;
	}

	@Override
	public boolean getOnContextItemSelected(Context ctx, MenuItem item, Cursor data) {
		
		// Returns false, so context-menu selections are not handled here.
		return false;
	}

	@Override
	public void getOnCreateContextMenu(Context ctx, ContextMenu menu,
			View v, ContextMenu.ContextMenuInfo menuInfo, Cursor data) {
		// Builds a menu with an Edit header and one Remove item, both localized with resource
		// fallbacks. Selecting it is not handled by getOnContextItemSelected.
		menu.setHeaderTitle(getLocaler().getString(L.LABEL_EDIT, ctx.getString(R.string.LABEL_EDIT)));
		menu.add(getLocaler().getString(L.LABEL_REMOVE, TextUtility.getTextFromResource(ctx, R.string.LABEL_REMOVE)));
	
	}

	@Override
	public void getOnCreateOptionsMenu(Menu menu, MenuInflater inflater, Cursor data) {
		
	}

	@Override
	public boolean getOnOptionsItemSelected(Context ctx, MenuItem item, Cursor data) {
		
		return false;
	}

	@Override
	public QMStandardListProvider getListFragmentInterface() {
		return this;
	}
	
	/**
	 * When My Schedule is not local, login is required only if the current user is not
	 * logged in; otherwise the base class decides.
	 */
	@Override
	public boolean isLoginRequired() {
		return !mMyScheduleType.equals(MY_SCHEDULE_TYPE.local) ? !getQMQuickEvent().getQMUserManager().getUserLoggedIn() : super.isLoginRequired();
	}
	
	public QMComponent getConfiguredMyScheduleComponent() {
		// Returns this when configured. Otherwise it returns the quick meetings component if
		// present and configured, else null.
		QMComponent component = this;
		if(!isConfigured()) {
			QMComponent quickMeetingsComponent = getQMQuickEvent().getQMComponentsByName().get(QMQuickMeetingsComponent.getComponentName());
			component = (quickMeetingsComponent != null && quickMeetingsComponent.isConfigured()) ? quickMeetingsComponent : null;
		}
		return component;
	}
	
	protected QMEventBus getEventBusInstance() {
		// Every register, unregister and post in this class goes through this method, so a
		// subclass can supply a different bus.
		return QMEventBus.getInstance();
	}
}
