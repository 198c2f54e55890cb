/*
 * Retrofit interface that posts JSON request bodies to the endpoint root, synchronously or through
 * a Callback, plus a HEAD request returning the raw Response.
 */
package com.dralatix.core.networking;

import com.dralatix.core.networking.retrofit.QPJsonRequestBody;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.HEAD;
import retrofit.http.POST;

interface QPService {
    @POST("/")
    public String qpJsonRequestSynchronous(@Body QPJsonRequestBody jsonRequest);

    @POST("/")
    public void qpJsonRequest(@Body QPJsonRequestBody jsonRequest, Callback<String> callback);

    @HEAD("/")
    public Response getResponseHeader();
}
