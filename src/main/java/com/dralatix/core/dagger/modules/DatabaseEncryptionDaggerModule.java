/*
 * Dagger 1 module that supplies QMDatabaseEncryptionHelper to the database, file manager and
 * export classes it lists. Marked incomplete, it leans on other modules in the graph for
 * dependencies it does not provide, and it includes MultiEventManagerModule.
 */
package com.dralatix.core.dagger.modules;

import com.dralatix.core.database.QMDatabase;
import com.dralatix.core.database.QMDatabaseEncryptionHelper;
import com.dralatix.core.database.QMDatabaseFileManager;
import com.dralatix.core.database.QMDatabaseManagerImpl;
import com.dralatix.core.database.QMDatabaseManagerImplForTest;
import com.dralatix.developer.DeveloperExportSnapContentsAsynTask;
import com.dralatix.snap.QuickEventFileManager;

import dagger.Module;
import dagger.Provides;

@Module(
        complete = false,
        injects = {
                QMDatabase.class,
                DeveloperExportSnapContentsAsynTask.class,
                QuickEventFileManager.class,
                QMDatabaseFileManager.class,
                QMDatabaseManagerImpl.class,
                QMDatabaseManagerImplForTest.class,
                QMDatabaseFileManager.class,
        },
        includes = {
                MultiEventManagerModule.class,
        }
)
public class DatabaseEncryptionDaggerModule {

    // Hands Dagger the helper from its static getInstance accessor instead of building one, so
    // injected and directly fetched helpers match whenever getInstance returns a shared instance.
    @Provides QMDatabaseEncryptionHelper provideEncryptionHelper() {
        QMDatabaseEncryptionHelper instance = QMDatabaseEncryptionHelper.getInstance();
        return instance;
    }
}
