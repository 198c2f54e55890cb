package com.dralatix.conference.start;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralatix.conference.bannerads.QMBannerAdsComponent;
import com.dralatix.conference.bannerads.view.BannerAdController;
import com.dralatix.conference.bannerads.view.BannerAdControllerCore;
import com.dralatix.conference.logon.view.LoginForComponentWarningFragment;
import com.dralatix.conference.start.view.BadgeAccessor;
import com.dralatix.conference13.R;
import com.dralatix.qmactivity.QMActionBarFragmentActivity;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.quickstart.configuration.QMComponent;
import com.dralatix.quickstart.configuration.QMMultiEventManager;
import com.dralatix.quickstart.configuration.QMNotificationProvider;
import com.dralatix.utility.TextUtility;

import java.util.ArrayList;

import javax.inject.Inject;

/**
 * Main screen of an event: a grid with one button per visible, configured component of the event
 * (icon, title and, for components that count something, a badge). A tap opens the component's
 * screen, or its fragment in this screen when it has no screen of its own. Components that need a
 * login first show the login prompt (LoginForComponentWarningFragment), whose button leads to the
 * event's login screen and, once logged in, to the component. Started with the event's app id and
 * the start component's id.
 */
public class MainEventActivity extends QMActionBarFragmentActivity implements
        LoginForComponentWarningFragment.LoginPromptFragmentListener {

    static final int REQUEST_LOGIN_FOR_COMPONENT = 4101;
    static final String BUNDLE_PENDING_COMPONENT_ID = "pendingComponentId";
    static final String NO_ACCESS_DIALOG_TAG = "noAccessDialog";
    static final String COMPONENT_FRAGMENT_TAG = "componentFragment";

    @Inject
    QMMultiEventManager mMultiEventManager;

    protected ViewGroup mMenuContainer;
    protected View mMenuView;
    protected ArrayList<QMComponent> mMenuComponents = new ArrayList<QMComponent>();
    protected ArrayList<BadgeAccessor> mBadgeAccessors = new ArrayList<BadgeAccessor>();
    protected BannerAdController mBannerAdController;
    private String mPendingComponentId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayout());
        inject(this);
        if (savedInstanceState != null) {
            mPendingComponentId = savedInstanceState.getString(BUNDLE_PENDING_COMPONENT_ID);
        }
        setupActivity();
        styleViews();
        bindContents();

        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                updateMenuVisibility();
            }
        });
        updateMenuVisibility();
    }

    protected int getLayout() {
        return R.layout.main_event;
    }

    @Override
    protected void setupActivity() {
        super.setupActivity();
        if (getSupportActionBar() != null) {
            // The main screen is the root of the event.
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }
        mMenuView = findViewById(R.id.mainMenuScroll);
        mMenuContainer = (ViewGroup) findViewById(R.id.mainMenuGrid);
        // The event's banner ads rotate below the menu when it has a Banner Ads component.
        ImageView bannerView = (ImageView) findViewById(R.id.bannerAdImageView);
        QMComponent bannerAds = qmQuickEvent != null ? qmQuickEvent.getQMComponentsByName().get(QMBannerAdsComponent.getComponentName()) : null;
        if (bannerView != null && bannerAds instanceof QMBannerAdsComponent) {
            mBannerAdController = new BannerAdControllerCore(this, qmQuickEvent.getQMContext(), (QMBannerAdsComponent) bannerAds, bannerView, null, qmQuickEvent);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The titles come from the event's strings, which a language switch meanwhile replaces.
        setTitle();
        bindContents();
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateBadges();
        if (mBannerAdController != null && mBannerAdController.hasBannersToLoad()) {
            mBannerAdController.startRotate();
        }
    }

    @Override
    protected void onPause() {
        if (mBannerAdController != null) {
            mBannerAdController.stopRotate();
        }
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(BUNDLE_PENDING_COMPONENT_ID, mPendingComponentId);
    }

    @Override
    protected void styleViews() {
    }

    /**
     * Rebuilds the menu from the event's components.
     */
    @Override
    protected void bindContents() {
        mMenuComponents = getMenuComponents();
        mBadgeAccessors.clear();
        if (mMenuContainer == null) {
            return;
        }
        mMenuContainer.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(this);
        for (final QMComponent component : mMenuComponents) {
            View itemView = inflater.inflate(R.layout.main_event_menu_item, mMenuContainer, false);
            ImageButton button = (ImageButton) itemView.findViewById(R.id.menuItemButton);
            TextView title = (TextView) itemView.findViewById(R.id.menuItemTitle);

            Drawable icon = component.getIcon(this);
            if (icon != null) {
                button.setImageDrawable(icon);
            }
            button.setContentDescription(component.getTitle());
            TextUtility.setText(title, component.getTitle());
            TextUtility.setTextStylePrimary(title, styleSheet);

            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openComponent(component);
                }
            };
            button.setOnClickListener(clickListener);
            itemView.setOnClickListener(clickListener);
            mMenuContainer.addView(itemView);

            if (component instanceof QMNotificationProvider) {
                QMNotificationProvider provider = (QMNotificationProvider) component;
                BadgeAccessor badgeAccessor = new BadgeAccessor(this, button, styleSheet.getBarTintColor());
                provider.setBadgeAccessor(badgeAccessor);
                mBadgeAccessors.add(badgeAccessor);
            }
        }
        updateBadges();
    }

    /**
     * The event's visible, configured components, in configuration order, without the start
     * component (this screen) and without list-item components.
     */
    protected ArrayList<QMComponent> getMenuComponents() {
        ArrayList<QMComponent> components = new ArrayList<QMComponent>();
        if (qmQuickEvent == null) {
            return components;
        }
        for (QMComponent component : qmQuickEvent.getQMComponents()) {
            if (component == null || !component.isVisible() || !component.isConfigured()) {
                continue;
            }
            if (QMStartComponent.getComponentName().equals(component.getName())) {
                continue;
            }
            components.add(component);
        }
        return components;
    }

    protected void updateBadges() {
        for (QMComponent component : mMenuComponents) {
            if (component instanceof QMNotificationProvider) {
                QMNotificationProvider provider = (QMNotificationProvider) component;
                BadgeAccessor badgeAccessor = provider.getBadgeAccessor();
                if (badgeAccessor != null) {
                    badgeAccessor.setBadgeText(provider.getNotificationText());
                    badgeAccessor.showBadge();
                }
            }
        }
    }

    /**
     * Opens a component: a no-access dialog when it is closed to the user, the login prompt when
     * it needs a login, else its screen or, lacking one, its fragment.
     */
    protected void openComponent(QMComponent component) {
        if (!component.isAllowedAccess()) {
            launchDialog(component.getNoAccessDialogFragment(this), NO_ACCESS_DIALOG_TAG);
            return;
        }
        if (component.isLoginRequired()) {
            showComponentFragment(LoginForComponentWarningFragment.newInstance(component));
            return;
        }
        Intent intent = component.getMainViewIntent(this);
        if (intent != null) {
            startActivity(intent);
            return;
        }
        QMFragment fragment = component.getMainFragment(null);
        if (fragment != null) {
            showComponentFragment(fragment);
        }
    }

    protected void showComponentFragment(QMFragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.mainEventFragmentContainer, fragment, COMPONENT_FRAGMENT_TAG)
                .addToBackStack(COMPONENT_FRAGMENT_TAG)
                .commit();
    }

    /**
     * The menu shows while no component fragment does.
     */
    protected void updateMenuVisibility() {
        if (mMenuView != null) {
            boolean showsFragment = getSupportFragmentManager().getBackStackEntryCount() > 0;
            mMenuView.setVisibility(showsFragment ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void requestLoginForComponent(final QMComponent component, Bundle previousArgs) {
        mPendingComponentId = component != null ? component.getComponentId() : null;
        Intent logOnIntent = qmQuickEvent.getQMUserManager().getLogOnView();
        startActivityForResult(logOnIntent, REQUEST_LOGIN_FOR_COMPONENT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_LOGIN_FOR_COMPONENT) {
            String componentId = mPendingComponentId;
            mPendingComponentId = null;
            if (resultCode == RESULT_OK) {
                // The login prompt has done its job.
                getSupportFragmentManager().popBackStack(COMPONENT_FRAGMENT_TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                bindContents();
                QMComponent component = componentId != null ? (QMComponent) qmQuickEvent.getQMComponentsById().get(componentId) : null;
                if (component != null) {
                    openComponent(component);
                }
            }
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Back closes a component fragment first. Leaving the main screen returns to the event list in
     * multi-event mode; a single-event app goes to the background instead.
     */
    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            super.onBackPressed();
        } else if (mMultiEventManager != null && mMultiEventManager.getContainerQuickEvent().isContainerEnabled()) {
            finish();
        } else {
            moveTaskToBack(true);
        }
    }
}
