/*
 * Robolectric tests of the photo gallery: the list of galleries, paged photos, reporting, sharing,
 * saving, and uploads from the picker or the camera. Results are checked through the server's
 * "flags" and "uploads" records, through the intents recorded as leaving the app, and through
 * ShadowContentResolver inserts. findGrid searches the view tree depth-first for the first
 * AdapterView, so the thumbnail grid can be clicked directly. For uploads, the picker or camera is
 * installed before the journey.
 */
package com.dralatix.conference.gallery;

import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.AdapterView;

import com.dralatix.conference.gallery.view.details.GalleryDetailsFragmentActivity;
import com.dralatix.conference.gallery.view.upload.PhotoUploadActivity;
import com.dralatix.conference13.R;
import com.dralatix.host.AppHost;
import com.dralatix.host.Journeys;
import com.dralatix.host.StandInCamera;
import com.dralatix.host.StandInGallery;
import com.dralatix.host.StandInServer;
import com.dralatix.quickstart.configuration.QMMultiEventManagerImpl;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    @Rule
    public StandInServer server = new StandInServer();

    @Test
    public void photosArePagedPickedFromThumbnailsAndReported() throws Exception {
        AppHost host = Journeys.openDevConfAsAlice();
        host.tap("Gallery");
        // Each gallery shows its title and subtitle, and the heading comes last.
        assertTrue(host.describe(), host.describe().contains("[Opening day, Photos of the first day, Your photos, Photos sent by attendees, Gallery]"));
        host.tap("Opening day");
        // "1 / 2" is the pager position: the first of the gallery's two photos is shown.
        assertTrue(host.describe(), host.describe().contains("[The keynote stage, The workshop room, 1 / 2]"));
        host.menu("Report");
        host.tap("OK");
        // The report becomes a flag record. Everything from ,"seq onward is cut from the JSON
        // text, so the sequence number and later fields do not affect the comparison.
        assertEquals("[{\"appId\":\"event1\",\"attendeeId\":\"att-1\",\"type\":\"Photos\",\"id\":\"ph-1\"",
                server.get().getStore().getRecords("flags", 0, Collections.<String, String>emptyMap()).toString().replaceAll(",\"seq.*", ""));
        host.menu("All");
        AdapterView<?> grid = findGrid(host.top().getWindow().getDecorView());
        assertEquals(2, grid.getCount());
        // Clicking position 1 picks the second thumbnail. The details pager must then open at item
        // 1.
        grid.performItemClick(grid.getChildAt(1), 1, grid.getItemIdAtPosition(1));
        host.settle();
        assertTrue(host.describe(), host.top() instanceof GalleryDetailsFragmentActivity);
        assertEquals(1, ((android.support.v4.view.ViewPager) host.top().findViewById(R.id.pager)).getCurrentItem());
    }

    @Test
    public void theShownPhotoIsSavedAndShared() throws Exception {
        AppHost host = Journeys.openDevConfAsAlice();
        host.tap("Gallery");
        host.tap("Opening day");
        host.menu("Share");
        android.content.Intent share = host.outsideIntents().get(host.outsideIntents().size() - 1);
        assertEquals(android.content.Intent.ACTION_SEND, share.getAction());
        assertEquals("image/jpeg", share.getType());
        Uri stream = share.getParcelableExtra(android.content.Intent.EXTRA_STREAM);
        // The shared stream points at a non-empty file on the device.
        assertTrue(stream.toString(), new File(stream.getPath()).length() > 0);
        assertEquals("The keynote stage", share.getStringExtra(android.content.Intent.EXTRA_TEXT));
        host.menu("Save");
        java.util.List<org.robolectric.shadows.ShadowContentResolver.InsertStatement> saved =
                org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).getInsertStatements();
        // Save inserts into the external images Uri, with the photo's caption as the display name.
        assertEquals("content://media/external/images/media", saved.get(saved.size() - 1).getUri().toString());
        assertEquals("The keynote stage", saved.get(saved.size() - 1).getContentValues().getAsString("_display_name"));
    }

    private static AdapterView<?> findGrid(android.view.View view) {
        // The first AdapterView met in child order is returned. The result is null if the tree has
        // none, and then getCount in the caller would throw.
        if (view instanceof AdapterView) {
            return (AdapterView<?>) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                AdapterView<?> found = findGrid(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void aPickedPhotoIsUploadedStoredAndListed() throws Exception {
        // Installed before the journey, so that "Choose from Gallery" returns a 320x240 image.
        StandInGallery.install(320, 240);
        AppHost host = Journeys.openDevConfAsAlice();
        host.tap("Gallery");
        host.tap("Your photos");
        assertTrue(host.describe(), host.describe().contains("There are no photos in this gallery yet."));
        host.menu("Upload photo");
        host.tap("Choose from Gallery");
        assertTrue(host.describe(), host.top() instanceof PhotoUploadActivity);
        host.type("Add a caption", "Our booth team");
        host.menu("Send");
        host.tap("Yes");
        assertTrue(ShadowToast.showedToast("Your photo has been uploaded."));
        // The first "uploads" record holds the attendee and the form fields sent with the photo.
        JsonObject upload = server.get().getStore().getRecords("uploads", 0, Collections.<String, String>emptyMap()).get(0).getAsJsonObject();
        assertEquals("att-1", upload.get("attendeeId").getAsString());
        assertEquals("Our booth team", upload.getAsJsonObject("fields").get("comment").getAsString());
        // A data update is triggered so the new photo is fetched from the server. settle lets it
        // finish before the gallery is reopened.
        QMMultiEventManagerImpl.getInstance().getCurrentQuickEvent().getDataUpdateManager().triggerUpdate();
        host.settle();
        host.back();
        host.tap("Your photos");
        // After the update, the user's gallery holds just the uploaded photo, titled with its
        // caption.
        assertTrue(host.describe(), host.describe().contains("[Our booth team, 1 / 1]"));
    }

    @Test
    public void aCameraPhotoIsRotatedAndUploaded() throws Exception {
        // The camera returns a 640x480 landscape image.
        StandInCamera.install(640, 480);
        AppHost host = Journeys.openDevConfAsAlice();
        host.tap("Gallery");
        host.tap("Your photos");
        host.menu("Upload photo");
        host.tap("Capture a photo");
        assertTrue(host.describe(), host.top() instanceof PhotoUploadActivity);
        host.top().findViewById(R.id.rotateRightButton).performClick();
        host.settle();
        host.menu("Send");
        host.tap("Yes");
        assertTrue(ShadowToast.showedToast("Your photo has been uploaded."));
        String media = server.get().getStore().getRecords("uploads", 0, Collections.<String, String>emptyMap())
                .get(0).getAsJsonObject().getAsJsonObject("fields").get("media").getAsString();
        // The uploaded image is fetched from the URL stored in the "media" field.
        Bitmap sent = android.graphics.BitmapFactory.decodeStream(new java.net.URL(media).openStream());
        // Rotating right once swaps the sides, so 640x480 arrives as 480 wide and 640 high.
        assertEquals(480, sent.getWidth());
        assertEquals(640, sent.getHeight());
    }
}
