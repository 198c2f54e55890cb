/*
 * Launches an email composer prefilled with a subject, body and recipient address, then closes
 * itself without showing any content of its own. Each of the three values comes from the event's
 * localized strings first, then from the component's configured fields, and finally defaults to an
 * empty string. onCreate resolves all three values, builds the composer intent with a localized
 * title, reports screen analytics and finishes.
 */
package com.dralatix.conference.tellafriend.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.dralatix.conference13.R;
import com.dralatix.qmactivity.QMActionBarFragmentActivity;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.ActivityUtility;

public class TellAFriendActivity extends QMActionBarFragmentActivity {
    private static final String ADDRESS_COMPONENT_EXTRA_KEY = "shareAddress";
    private static final String BODY_COMPONENT_EXTRA_KEY = "shareBody";
    private static final String SUBJECT_COMPONENT_EXTRA_KEY = "shareSubject";

    private static final String ADDRESS_UI_STRING_KEY = "componentTellAFriendShareAddress";
    private static final String BODY_UI_STRING_KEY = "componentTellAFriendShareBody";
    private static final String SUBJECT_UI_STRING_KEY = "componentTellAFriendShareSubject";

    @Override
    protected void bindContents() {

    }

    @Override
    protected void styleViews() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String shareSubject = populateTellAFriendValue(SUBJECT_UI_STRING_KEY,
                SUBJECT_COMPONENT_EXTRA_KEY);
        String shareBody = populateTellAFriendValue(BODY_UI_STRING_KEY,
                BODY_COMPONENT_EXTRA_KEY);
        String shareEmail = populateTellAFriendValue(ADDRESS_UI_STRING_KEY,
                ADDRESS_COMPONENT_EXTRA_KEY);

        // The localer returns the bundled ALERT_EMAIL_TITLE resource when the event has no
        // localized value for this key.
        String title = localer.getString(L.ALERT_EMAIL_TITLE, getString(R.string.ALERT_EMAIL_TITLE));
        Intent emailIntent = ActivityUtility.getEmailComposerIntent(
                 this, shareEmail, shareSubject, shareBody, title);
        startActivity(emailIntent);

        super.reportScreenIsActiveAnalytics();

        // Finishing right after startActivity removes this activity once the composer is launched,
        // so no blank screen is left behind the composer.
        finish();
    }

    /**
     * A localized value wins over the component field only when it is non-empty. For example, an
     * empty localized subject with a component shareSubject of "Join us" returns "Join us".
     */
    private String populateTellAFriendValue(String uiStringKey, String componentExtraKey){
        String tellAFriendValue = getQMQuickEvent().getLocaler().getString(uiStringKey,  "");
        if (TextUtils.isEmpty(tellAFriendValue)) {
            tellAFriendValue = qmComponent.getField(componentExtraKey);
        }
        // TextUtils.isEmpty is true for both null and "", so a missing component field becomes ""
        // and the composer intent never receives null.
        if (TextUtils.isEmpty(tellAFriendValue)) {
            tellAFriendValue = "";
        }
        return tellAFriendValue;
    }

    @Override
    protected String getAnalyticsViewKey() {
        return "compose:primary";
    }
}
