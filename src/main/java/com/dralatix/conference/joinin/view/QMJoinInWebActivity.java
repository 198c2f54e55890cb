/*
 * Builds the Join In page for one session and drives a two-step WebView load. onCreate runs
 * setupActivity before bindContents, because bindContents uses the component and views that
 * setupActivity stores. The mPollRequested flag is shared between bindContents and the
 * WebViewClient. It is cleared only when a login URL exists, so the first finished page triggers a
 * single load of mPollUrl and every later finished page just hides the progress bar. Back
 * navigation walks the WebView history before the screen closes.
 */
package com.dralatix.conference.joinin.view;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.joinin.QMJoinInComponent;
import com.dralatix.conference.joinin.model.QMLivePoll;
import com.dralatix.conference13.R;
import com.dralatix.qmactivity.QMActionBarFragmentActivity;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.TextUtility;

/**
 * Join In screen of a session: the session's details (the "lumiEventDetailInfo" HTML extra) above
 * the live poll web app. The poll is opened at baseUrl + pollPath + the poll id of the session's
 * live poll (the session's event id when the poll has none); a "{pollId}" in pollPath is replaced
 * instead of appended to. When a loginPath is configured, baseUrl + loginPath with the attendee id
 * is loaded first and the poll follows once that page has loaded.
 */
public class QMJoinInWebActivity extends QMActionBarFragmentActivity {

    /**
     * Matched literally with String.replace, so every occurrence in the path receives the encoded
     * id.
     */
    private static final String POLL_ID_PLACEHOLDER = "{pollId}";

    private QMJoinInComponent mJoinInComponent;
    private TextView mEventInfoTextView;
    private WebView mWebView;
    private String mLoginUrl;
    private String mPollUrl;
    /**
     * False only while the login page is loading. onPageFinished sets it before loading the poll,
     * so neither a redirect nor the poll page finishing starts another poll load.
     */
    private boolean mPollRequested;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.joinin_web);
        setupActivity();
        bindContents();
        styleViews();
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void setupActivity() {
        super.setupActivity();
        mJoinInComponent = (QMJoinInComponent) qmComponent;
        mEventInfoTextView = (TextView) findViewById(R.id.joinInEventInfoTextView);
        mWebView = (WebView) findViewById(R.id.joinInWebView);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Hidden on every finished page, and shown again only when the poll load follows.
                setLoadingProgressBarVisible(false);
                // The poll is opened once, after the login page.
                if (!mPollRequested) {
                    mPollRequested = true;
                    setLoadingProgressBarVisible(true);
                    view.loadUrl(mPollUrl);
                }
            }
        });
    }

    @Override
    protected void bindContents() {
        Bundle extras = getIntent().getExtras();
        String eventId = extras != null ? extras.getString(QMBundleKeys.EVENT_ID) : null;
        String eventInfo = extras != null ? extras.getString("lumiEventDetailInfo") : null;

        if (TextUtils.isEmpty(eventInfo)) {
            mEventInfoTextView.setVisibility(View.GONE);
        } else {
            TextUtility.setHtmlTextInTextView(mEventInfoTextView, eventInfo);
        }

        String baseUrl = mJoinInComponent.getLumiBaseUrl();
        // Without a base URL no poll URL can be built, so the web view is hidden and nothing is
        // loaded. The event info text is still shown.
        if (TextUtils.isEmpty(baseUrl)) {
            mWebView.setVisibility(View.GONE);
            return;
        }
        mPollUrl = joinUrl(baseUrl, getPollPath(eventId));
        String loginPath = mJoinInComponent.getLumiLoginPath();
        if (!TextUtils.isEmpty(loginPath)) {
            String attendeeId = getQMQuickEvent().getQMUserManager().getUserAttendeeId();
            // Example: baseUrl "/app" with loginPath "login" gives "/app/login?attendeeId=42". A
            // null attendee id is sent as an empty parameter.
            mLoginUrl = Uri.parse(joinUrl(baseUrl, loginPath)).buildUpon()
                    .appendQueryParameter("attendeeId", attendeeId == null ? "" : attendeeId)
                    .build().toString();
        }

        if (ActivityUtility.isOnlineForAction(this)) {
            setLoadingProgressBarVisible(true);
            // With a login page, the flag is cleared so onPageFinished chains the poll. Without
            // one, it is set first so the poll page's own finish does not reload it. Offline,
            // neither URL is loaded.
            if (mLoginUrl != null) {
                mPollRequested = false;
                mWebView.loadUrl(mLoginUrl);
            } else {
                mPollRequested = true;
                mWebView.loadUrl(mPollUrl);
            }
        }
    }

    /**
     * The poll path with the session's poll id in it.
     */
    private String getPollPath(String eventId) {
        // The session's event id serves as the poll id when no poll row exists or its pollId is
        // empty. It is null when no event id extra was passed, which leaves an empty id.
        String pollId = eventId;
        if (!TextUtils.isEmpty(eventId)) {
            Cursor cursor = mJoinInComponent.getLivePollDAO().getLivePollForEvent(eventId);
            // Only the first matching row is used. The cursor is closed whether or not a row was
            // found, and the model is invalidated once its poll id has been read.
            if (cursor.moveToFirst()) {
                QMLivePoll livePoll = mJoinInComponent.getLivePollDAO().init(cursor);
                if (!TextUtils.isEmpty(livePoll.getPollId())) {
                    pollId = livePoll.getPollId();
                }
                livePoll.invalidate();
            }
            cursor.close();
        }
        String pollPath = mJoinInComponent.getLumiPollPath();
        if (pollPath == null) {
            pollPath = "";
        }
        // Encoded before it goes into the path, e.g. "a b" becomes "a%20b".
        String encodedPollId = pollId == null ? "" : Uri.encode(pollId);
        if (pollPath.contains(POLL_ID_PLACEHOLDER)) {
            return pollPath.replace(POLL_ID_PLACEHOLDER, encodedPollId);
        }
        return pollPath + encodedPollId;
    }

    /**
     * Joins with exactly one slash at the seam: "b/" + "/p" gives "b/p", and "b" + "p" gives
     * "b/p"; mixed cases are concatenated as they are. An empty path returns the base unchanged.
     */
    private static String joinUrl(String baseUrl, String path) {
        if (TextUtils.isEmpty(path)) {
            return baseUrl;
        }
        if (baseUrl.endsWith("/") && path.startsWith("/")) {
            return baseUrl + path.substring(1);
        }
        if (!baseUrl.endsWith("/") && !path.startsWith("/")) {
            return baseUrl + "/" + path;
        }
        return baseUrl + path;
    }

    @Override
    protected void styleViews() {
        TextUtility.setTextStylePrimary(mEventInfoTextView, styleSheet);
    }

    @Override
    public void onBackPressed() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Stops any pending page load before the activity is torn down. The null check covers a
        // web view that was never assigned.
        if (mWebView != null) {
            mWebView.stopLoading();
        }
        super.onDestroy();
    }
}
