/*
 * Component behind the user's own profile screen. onPostSetup runs the base post-setup, takes the
 * attendee DAO from the Attendees component (its only declared dependency), builds the settings
 * network helper and injects it. Every save, upload and remove method passes straight through to
 * that helper, so each one needs onPostSetup or setSettingsNetworkHelper to have run first. The
 * main view is offered as an activity intent and as a fragment, both carrying the component id and
 * app id. Detail and search views are not supported and return null, and refresh and tearDown do
 * nothing.
 */
package com.dralatix.conference.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dralatix.conference.attendees.QMAttendeesComponent;
import com.dralatix.conference.attendees.dao.AttendeeDAO;
import com.dralatix.conference.settings.service.SettingsNetworkHelper;
import com.dralatix.conference.settings.service.SettingsNetworkHelperImpl;
import com.dralatix.conference.settings.view.MyProfileFragment;
import com.dralatix.conference.settings.view.MyProfileFragmentActivity;
import com.dralatix.conference13.R;
import com.dralatix.core.dagger.Injector;
import com.dralatix.core.database.QMObject;
import com.dralatix.core.tools.log.QL;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.configuration.QMComponentBase;
import com.dralatix.quickstart.configuration.QMQuickEvent;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.TextUtility;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class QMSettingsComponent extends QMComponentBase {

	/**
	 * Null until onPostSetup or setSettingsNetworkHelper assigns it; the delegating methods below
	 * dereference it without a check.
	 */
	private SettingsNetworkHelper mNetworkHelper;
	private AttendeeDAO mAttendeeDAO;
	
	public QMSettingsComponent(Context context,
			QMQuickEvent qmQuickEvent, Injector injector) {
		super(context, qmQuickEvent, injector);
	}

	public static String getComponentName() {
		return "Settings";
	}

	@Override
	public void setup(Context context) {}

	@Override
	public void onPostSetup(Context context) {
		super.onPostSetup(context);
		
		// The result is not null-checked, so this relies on the Attendees component being
		// registered; it is the dependency declared in getDependentComponentNames.
		QMAttendeesComponent attendeesComponent = (QMAttendeesComponent) getQMQuickEvent().getQMComponentsByName().get(QMAttendeesComponent.getComponentName());
		mAttendeeDAO = attendeesComponent.getQPAttendeeDAO();
		
		mNetworkHelper = 
				new SettingsNetworkHelperImpl(
						getQMQuickEvent(),
						getQMQuickEvent().getQMUserManager(),
						mAttendeeDAO);
				
		// Injection comes after construction, so the helper's injected members are filled once its
		// constructor arguments are in place.
		getInjector().inject(mNetworkHelper);
	}

	@Override
	public void tearDown() {

	}

	@Override
	protected Set<String> getDependentComponentNames() {
		// The Attendees component is the only dependency, because onPostSetup reads its attendee
		// DAO.
		Set<String> setOfDependentComponents = new HashSet<String>();
		setOfDependentComponents.add(QMAttendeesComponent.getComponentName());
		return setOfDependentComponents;
	}

	@Override
	public void refresh() {

	}

	@Override
	public void refresh(QMCallback callback) {

	}

	@Override
	public Intent getDetailIntent(Context context, QMObject qmItem) {
		// Settings has no detail screen; callers receive null and must handle it.
		QL.with(getQMQuickEvent().getQMContext(), this).d("No Detail Intent for Settings");
		return null;
	}

	@Override
	public QMFragment getDetailFragment(Context context, QMObject qmObject) {
		QL.with(getQMQuickEvent().getQMContext(), this).d("No Detail Fragment for Settings");
		return null;
	}

	@Override
	public Intent getMainViewIntent(Context context) {

		Intent intent = new Intent(context,
				MyProfileFragmentActivity.class);
		intent.putExtra("component_id", getComponentId());
		intent.putExtra("snapEventAppId", getQMQuickEvent().getAppId());
		// The title extra is added only when the component has no title of its own: the localized
		// "my profile" label is used, with the bundled string resource as its default.
		if(TextUtility.isEmpty(getTitle())){
			intent.putExtra("activity_title", getLocaler().getString(L.LABEL_MY_PROFILE_TITLE, context.getString(R.string.LABEL_MY_PROFILE_TITLE)));
		}
		return intent;
	}

	@Override
	public QMFragment getMainFragment(Bundle args) {
		// Null is accepted and replaced with a fresh bundle; a bundle passed in by the caller is
		// modified in place.
		if(args == null){
			args = new Bundle();
		}
		args.putString("component_id", getComponentId());
		args.putString("snapEventAppId", getQMQuickEvent().getAppId());
		QMFragment frag = MyProfileFragment.newInstance(args);
		return frag;
	}

	@Override
	public Intent getSearchIntent(Context context) {
		QL.with(getQMQuickEvent().getQMContext(), this).d("No Search for Settings");
		return null;
	}

    /**
     * Older entry point that sends three int display flags instead of a profile map; it only
     * delegates.
     */
    @Deprecated
	public void saveSettings(QMCallback<Boolean> completionCallback,
			int displayEmail, int displayPhone, int displayMessages,
			QMCallback<Integer> progressCallback) {
		mNetworkHelper.saveSettings(completionCallback, displayEmail,
				displayPhone, displayMessages, progressCallback);
	}
    
    /**
     * Map keys come from the view holders' save methods, for example "email", "bio" or
     * "allowEmail".
     */
    public void saveMyProfile(
    		QMCallback<Boolean> completionCallback,
	        Map<String, String> myProfileInfo,
			QMCallback<Integer> progressCallback){

    	mNetworkHelper.saveMyProfile(completionCallback, myProfileInfo, progressCallback);
    }

	
    public void updateMyProfilePhoto(QMCallback<String> completionCallback, Context cxt, String uploadUrl, byte[] imageData, Map<String, String> args, QMCallback<Integer> progressCallback){
    	mNetworkHelper.uploadMyProfilePhoto(completionCallback, cxt, uploadUrl, imageData, args, progressCallback);
    }
    
    public void removeMyProfilePhoto(QMCallback<Boolean> completionCallback, QMCallback<Integer> progressCallback){
    	mNetworkHelper.removeMyProfilePhoto(completionCallback, progressCallback);
    }
	
	/**
	 * Replaces the helper built in onPostSetup; if this is called before onPostSetup, onPostSetup
	 * later overwrites it.
	 */
	public void setSettingsNetworkHelper(SettingsNetworkHelper settingsHelper){
		mNetworkHelper = settingsHelper;
	}
	
	/**
	 * Returns an empty string rather than null when the Attendees component is not registered.
	 */
	public String getPhotoUploadURL() {
		QMAttendeesComponent attendeeComp = (QMAttendeesComponent) getQMQuickEvent().getQMComponentsByName().get(QMAttendeesComponent.getComponentName());
		return attendeeComp != null ? attendeeComp.getPhotoUploadURL() : "";
	}
	
}
