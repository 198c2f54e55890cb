package com.dralatix.core.tools.qplog;

import com.dralatix.core.networking.NetworkManagerInterface;

import javax.inject.Inject;

/**
 * Network helper for sending collected logs to the event server. It is member-injected through
 * NetworkManagerModule.
 */
public class RPCLogNetworkHelperImpl {

    @Inject
    NetworkManagerInterface networkManager;
}
