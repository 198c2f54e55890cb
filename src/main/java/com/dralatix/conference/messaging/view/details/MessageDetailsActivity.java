/*
 * Shows one stored message: onCreate loads the message from the "ID" extra along with its sender
 * and recipient attendee records, setupActivity finds the views, and bindContents fills them.
 * Names, labels and the clickable attendee row change with the "folder" extra that the parent
 * reads: in the inbox the row links to the sender, in the sent folder to the recipient.
 * getMenuItemIsVisible is asked by the parent's options menu code whether reply and forward should
 * show. The reading callbacks run on the UI thread, where they replace the body and dismiss the
 * progress dialog. onDestroy releases the loaded records.
 */
package com.dralatix.conference.messaging.view.details;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralatix.conference.attendees.QMAttendeesComponent;
import com.dralatix.conference.attendees.model.QMAttendee;
import com.dralatix.conference.messaging.QMMessagingComponent;
import com.dralatix.conference.messaging.model.QMMessage;
import com.dralatix.conference13.R;
import com.dralatix.core.tools.log.QL;
import com.dralatix.quickstart.configuration.QMComponent;
import com.dralatix.quickstart.configuration.QMQuickEvent;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.DateTimeExtensions;
import com.dralatix.utility.TextUtility;
import com.dralatix.utility.picasso.CropCircleTransformation;
import com.dralatix.utility.picasso.QPicQMContext;

import java.net.URI;
import java.net.URL;

public class MessageDetailsActivity extends ParentDetailsActivity {

    /**
     * Ids for the managed dialogs built in onCreateDialog; DIALOG_PROGRESS is also the id the
     * reading callbacks dismiss.
     */
    private static final int DIALOG_PROGRESS        = 1212;
    private static final int DIALOG_WEBSERVICE_ALERT = 1213;

    private TextView subjectTextView;
    private WebView bodyWebView;
    private TextView fromTextView;
    private TextView toTextView;
    private TextView toLableTextView;
    private View toLayout;
    private LinearLayout fromAttendeeView;
    private ImageView attendeeInfoIndicator;
    private ProgressDialog progressDialog = null;
    private ImageView fromAttendeeImageView;
    private QPicQMContext mQPicContext;
    private CropCircleTransformation mCropCircleTransformation;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.message_details);

        QMQuickEvent qmQuickEvent = qmComponent.getQMQuickEvent();

        // The attendees component is looked up by name in the event's component map, and
        // qmComponent is cast to the messaging component, so starting this screen for another
        // component type throws ClassCastException.
        mQPAttendeesComponent =  (QMAttendeesComponent)qmQuickEvent.getQMComponentsByName().get(QMAttendeesComponent.getComponentName());
        mAttendeeDAO = mQPAttendeesComponent.getQPAttendeeDAO();

        mQPMessagingComponent = (QMMessagingComponent)qmComponent;
        mMessageDAO = mQPMessagingComponent.getMessageDAO();
        
        mCropCircleTransformation = new CropCircleTransformation();

        Bundle extras = getIntent().getExtras();
        // Bundle.getLong gives 0 when the "ID" key is absent.
        long messageId = extras.getLong("ID");

        // super.onCreate has already loaded a message record into mDetailObject, so it is
        // invalidated before being replaced by a fresh one for the same id.
        if (mDetailObject!= null){
            mDetailObject.invalidate();
        }
        
        mDetailObject = mMessageDAO.init(messageId);
        sender = mAttendeeDAO.init(mDetailObject.getSenderId());
        recipient = mAttendeeDAO.init(mDetailObject.getReceipientId());
        
        mQPicContext = qmQuickEvent.getQPicContext();

        // setupActivity must run before bindContents, because bindContents writes to the view
        // fields it assigns; the parent's reply text also reads dateTextView.
        setupActivity();
        bindContents();
    }

    @Override
    protected void setupActivity() {
        super.setupActivity();

        bodyWebView = (WebView)findViewById(R.id.messageDetailsBodyWebView);
        fromTextView = (TextView)findViewById(R.id.messageDetailsFrom);
        toTextView = (TextView)findViewById(R.id.messageDetailsTo);
        toLableTextView = (TextView)findViewById(R.id.messageDetailsToLabel);
        toLayout = (View)findViewById(R.id.messageDetailsToLayout);
        subjectTextView = (TextView)findViewById(R.id.messageDetailsSubject);
        dateTextView = (TextView)findViewById(R.id.messageDetailsDate);
        fromAttendeeView = (LinearLayout)findViewById(R.id.fromAttendeeView);
        fromAttendeeImageView = (ImageView)findViewById(R.id.fromAttendeeImageView);
        attendeeInfoIndicator = (ImageView)findViewById(R.id.attendeeInfoIndicator);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected boolean getMenuItemIsVisible(int itemId) {
        // Forward shows for non-"Admin" senders in the sent folder, or in the inbox when the
        // sender allows messages. Reply shows only in the inbox under the same sender checks. For
        // example, an inbox message from an attendee whose getAllowMessage is false hides both; a
        // sent message shows forward only.
        boolean returnValue = false;
        switch(itemId) {
            case R.id.forward:
                if(!mDetailObject.getSenderId().equals("Admin")){
                    if (folder.equals(QMMessagingComponent.QMFolderType.QMSentFolderType.name())){
                        returnValue = true;
                    } else if (folder.equals(QMMessagingComponent.QMFolderType.QMInboxFolderType.name()) && sender.getAllowMessage()){
                        returnValue = true;
                    }
                }
                break;
            case R.id.reply:
                if(!mDetailObject.getSenderId().equals("Admin")){
                    if(!folder.equals(QMMessagingComponent.QMFolderType.QMSentFolderType.name())){
                        if (folder.equals(QMMessagingComponent.QMFolderType.QMInboxFolderType.name()) && sender.getAllowMessage()){
                            returnValue = true;
                        }
                    }
                }

                break;
            default:
                // Any other menu id falls through to the parent's rule.
                returnValue = super.getMenuItemIsVisible(itemId);
                break;
        }
        return returnValue;
    }

    /**
     * Returns true only when the thumbnail string parses as a URL and converts to a URI. Any
     * exception, such as a null value, a missing protocol like "photos/a.jpg" or illegal URI
     * characters, is swallowed and gives false, which selects the default avatar.
     */
    private boolean hasImage(QMAttendee user){
        boolean isUri = false;
        String photoURI = user.getAttendeeThumbnailUrl();
        try {
            URI uri = (new URL(photoURI)).toURI();
            if(uri != null){
                isUri = true;
            }
        }catch (Exception e){
        }

        return isUri;
    }

    @Override
    protected void bindContents() {
        // When the recipient's full name is empty or only whitespace, both fields fall back to the
        // names stored on the message itself.
        if (TextUtils.isEmpty(recipient.getFullName()) || TextUtils.isEmpty(recipient.getFullName().trim())){
            TextUtility.setText(fromTextView, mDetailObject.getSenderName());
            TextUtility.setText(toTextView, mDetailObject.getReceipientName());
        } else {
            // In the sent folder the label beside toTextView gets the "from" string and shows the
            // sender's full name, while fromTextView shows the stored recipient name. Every other
            // folder uses the "to" label with the recipient's full name.
            if (folder.equals(QMMessagingComponent.QMFolderType.QMSentFolderType.name())){
                TextUtility.setText(toTextView, sender.getFullName());
                TextUtility.setText(fromTextView, mDetailObject.getReceipientName());
                TextUtility.setText(toLableTextView, localer.getString(L.LABEL_SEARCH_MESSAGE_FROM, getString(R.string.LABEL_SEARCH_MESSAGE_FROM)));
            } else {
                TextUtility.setText(toTextView, recipient.getFullName());
                TextUtility.setText(fromTextView, mDetailObject.getSenderName());
                TextUtility.setText(toLableTextView, localer.getString(L.LABEL_SEARCH_MESSAGE_TO, getString(R.string.LABEL_SEARCH_MESSAGE_TO)));
            }
        }

        subjectTextView.setText(mDetailObject.getSubject());
        try {
            // The sent time is stored as a numeric string; if it does not parse, the date view
            // keeps its layout text and only a debug message is shown.
            String receivedTime = DateTimeExtensions.formatTime(Long.parseLong(mDetailObject.getSentTime()),"EEE, MMM d, yyyy, h:mm a");
            dateTextView.setText(receivedTime);
        } catch (NumberFormatException e){
            ActivityUtility.showDebugMessage(this, e.getMessage());
        }

        String tempStr = mDetailObject.getBody();
        if (!TextUtils.isEmpty(tempStr)){
            // Raw newlines collapse when rendered as HTML, so they become <br/> tags to keep the
            // line breaks. An empty body leaves the WebView blank.
            tempStr = tempStr.replaceAll("\n","<br/>");
            bodyWebView.loadDataWithBaseURL("www.fake.com", tempStr, "text/html", "utf-8", "www.fake.com");
        }

        //if the message is from an attendee, then setup attendeeInfoIndicator and fromAttendeeView
        //onclick, open the details for the attendee
        if(sender.exists() && folder.equals(QMMessagingComponent.QMFolderType.QMInboxFolderType.name())){
            // The inbox branch also makes fromAttendeeView visible. The sent-folder branch below
            // does not touch its visibility.
            attendeeInfoIndicator.setVisibility(View.VISIBLE);
            fromAttendeeView.setClickable(true);
            fromAttendeeView.setVisibility(View.VISIBLE);
            fromAttendeeView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    QMComponent qpAttendeeComponent = (QMComponent)qmQuickEvent.getQMComponentsByName().get(QMAttendeesComponent.getComponentName());
                    Intent intent = qpAttendeeComponent.getDetailIntent(MessageDetailsActivity.this, null);

                    QL.with(qmContext, this).i("Message sender is: " + sender.getId());

                    Bundle bundle = new Bundle();
                    // The attendee details screen reads the attendee id from the same "ID" extra
                    // key this screen uses for the message.
                    bundle.putLong("ID", sender.getId());
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
            
            if (!hasImage(sender)){
                fromAttendeeImageView.setImageResource(R.drawable.image_attendee_default);
            } else {
                // The photo is loaded asynchronously, cropped to a circle, with the default avatar
                // shown until it arrives.
                mQPicContext.with(this)
                .load(sender.getAttendeeThumbnailUrl())
                .placeholder(R.drawable.image_attendee_default)
                .transform(mCropCircleTransformation)
                .into(fromAttendeeImageView);
            }
        } else if(recipient.exists() && folder.equals(QMMessagingComponent.QMFolderType.QMSentFolderType.name())){
            attendeeInfoIndicator.setVisibility(View.VISIBLE);
            fromAttendeeView.setClickable(true);
            fromAttendeeView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    QMComponent qpAttendeeComponent = (QMComponent)qmQuickEvent.getQMComponentsByName().get(QMAttendeesComponent.getComponentName());
                    Intent intent = qpAttendeeComponent.getDetailIntent(MessageDetailsActivity.this, null);


                    QL.with(qmContext, this).i("Message recipient is: " + recipient.getId());

                    Bundle bundle = new Bundle();
                    bundle.putLong("ID", recipient.getId());
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
            
            if (!hasImage(recipient)){
                fromAttendeeImageView.setImageResource(R.drawable.image_attendee_default);
            } else {
                mQPicContext.with(this)
                .load(recipient.getAttendeeThumbnailUrl())
                .placeholder(R.drawable.image_attendee_default)
                .transform(mCropCircleTransformation)
                .into(fromAttendeeImageView);
            }
        } else {
            // With no linked attendee, the row is made unclickable and no listener is set.
            attendeeInfoIndicator.setVisibility(View.GONE);
            fromAttendeeView.setClickable(false);
        }
    }

    @Override
    protected void styleViews() {

    }

    @Override
    public void refresh() {
    }

    @Override
    public void failedReadingMessage() {
        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    // Dialog calls must happen on the UI thread. dismissDialog throws when the
                    // dialog with this id was never shown through showDialog, so that case is only
                    // logged.
                    dismissDialog(DIALOG_PROGRESS);    //Remove spinning wheel
                } catch (Exception e) {
                    QL.with(qmContext, this).d(e.getMessage() + " - Dialog_progress was never shown", e);
                }
            }
        });
    }

    @Override
    public void finishedReadingMessage(final QMMessage newMessage) {
        runOnUiThread(new Runnable() {
            public void run() {
                // The newly read body is loaded as is, without the newline replacement
                // bindContents applies.
                bodyWebView.loadDataWithBaseURL("app:html",newMessage.getBody(), "text/html" , "utf-8", "www.fake.com");
                try {
                    dismissDialog(DIALOG_PROGRESS);    //Remove spinning wheel
                } catch (Exception e) {
                    QL.with(qmContext, this).d(e.getMessage() + " - Dialog_progress was never shown", e);
                }
            }
        });
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch(id) {
        case DIALOG_PROGRESS:
            // ProgressDialog.show builds and displays an indeterminate spinner at once, and keeps
            // a reference in progressDialog.
            progressDialog = ProgressDialog.show(this, null, "Downloading message...", true);
            dialog = progressDialog;
            break;
        case DIALOG_WEBSERVICE_ALERT:
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // The alert cannot be cancelled with the back key; its OK button only closes it.
            builder.setMessage("Web Service failed  - ")
            .setCancelable(false)
            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
            });

            dialog = builder.create();
            break;
        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }

    @Override
    public void onDestroy() {
        // super.onDestroy already invalidates sender and recipient; the message record is released
        // only here.
        super.onDestroy();
        if (mDetailObject!= null){
            mDetailObject.invalidate();
        }
        if (recipient != null) {
            recipient.invalidate();
        }
        if (sender != null){
            sender.invalidate();
        }
    }
}
