/*
 * Sends cached RPC requests through the injected caching network manager. Both send methods build
 * a NetworkContext with the app id, an empty callback key and caching turned off, wrap the method
 * type, name and params in a QPJsonRequestBody, and call the manager. The synchronous path first
 * converts JSONArray params to lists, treats any non-null result as success and then posts a
 * QMCacheWebServiceSentEvent. The asynchronous path reports through a callback that accepts a
 * reply parsing as either a JSON object or a JSON array.
 */
package com.dralatix.quickstart.configuration;

import com.dralatix.core.networking.NetworkCompletionBaseCallback;
import com.dralatix.core.networking.NetworkCompletionCallback;
import com.dralatix.core.networking.NetworkContext;
import com.dralatix.core.networking.NetworkManagerException;
import com.dralatix.core.networking.NetworkManagerInterface;
import com.dralatix.core.networking.retrofit.QPJsonRequestBody;
import com.dralatix.core.tools.bus.QMEventBus;
import com.dralatix.quickstart.configuration.event.QMCacheWebServiceSentEvent;

import java.util.ArrayList;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CacheNetworkHelperImpl implements CacheNetworkHelper {
    /**
     * Shared by both send paths, so it must be injected before either method is called.
     */
    @Inject
    NetworkManagerInterface networkManagerCachingRetrofit;

    @Override
    public boolean sendCacheSynchronous(String appId, String relativePath, String webServiceMethodName, int methodType, JSONArray params)
            throws NetworkManagerException, JSONException {
        boolean resultSuccess = false;
        NetworkContext currentContext = new NetworkContext();
        currentContext.setAppId(appId);
        currentContext.callbackKey = "";
        currentContext.cacheRequired = false;
        String result = null;
        QPJsonRequestBody requestBody = new QPJsonRequestBody(methodType, webServiceMethodName, convertJSONArrayParamToArrayList(params));
        // Exceptions from the manager propagate to the caller; a null result means failure, and
        // then no event is posted.
        result = networkManagerCachingRetrofit.callRPCMethodNameSynchronous(relativePath, currentContext, requestBody, null);
        if(null != result){
            resultSuccess = true;
        }
        if (resultSuccess) {

            // The event always carries a JSONObject: a reply that is not a JSON object, such as
            // "[1]", yields an empty one.
            QMEventBus.getInstance().post(new QMCacheWebServiceSentEvent(webServiceMethodName,createJSONObjectFromString(result)));
        }
        return resultSuccess;
    }

    @Override
    public void sendCache(String appId, String relativePath, String webServiceMethodName,
                          int methodType, ArrayList<Object> arraylist, QMCallback<Boolean> qmCallback) {
        NetworkCompletionCallback networkCompletionCallback = getSendCacheJSONNetworkCallback(qmCallback);
        NetworkContext currentContext = new NetworkContext();
        currentContext.setAppId(appId);
        currentContext.callbackKey = "";
        currentContext.cacheRequired = false;
        QPJsonRequestBody requestBody = new QPJsonRequestBody(methodType, webServiceMethodName, arraylist);
        // Returns at once; the outcome reaches qmCallback only through the completion callback
        // built above.
        networkManagerCachingRetrofit.callRPCMethodName(relativePath, currentContext, requestBody, null, networkCompletionCallback);
    }

    /*********
     * Internal Methods
     ***********/

    protected NetworkCompletionCallback getSendCacheJSONNetworkCallback(final QMCallback<Boolean> qmCallback) {
        NetworkCompletionCallback callback = new NetworkCompletionBaseCallback() {
            @Override
            public void done(String results, NetworkManagerException e) {
                // The base handling runs first, and only then is the result mapped to a boolean
                // for qmCallback.
                super.done(results, e);

                if (null != e) {
                    if (null != qmCallback) {
                        qmCallback.done(false, e);
                    }
                } else {
                    JSONObject response = null;
                    JSONArray arr = null;
                    JSONException ex = null;
                    // The reply is parsed both as an object and as an array; either parse
                    // succeeding counts as success, so "{}" and "[]" both give true.
                    try {
                        response = new JSONObject(results);
                    } catch (JSONException ex3) {
                        ex = ex3;
                    }

                    try {
                        arr = new JSONArray(results);
                    } catch (JSONException ex2) {
                        // When both parses fail, ex ends up holding the array parse error, which
                        // is passed to qmCallback together with false.
                        ex = ex2;

                    }
                    // With a null qmCallback the outcome is simply dropped.
                    if (null != qmCallback) {
                        boolean success = null != response || null != arr;
                        Exception exReturn = null;
                        if(success){
                            exReturn = null;
                        }else if(null != ex){
                            exReturn = ex;
                        }
                        qmCallback.done(success, exReturn);
                    }


                }
            }
        };
        return callback;
    }

    /**
     * Recursively turns nested JSONArrays into ArrayLists and JSONObjects into their JSON text,
     * leaving other values unchanged; e.g. [1, {"a":2}, [3]] becomes 1, the string {"a":2}, and an
     * ArrayList holding 3.
     */
    protected ArrayList<Object> convertJSONArrayParamToArrayList(JSONArray params) throws JSONException{
        ArrayList<Object> convertedParams = new ArrayList<Object>();
        for(int i = 0; i < params.length(); i++){
            Object obj = params.get(i);
            if(obj instanceof JSONArray){
                obj = convertJSONArrayParamToArrayList((JSONArray)obj);
            }else if(obj instanceof JSONObject){
                obj = obj.toString();
            }
            convertedParams.add(obj);
        }
        return convertedParams;
    }

    /**
     * Never throws: text that does not parse as an object gives an empty JSONObject instead.
     */
    protected JSONObject createJSONObjectFromString(String jsonString) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(jsonString);
        } catch (JSONException json) {
            jsonObject = new JSONObject();
        }
        return jsonObject;
    }
}
