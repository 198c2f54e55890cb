/*
 * Base for message detail screens. onCreate loads the message from the "ID" extra, reads the
 * "folder" extra, marks the message as read and announces it on the event bus. The options menu is
 * inflated from a fixed resource, and each item's visibility comes from getMenuItemIsVisible.
 * Reply and forward build a compose bundle through formatReplyBody and start the messaging
 * component's compose screen. Delete deactivates the message and closes the screen. Subclasses
 * must assign dateTextView before a reply or forward, since its text is quoted, and must implement
 * the two reading callbacks.
 */
package com.dralatix.conference.messaging.view.details;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.TextView;

import com.dralatix.conference.attendees.QMAttendeesComponent;
import com.dralatix.conference.attendees.dao.AttendeeDAO;
import com.dralatix.conference.attendees.model.QMAttendee;
import com.dralatix.conference.messaging.QMMessagingComponent;
import com.dralatix.conference.messaging.dao.MessageDAO;
import com.dralatix.conference.messaging.event.QMMessagingDidReadMessagesEvent;
import com.dralatix.conference.messaging.model.QMMessage;
import com.dralatix.conference13.R;
import com.dralatix.core.tools.bus.QMEventBus;
import com.dralatix.qmactivity.QMActionBarFragmentActivity;
import com.dralatix.quickstart.localization.L;

public abstract class ParentDetailsActivity extends QMActionBarFragmentActivity{

	protected TextView dateTextView;
	protected QMAttendee sender;
	protected QMAttendee recipient;
	protected QMAttendeesComponent mQPAttendeesComponent;
	protected QMMessagingComponent mQPMessagingComponent;
	protected MessageDAO mMessageDAO;
	protected QMMessage mDetailObject;
	protected String folder;
	protected AttendeeDAO mAttendeeDAO;

	public void onCreate(Bundle saveInstanceState){
		super.onCreate(saveInstanceState);
		mQPMessagingComponent = (QMMessagingComponent)qmComponent;
		mMessageDAO = mQPMessagingComponent.getMessageDAO();

		Bundle extras = getIntent().getExtras();
		long messageId = extras.getLong("ID");

		mDetailObject = mMessageDAO.init(messageId);
		// folder holds a QMFolderType name, such as the inbox or sent constant, and every branch
		// in both screens compares against it.
		folder = extras.getString("folder");
		
		markMessageAsRead();
	}

	@Override
	protected void setupActivity() {
		super.setupActivity();
		mQPAttendeesComponent =  (QMAttendeesComponent)qmComponent.getQMQuickEvent().getQMComponentsByName().get(QMAttendeesComponent.getComponentName());
		mAttendeeDAO = mQPAttendeesComponent.getQPAttendeeDAO();
	}

	@Override
	protected void bindContents() {

	}

	@Override
	protected void styleViews() {
	}

	private Bundle formatReplyBody(boolean forward) {
		Bundle b = new Bundle();

		String messageBody = mDetailObject.getBody();
		// The prefix is always added. Replying to "Agenda" gives "Re: Agenda", and replying to
		// that gives "Re: Re: Agenda".
		String messageSubject = (forward ? "Fwd: " : "Re: ") + mDetailObject.getSubject();

		QMAttendee messageToAttendee;
		QMAttendee messageFromAttendee;
		// In the inbox the new message goes back to the original sender. Otherwise it goes to the
		// original recipient, and toAttendeeId is chosen the same way.
		if(folder.equals(QMMessagingComponent.QMFolderType.QMInboxFolderType.name())){
			messageToAttendee = mAttendeeDAO.init(mDetailObject.getSenderId());
			messageFromAttendee = mAttendeeDAO.init(mDetailObject.getReceipientId());
			b.putString("toAttendeeId", mDetailObject.getSenderId());
		} else {
			messageToAttendee = mAttendeeDAO.init(mDetailObject.getReceipientId());
			messageFromAttendee = mAttendeeDAO.init(mDetailObject.getSenderId());
			b.putString("toAttendeeId", mDetailObject.getReceipientId());
		}
		String messageTo = messageToAttendee.getFullName();
		String messageFrom = messageFromAttendee.getFullName();
		String originalMessageSubject = mDetailObject.getSubject();
		StringBuilder buf = new StringBuilder();

		buf.append("---\n");

		buf.append(L.getString(L.LABEL_SEARCH_MESSAGE_FROM, getString(R.string.LABEL_SEARCH_MESSAGE_FROM)));
		buf.append(" ");
		
		
		// Both branches pick the original sender, so the quoted "from" line always names who wrote
		// the message.
		if(folder.equals(QMMessagingComponent.QMFolderType.QMInboxFolderType.name())){
			buf.append(messageTo);
		} else {
			buf.append(messageFrom);
		}
		buf.append("\n");

		buf.append(L.getString(L.LABEL_DATE, getString(R.string.LABEL_DATE)));
		buf.append(": ");
		buf.append(dateTextView.getText());
		buf.append("\n");

		if(forward){
			//it is a forward
			b.putString("activity_title", L.getString(L.LABEL_FORWARD, getString(R.string.LABEL_FORWARD)));
		} else {
			//it is a reply
			b.putString("activity_title", L.getString(L.LABEL_REPLY, getString(R.string.LABEL_REPLY)));
			// Only replies quote a "to" line. It names the original recipient: messageFrom in the
			// inbox and messageTo elsewhere.
			buf.append(L.getString(L.LABEL_SEARCH_MESSAGE_TO, getString(R.string.LABEL_SEARCH_MESSAGE_TO)));
			buf.append(" ");
			buf.append(folder.equals(QMMessagingComponent.QMFolderType.QMInboxFolderType.name()) ? messageFrom : messageTo);
			buf.append("\n");
		}

		buf.append(L.getString(L.LABEL_SEARCH_MESSAGE_SUBJECT, getString(R.string.LABEL_SEARCH_MESSAGE_SUBJECT)));
		buf.append(": ");
		buf.append(originalMessageSubject);
		buf.append("\n\n");
		buf.append(messageBody);

		b.putString("body", buf.toString());
		b.putString("subject", messageSubject);
		// A forward leaves "to" empty for the user to fill in, while a reply pre-fills the
		// addressee. The "reply" flag is true in both cases.
		b.putString("to", forward ? "" : messageTo);
		b.putBoolean("reply", true);

		return b;
	}

	@Override
	public String[] getAnalyticsParams() {
		// Analytics get a single parameter, the message's id string.
		String[] params = {mDetailObject.getMessageId()};
		return params;
	}

	//Populate the menu based on the component menu items
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater infalter = getMenuInflater();
		infalter.inflate(R.menu.menu_messaging_details, menu);
		for(int i = 0; i < menu.size(); i++){
			MenuItem item = menu.getItem(i);
			// Each inflated item is shown or hidden by asking the subclass about its id.
			item.setVisible(getMenuItemIsVisible(item.getItemId()));
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnValue = false;
		// The compose intent is built before the switch, so it is also created for delete and
		// unknown items, where it goes unused.
		final Intent composeIntent = ((QMMessagingComponent)qmComponent).getMessageComposeIntentForRecipient(this, null);
		switch (item.getItemId()) {
		case R.id.reply:
			Bundle replyBundle = formatReplyBody(false);
			// component_id passes the current component's id along with the reply or forward
			// extras.
			replyBundle.putString("component_id", qmComponent.getComponentId());
			composeIntent.putExtras(replyBundle);
			startActivity(composeIntent);

			returnValue = true;
			break;
		case R.id.forward:
			Bundle forwardBundle = formatReplyBody(true);
			forwardBundle.putString("component_id", qmComponent.getComponentId());
			composeIntent.putExtras(forwardBundle);
			startActivity(composeIntent);

			returnValue = true;
			break;
		case R.id.delete:
			// Delete deactivates the record and closes the screen at once, without asking for
			// confirmation.
			mDetailObject.inActivate();
			finish();
			returnValue = true;
			break;
		default:
			returnValue = super.onOptionsItemSelected(item);
			break;
		}

		return returnValue;
	}

	public void onDestroy(){
		super.onDestroy();
		if (sender != null){
			sender.invalidate();
		}

		if (recipient != null){
			recipient.invalidate();
		}
	}
	
	private void markMessageAsRead(){
		// Only ids above zero are marked. A failed save is only printed, and the read event is
		// still posted.
		if (mDetailObject.getId() > 0){
			mDetailObject.setIsRead(true);
			try {
				mDetailObject.save();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			QMEventBus.getInstance().post(new QMMessagingDidReadMessagesEvent());
		}
	}

	/**
	 * Callbacks for a message read that failed or finished. The subclass moves their work onto the
	 * UI thread.
	 */
	public abstract void failedReadingMessage();
	public abstract void finishedReadingMessage(QMMessage newMessage);
}
