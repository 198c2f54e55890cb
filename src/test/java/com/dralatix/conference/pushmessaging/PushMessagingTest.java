package com.dralatix.conference.pushmessaging;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.dralatix.conference.pushmessaging.service.QMGoogleCloudMessagingImpl;
import com.dralatix.conference.start.MainEventActivity;
import com.dralatix.host.AppHost;
import com.dralatix.host.Journeys;
import com.dralatix.host.StandInServer;
import com.dralatix.push.QMGCMBroadcastReceiver;
import com.dralatix.qmactivity.QMActionBarFragmentActivity;
import com.dralatix.quickstart.configuration.QMQuickEvent;
import com.google.android.gcm.GCMRegistrar;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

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
        host.waitUntil("the push registration", () -> server.get().getStore().getPushRegistrations("event1").size() > 0);
        Application app = RuntimeEnvironment.getApplication();
        JsonObject registration = server.get().getStore().getPushRegistrations("event1").get(0).getAsJsonObject();
        assertEquals(GCMRegistrar.getRegistrationId(app), registration.get("registrationId").getAsString());
        assertEquals(QMGoogleCloudMessagingImpl.getRegistrationId(app), registration.get("registrationId").getAsString());
        assertFalse(registration.get("attendeeId").getAsString().isEmpty());

        JsonObject push = admin("push", "{\"appId\":\"event1\",\"message\":\"Keynote moved to Hall B\"}");
        deliver(host, push);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification("event1", 55);
        assertEquals("Keynote moved to Hall B", notification.extras.getString(Notification.EXTRA_TEXT));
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
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
        intent.putExtra("appId", "event2");
        intent.putExtra("message", "Not for this event");
        new QMGCMBroadcastReceiver().onReceive(app, intent);
        host.settle();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNull(shadowOf(manager).getNotification("event2", 55));

        QMQuickEvent event = ((QMActionBarFragmentActivity) host.top()).getQMQuickEvent();
        QMPushMessagingComponent push = (QMPushMessagingComponent) event.getQMComponentsByName().get(QMPushMessagingComponent.getComponentName());
        String token = event.getQMUserManager().getUserAuthenticationToken();
        assertTrue(push.isRegisteredForPush(token));
        push.pushUnregisterForAttendee(app, token);
        host.waitUntil("the unregistration", () -> !push.isRegisteredForPush(token));
        assertEquals(0, server.get().getStore().getPushRegistrations("event1").size());
    }

    /** Hands a push the server was asked to send to the app's GCM receiver, as GCM does. */
    static void deliver(AppHost host, JsonObject push) {
        JsonArray ids = push.getAsJsonArray("registrationIds");
        assertTrue(ids.size() > 0);
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
        intent.putExtra("appId", push.get("appId").getAsString());
        intent.putExtra("message", push.get("message").getAsString());
        new QMGCMBroadcastReceiver().onReceive(RuntimeEnvironment.getApplication(), intent);
        host.settle();
    }

    JsonObject admin(String action, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.get().getBaseUrl() + "/admin/" + action).openConnection();
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }
}
