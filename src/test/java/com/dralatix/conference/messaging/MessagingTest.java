/*
 * Checks messaging for Alice and Bob on one device. It covers unread counts from the server, read
 * state kept per user, listing and deleting in the Inbox and Sent boxes, reply and forward with
 * quoted text, sending from the attendee list, the recipient and subject rules, and search by
 * sender, subject or recipient. It also covers the main menu's count and the notification.
 * serverMessages reads what the server stored for a subject. logInAsBob switches user by walking
 * back to the main screen and going through Settings.
 */
package com.dralatix.conference.messaging;

import android.app.NotificationManager;
import android.content.Context;

import com.dralatix.conference.attendees.view.details.AttendeeDetailsFragmentActivity;
import com.dralatix.conference.messaging.view.MessageComposeFragmentActivity;
import com.dralatix.conference.start.MainEventActivity;
import com.dralatix.host.AppHost;
import com.dralatix.host.Journeys;
import com.dralatix.host.StandInServer;
import com.google.gson.JsonArray;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessagingTest {

    @Rule
    public StandInServer server = new StandInServer();

    /** The copies the server holds of messages with the subject. */
    private JsonArray serverMessages(String subject) {
        // Returns every stored message whose subject equals the given one exactly, so the list is
        // empty when nothing was sent.
        return server.get().getStore().getRecords("messages", 0, Collections.singletonMap("subject", subject));
    }

    private static void backToMainScreen(AppHost host) {
        // Presses back until MainEventActivity is on top, whatever the depth of the screen stack.
        while (!(host.top() instanceof MainEventActivity)) {
            host.back();
        }
    }

    /** From any screen of the event: Alice logs out and Bob logs in on the same device. */
    private static void logInAsBob(AppHost host) {
        backToMainScreen(host);
        host.tap("Settings");
        host.tap("Log out");
        host.type("Email", "bob@example.com");
        host.type("Password", "bob-pass");
        host.tap("Log in");
    }

    @Test
    public void messageCentreShowsTheUnreadCountFromTheServer() throws Exception {
        AppHost host = Journeys.openDevConfAsAlice();
        host.tap("Messages");
        // Carla's message and the organiser's welcome are unread
        assertTrue(host.describe(), host.describe().startsWith("MessageCenterActivity [Inbox, 2, Sent"));
    }

    @Test
    public void aBroadcastReadByOneUserStaysUnreadForTheNext() throws Exception {
        AppHost host = Journeys.openDevConfAsAlice();
        host.tap("Messages");
        host.tap("Inbox");
        host.tap("Welcome to DevConf 2027");
        // Alice opened the welcome message before logging out, yet Bob's count below is still 2,
        // so read state is kept per user.
        logInAsBob(host);
        host.tap("Messages");
        // Alice's slides and the organiser's welcome are unread for Bob
        assertTrue(host.describe(), host.describe().startsWith("MessageCenterActivity [Inbox, 2, Sent"));
    }

    @Test
    public void boxesListTheMessagesAndALongPressDeletesOne() throws Exception {
        AppHost host = Journeys.openDevConfAsAlice();
        host.tap("Messages");
        host.tap("Inbox");
        String inbox = host.describe();
        // Welcome is listed above Design review. Slides is absent because Alice sent it, so it
        // belongs in Sent only.
        assertTrue(inbox, inbox.indexOf("Welcome to DevConf 2027") < inbox.indexOf("Design review"));
        assertFalse(inbox, inbox.contains("Slides"));
        // A long press opens the item's menu, whose Delete removes only that message.
        host.longTap("Welcome to DevConf 2027");
        host.tap("Delete");
        assertFalse(host.describe(), host.describe().contains("Welcome to DevConf 2027"));
        assertTrue(host.describe(), host.describe().contains("Design review"));
        host.back();
        host.tap("Sent");
        assertTrue(host.describe(), host.describe().contains("Bob Chen"));
        assertTrue(host.describe(), host.describe().contains("Slides"));
        host.tap("Slides");
        assertTrue(host.describe(), host.describe().startsWith("MessageDetailsActivity [Bob Chen"));
    }

    @Test
    public void readingAMessageMarksItReadAndOpensTheSenderAndAFilledReply() throws Exception {
        AppHost host = Journeys.openDevConfAsAlice();
        host.tap("Messages");
        host.tap("Inbox");
        host.tap("Design review");
        host.tap("Carla Diaz");
        assertTrue(host.describe(), host.top() instanceof AttendeeDetailsFragmentActivity);
        assertTrue(host.describe(), host.describe().contains("Studio Nord"));
        host.tap("Message");
        // Opening Message from the attendee's details prefills the recipient and leaves the
        // subject empty, showing its hint as "(Subject)".
        assertTrue(host.describe(), host.describe().startsWith("MessageComposeFragmentActivity [Carla Diaz, (Subject)"));
        host.back();
        host.back();
        host.menu("Reply");
        assertTrue(host.describe(), host.top() instanceof MessageComposeFragmentActivity);
        String reply = host.describe();
        // A reply prefills Carla as recipient and adds "Re: " to the subject. Its body quotes the
        // original under a "---" line with From, To and Subject headers.
        assertTrue(reply, reply.startsWith("MessageComposeFragmentActivity [Carla Diaz, Re: Design review,"));
        assertTrue(reply, reply.contains("---\nFrom Carla Diaz\n"));
        assertTrue(reply, reply.contains("To Alice Martin\nSubject: Design review\n\nCan we meet"));
        host.back(); // the filled reply asks before its text is lost
        // OK confirms leaving, so the reply is discarded and nothing is sent.
        host.tap("OK");
        host.back();
        host.back();
        // The unread count has dropped from 2 to 1 because Design review was opened.
        assertTrue(host.describe(), host.describe().startsWith("MessageCenterActivity [Inbox, 1, Sent"));
    }

    @Test
    public void forwardingASentMessageLeavesTheRecipientOpen() throws Exception {
        AppHost host = Journeys.openDevConfAsAlice();
        host.tap("Messages");
        host.tap("Sent");
        host.tap("Slides");
        host.menu("Forward");
        String forward = host.describe();
        // A forward leaves the recipient empty ("(To)") and adds "Fwd: " to the subject.
        assertTrue(forward, forward.startsWith("MessageComposeFragmentActivity [(To), Fwd: Slides,"));
        assertTrue(forward, forward.contains("From Alice Martin\n"));
        host.type("To", "Car");
        // Typing part of a name shows suggestions, and picking one sets the recipient. Only a
        // picked recipient is accepted, as the empty-recipient case shows.
        host.pick("Carla Diaz");
        host.menu("Send");
        // The server stores the recipient as Carla's attendee id att-3.
        assertEquals("att-3", serverMessages("Fwd: Slides").get(0).getAsJsonObject().get("recipientId").getAsString());
    }

    @Test
    public void forwardingAnInboxMessageQuotesItsSender() throws Exception {
        AppHost host = Journeys.openDevConfAsAlice();
        host.tap("Messages");
        host.tap("Inbox");
        host.tap("Design review");
        host.menu("Forward");
        String forward = host.describe();
        assertTrue(forward, forward.startsWith("MessageComposeFragmentActivity [(To), Fwd: Design review,"));
        assertTrue(forward, forward.contains("---\nFrom Carla Diaz\n"));
    }

    @Test
    public void aMessageFromTheAttendeeListReachesTheRecipientsInbox() throws Exception {
        AppHost host = Journeys.openDevConfAsAlice();
        host.tap("Attendees");
        host.tap("All");
        host.tapInRow("Bob Chen", "Message");
        assertTrue(host.describe(), host.describe().startsWith("MessageComposeFragmentActivity [Bob Chen, (Subject)"));
        host.type("Subject", "Lunch?");
        host.type("Message", "Noon at the café?");
        host.menu("Send");
        assertEquals("Your message has been sent.", ShadowToast.getTextOfLatestToast());
        assertEquals("Noon at the café?", serverMessages("Lunch?").get(0).getAsJsonObject().get("body").getAsString());
        logInAsBob(host);
        host.tap("Messages");
        host.tap("Inbox");
        // Bob's inbox starts with Alice's new message. Design review was sent to Alice, so it is
        // not listed for Bob.
        assertTrue(host.describe(), host.describe().startsWith("MessageBoxActivity [Alice Martin"));
        assertTrue(host.describe(), host.describe().contains("Lunch?"));
        assertFalse(host.describe(), host.describe().contains("Design review"));
    }

    @Test
    public void aMessageNeedsAChosenRecipientAndASubject() throws Exception {
        AppHost host = Journeys.openDevConfAsAlice();
        host.tap("Messages");
        host.menu("New message");
        // A typed name that is never picked from the list does not count as a recipient.
        host.type("To", "Nobody");
        host.type("Subject", "Hello");
        host.menu("Send");
        assertEquals("Please choose a recipient from the list of attendees.", ShadowToast.getTextOfLatestToast());
        host.type("To", "Bo");
        host.pick("Bob Chen");
        assertTrue(host.describe(), host.describe().contains("Bob Chen"));
        // A subject of a single space is refused like an empty one, so the subject is checked
        // after trimming.
        host.type("Subject", " ");
        host.menu("Send");
        assertEquals("Please enter a subject.", ShadowToast.getTextOfLatestToast());
        // Neither refused attempt reached the server.
        assertEquals(0, serverMessages("Hello").size() + serverMessages(" ").size());
    }

    @Test
    public void searchFindsMessagesBySenderSubjectOrRecipient() throws Exception {
        AppHost host = Journeys.openDevConfAsAlice();
        host.tap("Messages");
        host.tap("Inbox");
        host.menu("Search");
        host.type("From", "Carla");
        assertTrue(host.describe(), host.describe().contains("Design review"));
        assertFalse(host.describe(), host.describe().contains("Welcome to DevConf 2027"));
        // Filter switches the search field from sender to subject; in Sent it is switched to
        // recipient instead.
        host.tap("Filter");
        host.tap("Subject");
        host.type("Subject", "welcome");
        assertTrue(host.describe(), host.describe().contains("Welcome to DevConf 2027"));
        assertFalse(host.describe(), host.describe().contains("Design review"));
        host.back();
        host.back();
        host.tap("Sent");
        host.menu("Search");
        host.tap("Filter");
        host.tap("To");
        host.type("To", "Bob");
        assertTrue(host.describe(), host.describe().contains("Slides"));
    }

    @Test
    public void theMainMenuShowsTheUnreadCountAndNewMessagesAreNotified() throws Exception {
        AppHost host = Journeys.openDevConfAsAlice();
        // The main menu shows the unread count of 2 next to Messages.
        assertTrue(host.describe(), host.describe().contains("2, Messages"));
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The first posted notification's text is the unread count, "2".
        assertEquals("2", shadowOf(notifications).getAllNotifications().get(0).extras.getString("android.text"));
    }
}
