package com.dralatix.core.database;

import android.content.Context;

import com.dralatix.core.data.QMDBContext;

import java.io.File;

/**
 * A database manager for tests: the same behaviour as QMDatabaseManagerImpl, but its files live
 * in a scratch folder of the cache directory that is emptied when the manager is created, so
 * every instance starts from databases freshly made from the schema.
 */
public class QMDatabaseManagerImplForTest extends QMDatabaseManagerImpl {

    static final String TEST_DATABASE_FOLDER = "test-databases";

    public QMDatabaseManagerImplForTest(Context context) {
        this(context, new File(context.getCacheDir(), TEST_DATABASE_FOLDER));
    }

    private QMDatabaseManagerImplForTest(Context context, final File rootFolder) {
        super(context, new QMDatabaseFileManager(context) {
            @Override
            public File getDatabaseFile(QMDBContext dbContext, String dbName) {
                File folder = new File(rootFolder, dbContext.getAppId());
                return new File(folder, getDatabaseFileName(dbContext, dbName));
            }
        });
        deleteRecursively(rootFolder);
    }

    private static void deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }
}
