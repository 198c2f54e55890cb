package com.dralatix.core.networking;

import com.dralatix.core.QMContext;

/**
 * The context of one network call: the event app id (inherited) plus the values needed to
 * store the call for a later resend when it cannot be delivered now.
 */
public class NetworkContext extends QMContext {

    /**
     * Key handed back with a cached call when it is sent again.
     */
    public String callbackKey = "";

    /**
     * When true, a call that fails for lack of a connection is stored by
     * NetworkManagerCachingRetrofit and sent again later.
     */
    public boolean cacheRequired = false;

    /**
     * Attendee the call is made for; stored with a cached call.
     */
    public String attendeeId;

    /**
     * Locale of the event content the call concerns (data updates).
     */
    public String locale;

    public NetworkContext() {
        super();
    }
}
