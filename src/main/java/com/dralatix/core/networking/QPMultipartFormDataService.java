package com.dralatix.core.networking;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.mime.MultipartTypedOutput;

/**
 * POST of a multipart/form-data body to a path below the adapter's endpoint (path without its
 * leading "/", query included).
 */
interface QPMultipartFormDataService {
    @POST("/{path}")
    public void qpMultipartFormDataSend(@Path(value = "path", encode = false) String path, @Body MultipartTypedOutput body, Callback<String> callback);
}
