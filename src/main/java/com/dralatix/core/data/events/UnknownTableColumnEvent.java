package com.dralatix.core.data.events;

import com.dralatix.core.QMContext;
import com.dralatix.qmactivity.events.QMInvalidStateEvent;

/**
 * Posted when data from the server names a column the local table does not have, which means the
 * local schema is out of date. The message is the unknown column.
 */
public class UnknownTableColumnEvent extends QMInvalidStateEvent {

    public UnknownTableColumnEvent(QMContext qmContext, String message) {
        super(qmContext, message);
    }
}
