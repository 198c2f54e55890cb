package com.dralatix.conference.twitter;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;

import com.dralatix.conference13.R;
import com.dralatix.conference.twitter.view.details.TwitterDetailFragmentActivity;
import com.dralatix.host.AppHost;
import com.dralatix.host.Journeys;
import com.dralatix.host.StandInServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.twitter.TwitterServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TwitterTest {

    @Rule
    public final StandInServer server = new StandInServer();

    @Test
    public void theEventsHashtagTweetsAreListedNewestFirstAfterTheTwitterLogin() throws Exception {
        AppHost host = openTwitterSignedIn();
        String screen = host.describe();
        int slides = screen.indexOf("Slides ready for my talk");
        int keynote = screen.indexOf("Keynote speakers announced");
        int flight = screen.indexOf("Booked my flight");
        int registration = screen.indexOf("Registration for #DevConf2027");
        // Positions in the screen text must rise from the newest tweet to the oldest. Because
        // slides is at least 0, a missing later tweet (index -1) breaks a strict comparison, so
        // all four must appear in this order.
        assertTrue(screen, slides >= 0 && slides < keynote && keynote < flight && flight < registration);
        assertFalse(screen, screen.contains("Lunch at the office"));
    }

    @Test
    public void tweetDetailsRetweetFavouriteAndFollowChangeTheServersState() throws Exception {
        AppHost host = openTwitterSignedIn();
        TwitterServer twitter = server.twitter();
        long alice = twitter.getUserId("alice_dev");
        long bob = twitter.getUserId("bobcodes");
        int aliceTweets = twitter.getTweetsOf(alice).size();
        host.tap("Booked my flight to Montreal for #DevConf2027");
        assertTrue(host.describe(), host.top() instanceof TwitterDetailFragmentActivity);
        assertTrue(host.describe(), host.describe().contains("@bobcodes"));

        click(host, R.id.twitterDetailsButtonRetweet);
        host.waitUntil("the retweet", () -> twitter.getTweetsOf(alice).size() == aliceTweets + 1);
        // The retweet becomes alice's newest tweet, at index 0, with the "RT @bobcodes:" prefix.
        assertEquals("RT @bobcodes: Booked my flight to Montreal for #DevConf2027", twitter.getTweetsOf(alice).get(0).text);
        click(host, R.id.twitterDetailsButtonRetweet); // a second retweet is refused by Twitter
        host.waitUntil("the refusal", () -> "The tweet could not be retweeted.".equals(ShadowToast.getTextOfLatestToast()));
        // The refused retweet leaves alice's tweet count unchanged.
        assertEquals(aliceTweets + 1, twitter.getTweetsOf(alice).size());

        // Favourite and follow are toggles: the first press sets the state on the server and shows
        // a toast, the second clears it.
        click(host, R.id.twitterDetailsButtonFavorite);
        host.waitUntil("the favourite", () -> twitter.isFavorited(alice, 5002));
        host.waitUntil("its toast", () -> "Added to your favourites.".equals(ShadowToast.getTextOfLatestToast()));
        click(host, R.id.twitterDetailsButtonFavorite);
        host.waitUntil("the unfavourite", () -> !twitter.isFavorited(alice, 5002));

        click(host, R.id.twitterFollowBtn);
        host.waitUntil("the follow", () -> twitter.isFollowing(alice, bob));
        host.waitUntil("its toast", () -> "bobcodes is now followed.".equals(ShadowToast.getTextOfLatestToast()));
        click(host, R.id.twitterFollowBtn);
        host.waitUntil("the unfollow", () -> !twitter.isFollowing(alice, bob));

        click(host, R.id.twitterDetailsButtonReply);
        host.waitUntil("the reply dialog", () -> dialog(host, "post_frag") != null);
        // Reply opens the compose dialog filled with the author's handle, the hashtag and a
        // trailing space.
        assertEquals("@bobcodes #DevConf2027 ", field(host).getText().toString());
    }

    @Test
    public void aTweetIsPostedOnlyWithTextAndLogoutAsksToLogInAgain() throws Exception {
        AppHost host = openTwitterSignedIn();
        host.menu("Tweet");
        host.waitUntil("the compose dialog", () -> dialog(host, "post_frag") != null);
        Button send = (Button) dialog(host, "post_frag").getView().findViewById(R.id.twitterPostSendButton);
        // Text of only spaces keeps the send button disabled; real text is then posted exactly as
        // typed.
        field(host).setText("   ");
        assertFalse(send.isEnabled());
        field(host).setText("#DevConf2027 see you in Montreal");
        long alice = server.twitter().getUserId("alice_dev");
        int aliceTweets = server.twitter().getTweetsOf(alice).size();
        host.tap("Submit");
        host.waitUntil("the posted tweet", () -> server.twitter().getTweetsOf(alice).size() == aliceTweets + 1);
        assertEquals("#DevConf2027 see you in Montreal", server.twitter().getTweetsOf(alice).get(0).text);
        host.waitUntil("the reloaded list", () -> host.describe().contains("see you in Montreal"));

        // Log out needs its OK confirmation, and the last step depends on Log in being offered in
        // the menu again.
        host.menu("Log out");
        host.tap("OK");
        host.menu("Log in");
    }

    @Test
    public void theTweetScreenClosesInAnEventWithoutTwitter() throws Exception {
        // The tweet screen is started under event2, which has no Twitter. The intent carries a
        // minimal status built from JSON, and the activity must already be finishing after setup.
        Journeys.openPartnerSummit();
        Intent tweet = new Intent(RuntimeEnvironment.getApplication(), TwitterDetailFragmentActivity.class)
                .putExtra("snapEventAppId", "event2")
                .putExtra("tweetObj", twitter4j.TwitterObjectFactory.createStatus("{\"id\":1,\"text\":\"Hi\",\"user\":{\"id\":2}}"));
        assertTrue(Robolectric.buildActivity(TwitterDetailFragmentActivity.class, tweet).setup().get().isFinishing());
    }

    /** From the start to the Twitter component, signed in on the stand-in's authorize page as alice_dev. */
    private AppHost openTwitterSignedIn() throws Exception {
        AppHost host = Journeys.openDevConfAsAlice();
        host.tap("Twitter");
        host.menu("Log in");
        host.followWebRedirect();
        host.waitUntil("the tweets", () -> dialog(host, "oauth_frag") == null && host.describe().contains("Keynote speakers"));
        return host;
    }

    private static DialogFragment dialog(AppHost host, String tag) {
        // Returns null while no fragment has the tag, which the waits rely on; the cast needs the
        // top activity to be a FragmentActivity.
        return (DialogFragment) ((FragmentActivity) host.top()).getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static android.widget.EditText field(AppHost host) {
        return (android.widget.EditText) dialog(host, "post_frag").getView().findViewById(R.id.twitterPostEditText);
    }

    private static void click(AppHost host, int id) {
        View button = host.top().findViewById(id);
        // Settling lets the click's follow-up work run before the caller checks anything.
        button.performClick();
        host.settle();
    }
}
