/*
 * Fragment that tells the user a component needs login and forwards the request to its host
 * activity. The component is stored in the arguments by id and app id, not as an object, and
 * `initData` looks it up again through `qmQuickEvent`. `onAttach` requires the host to implement
 * LoginPromptFragmentListener. `initUI` finds the views, styles them, and binds the message and
 * the click handler in that order. A click passes the resolved component and the fragment's
 * arguments back to the host.
 */
package com.dralatix.conference.logon.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dralatix.conference13.R;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.quickstart.configuration.QMComponent;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.TextUtility;

public class LoginForComponentWarningFragment extends QMFragment {

    private LoginPromptFragmentListener mLoginPromptFragListener;
    private QMComponent mComponentToLogin;
    private TextView mInstructionTV;
    private Button mLoginButton;


    /**
     * Only the component id and its quick event's app id go into the arguments, so the fragment
     * can be recreated from the bundle alone.
     */
    public static LoginForComponentWarningFragment newInstance(QMComponent comp) {
        final LoginForComponentWarningFragment frag = new LoginForComponentWarningFragment();
        Bundle bundle = new Bundle();
        bundle.putString("component_id", comp.getComponentId());
        bundle.putString("snapEventAppId", comp.getQMQuickEvent().getAppId());
        frag.setArguments(bundle);
        return frag;
    }

    /**
     * A null bundle leaves the fragment without arguments. The component then stays null, the
     * message is empty, and the listener receives null arguments.
     */
    public static LoginForComponentWarningFragment newInstance(Bundle bundle) {
        final LoginForComponentWarningFragment frag = new LoginForComponentWarningFragment();
        if (bundle != null) {
            frag.setArguments(bundle);
        }
        return frag;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the listener fails the cast here, and the error is
            // rethrown as IllegalArgumentException naming the activity.
            mLoginPromptFragListener = (LoginPromptFragmentListener) activity;
        } catch (Exception e) {
            throw new IllegalArgumentException(ActivityUtility.getObjectTag(activity) + " must implement " +
                    LoginPromptFragmentListener.class.getSimpleName());
        }
    }


    @Override
    protected void initData() {
        super.initData();
        if (getArguments() != null && getArguments().containsKey("component_id")) {
            String componentId = getArguments().getString("component_id");
            // An id missing from the component map leaves `mComponentToLogin` null, which empties
            // the message and passes null to the listener.
            mComponentToLogin = (QMComponent) qmQuickEvent.getQMComponentsById().get(componentId);
        }
    }


    @Override
    protected void initUI() {
        super.initUI();
        // The views must be found before `styleViews` and `bindContents` use them.
        setupFragment(mView);
        styleViews();
        bindContents();
    }


    @Override
    protected void setupFragment(View view) {
        super.setupFragment(view);
        mInstructionTV = (TextView) view.findViewById(R.id.loginPromptInstructionTV);
        mLoginButton = (Button) view.findViewById(R.id.loginPromptButton);

    }

    @Override
    protected void bindContents() {
        super.bindContents();

        mLoginButton.setOnClickListener(getLoginRequestOnClickListener());

        // The text stays empty when no component was resolved, so a title is never shown as
        // "null".
        String message = "";
        if (mComponentToLogin != null) {
            message = "Login is required to access " + mComponentToLogin.getTitle() + ". Would you like to login now? ";
        }
        TextUtility.setText(mInstructionTV, message);

    }

    private View.OnClickListener getLoginRequestOnClickListener() {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The host gets back the same arguments that created this fragment, including
                // "snapEventAppId".
                mLoginPromptFragListener.requestLoginForComponent(mComponentToLogin, getArguments());
            }
        };
    }

    @Override
    protected void styleViews() {
        TextUtility.setTextStylePrimary(mInstructionTV, styleSheet);
    }

    @Override
    protected int getFragmentLayout() {
        return R.layout.login_component_warning;
    }

    public interface LoginPromptFragmentListener {
        void requestLoginForComponent(final QMComponent component, Bundle previousArgs);
    }

}
