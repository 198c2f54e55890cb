package com.dralatix.core.conference.container.service;

import com.dralatix.core.data.model.QMSnapEvent;
import com.dralatix.quickstart.configuration.QMCallback;

import java.util.ArrayList;

/**
 * Calls of the container app to the event catalogue of its server. Results are unsaved catalogue
 * rows; callbacks may run on any thread.
 */
public interface ContainerNetworkHelper {

    /**
     * The catalogue events with the given app ids, or every event of the container when none is
     * given.
     */
    public abstract void getEvents(QMCallback<ArrayList<QMSnapEvent>> callback, String... appIds);

    /**
     * The event that the given key (PIN) unlocks.
     */
    public abstract void getEventSynopsis(QMCallback<QMSnapEvent> callback, String key);

    /**
     * The event described at the given address (read from a QR code).
     */
    public abstract void getEventInfo(QMCallback<QMSnapEvent> callback, String url);

    /**
     * Succeeds (null exception) only when the password unlocks the event.
     */
    public abstract void verifyEventPassword(QMCallback<Boolean> callback, String appId, String password);
}
