package com.dralatix.core.conference.update.eventReceiver;

import com.dralatix.core.conference.update.events.OnDataUpdateCancelledEvent;
import com.dralatix.core.conference.update.events.OnDataUpdateCheckStatusStartEvent;
import com.dralatix.core.conference.update.events.OnDataUpdateCompleteEvent;
import com.dralatix.core.conference.update.events.OnDataUpdateFailedEvent;
import com.dralatix.core.conference.update.events.OnDataUpdateNotFoundEvent;
import com.dralatix.core.conference.update.events.OnDataUpdateParseFailedEvent;
import com.dralatix.core.conference.update.events.OnDataUpdateProgressUpdateEvent;
import com.dralatix.core.data.QMDBContext;
import com.dralatix.core.tools.bus.QMEventBus;

/**
 * Data update listener bound to one event and locale. Registering and unregistering may be
 * repeated: a second register or an unregister without register does nothing (the bus itself
 * refuses both). The handlers here do nothing; subclasses re-declare the ones they need with
 * {@code @Subscribe}, since the bus only finds handlers declared by the registered class itself.
 */
public class DataUpdateEventBusReceiverBase extends DataUpdateEventReceiverBase {

    private final QMDBContext mDBContext;
    private boolean isRegistered = false;

    public DataUpdateEventBusReceiverBase(QMDBContext dbContext) {
        mDBContext = dbContext;
    }

    public QMDBContext getDBContext() {
        return mDBContext;
    }

    @Override
    public void registerToListenForEvents() {
        synchronized (this) {
            if (isRegistered) {
                return;
            }
            isRegistered = true;
        }
        QMEventBus.getInstance().register(this);
    }

    @Override
    public void unregisterToListenForEvents() {
        synchronized (this) {
            if (!isRegistered) {
                return;
            }
            isRegistered = false;
        }
        QMEventBus.getInstance().unregister(this);
    }

    public void onDataUpdateCheckStatusEvent(OnDataUpdateCheckStatusStartEvent event) {
    }

    public void onDataUpdateProgressEvent(OnDataUpdateProgressUpdateEvent event) {
    }

    public void onDataUpdateCompleteEvent(OnDataUpdateCompleteEvent event) {
    }

    public void onDataUpdateNotFoundEvent(OnDataUpdateNotFoundEvent event) {
    }

    public void onDataUpdateFailedEvent(OnDataUpdateFailedEvent event) {
    }

    public void onDataUpdateCancelledEvent(OnDataUpdateCancelledEvent event) {
    }

    public void onDataUpdateParseFailedEvent(OnDataUpdateParseFailedEvent event) {
    }
}
