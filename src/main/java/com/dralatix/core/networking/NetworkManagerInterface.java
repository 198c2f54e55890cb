/*
 * Declares the network operations that the rest of the app calls. Most of them come in pairs: an
 * asynchronous form that reports through a callback, and a synchronous form that returns its
 * result or throws. getHTTPHead exists only in synchronous form, and multipartFormRequest exists
 * only in asynchronous form.
 */
package com.dralatix.core.networking;

import com.dralatix.core.networking.retrofit.QPJsonRequestBody;

import java.util.List;
import java.util.Map;

/**
 * Network access of the app: JSON-RPC calls, HTTP HEAD, file downloads and multipart uploads.
 * Asynchronous methods report through NetworkCompletionCallback.done(responseData, exception);
 * synchronous methods throw NetworkManagerException.
 */
public interface NetworkManagerInterface {

    /**
     * This overload takes no progress callback. The request id and method travel inside the
     * QPJsonRequestBody rather than as separate arguments.
     */
    void callRPCMethodName(String url, NetworkContext networkContext, QPJsonRequestBody requestBody, List<String> headers, NetworkCompletionCallback completionCallback);

    void callRPCMethodName(String url, NetworkContext networkContext, QPJsonRequestBody requestBody, List<String> headers, NetworkCompletionCallback completionCallback, NetworkProgressCallback progressCallback);

    /**
     * Returns the response as text instead of calling back. On failure, the thrown exception's
     * getResponseData may carry what the server replied.
     */
    String callRPCMethodNameSynchronous(String url, NetworkContext networkContext, QPJsonRequestBody requestBody, List<String> headers) throws NetworkManagerException;

    String callRPCMethodNameSynchronous(String url, NetworkContext networkContext, QPJsonRequestBody requestBody, List<String> headers, NetworkProgressCallback progressCallback) throws NetworkManagerException;

    /**
     * Returns the response headers as a map from name to value.
     */
    Map<String, String> getHTTPHead(String url, NetworkContext networkContext) throws NetworkManagerException;

    void downloadFileAtUrl(String url, String filePath, NetworkContext networkContext, NetworkCompletionCallback completionCallBack, NetworkProgressCallback progressCallback);

    void downloadFileAtUrlPOST(String url, String filePath, NetworkContext networkContext, NetworkCompletionCallback completionCallBack, NetworkProgressCallback progressCallback);

    void downloadFileAtUrlSynchronous(String url, String filePath, NetworkContext networkContext, NetworkProgressCallback progressCallback) throws NetworkManagerException;

    void downloadFileAtUrlSynchronousPOST(String url, String filePath, NetworkContext networkContext, NetworkProgressCallback progressCallback) throws NetworkManagerException;

    /**
     * The whole upload is passed as one byte array. requestMetaData supplies the file part's field
     * name, file name and MIME type, plus the ordered extra text parts.
     */
    void multipartFormRequest(String url, NetworkContext networkContext, byte[] bytes, NetworkManagerMultipartFormMetadata requestMetaData, NetworkCompletionCallback completionCallback, NetworkProgressCallback progressCallback);
}
