package com.dralatix.core.dagger.modules;

import com.dralatix.conference.analytics.QMAnalyticsHelperImpl;

import dagger.Module;

/**
 * Lets a graph inject the analytics helper of an event, which needs the network manager of
 * NetworkManagerModule to upload its sessions.
 */
@Module(
        injects = {
                QMAnalyticsHelperImpl.class
        },
        complete = false
)
public class AnalyticsDaggerModule {
}
