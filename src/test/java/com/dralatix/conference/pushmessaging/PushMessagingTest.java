/*
 * Robolectric tests cover push messaging for one event: registering with the server at startup,
 * showing a push as a notification that opens the event, leaving out pushes addressed to another
 * event, and unregistering. Both tests first poll the server's event store until a registration
 * exists, because it arrives after the event has opened.
 */
package com.dralatix.conference.pushmessaging;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.dralatix.conference.pushmessaging.service.QMGoogleCloudMessagingImpl;
import com.dralatix.conference.start.MainEventActivity;
import com.dralatix.host.AppHost;
import com.dralatix.host.Journeys;
import com.dralatix.host.StandInServer;
import com.dralatix.qmactivity.QMActionBarFragmentActivity;
import com.dralatix.quickstart.configuration.QMQuickEvent;
import com.google.android.gcm.GCMRegistrar;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushMessagingTest {

    @Rule
    public final StandInServer server = new StandInServer();

    @Test
    public void theEventRegistersForPushAtStartAndShowsItsPushes() throws Exception {
        AppHost host = Journeys.openDevConfAsAlice();
        // Polls until the store lists at least one registration for event1; reading it earlier
        // would fail on an empty list.
        host.waitUntil("the push registration", () -> server.get().getStore().getPushRegistrations("event1").size() > 0);
        Application app = RuntimeEnvironment.getApplication();
        JsonObject registration = server.get().getStore().getPushRegistrations("event1").get(0).getAsJsonObject();
        // The id sent to the server must match the one held by the GCMRegistrar library and the
        // one held by the app's own messaging class.
        assertEquals(GCMRegistrar.getRegistrationId(app), registration.get("registrationId").getAsString());
        assertEquals(QMGoogleCloudMessagingImpl.getRegistrationId(app), registration.get("registrationId").getAsString());
        // The registration carries a non-empty attendee id.
        assertFalse(registration.get("attendeeId").getAsString().isEmpty());

        host.push("Keynote moved to Hall B");
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Looks the notification up by tag "event1" and id 55.
        Notification notification = shadowOf(manager).getNotification("event1", 55);
        assertEquals("Keynote moved to Hall B", notification.extras.getString(Notification.EXTRA_TEXT));
        // Firing the content intent and settling must open the main screen of the same event.
        notification.contentIntent.send();
        host.settle();
        assertTrue(host.describe(), host.top() instanceof MainEventActivity);
        assertEquals("event1", ((QMActionBarFragmentActivity) host.top()).getQMQuickEvent().getAppId());
    }

    @Test
    public void pushesOfOtherEventsAreNotShownAndUnregisteringRemovesTheRegistration() throws Exception {
        AppHost host = Journeys.openDevConfAsAlice();
        host.waitUntil("the push registration", () -> server.get().getStore().getPushRegistrations("event1").size() > 0);
        Application app = RuntimeEnvironment.getApplication();
        // The push is addressed to another event, so nothing may appear under that event's tag.
        host.deliverPush("event2", "Not for this event");
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNull(shadowOf(manager).getNotification("event2", 55));

        QMQuickEvent event = ((QMActionBarFragmentActivity) host.top()).getQMQuickEvent();
        // Takes the push component from the event's component map by its registered name, so
        // unregistering can be driven directly.
        QMPushMessagingComponent push = (QMPushMessagingComponent) event.getQMComponentsByName().get(QMPushMessagingComponent.getComponentName());
        String token = event.getQMUserManager().getUserAuthenticationToken();
        assertTrue(push.isRegisteredForPush(token));
        push.pushUnregisterForAttendee(app, token);
        // Unregistering completes later, so the test waits for the component to report it before
        // checking that the server list is empty.
        host.waitUntil("the unregistration", () -> !push.isRegisteredForPush(token));
        assertEquals(0, server.get().getStore().getPushRegistrations("event1").size());
    }
}
