/*
 * Exercises the profile settings screen against the server copy of attendee att-1, which alice()
 * reads from the store of event1. Tests edit the profile fields and a privacy toggle and save
 * them, and check email validation. Others remove the photo and upload one from the gallery and
 * then from the camera, fetching the result back over HTTP. The last test reaches the language
 * list, the hidden developer console and logout.
 */
package com.dralatix.conference.settings;

import com.dralatix.conference13.R;
import com.dralatix.host.AppHost;
import com.dralatix.host.Journeys;
import com.dralatix.host.StandInCamera;
import com.dralatix.host.StandInGallery;
import com.dralatix.host.StandInServer;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.server.EventStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MyProfileTest {

    @Rule
    public StandInServer server = new StandInServer();

    /**
     * Looks the attendee up afresh on each call, so every assertion sees the latest state saved on
     * the server.
     */
    private JsonObject alice() {
        EventStore store = server.get().getStore();
        return store.findAttendee(store.getApp("event1"), "att-1");
    }

    @Test
    public void editedProfileIsSavedToTheServer() throws Exception {
        AppHost host = Journeys.openDevConfAsAlice();
        host.tap("Settings");
        host.type("Title", "Lead developer");
        host.type("Website", "https://alice.example.com");
        // Clicks the checkbox inside the phone display row; after saving, allowPhone must read
        // "1".
        host.top().findViewById(R.id.myProfileDisplayPhoneRow).findViewById(R.id.viewToggleCheckBox).performClick();
        host.menu("Save");
        assertEquals("Your profile is saved.", ShadowToast.getTextOfLatestToast());
        assertEquals("Lead developer", alice().get("title").getAsString());
        assertEquals("https://alice.example.com", alice().get("website").getAsString());
        // allowMessage is not touched in this test and must still be "1" after the save.
        assertEquals("1", alice().get("allowMessage").getAsString());
        assertEquals("1", alice().get("allowPhone").getAsString());
        host.back();
        // Reopening the Developers attendee group shows the new title, so the save also reached
        // the device's own data.
        host.tap("Attendees");
        host.tap("Developers");
        assertTrue("saved locally too: " + host.describe(), host.describe().contains("Lead developer"));
    }

    @Test
    public void badOrTakenEmailIsRefused() throws Exception {
        AppHost host = Journeys.openDevConfAsAlice();
        host.tap("Settings");
        // Validation runs in order: format, then presence, then whether the server already has the
        // address. Only the taken address is reported on screen rather than as a toast, and the
        // server keeps the original email.
        host.type("Email", "not-an-email");
        host.menu("Save");
        assertEquals("Email is not in the right format.", ShadowToast.getTextOfLatestToast());
        host.type("Email", "");
        host.menu("Save");
        assertEquals("Email is required.", ShadowToast.getTextOfLatestToast());
        host.type("Email", "bob@example.com");
        host.menu("Save");
        assertTrue(host.describe(), host.describe().contains("This e-mail address is already in use."));
        assertEquals("alice@example.com", alice().get("email").getAsString());
    }

    @Test
    public void removedPhotoIsClearedOnTheServer() throws Exception {
        AppHost host = Journeys.openDevConfAsAlice();
        host.tap("Settings");
        host.tap("Edit photo");
        host.tap("Remove photo");
        // Removing the photo sets both image URLs to empty strings on the server rather than
        // dropping the fields.
        assertEquals("", alice().get("smallImageUrl").getAsString());
        assertEquals("", alice().get("largeImageUrl").getAsString());
    }

    @Test
    public void photoFromTheGalleryOrCameraIsCroppedUploadedAndServedBack() throws Exception {
        // Installed before the app opens, so picking an existing photo yields an 800 by 600 image.
        StandInGallery.install(800, 600);
        AppHost host = Journeys.openDevConfAsAlice();
        host.tap("Settings");
        host.tap("Edit photo");
        host.tap("Choose existing photo");
        assertEquals("MyProfileEditPhotoActivity", host.top().getClass().getSimpleName());
        host.menu("Save");
        // The upload runs asynchronously; waitUntil polls until the small image URL points under
        // /uploads/.
        host.waitUntil("the upload", () -> alice().get("smallImageUrl").getAsString().contains("/uploads/"));
        String url = alice().get("largeImageUrl").getAsString();
        // Fetches the large image from the URL the server recorded; a 200 response with a positive
        // length shows the file is served.
        java.net.HttpURLConnection served = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
        assertEquals(200, served.getResponseCode());
        assertTrue(served.getContentLength() > 0);

        // Installed before the tap, so taking a photo yields a 480 by 640 image.
        StandInCamera.install(480, 640);
        host.tap("Edit photo");
        host.tap("Take photo");
        assertEquals(host.describe(), "MyProfileEditPhotoActivity", host.top().getClass().getSimpleName());
        host.menu("Save");
        // The second save is asynchronous too; the test polls until the small image URL no longer
        // equals url.
        host.waitUntil("the second upload", () -> !alice().get("smallImageUrl").getAsString().equals(url));
        assertTrue(alice().get("mediumImageUrl").getAsString().contains("/uploads/"));
    }

    @Test
    public void languageRowDeveloperConsoleAndLogout() throws Exception {
        AppHost host = Journeys.openDevConfAsAlice();
        host.tap("Settings");
        // Tapping the current language opens the language list, which must offer Français.
        host.tap("English");
        assertTrue(host.describe(), host.describe().contains("Français"));
        host.back();
        // the hidden developer console: left right left right left right shows the app's info
        for (int i = 0; i < 3; i++) {
            host.top().findViewById(R.id.settingsDevButtonLeft).performClick();
            host.top().findViewById(R.id.settingsDevButtonRight).performClick();
        }
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().endsWith("Event event1"));
        // Logging out must leave LoginActivity on top.
        host.tap("Log out");
        assertTrue(host.describe(), host.describe().startsWith("LoginActivity"));
    }
}
