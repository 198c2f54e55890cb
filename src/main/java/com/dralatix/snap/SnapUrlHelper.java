package com.dralatix.snap;

import android.text.TextUtils;

import com.dralatix.core.data.model.QMMySnapEvent;
import com.dralatix.core.data.model.QMSnapEvent;
import com.dralatix.quickstart.configuration.QMMultiEventManager;
import com.dralatix.quickstart.configuration.QMQuickEvent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Builds the URL of an event package: the container's "package" address followed by the app id,
 * e.g. http://host/rpc/package/EVENT1?containerAppId=C1&platform=android&locale=en_US. For a
 * scanned QR code only the query part is built, because the scanned text already names the
 * event.
 */
public class SnapUrlHelper {

    static final String PACKAGE_METHOD = "package";
    static final String PLATFORM = "android";

    private static SnapUrlHelper sInstance;

    private SnapUrlHelper() {
    }

    public static synchronized SnapUrlHelper getInstance() {
        if (sInstance == null) {
            sInstance = new SnapUrlHelper();
        }
        return sInstance;
    }

    public String getSnapEventDownloadUrl(QMSnapEvent snapEvent, boolean forQrScan, String locale, QMMultiEventManager multiEventManager) {
        return buildUrl(snapEvent.getAppId(), forQrScan, locale, multiEventManager);
    }

    public String getSnapEventDownloadUrl(QMMySnapEvent mySnapEvent, boolean forQrScan, String locale, QMMultiEventManager multiEventManager) {
        return buildUrl(mySnapEvent.getAppId(), forQrScan, locale, multiEventManager);
    }

    /**
     * An empty locale is left out, so the server sends its default locale.
     */
    private String buildUrl(String appId, boolean forQrScan, String locale, QMMultiEventManager multiEventManager) {
        QMQuickEvent containerQuickEvent = multiEventManager.getContainerQuickEvent();
        StringBuilder query = new StringBuilder();
        query.append("?containerAppId=").append(encode(containerQuickEvent.getAppId()));
        query.append("&platform=").append(PLATFORM);
        if (!TextUtils.isEmpty(locale)) {
            query.append("&locale=").append(encode(locale));
        }
        if (forQrScan) {
            return query.toString();
        }
        return containerQuickEvent.getRPCUrl(PACKAGE_METHOD) + "/" + encode(appId) + query.toString();
    }

    static String encode(String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
