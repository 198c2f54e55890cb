/*
 * Robolectric tests of exhibitors: the list and details screen, search by company and by booth
 * number, and browsing by category with search kept inside the chosen category. field reads
 * private fields by reflection. This lets a test pick an item in SearchActivity's filter popup,
 * which is a support PopupMenu that Robolectric cannot show.
 */
package com.dralatix.conference.exhibitors;

import android.support.v7.widget.PopupMenu;

import com.dralatix.conference.exhibitors.category.view.search.CategorizedExhibitorSearchActivity;
import com.dralatix.conference.exhibitors.view.details.ExhibitorDetailsFragmentActivity;
import com.dralatix.core.view.search.SearchActivity;
import com.dralatix.host.AppHost;
import com.dralatix.host.Journeys;
import com.dralatix.host.StandInServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ExhibitorsTest {

    @Rule
    public final StandInServer server = new StandInServer();

    @Test
    public void listOpensDetailsWithInfoFilesAndSurveys() throws Exception {
        AppHost host = Journeys.openDevConfAsAlice();
        host.tap("Exhibitors");
        String list = host.describe();
        // Each list row joins the company name with its booth number.
        assertTrue(list, list.contains("CloudNest, Booth number: 102") && list.contains("DeviceLab, Booth number: 101"));

        host.tap("DeviceLab");
        String details = host.describe();
        // The details text holds the contact, the description, the public file and the booth
        // survey.
        assertTrue(details, host.top() instanceof ExhibitorDetailsFragmentActivity);
        // info, the public exhibitor file (the PIN-locked one is not listed) and the booth survey
        assertTrue(details, details.contains("Fay Roy") && details.contains("Device lab: try your app on 200 phones."));
        assertTrue(details, details.contains("DeviceLab fact sheet") && !details.contains("DeviceLab price list"));
        assertTrue(details, details.contains("DeviceLab booth survey"));

        host.menu("New note"); // the exhibitor's notes
        assertTrue(host.describe(), host.describe().contains("My Notes is empty, DeviceLab"));
    }

    private static Object field(Class<?> cls, Object owner, String name) throws Exception {
        // The field is looked up on the given class. getDeclaredField only sees fields declared on
        // that exact class, and owner must be an instance of it or get throws.
        java.lang.reflect.Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void searchFindsByCompanyAndByBooth() throws Exception {
        AppHost host = Journeys.openDevConfAsAlice();
        host.tap("Exhibitors");
        host.menu("Search");
        // The Company field filters by name. "lab" matches DeviceLab and not CloudNest.
        host.type("Company", "lab");
        assertTrue(host.describe(), host.describe().contains("DeviceLab") && !host.describe().contains("CloudNest"));

        // the "Filter" popup's second choice (a support PopupMenu, which Robolectric cannot show)
        host.tap("Filter");
        // Item 1 is passed straight to the listener, just as a click on the popup's second choice
        // would, which switches the search to booth number.
        PopupMenu filter = (PopupMenu) field(SearchActivity.class, host.top(), "mFilterMenu");
        ((PopupMenu.OnMenuItemClickListener) field(SearchActivity.class, host.top(), "mFilterClickListener"))
                .onMenuItemClick(filter.getMenu().getItem(1));
        // The switch is settled before typing, so the Booth number field exists when the host
        // types into it.
        host.settle();
        host.type("Booth number", "102");
        // Booth "102" leaves only CloudNest.
        assertTrue(host.describe(), host.describe().contains("CloudNest") && !host.describe().contains("DeviceLab"));
        host.tap("CloudNest");
        assertTrue(host.describe(), host.top() instanceof ExhibitorDetailsFragmentActivity);
    }

    @Test
    public void categoriesListTheirExhibitorsAndSearchStaysInTheCategory() throws Exception {
        AppHost host = Journeys.openPartnerSummit();
        host.tap("Exhibitors");
        // "All" first, then the categories that have exhibitors ("Empty category" is hidden)
        assertTrue(host.describe(), host.describe().contains("[All, Fintech, Logistics, Exhibitors]"));

        host.tap("Fintech");
        assertTrue(host.describe(), host.describe().contains("PayDesk") && !host.describe().contains("ShipFast"));
        host.menu("Search");
        assertTrue(host.describe(), host.top() instanceof CategorizedExhibitorSearchActivity);
        // "a" also occurs in ShipFast, yet only PayDesk is listed. This shows the search stays
        // inside Fintech.
        host.type("Company", "a");
        assertTrue(host.describe(), host.describe().contains("PayDesk") && !host.describe().contains("ShipFast"));

        // The first back leaves the search and the second leaves the Fintech list, returning to
        // the category list.
        host.back();
        host.back();
        host.tap("All");
        String all = host.describe();
        // "All" lists exhibitors from every category, even though "Empty category" itself is
        // hidden.
        assertTrue(all, all.contains("PayDesk") && all.contains("ShipFast") && all.contains("Quiet Rooms"));
        assertFalse(all, all.contains("Empty category"));
    }
}
