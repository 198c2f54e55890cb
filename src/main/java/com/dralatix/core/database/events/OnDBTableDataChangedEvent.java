package com.dralatix.core.database.events;

import com.dralatix.core.data.QMDBContext;

/**
 * Posted on the event bus after rows of a table were written, so loaders showing that table can
 * reload.
 */
public class OnDBTableDataChangedEvent {

    public QMDBContext dbContext;
    public String tableName;

    public OnDBTableDataChangedEvent(QMDBContext dbContext, String tableName) {
        this.dbContext = dbContext;
        this.tableName = tableName;
    }
}
