/*
 * Builds and caches Retrofit 1 RestAdapter and QPService instances per endpoint URL and app id.
 * getRestAdapter looks up the adapter for a URL and NetworkContext and, on a miss, builds one with
 * a JSON converter. getQPService then creates the service from an adapter and caches it under the
 * same key, so callers normally fetch the adapter first and pass it in. Each built adapter gets
 * its own background thread pool and the shared Client if one was given. Only for hosts the
 * trusted-domain manager accepts does it also get an interceptor that adds authorization and
 * user-agent headers.
 */
package com.dralatix.core.networking;

import com.google.gson.Gson;
import com.dralatix.core.networking.retrofit.QPJsonConverter;
import com.dralatix.core.tools.log.QL;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.android.AndroidLog;
import retrofit.client.Client;
import retrofit.converter.Converter;

public class NetworkManagerRetrofitCallCreator {

    private static final String TAG = NetworkManagerRetrofit.class.getName();

    /**
     * Adapters keyed by computeUniqueKey; once an entry is added, getRestAdapter returns it for
     * later calls with the same URL and app id.
     */
    Map<String, RestAdapter> restAdapters = new HashMap<String, RestAdapter>();
    /**
     * Services keyed the same way as restAdapters, but filled separately through getQPService.
     */
    Map<String, QPService> qpServices = new HashMap<String, QPService>();

    /**
     * Optional HTTP client; when null, each adapter keeps Retrofit's default client.
     */
    Client restAdapterClient;
    NetworkTrustedDomainManager trustedDomainManager;
    NetworkManagerLogLevel mLogLevel;

    QMNetworkHelper mNetworkHelper;

    public NetworkManagerRetrofitCallCreator(Client restAdapterClient, NetworkTrustedDomainManager trustedDomainManager, NetworkManagerLogLevel logLevel){
        this.restAdapterClient = restAdapterClient;
        this.trustedDomainManager = trustedDomainManager;
        this.mLogLevel = logLevel;
        mNetworkHelper = new QMNetworkHelper();
    }

    private RestAdapter buildRestAdapter(String url, NetworkContext networkContext, Converter converter){
        return buildRestAdapter(url, networkContext, converter, null, null);
    }

    private RestAdapter buildRestAdapter(String url, NetworkContext networkContext, Converter converter, Executor httpExecutor, Executor callbackExecutor){
        // A fresh cached pool per adapter; threads are created on demand and run at background
        // priority.
        Executor executor = getRestAdapterExecutor();
        // Only the HTTP executor is set here; a caller-supplied executor pair below replaces it.
        RestAdapter.Builder restAdapterBuilder = new RestAdapter.Builder().setEndpoint(url).setExecutors(executor, null)
                .setLog(new AndroidLog("Retrofit log")).setLogLevel(mLogLevel.getLogLevel());
        // Headers are added only for trusted hosts; an unparseable URL gets no interceptor, but
        // the adapter is still built with that endpoint.
        try {
            URL urlObject = new URL(url);
            boolean isTrustedDomain = trustedDomainManager.isTrustedDomainWithHost(urlObject.getHost());
            if (isTrustedDomain) {
                restAdapterBuilder.setRequestInterceptor(createRequestInterceptor(networkContext));
            }
        } catch (MalformedURLException e) {
        }

        // A null converter leaves Retrofit's default converter in place.
        if(converter != null){
            restAdapterBuilder.setConverter(converter);
        }
        // Both executors must be given; if either is null, the background pool from above stays.
        if(httpExecutor != null && callbackExecutor != null){
            restAdapterBuilder.setExecutors(httpExecutor, callbackExecutor);
        }
        if (restAdapterClient != null) {
            restAdapterBuilder.setClient(restAdapterClient);
        }
        RestAdapter restAdapter = restAdapterBuilder.build();
        return restAdapter;
    }
    private Executor getRestAdapterExecutor(){
        // Each new thread wraps the task so that it lowers its own priority before running it; all
        // threads share the name QMRetrofit-Idle.
        return Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(final Runnable r) {
                return new Thread(new Runnable() {
                    @Override
                    public void run() {
                        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                        r.run();
                    }
                }, "QMRetrofit-Idle");
            }
        });
    }
    public RestAdapter buildDownloadFileRestAdapter(String url, NetworkContext networkContext, Converter converter){
        RestAdapter adapter = null;
        URL urlObject;
        try {
            urlObject = new URL(url);
        } catch (MalformedURLException e) {
            return adapter;
        }
        String baseUrl = urlObject.getProtocol() + "://" + urlObject.getAuthority();
        adapter = buildRestAdapter(baseUrl, networkContext, converter, null, null);
        return adapter;
    }
    /**
     * Uses a QPJsonConverter over a new Gson and stores the result, replacing any entry under the
     * same key.
     */
    private RestAdapter buildAndInsertRestAdapter(String url, NetworkContext networkContext) {
        RestAdapter restAdapter = buildRestAdapter(url, networkContext, new QPJsonConverter(new Gson()));
        restAdapters.put(computeUniqueKey(url, networkContext), restAdapter);
        return restAdapter;
    }
    /**
     * Builds on the first request for a URL and app id pair and returns the cached adapter
     * afterwards.
     */
    public RestAdapter getRestAdapter(String url, NetworkContext networkContext) {
        RestAdapter toReturn;
        String key = computeUniqueKey(url, networkContext);
        if (restAdapters.containsKey(key)){
            toReturn = restAdapters.get(key);
        } else {
            toReturn = buildAndInsertRestAdapter(url, networkContext);
        }
        return toReturn;
    }
    public QPService buildAndInsertQPService(String url, NetworkContext networkContext, RestAdapter restAdapter) {
        QPService qpService = restAdapter.create(QPService.class);
        qpServices.put(computeUniqueKey(url, networkContext), qpService);
        return qpService;
    }

    /**
     * The restAdapter argument is used only on a cache miss; once a service exists for the key,
     * that service is returned even if a different adapter is passed.
     */
    public QPService getQPService (String url, NetworkContext networkContext, RestAdapter restAdapter) {
        QPService toReturn;
        String key = computeUniqueKey(url, networkContext);
        if (qpServices.containsKey(key)){
            toReturn = qpServices.get(key);
        } else {
            toReturn = buildAndInsertQPService(url, networkContext, restAdapter);
        }
        return toReturn;
    }

    private static String computeUniqueKey(String url, NetworkContext networkContext){
        return url + networkContext.getAppId();
    }
    /**
     * Runs on every request of an adapter whose host was trusted, so a fresh Authorization value
     * is generated each time.
     */
    protected RequestInterceptor createRequestInterceptor(final NetworkContext networkContext) {
        return new RequestInterceptor() {
            @Override
            public void intercept(RequestInterceptor.RequestFacade request) {
                // If header generation throws, the failure is logged and the request goes out
                // without Authorization; User-Agent is still added.
                try {
                    String authorizationHeader = mNetworkHelper.getAuthenticationHeader(networkContext.getAppId(), QMNetworkHelper.SERVER_KEY);
                    request.addHeader(QMNetworkHelper.HEADER_KEY_AUTHORIZATION, authorizationHeader);
                } catch (Exception e) {
                    QL.tag(networkContext, TAG).e("Auth header generation failed: " + e.getMessage());
                }
                request.addHeader(QMNetworkHelper.HEADER_KEY_USER_AGENT, mNetworkHelper.getUserAgent());
            }
        };
    }

}
