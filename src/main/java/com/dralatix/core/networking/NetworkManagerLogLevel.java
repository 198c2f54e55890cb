package com.dralatix.core.networking;

import retrofit.RestAdapter;

/**
 * Retrofit log level used for the adapters built by the network manager.
 */
public class NetworkManagerLogLevel {

    private RestAdapter.LogLevel logLevel = RestAdapter.LogLevel.NONE;

    public NetworkManagerLogLevel() {
    }

    public RestAdapter.LogLevel getLogLevel() {
        return logLevel;
    }

    public void setLogLevel(RestAdapter.LogLevel logLevel) {
        this.logLevel = logLevel == null ? RestAdapter.LogLevel.NONE : logLevel;
    }
}
