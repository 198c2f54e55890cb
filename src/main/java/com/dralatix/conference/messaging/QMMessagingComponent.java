package com.dralatix.conference.messaging;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dralatix.conference.attendees.QMAttendeesComponent;
import com.dralatix.conference.attendees.model.QMAttendee;
import com.dralatix.conference.messaging.dao.MessageDAO;
import com.dralatix.conference.messaging.dao.MessageDAOImpl;
import com.dralatix.conference.messaging.event.QMMessagingDidReadMessagesEvent;
import com.dralatix.conference.messaging.event.QMMessagingNumberUnreadMessagesDidChangeEvent;
import com.dralatix.conference.messaging.service.MessagingNetworkHelper;
import com.dralatix.conference.messaging.service.MessagingNetworkHelperImpl;
import com.dralatix.conference.messaging.view.MessageBoxActivity;
import com.dralatix.conference.messaging.view.MessageBoxFragment;
import com.dralatix.conference.messaging.view.MessageCenterActivity;
import com.dralatix.conference.messaging.view.MessageComposeFragmentActivity;
import com.dralatix.conference.messaging.view.details.MessageDetailsActivity;
import com.dralatix.conference.messaging.view.search.MessageSearchActivity;
import com.dralatix.conference.start.view.BadgeAccessor;
import com.dralatix.core.dagger.Injector;
import com.dralatix.core.database.QMObject;
import com.dralatix.core.tools.bus.QMEventBus;
import com.dralatix.core.tools.notification.Notifier;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.configuration.QMComponentBase;
import com.dralatix.quickstart.configuration.QMNotificationProvider;
import com.dralatix.quickstart.configuration.QMQuickEvent;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import javax.inject.Inject;

/**
 * In-app messages between attendees: the message centre (inbox/sent), message boxes, details,
 * compose and search. Messages live in UserInfoDB.Messages and are synced with the server by
 * refresh; the component keeps the unread count (also as the badge of its main-menu button, whose
 * showing starts a refresh in the background) and shows a notification for new messages.
 */
public class QMMessagingComponent extends QMComponentBase implements QMNotificationProvider {

    /**
     * Folder of a stored message (Messages.folderType) and of a message box ("folder" extra).
     */
    public enum QMFolderType {
        QMInboxFolderType,
        QMSentFolderType
    }

    /**
     * How messages are written: inside the app, or as e-mail through the device's mail app.
     */
    public enum QMMessagingType {
        QMInAppMessagingType,
        QMEmailMessagingType
    }

    /**
     * Component field choosing the messaging type: "email" for e-mail, anything else in-app.
     */
    private static final String COMP_PARAM_MESSAGING_TYPE = "messagingType";
    private static final int NOTIFICATION_ID_NEW_MESSAGES = 56;

    @Inject
    Notifier mNotifier;

    // No initialisers: setup runs inside the super constructor.
    private MessageDAO mMessageDAO;
    private MessagingNetworkHelper mNetworkHelper;
    private Context mApplicationContext;
    private BadgeAccessor mBadgeAccessor;

    public QMMessagingComponent(Context context, QMQuickEvent quickEvent, Injector injector) {
        super(context, quickEvent, injector);
    }

    public static String getComponentName() {
        return "Messaging";
    }

    @Override
    public void setup(Context context) {
        getInjector().inject(this);
        mApplicationContext = context.getApplicationContext();
        mMessageDAO = new MessageDAOImpl(getQMQuickEvent().getQMContext(), getQMQuickEvent().getQMEventLocaleManager(), getDatabaseManager());
        MessagingNetworkHelperImpl networkHelper = new MessagingNetworkHelperImpl(getQMQuickEvent(), mMessageDAO);
        getInjector().inject(networkHelper);
        mNetworkHelper = networkHelper;
        QMEventBus.getInstance().register(this);
    }

    @Override
    protected Set<String> getDependentComponentNames() {
        // Recipients, senders and the compose autocomplete come from the attendees.
        Set<String> dependentComponents = new HashSet<String>();
        dependentComponents.add(QMAttendeesComponent.getComponentName());
        return dependentComponents;
    }

    @Override
    public void tearDown() {
        QMEventBus.getInstance().unregister(this);
    }

    @Override
    public void refresh() {
        refresh(null);
    }

    /**
     * Downloads new messages, then tells listeners the unread count and notifies the user of new
     * messages.
     */
    @Override
    public void refresh(final QMCallback callback) {
        if (!getQMQuickEvent().getQMUserManager().getUserLoggedIn()) {
            if (callback != null) {
                callback.done(true, null);
            }
            return;
        }
        mNetworkHelper.getMessages(new QMCallback<Integer>() {
            @Override
            public void done(Integer newUnreadMessages, Exception e) {
                postUnreadMessageCount();
                if (e == null && newUnreadMessages != null && newUnreadMessages > 0) {
                    notifyNewMessages(newUnreadMessages);
                }
                if (callback != null) {
                    callback.done(e == null, e);
                }
            }
        });
    }

    private void notifyNewMessages(int newUnreadMessages) {
        if (mNotifier == null || mApplicationContext == null) {
            return;
        }
        mNotifier.showNotification(mApplicationContext, getQMQuickEvent().getQMContext(), NOTIFICATION_ID_NEW_MESSAGES,
                getTitle(), getNotificationText());
    }

    public MessageDAO getMessageDAO() {
        return mMessageDAO;
    }

    public QMMessagingType getMessagingType() {
        String type = getField(COMP_PARAM_MESSAGING_TYPE);
        if (type != null && (type.equalsIgnoreCase("email") || type.equals(QMMessagingType.QMEmailMessagingType.name()))) {
            return QMMessagingType.QMEmailMessagingType;
        }
        return QMMessagingType.QMInAppMessagingType;
    }

    private String getCurrentAttendeeId() {
        return getQMQuickEvent().getQMUserManager().getUserAttendeeId();
    }

    public int getNumberOfUnreadMessages() {
        return mMessageDAO.getNumberOfUnreadMessages(getCurrentAttendeeId());
    }

    /**
     * The unread inbox count as text, "" when there is none.
     */
    public String getNotificationText() {
        int unread = getNumberOfUnreadMessages();
        return unread > 0 ? String.valueOf(unread) : "";
    }

    private void postUnreadMessageCount() {
        QMEventBus.getInstance().post(new QMMessagingNumberUnreadMessagesDidChangeEvent(getNumberOfUnreadMessages()));
        updateBadge();
    }

    private void updateBadge() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                BadgeAccessor badgeAccessor = mBadgeAccessor;
                if (badgeAccessor != null) {
                    badgeAccessor.setBadgeText(getNotificationText());
                    badgeAccessor.showBadge();
                }
            }
        });
    }

    @Override
    public BadgeAccessor getBadgeAccessor() {
        return mBadgeAccessor;
    }

    /**
     * Set when the main menu shows this component's button: the messages are fetched in the
     * background so that the badge shows the unread count.
     */
    @Override
    public void setBadgeAccessor(BadgeAccessor badgeAccessor) {
        mBadgeAccessor = badgeAccessor;
        if (badgeAccessor != null) {
            refresh(null);
        }
    }

    @Subscribe
    public void onMessagesRead(QMMessagingDidReadMessagesEvent event) {
        postUnreadMessageCount();
    }

    /**
     * Sends a message to the attendees (by attendee id). Offline the message is queued and the
     * callback fails with "ALERT_MESSAGE_CACHED".
     */
    public void sendMessageWithIds(QMCallback<Boolean> callback, ArrayList<String> attendeeIds, String subject, String body) {
        mNetworkHelper.sendMessage(callback, attendeeIds, subject, body);
    }

    private Intent createIntent(Context context, Class<?> activityClass) {
        Intent intent = new Intent(context, activityClass);
        intent.putExtra("component_id", getComponentId());
        intent.putExtra("snapEventAppId", getQMQuickEvent().getAppId());
        return intent;
    }

    /**
     * A message box; callers add "folder" (a QMFolderType name) and "activity_title".
     */
    public Intent getMessageBoxIntent(Context context) {
        return createIntent(context, MessageBoxActivity.class);
    }

    /**
     * The compose screen, addressed to the attendee when one is given. For e-mail messaging, the
     * device's mail app addressed to the attendee's e-mail.
     */
    public Intent getMessageComposeIntentForRecipient(Context context, QMAttendee recipient) {
        if (QMMessagingType.QMEmailMessagingType.equals(getMessagingType())) {
            String email = recipient == null ? "" : recipient.getEmail();
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + (email == null ? "" : email)));
            return intent;
        }
        Intent intent = createIntent(context, MessageComposeFragmentActivity.class);
        intent.putExtra("activity_title", getTitle());
        if (recipient != null && !TextUtils.isEmpty(recipient.getAttendeeId())) {
            intent.putExtra("toAttendeeId", recipient.getAttendeeId());
            intent.putExtra("to", recipient.getFullName());
        }
        return intent;
    }

    @Override
    public Intent getDetailIntent(Context context, QMObject object) {
        // Callers add the message row id under "ID" and the "folder".
        Intent intent = createIntent(context, MessageDetailsActivity.class);
        if (object != null) {
            intent.putExtra("ID", object.getId());
        }
        return intent;
    }

    @Override
    public QMFragment getDetailFragment(Context context, QMObject object) {
        return null;
    }

    @Override
    public Intent getMainViewIntent(Context context) {
        return createIntent(context, MessageCenterActivity.class);
    }

    /**
     * The inbox list.
     */
    @Override
    public QMFragment getMainFragment(Bundle bundle) {
        Bundle args = bundle == null ? new Bundle() : new Bundle(bundle);
        args.putString("component_id", getComponentId());
        args.putString("snapEventAppId", getQMQuickEvent().getAppId());
        if (!args.containsKey("folder")) {
            args.putString("folder", QMFolderType.QMInboxFolderType.name());
        }
        return MessageBoxFragment.newInstance(args);
    }

    @Override
    public Intent getSearchIntent(Context context) {
        return createIntent(context, MessageSearchActivity.class);
    }
}
