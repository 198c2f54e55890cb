/*
 * Plugs the Events feature into the quick-start component framework. setup builds the event data
 * access object and onPostSetup then builds the detail-view helper, so getEventDAO and
 * getDetailFragmentInterface return null until those hooks have run. The intent and fragment
 * factories open the event list, detail and search screens. Each one passes the component id under
 * "component_id" and the app id under "snapEventAppId", and the detail fragment also passes the
 * object id under "ID". getDependentComponentNames tells the framework which other feature
 * components the events screens draw on.
 */
package com.dralatix.conference.events;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dralatix.conference.documents.QMDocumentsComponent;
import com.dralatix.conference.events.dao.EventDAO;
import com.dralatix.conference.events.dao.EventDAOImpl;
import com.dralatix.conference.events.view.EventsViewPagerActivity;
import com.dralatix.conference.events.view.EventsViewPagerFragment;
import com.dralatix.conference.events.view.details.EventDetailsTabFragmentActivity;
import com.dralatix.conference.events.view.details.EventDetailsViewPagerFragment;
import com.dralatix.conference.events.view.details.QMEventDetailViewFragmentHelper;
import com.dralatix.conference.events.view.search.EventSearchActivity;
import com.dralatix.conference.joinin.QMJoinInComponent;
import com.dralatix.conference.logon.QMLogonComponent;
import com.dralatix.conference.mynotes.QMMyNotesComponent;
import com.dralatix.conference.myschedule.QMMyScheduleComponent;
import com.dralatix.conference.sessionqa.QMSessionQAComponent;
import com.dralatix.conference.speakers.QMSpeakersComponent;
import com.dralatix.conference.surveys.QMSurveysComponent;
import com.dralatix.conference.venues.QMVenuesComponent;
import com.dralatix.conference13.R;
import com.dralatix.core.dagger.Injector;
import com.dralatix.core.database.QMObject;
import com.dralatix.core.tools.log.QL;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.qmactivity.detailwidget.QMDetailsFragmentHelperInterface;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.configuration.QMComponentBase;
import com.dralatix.quickstart.configuration.QMQuickEvent;
import com.dralatix.quickstart.localization.L;

import java.util.HashSet;
import java.util.Set;

public class QMEventsComponent extends QMComponentBase {

	/**
	 * Assigned in setup and replaceable through setEventDAO.
	 */
	private EventDAO mEventDAO;
	/**
	 * Created in onPostSetup, after the base class's own post-setup work, and handed out by
	 * getDetailFragmentInterface.
	 */
	private QMEventDetailViewFragmentHelper mDetailViewHelper;
	
	public QMEventsComponent(Context context, QMQuickEvent quickevent, Injector injector) {
		super(context, quickevent, injector);
	}
	
	public static String getComponentName(){
		return "Events";
	}
	
	@Override
	public void setup(Context context) {
		// The DAO is built from the quick event's context, its locale manager and the component's
		// database manager.
		mEventDAO = new EventDAOImpl(getQMQuickEvent().getQMContext(),
				getQMQuickEvent().getQMEventLocaleManager(),
				getDatabaseManager());
	}
	
	@Override
	public void onPostSetup(Context context){
		super.onPostSetup(context);
		mDetailViewHelper = new QMEventDetailViewFragmentHelper(getQMQuickEvent());
	}

	@Override
	protected Set<String> getDependentComponentNames() {
		// Returns a new set on each call with nine component names, so callers can change it
		// without touching this component.
		Set<String> dependentComponents = new HashSet<String>();
		dependentComponents.add(QMDocumentsComponent.getComponentName());
		dependentComponents.add(QMJoinInComponent.getComponentName());
		dependentComponents.add(QMLogonComponent.getComponentName());
		dependentComponents.add(QMMyNotesComponent.getComponentName());
		dependentComponents.add(QMMyScheduleComponent.getComponentName());
		dependentComponents.add(QMSessionQAComponent.getComponentName());
		dependentComponents.add(QMSpeakersComponent.getComponentName());
		dependentComponents.add(QMSurveysComponent.getComponentName());
		dependentComponents.add(QMVenuesComponent.getComponentName());
		return dependentComponents;
	}

	@Override
	public void tearDown() {

	}
	
	@Override
	public void refresh() {
		// Refresh only logs a warning naming this component and reloads nothing.
		QL.with(getQMQuickEvent().getQMContext(), this).w("refresh is currently unsupported for the "+getComponentName()+" Component");
	}

	@Override
	public void refresh(QMCallback callback) {
		// The callback is not called here; only a warning is logged.
		QL.with(getQMQuickEvent().getQMContext(), this).w("refresh is currently unsupported for the "+getComponentName()+" Component");
	}

	@Override
	public Intent getDetailIntent(Context context, QMObject qmObject) {
		Intent intent = new Intent(context, EventDetailsTabFragmentActivity.class);
		intent.putExtra("component_id", getComponentId());
		// The title is looked up through the quick event's localizer, with the bundled
		// LABEL_DETAILS string as the default.
		intent.putExtra("activity_title", getQMQuickEvent().getLocaler().getString(L.LABEL_DETAILS, context.getString(R.string.LABEL_DETAILS)));
		intent.putExtra("snapEventAppId", getQMQuickEvent().getAppId());
		return intent;
	}
	
	@Override
	public QMFragment getDetailFragment(Context context, QMObject qmObject) {
		// qmObject must be non-null, because its id is read into the "ID" argument.
		Bundle bundle = new Bundle();
		bundle.putString("component_id", getComponentId());
		bundle.putString("snapEventAppId", getQMQuickEvent().getAppId());
		bundle.putLong("ID", qmObject.getId());
		QMFragment frag = EventDetailsViewPagerFragment.newInstance(bundle);
		return frag;
	}

	@Override
	public Intent getMainViewIntent(Context context) {
		Intent intent = new Intent(context, EventsViewPagerActivity.class);
		intent.putExtra("component_id", getComponentId());
		intent.putExtra("snapEventAppId", getQMQuickEvent().getAppId());
		return intent;
	}
	
	@Override
	public QMFragment getMainFragment(Bundle bundle) {
		// A null bundle is replaced with a new one. A caller's bundle is changed in place, and its
		// "component_id" and "snapEventAppId" values are overwritten.
		if(bundle==null){
			bundle = new Bundle();
		}
		bundle.putString("component_id", getComponentId());
		bundle.putString("snapEventAppId", getQMQuickEvent().getAppId());
		QMFragment frag = EventsViewPagerFragment.newInstance(bundle);
		return frag;
	}

	@Override
	public Intent getSearchIntent(Context context) {
		Intent intent = new Intent(context, EventSearchActivity.class);
		Bundle b = new Bundle();
		b.putString("component_id", getComponentId());
		b.putString("snapEventAppId", getQMQuickEvent().getAppId());
		intent.putExtras(b);
		// setFlags replaces every flag on the intent, so the search screen opens with only
		// FLAG_ACTIVITY_NO_ANIMATION set.
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		return intent;
	}

	public EventDAO getEventDAO() {
		return mEventDAO;
	}
	
	@Override
	public  QMDetailsFragmentHelperInterface getDetailFragmentInterface(){
		return mDetailViewHelper;
	}

	/**
	 * Lets a subclass put in a different DAO, for example after setup has created the default one.
	 */
	protected void setEventDAO(EventDAO eventDAO) {
		this.mEventDAO = eventDAO;
	}
	
	@Deprecated
	public enum EVENT_DETAILS_TAB{
		info(QMEventsComponent.getComponentName()),
		speakers(QMSpeakersComponent.getComponentName()),
		surveys(QMSurveysComponent.getComponentName()),
		documents(QMDocumentsComponent.getComponentName());
		
		private String componentName;
		
		EVENT_DETAILS_TAB(String componentName){
			this.componentName = componentName;
		}
		public String getComponentName(){
			return this.componentName;
		}
	}
}
