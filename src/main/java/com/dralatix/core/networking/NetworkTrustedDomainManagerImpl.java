/*
 * Answers whether a host or URL belongs to a configured set of domains. The constructor normalises
 * the list once. isTrustedDomainWithURL extracts the host and delegates to
 * isTrustedDomainWithHost, which matches either the exact domain or any subdomain.
 */
package com.dralatix.core.networking;

import android.text.TextUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * NetworkTrustedDomainManager over a fixed list of domain names. A host matches a domain when it
 * equals it or ends with "." + domain (case-insensitive).
 */
public class NetworkTrustedDomainManagerImpl implements NetworkTrustedDomainManager {

    private final List<String> trustedDomains = new ArrayList<String>();

    public NetworkTrustedDomainManagerImpl(List<String> trustedDomains) {
        if (trustedDomains != null) {
            for (String domain : trustedDomains) {
                if (!TextUtils.isEmpty(domain)) {
                    // Entries are normalised once here, so each lookup only lower-cases the host.
                    // Null and empty entries are dropped.
                    this.trustedDomains.add(domain.trim().toLowerCase(Locale.US));
                }
            }
        }
    }

    @Override
    public boolean isTrustedDomainWithHost(String host) {
        if (TextUtils.isEmpty(host)) {
            return false;
        }
        String lowerHost = host.toLowerCase(Locale.US);
        for (String domain : trustedDomains) {
            // The dot prefix keeps suffix matches on label boundaries: with domain example.com,
            // api.example.com matches but badexample.com does not.
            if (lowerHost.equals(domain) || lowerHost.endsWith("." + domain)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isTrustedDomainWithURL(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        try {
            // A string without a protocol, such as a bare host name, fails to parse and is
            // reported as untrusted.
            return isTrustedDomainWithHost(new URL(url).getHost());
        } catch (MalformedURLException e) {
            return false;
        }
    }

    @Override
    public List<String> getTrustedDomains() {
        // Returns a read-only view of the live list, so callers cannot change which domains are
        // trusted.
        return Collections.unmodifiableList(trustedDomains);
    }
}
