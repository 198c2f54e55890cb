package com.dralatix.core.dagger.modules;

import android.content.Context;

import com.dralatix.core.database.QMDatabaseManager;
import com.dralatix.core.database.QMDatabaseManagerImpl;

import dagger.Module;
import dagger.Provides;

/**
 * Hands out the process-wide database manager (one instance for every event and locale; the
 * event databases are told apart by QMDBContext).
 */
@Module(
        complete = false,
        library = true
)
public class QMDatabaseManagerBaseModule {

    @Provides
    QMDatabaseManager provideDatabaseManager(Context context) {
        return QMDatabaseManagerImpl.getInstance(context);
    }
}
