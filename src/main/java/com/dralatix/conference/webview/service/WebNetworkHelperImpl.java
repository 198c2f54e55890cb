package com.dralatix.conference.webview.service;

import com.dralatix.core.networking.NetworkContext;
import com.dralatix.core.networking.NetworkManagerException;
import com.dralatix.core.networking.NetworkManagerInterface;
import com.dralatix.quickstart.configuration.QMQuickEvent;

import java.util.Map;

import javax.inject.Inject;

/**
 * Sends the web view component's requests through the network manager, in the event's context.
 */
public class WebNetworkHelperImpl implements WebNetworkHelper {

    /**
     * Field injection only; it must be injected before a request is made.
     */
    @Inject
    NetworkManagerInterface networkManager;

    private QMQuickEvent mQMQuickEvent;

    public WebNetworkHelperImpl(QMQuickEvent qmQuickEvent) {
        mQMQuickEvent = qmQuickEvent;
    }

    @Override
    public Map<String, String> getHTTPHead(String url) throws NetworkManagerException {
        NetworkContext networkContext = new NetworkContext();
        networkContext.setAppId(mQMQuickEvent.getAppId());
        networkContext.attendeeId = mQMQuickEvent.getQMUserManager().getUserAttendeeId();
        networkContext.callbackKey = "";
        networkContext.cacheRequired = false;
        return networkManager.getHTTPHead(url, networkContext);
    }
}
