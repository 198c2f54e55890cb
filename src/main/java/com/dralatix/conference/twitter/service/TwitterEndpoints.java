package com.dralatix.conference.twitter.service;

import android.content.Context;
import android.text.TextUtils;

import com.dralatix.utility.QMSPManagerImpl;

import twitter4j.conf.ConfigurationBuilder;

/**
 * Where the Twitter REST and OAuth endpoints are. By default twitter4j's own URLs are used. A
 * base URL set through setBaseUrl, the system property "dralatix.twitterBaseURL" or the shared
 * preference "twitterBaseURL" (checked in that order) replaces them with
 * &lt;base&gt;1.1/ for REST and &lt;base&gt;oauth/request_token, oauth/authorize,
 * oauth/access_token and oauth/authenticate for OAuth.
 */
public final class TwitterEndpoints {

    public static final String BASE_URL_PROPERTY = "dralatix.twitterBaseURL";
    public static final String BASE_URL_PREFERENCE = "twitterBaseURL";

    private static String sBaseUrl;

    private TwitterEndpoints() {
    }

    public static synchronized void setBaseUrl(String baseUrl) {
        sBaseUrl = baseUrl;
    }

    /**
     * The configured base URL ending in "/", or null when twitter4j's defaults apply.
     */
    public static String getBaseUrl(Context context) {
        String baseUrl;
        synchronized (TwitterEndpoints.class) {
            baseUrl = sBaseUrl;
        }
        if (TextUtils.isEmpty(baseUrl)) {
            baseUrl = System.getProperty(BASE_URL_PROPERTY);
        }
        if (TextUtils.isEmpty(baseUrl) && context != null) {
            baseUrl = new QMSPManagerImpl(context).getStringSharedPreferences(BASE_URL_PREFERENCE, "");
        }
        if (TextUtils.isEmpty(baseUrl)) {
            return null;
        }
        return baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
    }

    /**
     * Points the builder at the configured endpoints; without a setting it is left as it is.
     */
    public static void apply(ConfigurationBuilder builder, Context context) {
        String baseUrl = getBaseUrl(context);
        if (baseUrl != null) {
            builder.setRestBaseURL(baseUrl + "1.1/");
            builder.setOAuthRequestTokenURL(baseUrl + "oauth/request_token");
            builder.setOAuthAuthorizationURL(baseUrl + "oauth/authorize");
            builder.setOAuthAccessTokenURL(baseUrl + "oauth/access_token");
            builder.setOAuthAuthenticationURL(baseUrl + "oauth/authenticate");
        }
    }
}
