/*
 * Exercises the database layer under Robolectric: the SQL that QMDatabaseQuery builds, creating
 * missing databases and attaching them to each other, parsing the container configuration,
 * replacing rows through DataUpdateDatabaseWriter, locking across two connections, and saving a
 * QMObject into another event. Every test reaches the databases through manager(), which asks
 * QMDatabaseManagerImpl.getInstance for the Robolectric application. All tests share one
 * QMDBContext for event1 in en_US.
 */
package com.dralatix.core.database;

import com.dralatix.core.data.QMDBContext;
import com.dralatix.quickstart.configuration.QMMultiEventManagerImpl;
import com.dralatix.quickstart.configuration.QMQuickEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    /**
     * Every test opens event1's databases in en_US; only the last test writes into event2, to
     * check that event1's rows stay apart.
     */
    private final QMDBContext event = new QMDBContext("event1", "en_US");

    private QMDatabaseManager manager() {
        return QMDatabaseManagerImpl.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void queryBuilderWritesJoinsAndBindsValues() {
        QMDatabaseQuery query = new QMDatabaseQuery(manager(), event, "ConferenceDB")
                .setSelect("*")
                .setFrom("Events")
                .setJoinClause(QMDatabaseQuery.JOIN_TYPE.LEFT_OUTER_JOIN, "UserInfoDB.MySchedules", "objectId", "eventId")
                .setWhereClause("Events", "qmActive", "1")
                .setWhereClause("title", null)
                .setOrderBy("sortOrder");
        // The ON clause qualifies the first join column with the joined table and the second with
        // the FROM table. The three-argument where clause becomes Events.qmActive = ? with its
        // value bound. A null value becomes IS NULL with nothing bound, and the clauses are joined
        // with AND in call order.
        assertEquals("SELECT * FROM Events LEFT OUTER JOIN UserInfoDB.MySchedules ON UserInfoDB.MySchedules.objectId = Events.eventId"
                + " WHERE Events.qmActive = ? AND title IS NULL ORDER BY sortOrder", query.toSql());
    }

    @Test
    public void missingDatabasesAreCreatedFromTheSchemaAndAttached() {
        // getQMDatabase is the call that creates the missing file, so ConferenceDB must not exist
        // before this test's first call to it.
        assertFalse(manager().doesDatabaseExist(event, "ConferenceDB"));
        QMDatabase content = manager().getQMDatabase(event, "ConferenceDB");
        assertTrue(manager().doesDatabaseExist(event, "ConferenceDB"));
        assertTrue(content.getColumnNames("Events").containsAll(java.util.Arrays.asList("_id", "eventId", "title", "qmActive")));
        // MySchedules comes from UserInfoDB's schema, so ConferenceDB's own table list lacks it
        // even though the join below reaches it.
        assertFalse(content.hasTable("MySchedules"));

        QMDatabase user = manager().getQMDatabase(event, "UserInfoDB");
        assertTrue(user.hasTable("MySchedules"));
        user.execSQL("INSERT INTO MySchedules (objectId, objectType) VALUES (?, ?)", new Object[]{"e1", "Events"});
        content.execSQL("INSERT INTO Events (eventId, title) VALUES (?, ?)", new Object[]{"e1", "Keynote"});
        // The join names UserInfoDB.MySchedules, so it only runs if UserInfoDB is attached to
        // ConferenceDB's connection. The one schedule row e1 matches the one event row e1, giving
        // a count of 1.
        android.database.Cursor joined = new QMDatabaseQuery(manager(), event, "ConferenceDB")
                .setSelect("title", "objectType").setFrom("Events")
                .setJoinClause(QMDatabaseQuery.JOIN_TYPE.INNER_JOIN, "UserInfoDB.MySchedules", "objectId", "eventId")
                .execute();
        assertEquals(1, joined.getCount());
        // Column 0 is title, the first name given to setSelect.
        assertEquals("Keynote", joined.getString(0));
        joined.close();
    }

    @Test
    public void containerConfigurationIsParsedAtStart() {
        QMQuickEvent container = QMMultiEventManagerImpl.getInstance().getContainerQuickEvent();
        assertEquals("container", container.getAppId());
        assertTrue(container.isContainerEnabled());
        // Both sides are copied into lists, so the order of the locale keys counts: English must
        // come before Français.
        assertEquals(new ArrayList<>(java.util.Arrays.asList("English", "Français")), new ArrayList<>(container.getLocales().keySet()));
        assertEquals("fr_FR", container.getLocales().get("Français"));
        assertTrue(container.getQMComponentsByName().keySet().containsAll(java.util.Arrays.asList("Container", "Logon", "Push Messaging")));
        // The URL ends with the app id and then the method name.
        assertTrue(container.getRPCUrl("getStatus").endsWith("/container/getStatus"));
    }

    @Test
    public void anUpdatedRowReplacesTheOneWithTheSameIdWhateverItsCase() throws Exception {
        com.dralatix.core.conference.update.DataUpdateDatabaseWriter writer =
                new com.dralatix.core.conference.update.DataUpdateDatabaseWriter(manager(), event);
        writer.write(new org.json.JSONObject("{\"userTables\":{\"SpeakOuts\":[{\"speakoutId\":\"so-1\",\"content\":\"first\"}]}}"), null);
        // The second write carries the same speakoutId, so the table must still hold one row, now
        // with the edited content.
        writer.write(new org.json.JSONObject("{\"userTables\":{\"SpeakOuts\":[{\"speakoutId\":\"so-1\",\"content\":\"edited\"}]}}"), null);
        android.database.Cursor rows = manager().getQMDatabase(event, "UserInfoDB").rawQuery("SELECT content FROM SpeakOuts", null);
        assertEquals(1, rows.getCount());
        rows.moveToFirst();
        assertEquals("edited", rows.getString(0));
        rows.close();
    }

    @Test
    public void aWriterWaitsForTheOtherConnectionsTransaction() throws Exception {
        final QMDatabase content = manager().getQMDatabase(event, "ConferenceDB");
        QMDatabase user = manager().getQMDatabase(event, "UserInfoDB");
        final java.util.concurrent.CountDownLatch begun = new java.util.concurrent.CountDownLatch(1);
        // This thread holds a transaction on ConferenceDB's connection while it writes into the
        // attached UserInfoDB. The main thread's insert through UserInfoDB's own connection has to
        // wait for it rather than fail.
        Thread update = new Thread(() -> {
            // a long data update writing the user rows through the attached UserInfoDB
            content.getSQLiteDatabase().beginTransactionNonExclusive();
            content.execSQL("INSERT INTO UserInfoDB.MySchedules (objectId) VALUES (?)", new Object[]{"e1"});
            begun.countDown();
            android.os.SystemClock.sleep(3500);
            content.getSQLiteDatabase().setTransactionSuccessful();
            content.getSQLiteDatabase().endTransaction();
        });
        update.start();
        // The latch keeps the main thread's insert from running until the other transaction has
        // begun and written e1.
        begun.await();
        user.execSQL("INSERT INTO MySchedules (objectId) VALUES (?)", new Object[]{"e2"});
        // Joining first ensures e1 is committed before the count; 2 rows means neither write was
        // lost.
        update.join();
        android.database.Cursor rows = user.rawQuery("SELECT objectId FROM MySchedules", null);
        assertEquals(2, rows.getCount());
        rows.close();
    }

    @Test
    public void savingIntoAnotherEventLeavesTheOwnRowsAlone() throws Exception {
        QMDatabase user = manager().getQMDatabase(event, "UserInfoDB");
        user.execSQL("INSERT INTO SpeakOuts (speakoutId, content) VALUES (?, ?)", new Object[]{"so-1", "own"});
        // The anonymous subclass supplies the table and database names that save needs.
        QMObject speakOut = new QMObject(event, manager(), "SpeakOuts", "UserInfoDB") {
            public String getTableName() { return "SpeakOuts"; }
            public String getDbName() { return "UserInfoDB"; }
        };
        speakOut.getDataMapper().setValue("speakoutId", "so-2");
        speakOut.getDataMapper().setValue("content", "sent");
        // The object carries so-2, while so-1 was inserted straight into event1. Neither save
        // targets so-1, so the query below checks that its content is still "own".
        speakOut.save("event2");
        speakOut.getDataMapper().setValue("content", "edited");
        speakOut.save();
        android.database.Cursor rows = user.rawQuery("SELECT content FROM SpeakOuts WHERE speakoutId = ?", new String[]{"so-1"});
        rows.moveToFirst();
        assertEquals("own", rows.getString(0));
        rows.close();
    }
}
