package com.dralatix.core.networking;

import com.dralatix.core.QMContext;
import com.dralatix.core.tools.log.QL;

/**
 * Collects the lines describing one request or response and writes them as one log entry.
 */
public class NetworkCallLogBuilder {

    private static final String NEW_LINE = "\n";

    private final QMContext qmContext;
    private final boolean isRequest;
    private final StringBuilder logText = new StringBuilder();

    public NetworkCallLogBuilder(QMContext qmContext, String url, boolean isRequest) {
        this.qmContext = qmContext;
        this.isRequest = isRequest;
        logText.append(isRequest ? "Request" : "Response").append(NEW_LINE);
    }

    /**
     * Adds "key: value" on one line.
     */
    public void logValueSameLine(String key, String value) {
        logText.append(key).append(": ").append(value).append(NEW_LINE);
    }

    /**
     * Adds "key:" and the value on the lines below it.
     */
    public void logValueSeparateLine(String key, String value) {
        logText.append(key).append(":").append(NEW_LINE).append(value).append(NEW_LINE);
    }

    public void log() {
        QL.with(qmContext, this)
                .key(isRequest ? QL.LOG_KEY.NetworkRequest : QL.LOG_KEY.NetworkResponse)
                .d(logText.toString());
    }
}
