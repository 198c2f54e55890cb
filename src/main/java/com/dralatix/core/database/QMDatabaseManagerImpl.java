package com.dralatix.core.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.dralatix.core.data.QMDBContext;
import com.dralatix.core.database.events.OnDatabaseSwapCompleteEvent;
import com.dralatix.core.tools.bus.QMEventBus;
import com.dralatix.core.tools.log.QL;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;

/**
 * The app's database manager (one per process, getInstance). It keeps one open connection per
 * app id, locale and database name. A "ConferenceDB" connection has the event's UserInfoDB
 * attached as "UserInfoDB"; a "UserInfoDB" connection has the ConferenceDB of the context's
 * locale attached as "ConferenceDB" when that file exists. A database file that does not exist
 * is created with the tables of its schema section (QMDatabaseFileManager); an existing file that
 * lacks a table of the schema gets it added. The databases are plain SQLite files.
 */
public class QMDatabaseManagerImpl implements QMDatabaseManager {

    public static final String CONFERENCE_DB = QMDatabaseFileManager.CONFERENCE_DB;
    public static final String USER_INFO_DB = QMDatabaseFileManager.USER_INFO_DB;

    private static QMDatabaseManagerImpl sInstance;

    @Inject
    QMDatabaseEncryptionHelper encryptionHelper;

    protected final Context mContext;
    protected final QMDatabaseFileManager mFileManager;

    /**
     * Open connections by key "appId|locale|dbName".
     */
    private final Map<String, QMDatabase> mOpenDatabases = new HashMap<String, QMDatabase>();

    /**
     * Paths of the files whose schema was checked since the process started.
     */
    private final Set<String> mCheckedFiles = new HashSet<String>();

    private boolean mEncryptionStepChecked;

    /**
     * The manager of the application the context belongs to. Should the application object be
     * replaced (a new application in the same process, as test runners do), the old manager's
     * connections are closed and a new manager is made.
     */
    public static synchronized QMDatabaseManagerImpl getInstance(Context context) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (sInstance != null && sInstance.mContext != appContext) {
            sInstance.closeAllDatabases();
            sInstance = null;
        }
        if (sInstance == null) {
            sInstance = new QMDatabaseManagerImpl(appContext, new QMDatabaseFileManager(appContext));
        }
        return sInstance;
    }

    protected QMDatabaseManagerImpl(Context context, QMDatabaseFileManager fileManager) {
        mContext = context;
        mFileManager = fileManager;
        encryptionHelper = QMDatabaseEncryptionHelper.getInstance();
    }

    @Override
    public QMDatabase getQPDatabaseWithAttachedDB(QMDBContext dbContext, String dbName) {
        return openDatabase(dbContext, dbName);
    }

    @Override
    public QMDatabase getQMDatabase(QMDBContext dbContext, String dbName) {
        return openDatabase(dbContext, dbName);
    }

    @Override
    public boolean doesDatabaseExist(QMDBContext dbContext, String dbName) {
        return mFileManager.doesDatabaseExist(dbContext, dbName);
    }

    @Override
    public void closeDBsForContext(QMDBContext dbContext) {
        closeDatabases(dbContext.getAppId());
    }

    /**
     * The context's databases are opened, created if needed. Open connections stay open (a data
     * update of another locale may still be writing through one): whoever replaces a database
     * file closes them first (closeDBsForContext).
     */
    @Override
    public void swapDatabase(QMDBContext dbContext) {
        try {
            openDatabase(dbContext, CONFERENCE_DB);
        } catch (RuntimeException e) {
            QL.with(dbContext, this).key(QL.LOG_KEY.SQL).e("Could not open the databases of " + dbContext, e);
        }
        QMEventBus.getInstance().post(new OnDatabaseSwapCompleteEvent(dbContext));
    }

    private void closeAllDatabases() {
        List<QMDatabase> toClose;
        synchronized (this) {
            toClose = new ArrayList<QMDatabase>(mOpenDatabases.values());
            mOpenDatabases.clear();
            mCheckedFiles.clear();
        }
        for (QMDatabase database : toClose) {
            database.close();
        }
    }

    /**
     * Closes the connections of appId.
     */
    private void closeDatabases(String appId) {
        List<QMDatabase> toClose = new ArrayList<QMDatabase>();
        synchronized (this) {
            Iterator<Map.Entry<String, QMDatabase>> entries = mOpenDatabases.entrySet().iterator();
            while (entries.hasNext()) {
                QMDatabase database = entries.next().getValue();
                QMDBContext context = database.getDBContext();
                boolean sameApp = appId != null && appId.equals(context.getAppId());
                if (sameApp) {
                    toClose.add(database);
                    entries.remove();
                }
            }
            // The files may be replaced now (e.g. by a new event package): check them again
            // when they are next opened.
            mCheckedFiles.clear();
        }
        for (QMDatabase database : toClose) {
            database.close();
        }
    }

    protected synchronized QMDatabase openDatabase(QMDBContext dbContext, String dbName) {
        if (!CONFERENCE_DB.equals(dbName) && !USER_INFO_DB.equals(dbName)) {
            throw new IllegalArgumentException("Unknown database " + dbName);
        }
        if (dbContext == null || TextUtils.isEmpty(dbContext.getAppId())) {
            throw new IllegalArgumentException("A database context needs an app id");
        }
        QMDBContext context = new QMDBContext(dbContext.getAppId(), normalizeLocale(dbContext.getLocale()));
        String key = context.getAppId() + "|" + context.getLocale() + "|" + dbName;
        QMDatabase database = mOpenDatabases.get(key);
        if (database != null && database.isOpen()) {
            return database;
        }

        checkEncryptionStep();
        File mainFile = mFileManager.getDatabaseFile(context, dbName);
        boolean isNewFile = !mainFile.exists();
        SQLiteDatabase connection = openFile(mainFile, dbName);
        if (isNewFile && CONFERENCE_DB.equals(dbName)) {
            // A UserInfoDB connection opened before this ConferenceDB existed has it not attached:
            // it is reopened (with it) on its next use.
            QMDatabase userInfoDatabase = mOpenDatabases.remove(context.getAppId() + "|" + context.getLocale() + "|" + USER_INFO_DB);
            if (userInfoDatabase != null) {
                userInfoDatabase.close();
            }
        }

        String otherDbName = CONFERENCE_DB.equals(dbName) ? USER_INFO_DB : CONFERENCE_DB;
        File otherFile = mFileManager.getDatabaseFile(context, otherDbName);
        // Every event has user data, so its UserInfoDB is created when missing; a ConferenceDB
        // only comes with content for a locale, so a missing one is not attached.
        if (USER_INFO_DB.equals(otherDbName) || otherFile.exists()) {
            try {
                if (!mCheckedFiles.contains(otherFile.getAbsolutePath())) {
                    openFile(otherFile, otherDbName).close();
                }
                connection.execSQL("ATTACH DATABASE ? AS " + otherDbName, new Object[]{otherFile.getAbsolutePath()});
            } catch (RuntimeException e) {
                connection.close();
                throw e;
            }
        } else {
            QL.with(context, this).key(QL.LOG_KEY.SQL).w(otherDbName + " of " + context + " does not exist and is not attached");
        }

        database = new QMDatabase(context, dbName, connection);
        mOpenDatabases.put(key, database);
        return database;
    }

    /**
     * Opens (creating if needed) a database file and adds the schema tables it lacks.
     */
    private SQLiteDatabase openFile(File file, String dbName) {
        File folder = file.getParentFile();
        if (folder != null && !folder.exists()) {
            folder.mkdirs();
        }
        SQLiteDatabase connection = SQLiteDatabase.openDatabase(file.getAbsolutePath(), null,
                SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.CREATE_IF_NECESSARY);
        // Each file is also written through the other database's connection (attached): a writer
        // waits for the other connection's transaction (a data update's can be long) instead of
        // failing with "database is locked".
        Cursor busyTimeout = connection.rawQuery("PRAGMA busy_timeout = 30000", null);
        busyTimeout.moveToFirst();
        busyTimeout.close();
        if (!mCheckedFiles.contains(file.getAbsolutePath())) {
            createMissingTables(connection, dbName);
            mCheckedFiles.add(file.getAbsolutePath());
        }
        return connection;
    }

    private void createMissingTables(SQLiteDatabase connection, String dbName) {
        Set<String> existingTables = new HashSet<String>();
        Cursor cursor = connection.rawQuery("SELECT lower(name) FROM sqlite_master WHERE type = ?", new String[]{"table"});
        try {
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                existingTables.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        connection.beginTransactionNonExclusive();
        try {
            for (String statement : mFileManager.getSchemaStatements(dbName)) {
                String table = getCreatedTableName(statement);
                if (table == null || !existingTables.contains(table.toLowerCase())) {
                    connection.execSQL(statement);
                }
            }
            connection.setTransactionSuccessful();
        } finally {
            connection.endTransaction();
        }
    }

    /**
     * The table a "CREATE TABLE name (...)" statement creates, or null for other statements.
     */
    static String getCreatedTableName(String statement) {
        String[] words = statement.trim().split("[\\s(]+");
        if (words.length >= 3 && "CREATE".equalsIgnoreCase(words[0]) && "TABLE".equalsIgnoreCase(words[1])) {
            return words[2].replace("\"", "");
        }
        return null;
    }

    private void checkEncryptionStep() {
        if (!mEncryptionStepChecked) {
            mEncryptionStepChecked = true;
            encryptionHelper.performInitialEncryption(mContext);
        }
    }

    private static String normalizeLocale(String locale) {
        return locale == null ? "" : locale;
    }
}
