/*
 * Retrofit service that POSTs to the endpoint plus an unencoded path. It offers a callback form
 * and a blocking form that returns the converted File.
 */
package com.dralatix.core.networking;

import java.io.File;

import retrofit.Callback;
import retrofit.http.POST;
import retrofit.http.Path;

/**
 * POST variant of QPFileDownloadGETService (empty body).
 */
interface QPFileDownloadPOSTService {
    @POST("/{path}")
    public void qpFileDownload(@Path(value = "path", encode = false) String urlPath, Callback<File> callback);

    @POST("/{path}")
    public File qpFileDownloadSynchronous(@Path(value = "path", encode = false) String urlPath);
}
