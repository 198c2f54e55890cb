package com.dralatix.core.conference.update.eventReceiver;

/**
 * Listener for the data update events (OnDataUpdate*Event) of QMEventBus.
 */
public abstract class DataUpdateEventReceiverBase extends QMEventBusReceiverBase {
}
