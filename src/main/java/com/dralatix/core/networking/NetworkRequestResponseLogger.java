/*
 * Writes network request and response details to the log through NetworkCallLogBuilder. Each call
 * uses one builder, adds values in a fixed order and flushes them with log(). Request logging
 * first serializes the body with Gson and redacts the second parameter of the login and
 * verifySnapEventPwd methods. Response logging is funneled through the five-argument
 * logResponseOfRequest, which caps the body at LOG_RESPONSE_LIMIT characters; the other overloads
 * only supply missing arguments or read a raw Retrofit Response.
 */
package com.dralatix.core.networking;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.dralatix.core.QMContext;
import com.dralatix.core.networking.retrofit.QPJsonRequestBody;

import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit.client.Response;

public class NetworkRequestResponseLogger {

    static final String LOG_REDACT = "<redact>";
    /**
     * Cap on logged response size: characters for string bodies, bytes for a raw Response.
     */
    static final int LOG_RESPONSE_LIMIT = 5000;

    NetworkTrustedDomainManager trustedDomainManager;

    public NetworkRequestResponseLogger(NetworkTrustedDomainManager trustedDomainManager) {
        this.trustedDomainManager = trustedDomainManager;
    }

    public void logNetworkRequest(QMContext qmContext, String url, QPJsonRequestBody requestBody) {
        String paramsAsJSONString = censorSensitiveRequestDataForLog(requestBody);
        NetworkCallLogBuilder builder = new NetworkCallLogBuilder(qmContext, url, true);
        builder.logValueSameLine("Url", url);
        builder.logValueSameLine("id", requestBody.getId());
        builder.logValueSameLine("Method", requestBody.method);
        // Reports whether the URL is on a trusted domain, the same condition under which adapters
        // attach the Authorization header.
        builder.logValueSameLine("ContainsAuthHeader", String.valueOf(trustedDomainManager.isTrustedDomainWithURL(url)));
        builder.logValueSeparateLine("Body", paramsAsJSONString);
        builder.log();
    }

    /**
     * Method names match regardless of case, and requestBody.method must be non-null. Redaction
     * happens only when the serialized body has a params array with at least two entries: params
     * ["user","secret"] is logged as ["user","<redact>"]. Other methods return Gson's output
     * unchanged.
     */
    protected String censorSensitiveRequestDataForLog(QPJsonRequestBody requestBody) {
        Gson gson = new Gson();
        String paramsAsJSONString = gson.toJson(requestBody);
        int indexToRedact = -1;
        // redact the sensitive parameter of login calls before logging
        if (requestBody.method.equalsIgnoreCase("login")) {
            indexToRedact = 1;
        } else if (requestBody.method.equalsIgnoreCase("verifySnapEventPwd")) {
            indexToRedact = 1;
        }
        if (indexToRedact >= 0) {
            JSONObject jsonBody = null;
            try {
                jsonBody = new JSONObject(paramsAsJSONString);
                JSONArray paramsArray = jsonBody.getJSONArray("params");
                if (paramsArray.length() >= 2) {
                    // JSONArray.put at an existing index overwrites that element.
                    paramsArray.put(indexToRedact, LOG_REDACT);
                }
            } catch (Exception e) {
            }
            paramsAsJSONString = jsonBody.toString();
        }
        return paramsAsJSONString;
    }

    public void logResponseOfRequest(QMContext qmContext, String url,
                                 QPJsonRequestBody request, String result) {

        logResponseOfRequest(qmContext, url, request.getId(), request.method, result);

    }

    public void logResponseOfRequest(QMContext qmContext, String url, String requestId, String requestMethod,
                                 String result) {

        String loggingResult = result;
        // Example: a 12000-character result is logged as its first 5000 characters; null passes
        // through untruncated.
        if(result != null && result.length() > LOG_RESPONSE_LIMIT){
            loggingResult = result.substring(0, LOG_RESPONSE_LIMIT);
        }
        NetworkCallLogBuilder builder = new NetworkCallLogBuilder(qmContext, url, false);
        // The id line is omitted for null or empty ids, which is what the four-argument overload
        // produces.
        if(!TextUtils.isEmpty(requestId)){
            builder.logValueSameLine("id", requestId);
        }
        builder.logValueSameLine("Method", requestMethod);
        builder.logValueSameLine("Url", url);
        builder.logValueSeparateLine("Body", loggingResult);
        builder.log();

    }

    public void logResponseOfRequest(QMContext qmContext, String url, String requestMethod,
                                 String result) {
        logResponseOfRequest(qmContext, url, null, requestMethod, result);
    }

    /**
     * Only what a single read returns is logged: at most LOG_RESPONSE_LIMIT bytes, decoded with
     * the platform default charset. One read may return fewer bytes than the body holds.
     */
    public void logResponseOfRequest(QMContext qmContext, String url, String requestMethod, Response response){
        InputStream stream = null;
        try {
            stream = response.getBody().in();
            byte[] buffer = new byte[LOG_RESPONSE_LIMIT];
            int lengthRead = stream.read(buffer);
            // read returns -1 at end of stream, so zero or negative lengths log a fixed message
            // instead of a body.
            if (lengthRead > 0) {
                String responseString = new String(buffer, 0, lengthRead);
                logResponseOfRequest(qmContext, url, requestMethod, responseString);
            } else {
                String loggingResult = "Could not read response from request.";
                logResponseOfRequest(qmContext, url, requestMethod, loggingResult);
            }
        } catch (Exception e) {
        } finally {
            // The stream is closed whether or not logging succeeded; close failures are ignored.
            if (stream != null) {
                try {
                    stream.close();
                } catch (Exception e) {
                }
            }
        }
    }
}
