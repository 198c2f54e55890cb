/*
 * Runs a Twitter OAuth 1.0a login inside a dialog web view. onCreate builds a Twitter client with
 * the consumer credentials and any endpoint override, onViewCreated starts fetching a request
 * token, and the page's redirect to CALLBACK_URL starts the exchange for an access token.
 * Background threads set mRequestToken and post their results to mHandler. mIsFinished is read and
 * written only in those posted runnables, so the listener hears at most one outcome.
 */
package com.dralatix.conference.twitter.view;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.dralatix.conference.twitter.service.TwitterEndpoints;
import com.dralatix.conference13.R;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Twitter login (OAuth 1.0a) in a web view. A request token is fetched, the authorization page is
 * shown, and when the page sends the browser to the callback URL the verifier from it is traded for
 * the user's access token. Network calls run off the UI thread; the listener is called on the UI
 * thread.
 */
public class TwitterOAuthFragment extends DialogFragment {

    /**
     * Told about the outcome of the login.
     */
    public interface OnAuthListener {

        /**
         * The values are taken from the AccessToken returned by twitter4j; storing them is left to
         * the listener.
         */
        void onAuthFinished(String accessToken, String tokenSecret, String screenName);

        /**
         * Gets a TwitterException from a network step, or an IllegalStateException when the
         * callback has no verifier.
         */
        void onAuthFailed(Exception e);
    }

    /**
     * The authorization page sends the browser here with oauth_token and oauth_verifier; the web
     * view catches it, so nothing has to answer this URL.
     */
    public static final String CALLBACK_URL = "dralatix-twitter://oauth-callback";

    private static final String CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
    private static final String CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";

    /**
     * Set only by getInstance and not saved in the arguments, so a dialog recreated by the system
     * has none.
     */
    private OnAuthListener mListener;
    private Twitter mTwitter;
    /**
     * Written on a background thread and read by onCallbackUrl; it is null until the token request
     * succeeds.
     */
    private RequestToken mRequestToken;
    private WebView mWebView;
    private ProgressBar mProgressBar;
    /**
     * Bound to the main looper, so work posted from the network threads runs on the UI thread.
     */
    private Handler mHandler;
    /**
     * Set by the first success or failure; later outcomes are ignored.
     */
    private boolean mIsFinished;

    /**
     * Any instance created without this factory, such as one recreated by the system, has a null
     * listener.
     */
    public static TwitterOAuthFragment getInstance(OnAuthListener listener) {
        TwitterOAuthFragment fragment = new TwitterOAuthFragment();
        fragment.mListener = listener;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHandler = new Handler(Looper.getMainLooper());
        ConfigurationBuilder builder = new ConfigurationBuilder();
        builder.setOAuthConsumerKey(CONSUMER_KEY);
        builder.setOAuthConsumerSecret(CONSUMER_SECRET);
        // The endpoint override must be applied before build(), because the client is created from
        // the built configuration.
        TwitterEndpoints.apply(builder, getActivity());
        mTwitter = new TwitterFactory(builder.build()).getInstance();
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getDialog() is null when the fragment is shown embedded rather than as a dialog.
        if (getDialog() != null) {
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        View view = inflater.inflate(R.layout.twitter_oauth_dialog, container, false);
        mProgressBar = (ProgressBar) view.findViewById(R.id.twitterOAuthProgressBar);
        mWebView = (WebView) view.findViewById(R.id.twitterOAuthWebView);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // startsWith also matches the callback with its query string. Returning true keeps
                // the web view from trying to load the custom scheme.
                if (url != null && url.startsWith(CALLBACK_URL)) {
                    onCallbackUrl(url);
                    return true;
                }
                return false;
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                // Hides the spinner after each page finishes, including the authorization page.
                mProgressBar.setVisibility(View.GONE);
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The listener is not kept across a restart of the screen, so a recreated dialog closes.
        if (mListener == null) {
            dismissAllowingStateLoss();
            return;
        }
        requestAuthorizationPage();
    }

    private void requestAuthorizationPage() {
        mProgressBar.setVisibility(View.VISIBLE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Blocking network call, so it runs on this thread; passing CALLBACK_URL makes
                    // the authorization page redirect there.
                    mRequestToken = mTwitter.getOAuthRequestToken(CALLBACK_URL);
                    // RequestToken.getAuthorizationURL reads twitter4j's global configuration, so
                    // the page is taken from this Twitter's own (TwitterEndpoints) instead.
                    final String authorizationUrl = mTwitter.getConfiguration().getOAuthAuthorizationURL()
                            + "?oauth_token=" + mRequestToken.getToken();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The view may have been destroyed while the token was fetched;
                            // onDestroyView nulls mWebView, so the load is skipped.
                            if (mWebView != null) {
                                mWebView.loadUrl(authorizationUrl);
                            }
                        }
                    });
                } catch (TwitterException e) {
                    fail(e);
                }
            }
        }).start();
    }

    /**
     * A callback without a verifier means the user refused.
     */
    private void onCallbackUrl(String url) {
        final String verifier = Uri.parse(url).getQueryParameter("oauth_verifier");
        // mRequestToken is also null if the callback arrives before the token request has
        // finished.
        if (TextUtils.isEmpty(verifier) || mRequestToken == null) {
            fail(new IllegalStateException("Twitter authorization was not granted"));
            return;
        }
        mProgressBar.setVisibility(View.VISIBLE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Trades the request token and verifier for the user's access token, off the
                    // UI thread.
                    final AccessToken accessToken = mTwitter.getOAuthAccessToken(mRequestToken, verifier);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Checked on the UI thread so a failure already reported cannot be
                            // followed by a success.
                            if (!mIsFinished && mListener != null) {
                                mIsFinished = true;
                                mListener.onAuthFinished(accessToken.getToken(), accessToken.getTokenSecret(),
                                        accessToken.getScreenName());
                            }
                        }
                    });
                } catch (TwitterException e) {
                    fail(e);
                }
            }
        }).start();
    }

    /**
     * Callable from any thread; the report and the dismiss are posted to the UI thread.
     */
    private void fail(final Exception e) {
        e.printStackTrace();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mIsFinished) {
                    return;
                }
                mIsFinished = true;
                if (mListener != null) {
                    mListener.onAuthFailed(e);
                }
                // dismissAllowingStateLoss is used because the failure can arrive after the
                // screen's state has been saved; isAdded skips a fragment that is already gone.
                if (isAdded()) {
                    dismissAllowingStateLoss();
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Stops any page in progress and clears the field, so posted runnables no longer load into
        // a dead view.
        if (mWebView != null) {
            mWebView.stopLoading();
            mWebView = null;
        }
        super.onDestroyView();
    }
}
