/*
 * Drives the attendee directory through AppHost against the test server's event data and checks
 * the texts shown on screen. It covers the category list and its members, search by name and by
 * company within a category, details showing only shared contact fields, and the contacts-insert
 * intent handed outside the app. It also covers details of an attendee without an e-mail and the
 * detail buttons that open messaging and a meeting invite. Each test opens the app afresh, signed
 * in, so the assertions rest on the rows the server is seeded with.
 */
package com.dralatix.conference.attendees;

import android.content.Intent;
import android.provider.ContactsContract;
import android.support.v7.widget.PopupMenu;

import com.dralatix.conference13.R;
import com.dralatix.core.view.search.SearchActivity;
import com.dralatix.host.AppHost;
import com.dralatix.host.Journeys;
import com.dralatix.host.StandInServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AttendeesTest {

    @Rule
    public StandInServer server = new StandInServer();

    /**
     * getDeclaredField finds only fields declared on owner itself, not inherited ones, so callers
     * pass the declaring class; setAccessible is needed because those fields are private.
     */
    private static Field field(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    @Test
    public void directoryListsTheCategoriesAndTheirAttendees() throws Exception {
        AppHost host = Journeys.openDevConfAsAlice();
        host.tap("Attendees");
        String categories = host.describe();
        assertTrue(categories, categories.contains("All") && categories.contains("Developers") && categories.contains("Design and Product"));
        assertFalse("an empty category is hidden: " + categories, categories.contains("Press"));
        host.tap("Design and Product");
        String designers = host.describe();
        assertTrue(designers, designers.contains("Bob Chen") && designers.contains("Product manager") && designers.contains("Carla Diaz"));
        assertFalse(designers, designers.contains("Alice Martin"));
        // Back leaves the category's list for the category list, where All is tapped next.
        host.back();
        host.tap("All");
        String all = host.describe();
        assertTrue(all, all.contains("Alice Martin") && all.contains("Acme Apps") && all.contains("Bob Chen"));
    }

    @Test
    public void searchFindsByNameWithinTheCategory() throws Exception {
        AppHost host = Journeys.openDevConfAsAlice();
        host.tap("Attendees");
        host.tap("Design and Product");
        host.menu("Search");
        // The name search filters within the category opened before the menu, so an attendee
        // outside it must stay hidden even when the query matches.
        host.type("Search by name", "car");
        String found = host.describe();
        assertTrue(found, found.contains("Carla Diaz"));
        assertFalse(found, found.contains("Bob Chen"));
        // type calls setText, so this query replaces the previous one instead of adding to it.
        host.type("Search by name", "ali");
        assertFalse("Alice is not in this category: " + host.describe(), host.describe().contains("Alice Martin"));
        // by company: the second entry of the filter's popup menu
        host.tap("Filter");
        // Both the popup and its click listener are private fields; calling the listener with item
        // 1 selects the company filter without tapping the popup itself.
        PopupMenu filter = (PopupMenu) field(SearchActivity.class, "mFilterMenu").get(host.top());
        ((PopupMenu.OnMenuItemClickListener) field(SearchActivity.class, "mFilterClickListener").get(host.top()))
                .onMenuItemClick(filter.getMenu().getItem(1));
        // The next type looks its field up by the hint Company, so the filter switch must be
        // processed first.
        host.settle();
        host.type("Company", "northwind");
        String byCompany = host.describe();
        assertTrue(byCompany, byCompany.contains("Bob Chen"));
        assertFalse(byCompany, byCompany.contains("Carla Diaz"));
    }

    @Test
    public void detailsShowOnlySharedContactDataAndAddToContactsAsksTheContactsApp() throws Exception {
        AppHost host = Journeys.openDevConfAsAlice();
        host.tap("Attendees");
        host.tap("Developers");
        host.tap("Dan Okafor");
        String details = host.describe();
        assertTrue(details, details.contains("Data engineer") && details.contains("+1 514 555 0104") && details.contains("https://dan.example.com"));
        assertFalse("Dan does not share his e-mail: " + details, details.contains("dan@example.com"));
        host.menu("Add to contacts");
        List<Intent> outside = host.outsideIntents();
        // The intent leaves the app, so AppHost records it instead of starting it, and the last
        // recorded one is the insert.
        Intent insert = outside.get(outside.size() - 1);
        assertEquals(ContactsContract.Intents.Insert.ACTION, insert.getAction());
        assertEquals("Dan Okafor", insert.getStringExtra(ContactsContract.Intents.Insert.NAME));
        assertEquals("+1 514 555 0104", insert.getStringExtra(ContactsContract.Intents.Insert.PHONE));
        // A contact field the attendee does not share must not reach the contacts app either.
        assertNull(insert.getStringExtra(ContactsContract.Intents.Insert.EMAIL));
    }

    @Test
    public void detailsOfAnAttendeeWithoutAnEmailAddressOpen() throws Exception {
        // Posted before the app opens, this adds an attendee row with empty phone, bio and website
        // and no email key.
        AppHost.admin("/admin/change", "{\"appId\":\"event1\",\"table\":\"Attendees\",\"row\":{\"attendeeId\":\"att-6\","
                + "\"firstName\":\"Finn\",\"lastName\":\"Berg\",\"company\":\"Acme Apps\",\"title\":\"Tester\","
                + "\"phone\":\"\",\"bio\":\"\",\"website\":\"\",\"publish\":\"1\",\"qmActive\":\"1\"}}");
        AppHost host = Journeys.openDevConfAsAlice();
        host.tap("Attendees");
        host.tap("All");
        host.tap("Finn Berg");
        // Seeing the title shows that the details screen opened for a row without an e-mail.
        assertTrue(host.describe(), host.describe().contains("Tester"));
    }

    @Test
    public void detailButtonsOpenTheMessageComposerAndTheMeetingInvite() throws Exception {
        AppHost host = Journeys.openDevConfAsAlice();
        host.tap("Attendees");
        host.tap("Design and Product");
        host.tap("Bob Chen");
        host.top().findViewById(R.id.attendeeActionButtonPrimary).performClick();
        host.settle();
        assertEquals("MessageComposeFragmentActivity", host.top().getClass().getSimpleName());
        assertTrue(host.describe(), host.describe().contains("Bob Chen"));
        host.back();
        host.tap("Invite to a meeting");
        // Only part of the class name is checked, so any activity whose name contains Meeting
        // passes.
        assertTrue(host.describe(), host.top().getClass().getSimpleName().contains("Meeting"));
    }
}
