package com.dralatix.core.networking;

import java.io.File;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Path;

/**
 * GET of a file below the adapter's endpoint. urlPath is the url's path without its leading "/",
 * query included; the File is produced by the adapter's QMFileConverter.
 */
interface QPFileDownloadGETService {
    @GET("/{path}")
    public void qpFileDownload(@Path(value = "path", encode = false) String urlPath, Callback<File> callback);

    @GET("/{path}")
    public File qpFileDownloadSynchronous(@Path(value = "path", encode = false) String urlPath);
}
