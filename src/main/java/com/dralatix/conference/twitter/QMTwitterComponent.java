/*
 * Connects a Twitter tweet list to the conference framework and serves as that list's own
 * provider, so the list screen asks it for data, adapter, layout, title and menu. Search terms are
 * parsed again from the component's "hashtags" field on every call, not cached. Each Twitter
 * operation builds a fresh TwitterHelperClassic from the context it is given; when that is null,
 * or the method takes no context, it uses mContext, which stays null until setup runs. Each
 * listener pair is collapsed into one QMCallback: success gives (result, null) and failure gives
 * (null, exception).
 */
package com.dralatix.conference.twitter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.dralatix.adapter.QMArrayViewHolderAdapter2;
import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.twitter.adapter.TwitterTweetRowArrayAdapter;
import com.dralatix.conference.twitter.service.OnFavouriteListener;
import com.dralatix.conference.twitter.service.OnFollowListener;
import com.dralatix.conference.twitter.service.OnRetweetListener;
import com.dralatix.conference.twitter.service.OnStatusListener;
import com.dralatix.conference.twitter.service.OnTweetListener;
import com.dralatix.conference.twitter.service.TwitterAdapter;
import com.dralatix.conference.twitter.service.TwitterHelperClassic;
import com.dralatix.conference.twitter.service.TwitterStatusRelationshipWrapper;
import com.dralatix.conference.twitter.service.TwitterUserRelationshipWrapper;
import com.dralatix.conference.twitter.view.TwitterListFragment;
import com.dralatix.conference.twitter.view.details.TwitterDetailFragmentActivity;
import com.dralatix.conference13.R;
import com.dralatix.core.dagger.Injector;
import com.dralatix.core.database.QMObject;
import com.dralatix.core.loader.helper.ArrayViewHolderLoaderHelperImpl2;
import com.dralatix.core.loader.helper.LoaderAdapterHelper;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.qmactivity.QMStandardListFragmentActivity;
import com.dralatix.qmactivity.QMStandardListProvider;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.configuration.QMComponentBase;
import com.dralatix.quickstart.configuration.QMQuickEvent;
import com.dralatix.quickstart.localization.L;

import java.util.ArrayList;
import java.util.List;

import twitter4j.Status;
import twitter4j.TwitterException;

/**
 * Twitter component: lists tweets for the event's search terms and runs the tweet actions of the
 * detail screen. The search terms come from the component field "hashtags", separated by commas
 * or spaces; the first one is added to replies and new tweets. Tweets are listed only once the
 * user has logged in to Twitter through the menu.
 *
 * Each operation builds a TwitterHelperClassic for the calling screen, since its dialogs need the
 * screen's fragment manager. The results of its listeners are passed on to QMCallbacks on the
 * worker thread that delivered them.
 */
public class QMTwitterComponent extends QMComponentBase implements
        QMStandardListProvider<QMArrayViewHolderAdapter2<Status>, ArrayList<Status>> {

    /**
     * Component field holding the raw search text; getSearchTerms splits it into terms.
     */
    public static final String FIELD_HASHTAGS = "hashtags";
    /**
     * Page size passed to getFeedsSynchronous when the list loads.
     */
    private static final int TWEETS_PER_PAGE = 50;

    /**
     * Application context kept by setup, so the component does not hold on to any screen; it is
     * the fallback for createHelper.
     */
    private Context mContext;

    public QMTwitterComponent(Context context, QMQuickEvent quickEvent, Injector injector) {
        super(context, quickEvent, injector);
    }

    public static String getComponentName() {
        return "Twitter";
    }

    @Override
    public void setup(Context context) {
        mContext = context.getApplicationContext();
    }

    @Override
    public void onPostSetup(Context context) {
        super.onPostSetup(context);
    }

    @Override
    public void tearDown() {
    }

    @Override
    public void refresh() {
    }

    @Override
    public void refresh(QMCallback callback) {
    }

    @Override
    public Intent getMainViewIntent(Context context) {
        // getMainFragment puts the same two keys into its bundle, so the activity and fragment
        // entry points identify the component the same way.
        Intent intent = new Intent(context, QMStandardListFragmentActivity.class);
        intent.putExtra("component_id", getComponentId());
        intent.putExtra("snapEventAppId", getQMQuickEvent().getAppId());
        return intent;
    }

    @Override
    public QMFragment getMainFragment(Bundle bundle) {
        // A null bundle is replaced by a new one; a passed bundle is changed in place, and any
        // earlier component_id or snapEventAppId in it is overwritten.
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putString("component_id", getComponentId());
        bundle.putString("snapEventAppId", getQMQuickEvent().getAppId());
        QMFragment fragment = new TwitterListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The tweet itself is added by the caller as the extra "tweetObj".
     */
    @Override
    public Intent getDetailIntent(Context context, QMObject qmObject) {
        // qmObject is ignored, and the title is localised, falling back to the string resource
        // when the localiser has no entry.
        Intent intent = new Intent(context, TwitterDetailFragmentActivity.class);
        intent.putExtra("component_id", getComponentId());
        intent.putExtra("activity_title", getLocaler().getString(L.LABEL_TWEET_TITLE, context.getString(R.string.LABEL_TWEET_TITLE)));
        intent.putExtra("snapEventAppId", getQMQuickEvent().getAppId());
        return intent;
    }

    @Override
    public QMFragment getDetailFragment(Context context, QMObject qmObject) {
        // Only an activity exists for details; callers asking for a fragment get null.
        return null;
    }

    @Override
    public Intent getSearchIntent(Context context) {
        return null;
    }

    /**
     * The configured search terms; empty when the field is not set.
     */
    public ArrayList<String> getSearchTerms() {
        // Example: "#conf13, #android  mobile" splits on runs of commas and whitespace into
        // "#conf13", "#android", "mobile". A leading separator yields an empty first piece, which
        // the isEmpty check drops.
        ArrayList<String> searchTerms = new ArrayList<String>();
        String hashtags = getField(FIELD_HASHTAGS);
        if (!TextUtils.isEmpty(hashtags)) {
            for (String term : hashtags.split("[,\\s]+")) {
                if (!TextUtils.isEmpty(term)) {
                    searchTerms.add(term);
                }
            }
        }
        return searchTerms;
    }

    /**
     * The first search term, or "".
     */
    public String getHashCode() {
        // Parses the field again on every call; with the example terms this gives "#conf13".
        ArrayList<String> searchTerms = getSearchTerms();
        return searchTerms.isEmpty() ? "" : searchTerms.get(0);
    }

    private TwitterHelperClassic createHelper(Context context) {
        // A null context falls back to the application context, which cannot host dialogs.
        return new TwitterHelperClassic(context != null ? context : mContext, getQMQuickEvent());
    }

    public boolean isLoggedInToTwitter(Context context) {
        // Logged in exactly when the helper reports that no login is required; each call builds a
        // new helper.
        return !createHelper(context).requireLogin();
    }

    /***** Tweet actions *****/

    public void getTweetStatus(long tweetId, long userId, final QMCallback<TwitterStatusRelationshipWrapper> callback) {
        // A failure reaches the callback as a null result with the TwitterException, so callers
        // must check the second argument before using the first.
        createHelper(mContext).getTweetStatus(tweetId, userId, new OnStatusListener() {
            @Override
            public void onTwitterStatusFinished(TwitterStatusRelationshipWrapper wrapper) {
                callback.done(wrapper, null);
            }

            @Override
            public void onTwitterStatusFailed(TwitterException e) {
                callback.done(null, e);
            }
        });
    }

    /**
     * Same success and failure mapping as getTweetStatus, with the returned Status as the result.
     */
    public void retweet(long tweetId, final QMCallback<Status> callback) {
        createHelper(mContext).retweet(tweetId, new OnRetweetListener() {
            @Override
            public void onRetweetFinished(Status status) {
                callback.done(status, null);
            }

            @Override
            public void onRetweetFailed(TwitterException e) {
                callback.done(null, e);
            }
        });
    }

    /**
     * Toggles the favourite state the passed tweet has.
     */
    public void favorite(Status tweet, final QMCallback<Status> callback) {
        // The whole Status is passed, not an id, because the toggle starts from the state carried
        // by this object; the callback receives the status returned by the helper.
        createHelper(mContext).favorite(tweet, new OnFavouriteListener() {
            @Override
            public void onFavouriteFinished(Status status) {
                callback.done(status, null);
            }

            @Override
            public void onFavouriteFailed(TwitterException e) {
                callback.done(null, e);
            }
        });
    }

    /**
     * follow and unfollow share one listener factory, so the callback cannot tell which action
     * finished except from the relationship it receives.
     */
    public void follow(long userId, QMCallback<TwitterUserRelationshipWrapper> callback) {
        createHelper(mContext).follow(userId, createFollowListener(callback));
    }

    public void unfollow(long userId, QMCallback<TwitterUserRelationshipWrapper> callback) {
        createHelper(mContext).unfollow(userId, createFollowListener(callback));
    }

    /**
     * Adapts the two OnFollowListener outcomes to the single callback; follow and unfollow both
     * use it.
     */
    private OnFollowListener createFollowListener(final QMCallback<TwitterUserRelationshipWrapper> callback) {
        return new OnFollowListener() {
            @Override
            public void onFollowFinished(TwitterUserRelationshipWrapper wrapper) {
                callback.done(wrapper, null);
            }

            @Override
            public void onFollowFailed(TwitterException e) {
                callback.done(null, e);
            }
        };
    }

    /**
     * The text is sent exactly as given; only the menu compose path adds the hashtag to the dialog
     * text.
     */
    public void tweet(String tweet, final QMCallback<Status> callback) {
        createHelper(mContext).tweet(tweet, new OnTweetListener() {
            @Override
            public void onTweetFinished(Status status) {
                callback.done(status, null);
            }

            @Override
            public void onTweetFailed(TwitterException e) {
                callback.done(null, e);
            }
        });
    }

    /**
     * Opens the compose dialog on the given screen, after a login when needed.
     */
    public void showPostDialog(Context context, String text) {
        // Uses the caller's context rather than mContext, because the dialog needs a screen.
        createHelper(context).showPostDialog(text);
    }

    /***** QMStandardListProvider *****/

    @Override
    public LoaderAdapterHelper<QMArrayViewHolderAdapter2<Status>, ArrayList<Status>> getLoaderHelper() {
        return new ArrayViewHolderLoaderHelperImpl2<>(true);
    }

    /**
     * Runs on the loader's thread. Without a Twitter login, or when the search fails, the list is
     * empty; logging in is offered in the menu.
     */
    @Override
    public ArrayList<Status> getListData(Context ctx) {
        ArrayList<Status> tweets = new ArrayList<Status>();
        TwitterHelperClassic helper = createHelper(ctx);
        ArrayList<String> searchTerms = getSearchTerms();
        // The login is checked first, so no search runs while logged out; with no search terms the
        // list also stays empty.
        if (!helper.requireLogin() && !searchTerms.isEmpty()) {
            List<Status> statuses = helper.getFeedsSynchronous(searchTerms, -1, TWEETS_PER_PAGE);
            // A null result from the helper is treated as no tweets, so the method always returns
            // a list, never null.
            if (statuses != null) {
                tweets.addAll(statuses);
            }
        }
        return tweets;
    }

    @Override
    public QMArrayViewHolderAdapter2<Status> getListAdapter(Context ctx, ArrayList<Status> data) {
        return new TwitterTweetRowArrayAdapter(ctx, getQMQuickEvent(), data);
    }

    @Override
    public Intent getOnListItemClickedIntent(Context context, int position, long id, ArrayList<Status> data) {
        // The detail intent carries no object itself; the clicked tweet, the first search term and
        // the helper's screen name are added as extras here.
        Intent intent = getDetailIntent(context, null);
        intent.putExtra("tweetObj", data.get(position));
        intent.putExtra("twitterHashCode", getHashCode());
        intent.putExtra(QMBundleKeys.TWITTER_SCREEN_NAME, createHelper(context).getScreenName());
        return intent;
    }

    @Override
    public int getListRowLayout() {
        return R.layout.twitter_row;
    }

    @Override
    public String getListHeaderMessage(Context ctx) {
        return "";
    }

    @Override
    public String getListTitle(Context ctx) {
        // Picks the text by login state: a login prompt while logged out, where getListData always
        // returns an empty list, and the no-tweets label otherwise.
        if (!isLoggedInToTwitter(ctx)) {
            return getLocaler().getString(L.LABEL_LOGIN, ctx.getString(R.string.LABEL_LOGIN));
        }
        return getLocaler().getString(L.LABEL_NO_TWEETS, ctx.getString(R.string.LABEL_NO_TWEETS));
    }

    @Override
    public int getPlaceholderResourceId() {
        return R.drawable.image_photo_placeholder;
    }

    @Override
    public boolean providesOptionsMenu() {
        // Returning true makes the list screen use the two options-menu methods below.
        return true;
    }

    /**
     * Compose and logout while logged in to Twitter, login otherwise.
     */
    @Override
    public void getOnCreateOptionsMenu(Menu menu, MenuInflater inflater, ArrayList<Status> data) {
        inflater.inflate(R.menu.menu_twitter, menu);
        // There is no context parameter, so the login state is read through mContext; it is read
        // once per menu build, and TwitterListFragment rebuilds the menu after login and logout
        // events.
        boolean isLoggedIn = isLoggedInToTwitter(mContext);
        // Compose and logout are shown only while logged in, and login only while logged out, so
        // exactly one group is visible.
        menu.findItem(R.id.twitter_compose).setVisible(isLoggedIn);
        menu.findItem(R.id.twitter_logout).setVisible(isLoggedIn);
        menu.findItem(R.id.twitter_login).setVisible(!isLoggedIn);
        // Titles are localised, with the string resources as fallback.
        menu.findItem(R.id.twitter_compose).setTitle(getLocaler().getString(L.LABEL_TWEET_TITLE, mContext.getString(R.string.LABEL_TWEET_TITLE)));
        menu.findItem(R.id.twitter_logout).setTitle(getLocaler().getString(L.BUTTON_LOGOUT, mContext.getString(R.string.BUTTON_LOGOUT)));
        menu.findItem(R.id.twitter_login).setTitle(getLocaler().getString(L.BUTTON_LOGIN, mContext.getString(R.string.BUTTON_LOGIN)));
    }

    /**
     * ctx must be the list screen, which shows the dialogs. The list reloads through the login,
     * logout and tweet events.
     */
    @Override
    public boolean getOnOptionsItemSelected(Context ctx, MenuItem item, ArrayList<Status> data) {
        int itemId = item.getItemId();
        if (itemId == R.id.twitter_compose) {
            String hashCode = getHashCode();
            // Prefills the compose text with the first term and a space, e.g. "#conf13 " for the
            // example terms, or "" when none are configured.
            showPostDialog(ctx, TextUtils.isEmpty(hashCode) ? "" : hashCode + " ");
            return true;
        } else if (itemId == R.id.twitter_login) {
            // A null listener is passed; the list reacts through the login event instead.
            createHelper(ctx).loginAndResetDataSourceAggregator(null);
            return true;
        } else if (itemId == R.id.twitter_logout) {
            // An anonymous TwitterAdapter that overrides nothing, so every callback of the logout
            // dialog is a no-op.
            createHelper(ctx).showLogoutConfirmDialog(new TwitterAdapter() {
            });
            return true;
        }
        // Unhandled items return false so other menu handlers can process them.
        return false;
    }

    @Override
    public boolean getRegisterForContextMenu() {
        // No context menu is registered; the two context-menu methods below do nothing
        // accordingly.
        return false;
    }

    @Override
    public void getOnCreateContextMenu(Context ctx, ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo,
            ArrayList<Status> data) {
    }

    @Override
    public boolean getOnContextItemSelected(Context ctx, MenuItem item, ArrayList<Status> data) {
        return false;
    }

    @Override
    public QMStandardListProvider getListFragmentInterface() {
        // The component is its own list provider.
        return this;
    }
}
