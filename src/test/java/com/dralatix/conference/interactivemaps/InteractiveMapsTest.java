/*
 * Checks the interactive maps against the data the server serves. It covers the list of area maps,
 * the map image and its landmarks, and taps on landmarks that open one linked object directly or a
 * list of several. It also covers landmark search, the "Map" and "Seating" menu items on exhibitor
 * and event details, and how switched-off rows change things. Taps are aimed at image pixels:
 * tapMap maps them through the QMapView's image matrix and adds the view's window offset.
 * selectedLandmark reads the one landmark a map screen was opened to show.
 */
package com.dralatix.conference.interactivemaps;

import android.widget.ListView;

import com.dralatix.conference.events.view.details.EventDetailsTabFragmentActivity;
import com.dralatix.conference.exhibitors.view.details.ExhibitorDetailsFragmentActivity;
import com.dralatix.conference.interactivemaps.view.ObjectsLinkedToLandmarkFragmentActivity;
import com.dralatix.conference.interactivemaps.view.details.InteractiveMapDetailsFragmentActivity;
import com.dralatix.conference13.R;
import com.dralatix.core.view.map.MapElement;
import com.dralatix.core.view.map.QMapView;
import com.dralatix.host.AppHost;
import com.dralatix.host.Journeys;
import com.dralatix.host.StandInServer;

import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class InteractiveMapsTest {

    @Rule
    public final StandInServer server = new StandInServer();

    /**
     * findViewById returns null when the top screen has no map view, and the cast keeps that null,
     * so callers that need a map assert non-null first.
     */
    private static QMapView mapView(AppHost host) {
        return (QMapView) host.top().findViewById(R.id.map);
    }

    /** Taps the screen where the map shows the image pixel (x, y). */
    private static void tapMap(AppHost host, float x, float y) {
        QMapView map = mapView(host);
        float[] point = {x, y};
        // The image matrix holds the view's scale and translation of the drawable. For example, at
        // scale 2 with no offset, image pixel (80, 60) becomes view point (160, 120).
        map.getImageMatrix().mapPoints(point);
        int[] origin = new int[2];
        // tapAt takes window coordinates, so the view's position in the window is added to the
        // view-relative point.
        map.getLocationInWindow(origin);
        host.tapAt(origin[0] + point[0], origin[1] + point[1]);
    }

    /** The landmark chosen on the map screen on top (its detail list holds the selection). */
    private static String selectedLandmark(AppHost host) {
        ListView selection = (ListView) host.top().findViewById(R.id.mapLandmarkListView);
        // Fails unless exactly one landmark is selected; the title is then taken from that single
        // MapElement's options.
        assertEquals(1, selection.getAdapter().getCount());
        return ((MapElement) selection.getAdapter().getItem(0)).getOptions().getTitle();
    }

    @Test
    public void mapShowsTheServedImageWithTappableLandmarks() throws Exception {
        AppHost host = Journeys.openDevConfAsAlice();
        host.tap("Maps");
        // the area maps; the seating map is not listed
        assertTrue(host.describe(), host.describe().contains("[Exhibit hall, Level 1: booths 101-102, Conference rooms, Level 2: Hall A, Room 204, Maps]"));

        host.tap("Exhibit hall");
        assertTrue(host.describe(), host.top() instanceof InteractiveMapDetailsFragmentActivity);
        QMapView map = mapView(host);
        // A 320 by 240 drawable identifies the image downloaded from the server rather than any
        // other picture.
        assertEquals(320, map.getDrawable().getIntrinsicWidth()); // map_hall.png from the server
        assertEquals(240, map.getDrawable().getIntrinsicHeight());
        assertNotNull(map.search("lm-1"));
        assertNotNull(map.search("lm-2"));

        // Pixel (80, 60) is a quarter of the 320 by 240 image in each direction. With a single
        // linked object there, the tap goes straight to that exhibitor's details.
        tapMap(host, 80, 60); // Booth 101: DeviceLab only
        assertTrue(host.describe(), host.top() instanceof ExhibitorDetailsFragmentActivity);
        assertTrue(host.describe(), host.describe().contains("DeviceLab"));
    }

    @Test
    public void landmarkWithSeveralObjectsListsThemAndEachOpensItsDetails() throws Exception {
        AppHost host = Journeys.openDevConfAsAlice();
        host.tap("Maps");
        host.tap("Exhibit hall");
        // Pixel (240, 60) lies in the other booth, whose two linked objects (an event and an
        // exhibitor) are listed instead of opened.
        tapMap(host, 240, 60); // Booth 102: CloudNest and the workshop
        assertTrue(host.describe(), host.top() instanceof ObjectsLinkedToLandmarkFragmentActivity);
        assertTrue(host.describe(), host.describe().contains("Offline-first workshop") && host.describe().contains("CloudNest"));

        host.tap("Offline-first workshop");
        assertTrue(host.describe(), host.top() instanceof EventDetailsTabFragmentActivity);
        host.back();
        host.tap("CloudNest");
        assertTrue(host.describe(), host.top() instanceof ExhibitorDetailsFragmentActivity);

        host.back();
        host.back();
        tapMap(host, 160, 200); // no landmark there: nothing opens
        assertTrue(host.describe(), host.top() instanceof InteractiveMapDetailsFragmentActivity);
    }

    @Test
    public void landmarkSearchShowsTheChoiceOnTheMap() throws Exception {
        AppHost host = Journeys.openDevConfAsAlice();
        host.tap("Maps");
        host.tap("Exhibit hall");
        host.menu("Search");
        host.type("Search", "cloud");
        assertTrue(host.describe(), host.describe().contains("CloudNest") && !host.describe().contains("DeviceLab"));
        host.tap("CloudNest");
        assertTrue(host.describe(), host.top() instanceof InteractiveMapDetailsFragmentActivity);
        assertEquals("Booth 102", selectedLandmark(host));
    }

    @Test
    public void showOnMapFromExhibitorAndEventDetails() throws Exception {
        AppHost host = Journeys.openDevConfAsAlice();
        host.tap("Exhibitors");
        host.tap("DeviceLab");
        host.menu("Map");
        assertEquals("Booth 101", selectedLandmark(host));
        host.back();
        host.back();
        host.back();

        host.tap("Agenda");
        host.tap("Opening keynote");
        host.menu("Map");
        assertEquals("Hall A", selectedLandmark(host));
        assertEquals(320, mapView(host).getDrawable().getIntrinsicWidth());
    }

    @Test
    public void seatingMapShowsTheAttendeesSeatOfAScheduledSession() throws Exception {
        AppHost host = Journeys.openDevConfAsAlice();
        host.tap("Agenda");
        host.tap("Opening keynote");
        // the login brought Alice's schedule row (ms-1), the one LandmarkAttendeeEventLinks seats
        host.menu("Seating");
        assertTrue(host.describe(), host.top() instanceof InteractiveMapDetailsFragmentActivity);
        assertEquals("Row C, seat 12", selectedLandmark(host));
    }

    @Test
    public void aSingleAreaMapOpensDirectlyAndAnUnmappedExhibitorHasNoMapItem() throws Exception {
        // Both rows get qmActive "0" before the event is opened: map-2 is switched off and the
        // landmark-exhibitor link lxl-2 is removed, so the app starts with one area map and no
        // landmark for CloudNest.
        JsonObject row = new JsonObject();
        row.addProperty("mapId", "map-2");
        row.addProperty("qmActive", "0");
        server.get().getStore().changeRow(server.get().getStore().getApp("event1"), "en_US", false, "Maps", row);
        JsonObject link = new JsonObject();
        link.addProperty("landmarkExhibitorLinkId", "lxl-2");
        link.addProperty("qmActive", "0");
        server.get().getStore().changeRow(server.get().getStore().getApp("event1"), "en_US", false, "LandmarkExhibitorLinks", link);

        AppHost host = Journeys.openDevConfAsAlice();
        host.tap("Maps");
        // no list: the component's screen shows the map itself
        assertNotNull(host.describe(), mapView(host));
        assertNotNull(mapView(host).search("lm-1"));
        host.menu("Search");
        host.type("Search", "op");
        // the keynote's landmark (Hall A) is on the switched-off map
        assertTrue(host.describe(), host.describe().contains("Offline-first workshop") && !host.describe().contains("Opening keynote"));
        host.back();
        host.back();

        host.tap("Exhibitors");
        host.tap("CloudNest");
        // host.menu throws an AssertionError when the item is absent, which is the expected path.
        // The IllegalStateException is not an AssertionError, so it escapes the catch and fails
        // the test if the item exists.
        try {
            host.menu("Map");
            throw new IllegalStateException("CloudNest has no landmark, yet its details offer a map");
        } catch (AssertionError expected) {
            assertFalse(host.describe(), host.top() instanceof InteractiveMapDetailsFragmentActivity);
        }
    }
}
