/*
 * Provides the web view screen: its intents open QMWebActivity and its fragments come from
 * QMWebFragment, each carrying the component id and app id. onPostSetup creates the network helper
 * and has the injector fill it, after which getHTTPHead forwards header requests for a URL to it,
 * so that call needs onPostSetup to have run. Refresh and search only log a warning, and search
 * returns no intent.
 */
package com.dralatix.conference.webview;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.webview.service.WebNetworkHelper;
import com.dralatix.conference.webview.service.WebNetworkHelperImpl;
import com.dralatix.core.dagger.Injector;
import com.dralatix.core.database.QMObject;
import com.dralatix.core.networking.NetworkManagerException;
import com.dralatix.core.tools.log.QL;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.qmactivity.QMWebActivity;
import com.dralatix.qmactivity.QMWebFragment;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.configuration.QMComponentBase;
import com.dralatix.quickstart.configuration.QMQuickEvent;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class QMWebViewComponent extends QMComponentBase {

    /**
     * Null until onPostSetup; only getHTTPHead reads it.
     */
    private WebNetworkHelper webNetworkHelper;

    public QMWebViewComponent(Context context, QMQuickEvent quickEvent, Injector injector) {
        super(context, quickEvent, injector);
    }

    public static String getComponentName() {
        return "WebView";
    }

    @Override
    public void setup(Context context) {
    }

    @Override
    public void onPostSetup(Context context) {
        super.onPostSetup(context);
        webNetworkHelper = new WebNetworkHelperImpl(getQMQuickEvent());
        // The helper is injected right after construction, so its injected members are filled
        // before getHTTPHead can use it.
        getInjector().inject(webNetworkHelper);
    }

    @Override
    protected Set<String> getDependentComponentNames(){
        // A new empty set is returned on every call, so this component lists no dependent
        // components.
        Set<String> dependentComponents = new HashSet<String>();
        return dependentComponents;
    }

    @Override
    public void tearDown() {
    }

    @Override
    public void refresh() {
        QL.with(getQMQuickEvent().getQMContext(), this).w("refresh is currently unsupported for the WebView Component");
    }

    @Override
    public void refresh(QMCallback refresh) {
        QL.with(getQMQuickEvent().getQMContext(), this).w("refresh is currently unsupported for the WebView Component");
    }

    @Override
    public Intent getDetailIntent(Context context, QMObject object) {
        Intent i = new Intent(context, QMWebActivity.class);
        i.putExtra("component_id", getComponentId());
        i.putExtra("snapEventAppId", getQMQuickEvent().getAppId());
        return i;
    }

    @Override
    public QMFragment getDetailFragment(Context context, QMObject object) {
        // Detail fragments receive only the two ids; unlike getMainFragment, no zoom flag is
        // added.
        Bundle bundle = new Bundle();
        bundle.putString("component_id", getComponentId());
        bundle.putString("snapEventAppId", getQMQuickEvent().getAppId());
        QMFragment frag = QMWebFragment.newInstance(bundle);
        return frag;
    }

    @Override
    public Intent getMainViewIntent(Context context) {
        Intent intent = new Intent(context, QMWebActivity.class);
        intent.putExtra("component_id", getComponentId());
        intent.putExtra("snapEventAppId", getQMQuickEvent().getAppId());
        return intent;
    }

    @Override
    public QMFragment getMainFragment(Bundle bundle) {
        // A null bundle is replaced; a supplied bundle is reused, and its id entries are
        // overwritten.
        if(bundle==null){bundle = new Bundle();}
        bundle.putString("component_id", getComponentId());
        bundle.putString("snapEventAppId", getQMQuickEvent().getAppId());
        bundle.putBoolean(QMBundleKeys.QM_WEBVIEW_ENABLE_ZOOMING, true);
        QMFragment frag = QMWebFragment.newInstance(bundle);
        return frag;
    }

    @Override
    public Intent getSearchIntent(Context context) {
        QL.with(getQMQuickEvent().getQMContext(), this).w("search is unsupported for the WebView Component");
        return null;
    }

    /**
     * Any NetworkManagerException thrown by the helper passes straight to the caller.
     */
    public Map<String, String> getHTTPHead(String webViewUrl) throws NetworkManagerException {
        return webNetworkHelper.getHTTPHead(webViewUrl);
    }

    @Override
    public String getAnalyticsName() {
        // The analytics name is the fixed component name, WebView.
        return getComponentName();
    }
}
