package com.dralatix.core.tools.download.event;

/**
 * Progress of the file download with the given tag, in percent (0-100).
 */
public class QMOnFileDownloadProgressUpdateEvent {

    public String tag;
    public int percentage;

    public QMOnFileDownloadProgressUpdateEvent(String tag, int percentage) {
        this.tag = tag;
        this.percentage = percentage;
    }
}
