/*
 * Wraps Retrofit to make JSON RPC calls, fetch response headers, download files by GET or POST,
 * and send multipart uploads, with asynchronous callback forms and, for RPC and downloads,
 * blocking forms as well. Every entry point first runs a chain of check methods that return a
 * NetworkManagerException instead of throwing it, so asynchronous callers get it through the
 * completion callback and blocking callers get it thrown. Adapters and service proxies come from
 * one shared NetworkManagerRetrofitCallCreator, and requests and responses are recorded through
 * NetworkRequestResponseLogger. RPC replies are unwrapped from an envelope whose success, validity
 * and error fields decide between returning the result and raising an exception.
 */
package com.dralatix.core.networking;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dralatix.core.networking.retrofit.QMFileConverter;
import com.dralatix.core.networking.retrofit.QPByteArrayTypedOutput;
import com.dralatix.core.networking.retrofit.QPJsonRequestBody;
import com.dralatix.core.networking.retrofit.QPJsonRequestResponse;
import com.dralatix.core.networking.retrofit.QPJsonRequestResponseDeserializer;
import com.dralatix.core.tools.log.QL;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.ActivityUtility;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.net.ssl.SSLHandshakeException;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Client;
import retrofit.client.Header;
import retrofit.client.Response;
import retrofit.mime.MultipartTypedOutput;
import retrofit.mime.TypedString;

public class NetworkManagerRetrofit implements NetworkManagerInterface {

    /* include keys used for network logging and exceptions*/
    static final String ERROR_ARGUMENT_EMPTY_URL = "Url must not be empty";
    static final String ERROR_ARGUMENT_EMPTY_APP_ID = "NetworkContext.appKey must not be empty";
    /**
     * Raised by checkMultipartFormUploadParameters in this order, so only the first empty metadata
     * field is reported.
     */
    static final String ERROR_ARGUMENT_EMPTY_MULTI_PART_METADATA_FILE = "Metadata file field must not be empty";
    static final String ERROR_ARGUMENT_EMPTY_MULTI_PART_METADATA_FILE_NAME = "Metadata file name must not be empty";
    static final String ERROR_ARGUMENT_EMPTY_MULTI_PART_METADATA_MIME_TYPE = "Metadata file mimetype must not be empty";

    /**
     * Used as the method label when multipart upload responses are logged, on both success and
     * failure.
     */
    static final String LOG_METHOD_MUILTIPART_UPLOAD = "multipart upload";
    /**
     * Compared case-insensitively in onRequestFailure, so a RetrofitError message that is null or
     * the literal text null falls back to the HTTP status and reason.
     */
    private final static String NULL_STRING = "null";

    /**
     * Set once in the constructor and shared by every request and callback this instance creates.
     */
    protected NetworkRequestResponseLogger networkLogger;
    /**
     * Supplies the RestAdapter and service proxies for RPC, header and upload calls, and the
     * converter-backed adapter for downloads.
     */
    NetworkManagerRetrofitCallCreator mNetworkCallCreator;

    /**
     * The trusted-domain manager goes to both collaborators, while the client and log level only
     * configure the call creator.
     */
    @Inject
    public NetworkManagerRetrofit(Client restAdapterClient,
                                  NetworkTrustedDomainManager trustedDomainManager,
                                  NetworkManagerLogLevel logLevel) {
        mNetworkCallCreator = new NetworkManagerRetrofitCallCreator(restAdapterClient, trustedDomainManager, logLevel);
        networkLogger = new NetworkRequestResponseLogger(trustedDomainManager);
    }


    /**
     * Delegates with a null progress callback.
     */
    @Override
    public void callRPCMethodName(String url, NetworkContext networkContext, QPJsonRequestBody requestBody, List<String> headers, final NetworkCompletionCallback completionCallback) {
        callRPCMethodName(url, networkContext, requestBody, headers, completionCallback, null);
    }

    /**
     * Runs asynchronously. If validation fails, the callback receives the fixed string "10" as
     * response data together with the exception, and no request is made. With a null callback the
     * failure is dropped silently.
     */
    @Override
    public void callRPCMethodName(String url, NetworkContext networkContext, QPJsonRequestBody requestBody, List<String> headers, final NetworkCompletionCallback completionCallback, NetworkProgressCallback progressCallback) {
        NetworkManagerException exception = checkJsonRequestParameters(url, networkContext, requestBody);
        if (exception != null) {
            if (completionCallback != null) {
                completionCallback.done("10", exception);
            }
            return;
        }
        // The adapter is built for the full URL first and then used to create the service. The
        // request is logged before it is sent.
        QPService qpService = mNetworkCallCreator.getQPService(url, networkContext, mNetworkCallCreator.getRestAdapter(url, networkContext));
        networkLogger.logNetworkRequest(networkContext, url, requestBody);

        // The reply goes through buildQPRequestCallback, which unwraps the envelope before calling
        // completionCallback.
        qpService.qpJsonRequest(requestBody, buildQPRequestCallback(networkContext, requestBody, completionCallback));
    }

    /**
     * Delegates with a null progress callback.
     */
    @Override
    public String callRPCMethodNameSynchronous(String url, NetworkContext networkContext, QPJsonRequestBody requestBody, List<String> headers) throws NetworkManagerException {
        return callRPCMethodNameSynchronous(url, networkContext, requestBody, headers, null);
    }

    /**
     * Blocking variant that returns the envelope's result field, or throws a
     * NetworkManagerException.
     */
    @Override
    public String callRPCMethodNameSynchronous(String url, NetworkContext networkContext, QPJsonRequestBody requestBody, List<String> headers, NetworkProgressCallback progressCallback) throws NetworkManagerException {

        NetworkManagerException exception = checkJsonRequestParameters(url, networkContext, requestBody);
        if (exception != null) {
            throw exception;
        }

        QPService qpService = mNetworkCallCreator.getQPService(url, networkContext, mNetworkCallCreator.getRestAdapter(url, networkContext));
        networkLogger.logNetworkRequest(networkContext, url, requestBody);
        // Any exception here is logged and replaced by a generic exception that names only the
        // URL. This includes an envelope error raised by onJSONRequestSuccess, so the server's
        // error text is not passed to the caller.
        try {
            String responseData = qpService.qpJsonRequestSynchronous(requestBody);
            networkLogger.logResponseOfRequest(networkContext, url, requestBody, responseData);
            // Null is passed for the Response because no Retrofit Response exists on this path,
            // and this overload does not read it.
            return onJSONRequestSuccess(networkContext, responseData, null);
        } catch (Exception e) {
            QL.with(networkContext, this).key(QL.LOG_KEY.NetworkRequest).w("An error was encountered when performing an RPC call.", e);
            throw getRPCSynchronousCallNetworkException(url);
        }
    }

    /**
     * Blocking call that validates only the URL and the app id. Headers with an empty name or
     * value are skipped, and when a name repeats, the later value overwrites the earlier one.
     */
    @Override
    public Map<String, String> getHTTPHead(String url, NetworkContext networkContext) throws NetworkManagerException {

        NetworkManagerException exception = checkBasicRequestParameters(url, networkContext);
        if (exception != null) {
            throw exception;
        }
        // Unlike the RPC paths, this uses buildAndInsertQPService rather than getQPService to get
        // the service.
        QPService qpService = mNetworkCallCreator.buildAndInsertQPService(url, networkContext, mNetworkCallCreator.getRestAdapter(url, networkContext));
        Response response = qpService.getResponseHeader();
        Map<String, String> responseHeadMap = new HashMap<String,String>();
        for (Header header: response.getHeaders()) {
            String headerName = header.getName();
            String headerValue = header.getValue();
            if (!TextUtils.isEmpty(headerName) && !TextUtils.isEmpty(headerValue)){
                responseHeadMap.put(headerName, headerValue);
            }
        }
        return responseHeadMap;
    }

    /**
     * QMFileConverter receives filePath and progressCallback and turns the response body into the
     * file that the success callback receives. The adapter is built from the full URL, and the
     * request uses only the relative path.
     */
    @Override
    public void downloadFileAtUrl(String url, String filePath, NetworkContext networkContext, NetworkCompletionCallback completionCallBack, NetworkProgressCallback progressCallback) {
        NetworkManagerException exception = checkDownloadFileRequestParameters(url, networkContext, filePath);
        if (exception != null) {
            if (completionCallBack != null) {
                completionCallBack.done("10", exception);
            }
            return;
        }

        RestAdapter restAdapter = mNetworkCallCreator.buildDownloadFileRestAdapter(url, networkContext, new QMFileConverter(networkContext, new Gson(), filePath, progressCallback));
        String urlPath = getDownloadFileUrlPath(url);
        QPFileDownloadGETService qpFileDownloadService = restAdapter.create(QPFileDownloadGETService.class);
        qpFileDownloadService.qpFileDownload(urlPath, buildQPFileRequestCallback(networkContext, url, completionCallBack));
    }


    /**
     * Same flow as downloadFileAtUrl, but the request is sent through the POST service interface.
     */
    @Override
    public void downloadFileAtUrlPOST(String url, String filePath, NetworkContext networkContext, NetworkCompletionCallback completionCallBack, NetworkProgressCallback progressCallback) {
        NetworkManagerException exception = checkDownloadFileRequestParameters(url, networkContext, filePath);
        if (exception != null) {
            if (completionCallBack != null) {
                completionCallBack.done("10", exception);
            }
            return;
        }

        RestAdapter restAdapter = mNetworkCallCreator.buildDownloadFileRestAdapter(url, networkContext, new QMFileConverter(networkContext, new Gson(), filePath, progressCallback));
        String urlPath = getDownloadFileUrlPath(url);
        QPFileDownloadPOSTService qpFileDownloadService = restAdapter.create(QPFileDownloadPOSTService.class);
        qpFileDownloadService.qpFileDownload(urlPath, buildQPFileRequestCallback(networkContext, url, completionCallBack));
    }

    /**
     * Blocking GET download. Validation failures are thrown directly, while network, conversion
     * and rename failures are all turned into the generic download exception.
     */
    @Override
    public void downloadFileAtUrlSynchronous(String url, String filePath, NetworkContext networkContext, NetworkProgressCallback progressCallback) throws NetworkManagerException {
        NetworkManagerException exception = checkDownloadFileRequestParameters(url, networkContext, filePath);
        if (exception != null) {
            throw exception;
        }

        RestAdapter restAdapter = mNetworkCallCreator.buildDownloadFileRestAdapter(url, networkContext, new QMFileConverter(networkContext, new Gson(), filePath, progressCallback));
        String urlPath = getDownloadFileUrlPath(url);

        try {
            QPFileDownloadGETService qpFileDownloadService = restAdapter.create(QPFileDownloadGETService.class);
            File downloadedFile = qpFileDownloadService.qpFileDownloadSynchronous(urlPath);
            // The comparison is an exact string match, so a relative filePath such as "a.zip"
            // never equals an absolute path, and a rename is always attempted in that case.
            if (!downloadedFile.getAbsolutePath().equals(filePath)) {
                File properFileLocation = new File(filePath);
                if (!downloadedFile.renameTo(properFileLocation)) {
                    // This is thrown inside the try block, so the catch (Exception) below catches
                    // it, logs it and replaces it with an equal exception.
                    throw getDownloadFileSynchronousNetworkException(url);
                }
            }
        } catch (RetrofitError e) {
            networkLogger.logResponseOfRequest(networkContext, url, "download", e.getMessage());
            exception = getDownloadFileSynchronousNetworkException(url);
            throw exception;
        } catch (Exception e) {
            QL.with(networkContext, this).key(QL.LOG_KEY.NetworkResponse).w("Encountered an error while trying to download a file.", e);
            exception = getDownloadFileSynchronousNetworkException(url);
            throw exception;
        }
        return;
    }

    /**
     * Same as downloadFileAtUrlSynchronous, except that the request uses the POST service
     * interface.
     */
    @Override
    public void downloadFileAtUrlSynchronousPOST(String url, String filePath, NetworkContext networkContext, NetworkProgressCallback progressCallback) throws NetworkManagerException {
        NetworkManagerException exception = checkDownloadFileRequestParameters(url, networkContext, filePath);
        if (exception != null) {
            throw exception;
        }

        RestAdapter restAdapter = mNetworkCallCreator.buildDownloadFileRestAdapter(url, networkContext, new QMFileConverter(networkContext, new Gson(), filePath, progressCallback));
        String urlPath = getDownloadFileUrlPath(url);

        try {
            QPFileDownloadPOSTService qpFileDownloadService = restAdapter.create(QPFileDownloadPOSTService.class);
            File downloadedFile = qpFileDownloadService.qpFileDownloadSynchronous(urlPath);
            if (!downloadedFile.getAbsolutePath().equals(filePath)) {
                File properFileLocation = new File(filePath);
                if (!downloadedFile.renameTo(properFileLocation)) {
                    throw getDownloadFileSynchronousNetworkException(url);
                }
            }
        } catch (RetrofitError e) {
            networkLogger.logResponseOfRequest(networkContext, url, "download", e.getMessage());
            exception = getDownloadFileSynchronousNetworkException(url);
            throw exception;
        } catch (Exception e) {
            QL.with(networkContext, this).key(QL.LOG_KEY.NetworkResponse).w("Encountered an error while trying to download a file.", e);
            exception = getDownloadFileSynchronousNetworkException(url);
            throw exception;
        }
        return;
    }

    /**
     * Asynchronous upload of one byte array as a file part, with the extra metadata parameters
     * sent as text parts.
     */
    @Override
    public void multipartFormRequest(String url,
                                     final NetworkContext networkContext,
                                     byte[] bytes,
                                     NetworkManagerMultipartFormMetadata requestMetaData,
                                     final NetworkCompletionCallback completionCallback,
                                     NetworkProgressCallback progressCallback) {

        // The URL is parsed a second time after validation because its protocol and authority are
        // needed below. A parse failure's own message becomes the exception text.
        NetworkManagerException exception = checkMultipartFormUploadParameters(url, networkContext, requestMetaData);
        URL urlObject = null;
        if (exception == null) {
            try {
                urlObject = new URL(url);
            } catch (MalformedURLException e) {
                exception = new NetworkManagerException(e.getMessage());
            }
        }

        if (exception != null) {
            if (completionCallback != null) {
                // As in the other asynchronous paths, validation errors are reported with "10" as
                // the response data and stop before any request.
                completionCallback.done("10", exception);
            }
            return;
        }

        String baseUrl = urlObject.getProtocol() + "://" + urlObject.getAuthority();
        RestAdapter restAdapter = mNetworkCallCreator.getRestAdapter(baseUrl, networkContext);

        MultipartTypedOutput multipartTypedOutput = new MultipartTypedOutput();

        // Each extra parameter becomes a text part added before the file part, in the order the
        // map's key set iterates.
        for (String extraKey : requestMetaData.getExtraParams().keySet()) {
            TypedString extraParamTypedString = new TypedString(requestMetaData.getExtraParams().get(extraKey));
            multipartTypedOutput.addPart(extraKey, extraParamTypedString);
        }
        // The bytes are wrapped with the metadata and progressCallback, and the file part is named
        // by requestMetaData.fileFieldName.
        QPByteArrayTypedOutput qoMultipartTypedOut = new QPByteArrayTypedOutput(requestMetaData, bytes, progressCallback);
        multipartTypedOutput.addPart(requestMetaData.fileFieldName, qoMultipartTypedOut);

        QPMultipartFormDataService qpFileDownloadService = restAdapter.create(QPMultipartFormDataService.class);
        qpFileDownloadService.qpMultipartFormDataSend(getDownloadFileUrlPath(url), multipartTypedOutput, buildQPMultipartRequestCallback(networkContext, url, completionCallback));
    }

    /**
     * Only the URL goes into the message. The underlying cause is logged by the caller, not
     * attached to this exception.
     */
    protected NetworkManagerException getDownloadFileSynchronousNetworkException(String url) {
        return new NetworkManagerException(String.format("Encountered an error trying to download at %s", url));
    }

    private NetworkManagerException getRPCSynchronousCallNetworkException(String url) {
        return new NetworkManagerException(String.format("Encountered an error trying to make an RPC call to %s", url));
    }

    /**
     * Each check runs only when the previous one passed, so the basic URL and app-id errors take
     * priority over a missing file path.
     */
    private NetworkManagerException checkDownloadFileRequestParameters(String url, NetworkContext networkContext, String filePath) {
        NetworkManagerException exception = checkBasicRequestParameters(url, networkContext);
        if (exception == null) {
            if (TextUtils.isEmpty(filePath)) {
                exception = new NetworkManagerException("FilePath must not be empty");
            }
        }
        return exception;
    }

    /**
     * The field names checked here were not null-checked beforehand, and TextUtils.isEmpty treats
     * null the same as "".
     */
    private NetworkManagerException checkMultipartFormUploadParameters(String url, NetworkContext networkContext, NetworkManagerMultipartFormMetadata metadata) {
        NetworkManagerException exception = checkBasicRequestParameters(url, networkContext);
        if (exception == null) {
            if (TextUtils.isEmpty(metadata.fileFieldName)) {
                exception = new NetworkManagerException(ERROR_ARGUMENT_EMPTY_MULTI_PART_METADATA_FILE);
            } else if (TextUtils.isEmpty(metadata.fileName)) {
                exception = new NetworkManagerException(ERROR_ARGUMENT_EMPTY_MULTI_PART_METADATA_FILE_NAME);
            } else if (TextUtils.isEmpty(metadata.fileMimeType)) {
                exception = new NetworkManagerException(ERROR_ARGUMENT_EMPTY_MULTI_PART_METADATA_MIME_TYPE);
            }
        }
        return exception;
    }

    /**
     * Adds a single extra rule to the basic checks: the RPC method name must be non-empty.
     */
    private NetworkManagerException checkJsonRequestParameters(String url, NetworkContext networkContext, QPJsonRequestBody requestBody) {
        NetworkManagerException exception = checkBasicRequestParameters(url, networkContext);
        if (exception == null) {
            if (TextUtils.isEmpty(requestBody.method)) {
                exception = new NetworkManagerException("QPJsonRequestBody.method must not be empty");
            }
        }
        return exception;
    }

    /**
     * The checks run in order: empty URL, then empty app id, then a URL that java.net.URL cannot
     * parse. For example, "host/path" has no scheme and fails with "Url to download is malformed.
     * host/path", even when the call is an RPC call.
     */
    private NetworkManagerException checkBasicRequestParameters(String url, NetworkContext networkContext) {
        NetworkManagerException exception = null;
        if (TextUtils.isEmpty(url)) {
            exception = new NetworkManagerException(ERROR_ARGUMENT_EMPTY_URL);
        } else if (TextUtils.isEmpty(networkContext.getAppId())) {
            exception = new NetworkManagerException(ERROR_ARGUMENT_EMPTY_APP_ID);
        }

        if (exception == null) {
            try {
                new URL(url);
            } catch (MalformedURLException e) {
                exception = new NetworkManagerException("Url to download is malformed. " + url);
            }
        }
        return exception;
    }

    /**
     * Asynchronous success path. With a null callback nothing is logged or parsed. When the
     * envelope reports an error, the callback receives the exception along with whatever response
     * data the exception carries.
     */
    private void onJSONRequestSuccess(NetworkContext networkContext, NetworkCompletionCallback completionCallback, QPJsonRequestBody requestBody, String jsonString, Response response) {
        if (completionCallback != null) {
            NetworkManagerException errorException = null;
            String jsonResponseData;
            try {
                // The URL logged here comes from the Retrofit Response, not from the URL the
                // caller passed in.
                networkLogger.logResponseOfRequest(networkContext, response.getUrl(), requestBody, jsonString);
                jsonResponseData = onJSONRequestSuccess(networkContext, jsonString, response);
            } catch (NetworkManagerException e) {
                errorException = e;
                jsonResponseData = e.getResponseData();
            }
            completionCallback.done(jsonResponseData, errorException);
        }
    }

    /**
     * A new Gson is built on every call so that QPJsonRequestResponseDeserializer is bound to this
     * networkContext. A parse exception is only logged, and then handled like a null result.
     */
    private String onJSONRequestSuccess(NetworkContext networkContext, String jsonString, Response response) throws NetworkManagerException {
        String resultOfSuccessfulResponse = null;
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(QPJsonRequestResponse.class, new QPJsonRequestResponseDeserializer(networkContext))
                .create();

        QPJsonRequestResponse qpJsonResponse = null;
        try {
            qpJsonResponse = gson.fromJson(jsonString, QPJsonRequestResponse.class);
        } catch (Exception e) {
            QL.with(networkContext, this).key(QL.LOG_KEY.NetworkResponse).e("Error in parsing the response with data " + jsonString, e);
        }
        if (qpJsonResponse == null) {
            throw new NetworkManagerException("Error in JSON response format.");
        }
        boolean isSuccess = qpJsonResponse.success;
        String error = qpJsonResponse.error;
        boolean isValidResponseFormat = qpJsonResponse.isValidFormat;
        // Outcomes: success with valid format returns result; failure with valid format throws the
        // server error as the message; any invalid format throws a fixed message and passes the
        // error as the second argument.
        if (!isSuccess && isValidResponseFormat) {
            throw new NetworkManagerException(error);
        } else if (!isSuccess && !isValidResponseFormat) {
            throw new NetworkManagerException("QP JSON logic failure and sends back invalid response.", error);
        } else if (isSuccess && !isValidResponseFormat) {
            throw new NetworkManagerException("QP JSON logic correct but sends back invalid response.", error);
        }
        resultOfSuccessfulResponse = qpJsonResponse.result;
        return resultOfSuccessfulResponse;
    }

    /**
     * The callback always receives "" as the response data. For example, a null message with
     * status 404 and reason "Not Found" becomes "404: Not Found". If there is no response at all,
     * the message stays null.
     */
    private void onRequestFailure(NetworkCompletionCallback completionCallback, RetrofitError error) {
        if (completionCallback != null) {
            String errorMessage = error.getMessage();
            if (errorMessage == null || errorMessage.equalsIgnoreCase(NULL_STRING)) {
                Response errorResponse = error.getResponse();
                if (errorResponse != null) {
                    errorMessage = Integer.toString(errorResponse.getStatus()) + ": " + errorResponse.getReason();
                }
            }
            completionCallback.done("", new NetworkManagerException(errorMessage));
        }
    }

    /**
     * Builds the asynchronous download callback. On failure, the log line gets the suffix returned
     * by logWeirdError.
     */
    private Callback<File> buildQPFileRequestCallback(final NetworkContext networkContext, final String url, final NetworkCompletionCallback completionCallback) {
        return new Callback<File>() {
            @Override
            public void failure(RetrofitError error) {
                String cause = logWeirdError(error);
                networkLogger.logResponseOfRequest(networkContext, url, "download", error.getMessage() + " " + cause);
                onRequestFailure(completionCallback, error);
            }

            @Override
            public void success(File file, Response response) {
                networkLogger.logResponseOfRequest(networkContext, url, "download", response);
                if (completionCallback != null) {
                    if (file == null) {
                        // When the converter yields no file, the exception text is the name of the
                        // L.ALERT_ERROR_MESSAGE constant, and the response data is null.
                        completionCallback.done(null, new NetworkManagerException(L.ALERT_ERROR_MESSAGE.name()));
                    } else {
                        Map<String, String> responseHeadMap = new HashMap<String,String>();
                        for (Header header: response.getHeaders()) {
                            String headerName = header.getName();
                            String headerValue = header.getValue();
                            if (!TextUtils.isEmpty(headerName) && !TextUtils.isEmpty(headerValue)){
                                responseHeadMap.put(headerName, headerValue);
                            }
                        }
                        responseHeadMap.put("filePath", file.getAbsolutePath());
                        // On success, the callback receives the downloaded file's absolute path as
                        // the response data.
                        completionCallback.done(file.getAbsolutePath(), null);
                    }
                }
            }
        };
    }

    /**
     * The upload reply is passed on as a raw string, without the envelope unwrapping the RPC path
     * applies.
     */
    private Callback<String> buildQPMultipartRequestCallback(final NetworkContext networkContext, final String url, final NetworkCompletionCallback completionCallback) {
        return new Callback<String>() {
            @Override
            public void success(String json, retrofit.client.Response response) {
                // Inside the anonymous Callback, this refers to the Callback instance, not to the
                // manager.
                QL.with(networkContext, this).key(QL.LOG_KEY.NetworkResponse).i("Data upload via Multipart success and complete. " + response.toString());
                networkLogger.logResponseOfRequest(networkContext, url, LOG_METHOD_MUILTIPART_UPLOAD, response);
                if (completionCallback != null) {
                    completionCallback.done(json, null);
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                QL.with(networkContext, this).key(QL.LOG_KEY.NetworkResponse).e("Data upload via Multipart failed. " + retrofitError.getMessage());
                networkLogger.logResponseOfRequest(networkContext, url, LOG_METHOD_MUILTIPART_UPLOAD, retrofitError.getMessage());

                if (completionCallback == null) {
                    return;
                }
                // When an HTTP response exists, its status becomes the response data and its
                // reason becomes the message, for example "500" with "Internal Server Error".
                // Without a response, "30" is sent along with the Retrofit message.
                if (retrofitError.getResponse() != null) {
                    completionCallback.done("" + retrofitError.getResponse().getStatus(), new NetworkManagerException(retrofitError.getResponse().getReason()));
                } else {
                    completionCallback.done("30", new NetworkManagerException(retrofitError.getMessage()));
                }
            }
        };
    }

    /**
     * Builds the callback that connects the asynchronous RPC call to the shared success and
     * failure handlers.
     */
    private Callback<String> buildQPRequestCallback(final NetworkContext networkContext, final QPJsonRequestBody requestBody, final NetworkCompletionCallback completionCallback) {
        return new Callback<String>() {
            @Override
            public void failure(RetrofitError error) {
                String cause = logWeirdError(error);
                // The URL is not captured in this callback, so failures are logged with an empty
                // URL.
                networkLogger.logResponseOfRequest(networkContext, "", "jsonRPC", error.getMessage() + " " + cause);
                onRequestFailure(completionCallback, error);
            }

            @Override
            public void success(String jsonString, Response response) {
                onJSONRequestSuccess(networkContext, completionCallback, requestBody, jsonString, response);
            }
        };
    }

    /**
     * Despite its name, this logs nothing itself. It returns a suffix that callers append to their
     * log line, non-empty only when the cause is an SSL handshake failure or an unknown host, and
     * "" for a null error or any other cause.
     */
    private String logWeirdError(RetrofitError error) {
        String cause = "";
        if (error != null) {
            Throwable causeThrowable = error.getCause();
            if (causeThrowable != null) {
                if (causeThrowable instanceof SSLHandshakeException) {
                    cause = "- SSLHandShakeException";
                } else if (causeThrowable instanceof UnknownHostException) {
                    if (ActivityUtility.isOnline(null)) {
                        cause = "- Device is online. ";
                    } else {
                        cause = "- Device is offline";
                    }
                }
            }
        }
        return cause;
    }

    /**
     * Returns null only for a malformed URL, which every caller has already ruled out through
     * validation.
     */
    private String getDownloadFileUrlPath(String url) {
        String s = null;
        URL urlObject;
        try {
            urlObject = new URL(url);
        } catch (MalformedURLException e) {
            return s;
        }
        s = urlObject.getFile();
        // replaceFirst removes only one leading slash, so a path of "//x" becomes "/x".
        if (s.startsWith("/")) {
            s = s.replaceFirst("/", "");
        }
        return s;
    }
}
