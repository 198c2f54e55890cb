package com.dralatix.qmactivity;

/**
 * Analytics a dialog fragment reports when it is shown.
 */
public interface QMDialogFragmentInterface {

    public abstract String getComponentAnalyticsName();

    public abstract String getAnalyticsViewKey();

    public abstract String[] getAnalyticsParams();

    public abstract boolean shouldReportAnalytics();
}
