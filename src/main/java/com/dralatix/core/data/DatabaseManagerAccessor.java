package com.dralatix.core.data;

import com.dralatix.core.dagger.Injector;
import com.dralatix.core.database.QMDatabaseManager;

import javax.inject.Inject;

/**
 * Hands out the database manager bound in the injector's object graph. The injector is an event
 * (QMQuickEvent) or an activity; either fills the field through member injection.
 */
public class DatabaseManagerAccessor {

    @Inject
    QMDatabaseManager databaseManager;

    public DatabaseManagerAccessor(Injector injector) {
        injector.inject(this);
    }

    public QMDatabaseManager getDBManager() {
        return databaseManager;
    }
}
