/*
 * Builds and sends RPC requests that ask the server for database update status or for a delta
 * database, and turns the status reply into typed objects. Both public calls read the last
 * recorded update timestamps from the LastServerUpdateDAO held by the QMQuickEvent and fetch the
 * user's auth token. They then set up a NetworkContext with the app id and locale and pass a
 * method name plus positional params to the injected network manager. checkStatus splits the
 * returned JSON into version, data and package parts, each decoded with Gson, while getDeltaDB
 * returns the raw response string unparsed.
 */
package com.dralatix.core.conference.update.service;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dralatix.core.QMContext;
import com.dralatix.core.data.dao.LastServerUpdateDAO;
import com.dralatix.core.networking.NetworkContext;
import com.dralatix.core.networking.NetworkManagerException;
import com.dralatix.core.networking.NetworkManagerInterface;
import com.dralatix.core.networking.retrofit.QPJsonRequestBody;
import com.dralatix.core.tools.log.QL;
import com.dralatix.quickstart.configuration.QMQuickEvent;

import java.util.ArrayList;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

public class DataUpdateNetworkHelperImpl implements DataUpdateNetworkHelper {

    /**
     * Constant names are sent verbatim, both to build the RPC URL and as the request's method
     * field, so renaming a constant changes what is sent to the server.
     */
    protected enum DB_UPDATE_RPC_METHOD_NAMES {
        checkDBUpdates,
        downloadDeltaDB,
        getStatus,
        getDeltaDb
    }

    /**
     * Top-level keys of the getStatus reply; each private parse method reads exactly one of them.
     */
    protected static final String STATUS_CHECK_JSONOBJECT_VERSION = "version";
    protected static final String STATUS_CHECK_JSONOBJECT_DATA = "data";
    protected static final String STATUS_CHECK_JSONOBJECT_PACKAGE = "package";

    /**
     * Filled by field injection rather than by the constructor, so it stays null until an injector
     * processes this object, and both public calls need it set.
     */
    @Inject
    NetworkManagerInterface networkManager;
    private QMQuickEvent mQMQuickEvent;

    /**
     * Taken from the QMQuickEvent once at construction and used here only as the logging context.
     */
    QMContext mQMContext;

    public DataUpdateNetworkHelperImpl(QMQuickEvent qmQuickEvent) {
        mQMQuickEvent = qmQuickEvent;
        mQMContext = mQMQuickEvent.getQMContext();
    }

    /**
     * Sends getStatus with params in the order locale, last database update time, auth token, last
     * project update time, and fills a response from the reply. Bad JSON, or a missing data or
     * package key, is logged and leaves the fields not yet parsed null, while fields parsed
     * earlier keep their values. A missing version key only nulls versionData, and network
     * failures propagate as NetworkManagerException.
     */
    @Override
    public QMDataUpdateStatusCheckResponse checkStatus(String locale) throws NetworkManagerException {
        final String url = mQMQuickEvent.getRPCUrl(DataUpdateNetworkHelperImpl.DB_UPDATE_RPC_METHOD_NAMES.getStatus.name());
        // The database timestamp is looked up per locale, while the project timestamp below is
        // requested with a null locale instead.
        final long lastServerUpdate = mQMQuickEvent.getLastServerUpdateDAO()
                .getLastServerUpdate(
                        null,
                        LastServerUpdateDAO.LASTSERVERUPDATE_TYPE.dbUpdate.name(),
                        locale
                );
        final long lastPackageUpdate = mQMQuickEvent.getLastServerUpdateDAO()
                .getLastServerUpdate(
                        null,
                        LastServerUpdateDAO.LASTSERVERUPDATE_TYPE.project.name(),
                        null
                );
        final String authToken = mQMQuickEvent.getQMUserManager().getUserAuthenticationToken();

        NetworkContext currentContext = new NetworkContext();
        currentContext.setAppId(mQMQuickEvent.getAppId());
        currentContext.locale = locale;

        QPJsonRequestBody requestBody = new QPJsonRequestBody();
        requestBody.method = DB_UPDATE_RPC_METHOD_NAMES.getStatus.name();
        // Params form a positional list, so the order of these adds fixes which value lands in
        // each slot of the request.
        requestBody.params = new ArrayList<Object>();
        requestBody.params.add(locale);
        requestBody.params.add(lastServerUpdate);
        requestBody.params.add(authToken);
        requestBody.params.add(lastPackageUpdate);

        // The reply body comes back directly as a string; a NetworkManagerException thrown here
        // leaves the method before any parsing.
        String resultString = networkManager.callRPCMethodNameSynchronous(url, currentContext, requestBody, null);

        final QMDataUpdateStatusCheckResponse statusCheckResponse = new QMDataUpdateStatusCheckResponse();

        JSONObject resultJSONObject;
        try {
            resultJSONObject = new JSONObject(resultString);
            // Version is parsed first and absorbs its own errors, so its value survives even when
            // data or package parsing throws below.
            statusCheckResponse.versionData = parseCheckVersionData(resultJSONObject);
            statusCheckResponse.dataData = parseCheckStatusData(resultJSONObject);
            statusCheckResponse.packageData = parseCheckStatusPacakgeData(resultJSONObject);
        } catch (JSONException e) {
            QL.with(mQMContext, this).key(QL.LOG_KEY.NetworkResponse).e("Error parsing response from get status into an object.");
        }

        return statusCheckResponse;

    }

    /**
     * Sends getDeltaDb with locale, per-locale last database update time and auth token, the same
     * setup as checkStatus minus the project timestamp. The reply string is returned as is, with
     * no parsing or checks.
     */
    @Override
    public String getDeltaDB(String locale) throws NetworkManagerException {
        final String url = mQMQuickEvent.getRPCUrl(DataUpdateNetworkHelperImpl.DB_UPDATE_RPC_METHOD_NAMES.getDeltaDb.name());
        final long lastServerUpdate = mQMQuickEvent.getLastServerUpdateDAO()
                .getLastServerUpdate(
                        null,
                        LastServerUpdateDAO.LASTSERVERUPDATE_TYPE.dbUpdate.name(),
                        locale
                );

        final String authToken = mQMQuickEvent.getQMUserManager().getUserAuthenticationToken();

        NetworkContext currentContext = new NetworkContext();
        currentContext.setAppId(mQMQuickEvent.getAppId());
        currentContext.locale = locale;

        QPJsonRequestBody requestBody = new QPJsonRequestBody();
        requestBody.method = DB_UPDATE_RPC_METHOD_NAMES.getDeltaDb.name();
        requestBody.params = new ArrayList<Object>();
        requestBody.params.add(locale);
        requestBody.params.add(lastServerUpdate);
        requestBody.params.add(authToken);

        String resultString = networkManager.callRPCMethodNameSynchronous(url, currentContext, requestBody, null);

        return resultString;
    }

    /**
     * A missing or non-object data key throws JSONException up to checkStatus; a Gson mapping
     * failure is instead logged with the raw JSON and yields null.
     */
    private QMDataUpdateStatusCheckData parseCheckStatusData(JSONObject resultJSON) throws JSONException {
        JSONObject dataJSONObject = resultJSON.getJSONObject(STATUS_CHECK_JSONOBJECT_DATA);

        Gson gson = new GsonBuilder().create();

        QMDataUpdateStatusCheckData qmDataUpdateStatusCheckData = null;

        String dataJSONString = dataJSONObject.toString();

        try {
            qmDataUpdateStatusCheckData = gson.fromJson(dataJSONString, QMDataUpdateStatusCheckData.class);
        } catch (Exception e) {
            QL.with(mQMContext, this).key(QL.LOG_KEY.NetworkResponse)
                    .e("Error in parsing the data response with data " + dataJSONString, e);
        }

        return qmDataUpdateStatusCheckData;
    }

    /**
     * Unlike the other two parsers, a missing or non-object version key returns null quietly
     * instead of throwing, so the version block is optional in the reply.
     */
    private QMDataUpdateStatusCheckStatus parseCheckVersionData(JSONObject resultJSON) {
        JSONObject dataJSONObject;
        QMDataUpdateStatusCheckStatus qmDataUpdateStatusCheckVersion = null;

        try {
            dataJSONObject = resultJSON.getJSONObject(STATUS_CHECK_JSONOBJECT_VERSION);
        } catch (JSONException e) {
            return qmDataUpdateStatusCheckVersion;
        }

        Gson gson = new GsonBuilder().create();

        String dataJSONString = dataJSONObject.toString();

        try {
            qmDataUpdateStatusCheckVersion = gson.fromJson(dataJSONString, QMDataUpdateStatusCheckStatus.class);
        } catch (Exception e) {
            // Parse errors are ignored; the version data stays null.
        }

        return qmDataUpdateStatusCheckVersion;
    }

    /**
     * Follows the same flow as parseCheckStatusData for the package key: a missing key throws to
     * the caller, and a Gson failure is logged and returns null.
     */
    private QMDataUpdateStatusCheckPackageData parseCheckStatusPacakgeData(JSONObject resultJSON) throws JSONException {
        JSONObject dataJSONObject = resultJSON.getJSONObject(STATUS_CHECK_JSONOBJECT_PACKAGE);

        Gson gson = new GsonBuilder().create();

        QMDataUpdateStatusCheckPackageData qpDataUpdateStatusCheckPackageData = null;

        String dataJSONString = dataJSONObject.toString();

        try {
            qpDataUpdateStatusCheckPackageData = gson.fromJson(dataJSONString, QMDataUpdateStatusCheckPackageData.class);
        } catch (Exception e) {
            QL.with(mQMContext, this).key(QL.LOG_KEY.NetworkResponse)
                    .e("Error in parsing the package response with data " + dataJSONString, e);
        }

        return qpDataUpdateStatusCheckPackageData;
    }

}
