package com.dralatix.core.conference.update.eventReceiver;

/**
 * An object that listens on QMEventBus only between registerToListenForEvents and
 * unregisterToListenForEvents.
 */
public abstract class QMEventBusReceiverBase {

    public abstract void registerToListenForEvents();

    public abstract void unregisterToListenForEvents();
}
