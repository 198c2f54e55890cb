package com.dralatix.core.networking;

import java.util.List;

/**
 * Knows the hosts the app trusts: only requests to them carry the authorization header.
 */
public interface NetworkTrustedDomainManager {

    /**
     * True when host is a trusted domain or a sub-domain of one.
     */
    boolean isTrustedDomainWithHost(String host);

    /**
     * True when the host of url is trusted; false for a malformed url.
     */
    boolean isTrustedDomainWithURL(String url);

    /**
     * The trusted domain names (host names, no scheme).
     */
    List<String> getTrustedDomains();
}
