package com.dralatix.core.database.events;

import com.dralatix.core.QMContext;

/**
 * Posted on the event bus once the databases of a context were made the current ones.
 */
public class OnDatabaseSwapCompleteEvent {

    public QMContext qmContext;

    public OnDatabaseSwapCompleteEvent(QMContext qmContext) {
        this.qmContext = qmContext;
    }
}
