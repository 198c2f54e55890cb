/*
 * Provides the login feature of an event app: it builds the login screens, reads which logon type
 * is configured, and passes log-on and password-reset requests to a network helper. The helper is
 * created and injected in onPostSetup, so logOn and retrievePassword rely on that having run,
 * since mNetworkHelper is null before. Each log-on result is wrapped so that a QMLogOnEvent with
 * the outcome is posted on the event bus before the caller's callback runs. Logout ends the user
 * and analytics sessions, and getIntentAfterLogout gives the intent that reopens the startup flow
 * at its login step.
 */
package com.dralatix.conference.logon;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.attendees.QMAttendeesComponent;
import com.dralatix.conference.logon.event.QMLogOnEvent;
import com.dralatix.conference.logon.service.LogonNetworkHelper;
import com.dralatix.conference.logon.service.LogonNetworkHelperImpl;
import com.dralatix.conference.logon.view.LoginActivity;
import com.dralatix.conference.logon.view.LoginForComponentWarningFragment;
import com.dralatix.conference.start.AppStartupFlowActivity;
import com.dralatix.conference13.R;
import com.dralatix.core.dagger.Injector;
import com.dralatix.core.database.QMObject;
import com.dralatix.core.tools.bus.QMEventBus;
import com.dralatix.core.tools.log.QL;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.configuration.QMComponentBase;
import com.dralatix.quickstart.configuration.QMQuickEvent;
import com.dralatix.quickstart.localization.L;

import java.util.HashSet;
import java.util.Set;

public class QMLogonComponent extends QMComponentBase {

    /**
     * Key of the configuration field that getLogonType reads.
     */
    static final String FIELD_LOGON_TYPE = "logonType";

    /**
     * Created in onPostSetup and null until then, so logOn and retrievePassword must not run
     * before setup finishes.
     */
    protected LogonNetworkHelper mNetworkHelper;

    public QMLogonComponent(Context context, QMQuickEvent quickEvent, Injector injector){
        super(context, quickEvent, injector);
        setTitle(context.getString(R.string.LABEL_LOGIN));
    }

    public static String getComponentName(){
        return "Logon";
    }

    @Override
    public String getStringKey() {
        return L.LABEL_LOGIN.name();
    }

    @Override
    public void setup(Context context) {
    }

    @Override
    protected Set<String> getDependentComponentNames() {
        // The helper's constructor looks up the attendees component by this name and casts it, so
        // that component has to be present; listing it here declares the dependency.
        Set<String> dependentComponents = new HashSet<String>();
        dependentComponents.add(QMAttendeesComponent.getComponentName());
        return dependentComponents;
    }

    @Override
    public void onPostSetup(Context context) {
        super.onPostSetup(context);
        // The helper is built first and then has its injected fields filled by the next line;
        // using it between the two would leave its network manager null.
        mNetworkHelper = new LogonNetworkHelperImpl(getQMQuickEvent(), context);
        getInjector().inject(mNetworkHelper);
    }

    @Override
    public void tearDown() {

    }

    @Override
    public void refresh() {

    }

    @Override
    public void refresh(QMCallback callback) {

    }

    @Override
    public Intent getDetailIntent(Context context, QMObject object) {
        // Log on has no detail screen, so callers get null and must handle it.
        QL.with(getQMQuickEvent().getQMContext(),this).w("No Detail for Log On");
        return null;
    }

    @Override
    public QMFragment getDetailFragment(Context context, QMObject object) {
        QL.with(getQMQuickEvent().getQMContext(),this).w("No Detail for Log On");
        return null;
    }

    @Override
    public Intent getMainViewIntent(Context context) {
        // The login activity gets the component id and app id as extras, under the same keys that
        // getMainFragment puts in its bundle.
        final Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("component_id",this.getComponentId());
        intent.putExtra("snapEventAppId",getQMQuickEvent().getAppId());
        return intent;
    }

    @Override
    public QMFragment getMainFragment(Bundle bundle) {
        // A null bundle is replaced so the keys can always be added; a bundle that is passed in is
        // changed in place.
        if(bundle == null){
            bundle = new Bundle();
        }
        bundle.putString("component_id", this.getComponentId());
        bundle.putString("snapEventAppId", getQMQuickEvent().getAppId());
        QMFragment frag = LoginForComponentWarningFragment.newInstance(bundle);
        return frag;

    }

    @Override
    public Intent getSearchIntent(Context context) {
        QL.with(getQMQuickEvent().getQMContext(), this).w("No Search for Log On");
        return null;
    }

    /**
     * Possible logon settings; stringValue keeps the spaced form, such as "Event Level", while the
     * constant names have no spaces.
     */
    public static enum LOGON_TYPE {
        Invalid ("Invalid"),
        FeatureLevel ("Feature Level"),
        EventLevel ("Event Level");
        private final String stringValue;
        private LOGON_TYPE(String s) {
            stringValue = s;
        }
        public String getStringValue() {
            return stringValue;
        }
    }

    public LOGON_TYPE getLogonType(){

        // Stays Invalid when the field is empty or does not match a constant name.
        LOGON_TYPE configuredLogonType = LOGON_TYPE.Invalid;
        String logonTypeString = getField(FIELD_LOGON_TYPE);
        if(!TextUtils.isEmpty(logonTypeString)) {
            // configured values contain spaces ("Event Level"); enum names do not
            logonTypeString = logonTypeString.replaceAll(" ", "");
            try{
                // valueOf is case-sensitive: "Feature Level" becomes "FeatureLevel" and maps to
                // FeatureLevel, but "feature level" becomes "featurelevel", throws, is logged, and
                // leaves Invalid.
                configuredLogonType =  LOGON_TYPE.valueOf(logonTypeString);
            }catch(IllegalArgumentException e){
                QL.with(getQMQuickEvent().getQMContext(), this)
                        .e(String.format("invalid logonType value = %s", logonTypeString));
            }
        }

        return configuredLogonType;
    }

    private QMCallback<Boolean> getLogInCallback(
            final QMCallback<Boolean> uiUpdateCallback) {
            // Wraps the caller's callback: it first posts a QMLogOnEvent carrying the outcome,
            // then passes success and exception on unchanged if a callback was given.
            return new QMCallback<Boolean>() {

                @Override
                public void done(Boolean success, Exception e) {
                    if(success) {
                        QMLogOnEvent event = new QMLogOnEvent();
                        event.logInSuccess = true;
                        QMEventBus.getInstance().post(event);
                    } else {
                        QMLogOnEvent event = new QMLogOnEvent();
                        event.logInSuccess = false;
                        QMEventBus.getInstance().post(event);
                    }
                    if(uiUpdateCallback != null)
                        uiUpdateCallback.done(success,e);
                }
            } ;
    }

    public void logout() {
        // Logs the user out, then records a secondary success analytics event and ends the current
        // analytics session.
        getQMQuickEvent().getQMUserManager().logOut();
        getQMQuickEvent().getQMAnalyticsHelper().
                reportAnalyticsByKey(getAnalyticsName(), "success:secondary", "");
        getQMQuickEvent().getQMAnalyticsHelper().stopCurrentSession();

    }

    public Intent getIntentAfterLogout(Context context){
        Intent startIntent = new Intent(context, AppStartupFlowActivity.class);
        Bundle bundle = new Bundle();
        // Step name that tells the startup flow to begin at its login step.
        bundle.putString(QMBundleKeys.STARTUP_SEQUENCE_STEP_NAME, "showQuickEventLogin");
        startIntent.putExtras(bundle);
        // If the startup activity is already in the task, the activities above it are finished
        // instead of a new copy being stacked on top.
        startIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return startIntent;
    }

    public void logOn(QMCallback<Boolean> completionCallback, String userName, String pass, Boolean getUserInfo, QMCallback<Integer> progressCallback) {

        // Only the completion callback is wrapped, so the bus event goes out; the progress
        // callback is passed through as given.
        mNetworkHelper.logOn(getLogInCallback(completionCallback), userName, pass, getUserInfo, progressCallback);
    }

    public void retrievePassword(QMCallback<Boolean> completionCallback, String email, QMCallback<Integer> progressCallback){
        // This callback is not wrapped, so no QMLogOnEvent is posted for password retrieval.
        mNetworkHelper.forgetPassword(completionCallback, email, progressCallback);
    }

}
