package com.dralatix.core.dagger.modules;

import com.dralatix.core.conference.update.eventReceiver.DataUpdateEventReceiverDBSwapListener;
import com.dralatix.core.data.DatabaseManagerAccessor;

import dagger.Module;

/**
 * Lets a graph inject the database manager accessor and the listener that swaps an event's
 * database when a data update completes. The QMDatabaseManager binding itself comes from
 * QMDatabaseManagerBaseModule, which must stay the only module to provide it.
 */
@Module(
        includes = {
                QMDatabaseManagerBaseModule.class
        },
        injects = {
                DatabaseManagerAccessor.class,
                DataUpdateEventReceiverDBSwapListener.class
        },
        complete = false
)
public class DatabaseManagerAndSwapIndicatorModule {
}
