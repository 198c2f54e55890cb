package com.dralatix.core.networking;

import com.dralatix.core.tools.log.QL;

/**
 * Base completion callback. Subclasses call super.done(...) first; the base logs a failed call.
 */
public class NetworkCompletionBaseCallback implements NetworkCompletionCallback {

    @Override
    public void done(String responseData, NetworkManagerException exception) {
        if (exception != null) {
            QL.with(null, this).key(QL.LOG_KEY.NetworkResponse).w("Network call failed: " + exception.getMessage() + " (" + responseData + ")");
        }
    }
}
