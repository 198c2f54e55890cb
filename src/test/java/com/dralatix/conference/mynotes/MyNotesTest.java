/*
 * Robolectric tests cover personal notes: creating, viewing, editing and deleting a general note;
 * notes tied to an exhibitor, with their email export and their link back; and the prompt shown
 * when leaving an editor with unsaved text. Each test checks the screen through AppHost's
 * describe() and the stored rows through notes(), which reads the MyNotes table of the event
 * database. A deleted note keeps its row with qmActive 0. A note not tied to any item prints as
 * "/null", with nothing before the slash and null after it.
 */
package com.dralatix.conference.mynotes;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.KeyEvent;

import com.dralatix.conference13.R;
import com.dralatix.host.AppHost;
import com.dralatix.host.Journeys;
import com.dralatix.host.StandInServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MyNotesTest {

    @Rule
    public final StandInServer server = new StandInServer();

    /** Alice's notes on the device as "objectType/objectId:note:qmActive" lines in row order. */
    private static String notes() {
        // Reads the fixed event directory read-only; StringBuilder.append prints a SQL NULL column
        // as "null".
        SQLiteDatabase db = SQLiteDatabase.openDatabase(new File(RuntimeEnvironment.getApplication().getFilesDir(),
                "event1/UserInfoDB.sqlite").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        StringBuilder rows = new StringBuilder();
        // Limited to the default attendee's rows, in insertion order, so each line shows one
        // stored note in the order it was created.
        try (Cursor c = db.rawQuery("SELECT objectType, objectId, note, qmActive FROM MyNotes WHERE attendeeId = ? ORDER BY _id",
                new String[]{"att-1"})) {
            while (c.moveToNext()) {
                // One line per row; for example, an active note on exhibitor ex-1 reads
                // "Exhibitors/ex-1:text:1" followed by a newline.
                rows.append(c.getString(0)).append('/').append(c.getString(1)).append(':').append(c.getString(2))
                        .append(':').append(c.getString(3)).append('\n');
            }
        } finally {
            db.close();
        }
        return rows.toString();
    }

    @Test
    public void aNoteIsCreatedViewedEditedAndDeleted() throws Exception {
        AppHost host = Journeys.openDevConfAsAlice();
        host.tap("My Notes");
        host.menu("New note");
        host.type("Enter your note", "Book the hotel for Friday");
        host.menu("Save");
        assertTrue(host.describe(), host.describe().contains("Book the hotel for Friday, General, My Notes"));

        host.tap("Book the hotel for Friday");
        assertTrue(host.describe(), host.describe().startsWith("MyNotesDetailsViewActivity [General, Book the hotel for Friday"));
        host.menu("Edit");
        host.type("Enter your note", "Book the hotel for Thursday and Friday");
        host.menu("Save");
        assertTrue(host.describe(), host.describe().startsWith("MyNotesDetailsViewActivity [General, Book the hotel for Thursday and Friday"));
        // The edit updated the existing row instead of adding one: there is a single line with the
        // new text, still active.
        assertEquals("/null:Book the hotel for Thursday and Friday:1\n", notes());

        host.menu("Delete");
        assertTrue(host.describe(), host.describe().contains("Delete this item?"));
        host.tap("Delete");
        assertTrue(host.describe(), host.describe().contains("My Notes is empty"));
        // Deleting keeps the row and sets qmActive to 0, so the number of lines stays the same.
        assertEquals("/null:Book the hotel for Thursday and Friday:0\n", notes());
    }

    @Test
    public void notesOfAnExhibitorAreListedOpenTheirExhibitorAndAreExportedByEmail() throws Exception {
        AppHost host = Journeys.openDevConfAsAlice();
        host.tap("Exhibitors");
        host.tap("DeviceLab");
        // The first New note from the exhibitor's details opens that exhibitor's note list, still
        // empty; the second New note opens the editor already bound to the exhibitor.
        host.menu("New note");
        assertTrue(host.describe(), host.describe().contains("My Notes is empty, DeviceLab"));
        host.menu("New note");
        assertTrue(host.describe(), host.describe().startsWith("MyNotesDetailsEditActivity [DeviceLab"));
        host.type("Enter your note", "Ask for a demo unit");
        host.menu("Save");
        assertTrue(host.describe(), host.describe().contains("Ask for a demo unit, DeviceLab"));
        // The note is stored with the exhibitor's table name and id as objectType and objectId.
        assertEquals("Exhibitors/ex-1:Ask for a demo unit:1\n", notes());

        host.menu("Export");
        Intent mail = host.outsideIntents().get(host.outsideIntents().size() - 1);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("My Notes from DevConf", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        // The export body labels the note with its exhibitor before the note text.
        assertTrue(body, body.contains("Exhibitor: DeviceLab\n") && body.contains("Note: Ask for a demo unit\n"));

        // the list of all notes shows it under its exhibitor, and the note leads back to it
        host.back();
        // Backs out of the exhibitor's screens until the My Notes entry can be tapped.
        host.back();
        host.back();
        host.tap("My Notes");
        assertTrue(host.describe(), host.describe().contains("Ask for a demo unit, DeviceLab, My Notes"));
        host.tap("Ask for a demo unit");
        // The note keeps its exhibitor link, so its details offer a way back to that exhibitor.
        host.tap("Go to this Exhibitors");
        assertTrue(host.describe(), host.describe().startsWith("ExhibitorDetailsFragmentActivity [DeviceLab"));
    }

    @Test
    public void aNoteSavedBeforeOpeningItsExhibitorIsEditedNotAddedAgain() throws Exception {
        AppHost host = Journeys.openDevConfAsAlice();
        host.tap("Exhibitors");
        host.tap("DeviceLab");
        host.menu("New note");
        host.menu("New note");
        host.type("Enter your note", "Ask for a demo unit");
        // This view is clicked by id, and settle() then lets the resulting prompt appear before
        // Save is tapped.
        host.top().findViewById(R.id.noteEventImageView).performClick();
        host.settle();
        host.tap("Save");
        // Saving from that prompt stores the note and goes on to the exhibitor's details.
        assertTrue(host.describe(), host.describe().startsWith("ExhibitorDetailsFragmentActivity [DeviceLab"));
        // Back returns to the same editor, whose next save must update the stored row.
        host.back();
        host.type("Enter your note", "Ask for a demo unit and the price");
        host.menu("Save");
        // A single row holding the longer text proves the second save edited the first note
        // instead of inserting another.
        assertEquals("Exhibitors/ex-1:Ask for a demo unit and the price:1\n", notes());
    }

    @Test
    public void leavingAnUnsavedNoteAsksFirst() throws Exception {
        AppHost host = Journeys.openDevConfAsAlice();
        host.tap("My Notes");
        host.menu("New note");
        // nothing typed: the editor closes without asking
        host.key(KeyEvent.KEYCODE_BACK);
        assertTrue(host.describe(), host.describe().contains("My Notes is empty"));

        host.menu("New note");
        host.type("Enter your note", "Call Bob");
        // With text typed, the back key asks before leaving, offering three choices.
        host.key(KeyEvent.KEYCODE_BACK);
        String dialog = host.describe();
        assertTrue(dialog, dialog.contains("Close without saving your note?") && dialog.contains("Discard")
                && dialog.contains("Save") && dialog.contains("Cancel"));
        host.tap("Cancel");
        // Cancel keeps the editor open with the typed text.
        assertTrue(host.describe(), host.describe().startsWith("MyNotesDetailsEditActivity [Call Bob"));
        host.key(KeyEvent.KEYCODE_BACK);
        host.tap("Discard");
        assertTrue(host.describe(), host.describe().contains("My Notes is empty"));
        // Discard stores nothing: there is no row at all, not even an inactive one.
        assertEquals("", notes());

        host.menu("New note");
        host.type("Enter your note", "Call Bob");
        host.key(KeyEvent.KEYCODE_BACK);
        // Save in the leave prompt stores the note and returns to the list.
        host.tap("Save");
        assertTrue(host.describe(), host.describe().contains("Call Bob, General, My Notes"));
        assertEquals("/null:Call Bob:1\n", notes());
    }
}
