/*
 * Shows a title, a message and one update button from the mandatory_update layout, with texts from
 * L and string resources as fallbacks. onCreate calls setupActivity first because it finds the
 * views that styleViews and bindContents then use. The button opens this package's page in the
 * store app, falls back to the store's web page, and only logs when neither can open. Up
 * navigation is disabled, no options menu is shown, and the back key moves the whole task to the
 * background instead of finishing the screen.
 */
package com.dralatix.conference;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dralatix.conference13.R;
import com.dralatix.core.tools.log.QL;
import com.dralatix.qmactivity.QMActionBarFragmentActivity;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.TextUtility;

/**
 * Shown when the server reports the app as archived: this build can no longer be used and must
 * be replaced by the current one from the app store. The screen never returns into the app; back
 * only sends the app to the background. Started with the container app id ("snapEventAppId").
 */
public class MandatoryUpdateActivity extends QMActionBarFragmentActivity {

    /**
     * The package name is appended to either prefix to name this app's store page.
     */
    static final String MARKET_URI = "market://details?id=";
    static final String STORE_WEB_URI = "https://play.google.com/store/apps/details?id=";

    private TextView mTitleTextView;
    private TextView mMessageTextView;
    private Button mUpdateButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mandatory_update);
        setupActivity();
        styleViews();
        bindContents();
    }

    @Override
    protected void setupActivity() {
        super.setupActivity();
        // The action bar can be absent, in which case there are no home or up buttons to turn off.
        if (getSupportActionBar() != null) {
            // There is nowhere to go back to.
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setHomeButtonEnabled(false);
        }
        mTitleTextView = (TextView) findViewById(R.id.mandatoryUpdateTitle);
        mMessageTextView = (TextView) findViewById(R.id.mandatoryUpdateMessage);
        mUpdateButton = (Button) findViewById(R.id.mandatoryUpdateButton);
        mUpdateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAppStore();
            }
        });
    }

    @Override
    protected void styleViews() {
        TextUtility.setTextStylePrimary(mTitleTextView, styleSheet);
        TextUtility.setTextStylePrimary(mMessageTextView, styleSheet);
    }

    @Override
    protected void bindContents() {
        // The localized title comes from L, with the string resource as its fallback; it is used
        // for both the activity title and the title view.
        String title = L.getString(L.LABEL_APP_UPDATE_TITLE, getString(R.string.LABEL_APP_UPDATE_TITLE));
        setActivityTitle(title);
        TextUtility.setText(mTitleTextView, title);
        TextUtility.setText(mMessageTextView, L.getString(L.LABEL_APP_UPDATE_MESSAGE, getString(R.string.LABEL_APP_UPDATE_MESSAGE)));
        // Unlike the other texts, the button label is looked up in L by a literal key rather than
        // an L constant.
        mUpdateButton.setText(L.getString("BUTTON_UPDATE", getString(R.string.BUTTON_UPDATE)));
    }

    /**
     * The store app's page of this app, else the store's web page.
     */
    protected void openAppStore() {
        String packageName = getPackageName();
        Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(MARKET_URI + packageName));
        // The store page opens in its own task, apart from this screen's task.
        marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(marketIntent);
        } catch (ActivityNotFoundException e) {
            Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_WEB_URI + packageName));
            webIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                startActivity(webIntent);
            } catch (ActivityNotFoundException noBrowser) {
                // With neither a store app nor a browser the failure is only logged and the screen
                // stays as it is.
                QL.with(qmContext, this).e("No app store and no browser to open " + webIntent.getData());
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is consumed: the task goes behind other apps and comes back to this same
            // screen, so the user cannot go back into the app.
            moveTaskToBack(true);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        // Returning false means no options menu is shown on this screen.
        return false;
    }
}
