package com.dralatix.core.database;

import android.content.Context;
import android.text.TextUtils;

import com.dralatix.core.QMContext;
import com.dralatix.core.data.QMDBContext;
import com.dralatix.core.tools.file.QMFileManager;
import com.dralatix.core.tools.file.QMFileManagerCore;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Knows where the database files of an event are and what a new one contains.
 * <p>
 * Files live in the event's root folder (QMFileManager AppRoot of the app id):
 * "UserInfoDB.sqlite" (one per event) and "ConferenceDB_&lt;locale&gt;.sqlite" (one per event and
 * locale; "ConferenceDB.sqlite" when the locale is empty). An event package that ships its
 * databases puts them there under these names.
 * <p>
 * A new database gets the tables of its section of the schema asset "schema.sql": the section
 * starts with the line "-- [ConferenceDB]" or "-- [UserInfoDB]", and each statement ends with ";"
 * at the end of a line.
 */
public class QMDatabaseFileManager {

    public static final String CONFERENCE_DB = "ConferenceDB";
    public static final String USER_INFO_DB = "UserInfoDB";

    static final String SCHEMA_ASSET = "schema.sql";
    static final String DATABASE_FILE_EXTENSION = ".sqlite";

    private static final String SECTION_PREFIX = "-- [";

    private final Context mContext;
    private final QMFileManager mFileManager;
    private Map<String, List<String>> mSchemaSections;

    public QMDatabaseFileManager(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mFileManager = new QMFileManagerCore(mContext);
    }

    /**
     * The file of database dbName ("ConferenceDB" or "UserInfoDB") of the context.
     */
    public File getDatabaseFile(QMDBContext dbContext, String dbName) {
        File folder = mFileManager.getFile(new QMContext(dbContext.getAppId()), QMFileManager.LOCAL_STORAGE_FOLDER_TYPE.AppRoot, null);
        return new File(folder, getDatabaseFileName(dbContext, dbName));
    }

    protected String getDatabaseFileName(QMDBContext dbContext, String dbName) {
        if (CONFERENCE_DB.equals(dbName) && !TextUtils.isEmpty(dbContext.getLocale())) {
            return dbName + "_" + dbContext.getLocale() + DATABASE_FILE_EXTENSION;
        }
        return dbName + DATABASE_FILE_EXTENSION;
    }

    public boolean doesDatabaseExist(QMDBContext dbContext, String dbName) {
        return getDatabaseFile(dbContext, dbName).exists();
    }

    /**
     * The CREATE statements of the schema section of dbName, in file order (empty when the
     * section is missing).
     */
    public synchronized List<String> getSchemaStatements(String dbName) {
        if (mSchemaSections == null) {
            mSchemaSections = readSchema();
        }
        List<String> statements = mSchemaSections.get(dbName);
        return statements != null ? statements : Collections.<String>emptyList();
    }

    private Map<String, List<String>> readSchema() {
        Map<String, List<String>> sections = new HashMap<String, List<String>>();
        InputStream input = null;
        try {
            input = mContext.getAssets().open(SCHEMA_ASSET);
            BufferedReader reader = new BufferedReader(new InputStreamReader(input, "UTF-8"));
            List<String> current = null;
            StringBuilder statement = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                String trimmed = line.trim();
                if (trimmed.startsWith(SECTION_PREFIX) && trimmed.endsWith("]")) {
                    String name = trimmed.substring(SECTION_PREFIX.length(), trimmed.length() - 1).trim();
                    current = new ArrayList<String>();
                    sections.put(name, current);
                    statement.setLength(0);
                    continue;
                }
                if (trimmed.length() == 0 || trimmed.startsWith("--") || current == null) {
                    continue;
                }
                statement.append(line).append('\n');
                if (trimmed.endsWith(";")) {
                    String sql = statement.toString().trim();
                    current.add(sql.substring(0, sql.length() - 1));
                    statement.setLength(0);
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("The database schema asset " + SCHEMA_ASSET + " cannot be read", e);
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    // nothing left to do with a stream that was read
                }
            }
        }
        return sections;
    }
}
