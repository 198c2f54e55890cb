/*
 * Loads the locales an event offers by sending a JSON-RPC request named getAvailableLocales, with
 * the app id as its only parameter, through the injected network manager. When a reply arrives,
 * the "locales" array is parsed into a fresh list, which replaces mLoadedLocales before the
 * callback is told true. A network error or an unreadable reply reports false with its exception
 * and keeps the previous list.
 */
package com.dralatix.quickstart.configuration;

import com.dralatix.conference.languages.data.QMLocale;
import com.dralatix.core.QMContext;
import com.dralatix.core.networking.NetworkCompletionBaseCallback;
import com.dralatix.core.networking.NetworkContext;
import com.dralatix.core.networking.NetworkManagerException;
import com.dralatix.core.networking.NetworkManagerInterface;
import com.dralatix.core.networking.retrofit.QPJsonRequestBody;
import com.dralatix.core.tools.log.QL;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import javax.inject.Inject;

/**
 * RPC getAvailableLocales, params [appId]; the reply lists the locales as
 * {"locales":[{"name":"English","code":"en_US"}, …]}.
 */
public class LocaleNetworkHelperImpl implements LocaleNetworkHelper {

    static final String GET_AVAILABLE_LOCALES_RPC_METHOD_NAME = "getAvailableLocales";

    /**
     * Set by field injection rather than by the constructor, so the instance must be injected
     * before getAvailableLocales is called.
     */
    @Inject
    NetworkManagerInterface networkManager;

    private final QMQuickEvent mQMQuickEvent;
    private final QMContext mQMContext;
    /**
     * volatile because the reply callback may run on a different thread from the one that calls
     * getLoadedLocales. The list is swapped whole and never changed in place, so a reader sees
     * either the old list or the new one. It starts empty, so callers get no null before the first
     * load.
     */
    private volatile ArrayList<QMLocale> mLoadedLocales = new ArrayList<QMLocale>();

    public LocaleNetworkHelperImpl(QMQuickEvent qmQuickEvent) {
        mQMQuickEvent = qmQuickEvent;
        mQMContext = qmQuickEvent.getQMContext();
    }

    @Override
    public void getAvailableLocales(final QMCallback<Boolean> callback) {
        String url = mQMQuickEvent.getRPCUrl(GET_AVAILABLE_LOCALES_RPC_METHOD_NAME);

        QPJsonRequestBody requestBody = new QPJsonRequestBody();
        requestBody.method = GET_AVAILABLE_LOCALES_RPC_METHOD_NAME;
        requestBody.params = new ArrayList<Object>();
        // The app id is the only RPC parameter; the same id also goes into the network context
        // below.
        requestBody.params.add(mQMQuickEvent.getAppId());

        NetworkContext networkContext = new NetworkContext();
        networkContext.setAppId(mQMQuickEvent.getAppId());

        networkManager.callRPCMethodName(url, networkContext, requestBody, null, new NetworkCompletionBaseCallback() {
            @Override
            public void done(String result, NetworkManagerException networkManagerException) {
                super.done(result, networkManagerException);
                if (networkManagerException != null) {
                    callback.done(false, networkManagerException);
                    return;
                }
                try {
                    // Assigned only after the whole reply has parsed, so a bad reply never leaves
                    // a half-filled list.
                    mLoadedLocales = parseLocales(result);
                } catch (Exception e) {
                    QL.with(mQMContext, this).e("Could not read the available locales.", e);
                    callback.done(false, e);
                    return;
                }
                callback.done(true, null);
            }
        });
    }

    private ArrayList<QMLocale> parseLocales(String result) throws Exception {
        // Throws JSONException when the reply is not a JSON object or lacks a "locales" array; the
        // catch above turns that into a false result.
        JSONArray localesArray = new JSONObject(result).getJSONArray("locales");
        ArrayList<QMLocale> locales = new ArrayList<QMLocale>();
        for (int i = 0; i < localesArray.length(); i++) {
            JSONObject locale = localesArray.getJSONObject(i);
            String code = locale.getString("code");
            // A missing name falls back to the code, so {"code":"en_US"} gives a locale named
            // "en_US"; a missing code throws and fails the whole load.
            locales.add(new QMLocale(locale.optString("name", code), code));
        }
        return locales;
    }

    @Override
    public ArrayList<QMLocale> getLoadedLocales() {
        return mLoadedLocales;
    }
}
