package com.dralatix.core.tools.download.event;

/**
 * End of the file download with the given tag. On failure isSuccess is false and exception, when
 * known, tells why.
 */
public class QMOnFileDownloadCompleteEvent {

    public String tag;
    public boolean isSuccess;
    public Exception exception;

    public QMOnFileDownloadCompleteEvent(String tag, boolean isSuccess, Exception exception) {
        this.tag = tag;
        this.isSuccess = isSuccess;
        this.exception = exception;
    }
}
