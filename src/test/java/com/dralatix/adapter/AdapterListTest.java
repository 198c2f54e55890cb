/*
 * Checks under Robolectric that two list adapters count and show the list last handed to setList.
 * One case hands back the very list an adapter was built with after it grew. Both adapters are
 * built against the multi-event manager's container event.
 */
package com.dralatix.adapter;

import android.content.Context;

import com.dralatix.conference.search.adapter.UniversalSearchHeaderRowAdapter;
import com.dralatix.conference.surveys.adapter.SurveyRowArrayAdapter;
import com.dralatix.quickstart.configuration.QMMultiEventManagerImpl;
import com.dralatix.quickstart.configuration.QMQuickEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AdapterListTest {

    @Test
    public void aListHandedToSetListIsTheOneCountedAndShown() {
        Context context = RuntimeEnvironment.getApplication();
        QMQuickEvent event = QMMultiEventManagerImpl.getInstance().getContainerQuickEvent();
        // Kept in a variable so the same instance can be handed back to setList below.
        ArrayList<Object> initial = new ArrayList<Object>(Arrays.asList("old"));
        SurveyRowArrayAdapter rows = new SurveyRowArrayAdapter(context, event, null, initial, "");
        UniversalSearchHeaderRowAdapter headerRows = new UniversalSearchHeaderRowAdapter(context, event, 0, 0,
                new ArrayList<Object>(Arrays.asList("old")), false, Object.class);

        // A new two-item list replaces the one-item list, so the count goes from 1 to 2.
        headerRows.setList(new ArrayList<Object>(Arrays.asList("a", "b")));
        assertEquals(2, headerRows.getCount());
        assertEquals("b", headerRows.getItem(1));
        // the list the adapter was made with, handed back after a change
        initial.add("new");
        // Same instance, now two items: the adapter must still count 2 with the added item at
        // index 1, whatever setList does with the list it already holds.
        rows.setList(initial);
        assertEquals(2, rows.getCount());
        assertEquals("new", rows.getItem(1));
        // A different one-item list afterwards replaces it, so the count drops back to 1.
        rows.setList(new ArrayList<Object>(Arrays.asList("a")));
        assertEquals(1, rows.getCount());
        assertEquals("a", rows.getItem(0));
    }
}
