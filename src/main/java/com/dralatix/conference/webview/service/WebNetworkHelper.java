package com.dralatix.conference.webview.service;

import com.dralatix.core.networking.NetworkManagerException;

import java.util.Map;

/**
 * Network requests of the web view component.
 */
public interface WebNetworkHelper {

    /**
     * Header names and values of a HEAD request to the URL.
     */
    Map<String, String> getHTTPHead(String url) throws NetworkManagerException;
}
