package com.dralatix.core.tools.bus;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * The app-wide Otto bus. Events are posted from any thread (network callbacks run on the HTTP
 * thread), and subscribers run on the posting thread, so they switch to the UI thread themselves
 * where they touch views.
 */
public class QMEventBus extends Bus {

    private static QMEventBus sInstance;

    public static synchronized QMEventBus getInstance() {
        if (sInstance == null) {
            sInstance = new QMEventBus();
        }
        return sInstance;
    }

    private QMEventBus() {
        super(ThreadEnforcer.ANY, "QMEventBus");
    }
}
