/*
 * Callback-based contract for reporting a piece of content by its id.
 */
package com.dralatix.conference.social;

import com.dralatix.quickstart.configuration.QMCallback;

public interface QMContentReporter {

    public void report(String id, QMCallback<Boolean> callback);

}
