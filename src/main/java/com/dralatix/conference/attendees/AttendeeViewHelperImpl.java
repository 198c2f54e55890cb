package com.dralatix.conference.attendees;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.dralatix.conference.attendees.model.QMAttendee;
import com.dralatix.conference.messaging.QMMessagingComponent;
import com.dralatix.conference13.R;
import com.dralatix.core.QMContext;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.BitmapDrawableUtility;
import com.dralatix.utility.TextUtility;

/**
 * Helper methods for showing attendee data.
 *
 */
public class AttendeeViewHelperImpl implements AttendeeViewHelper {

	/**
	 * The button is hidden (GONE) when messaging is missing or not configured. Otherwise it is
	 * shown only if the attendee allows messages. It is made INVISIBLE on the current user's own
	 * profile.
	 */
	@Override
	public void setMessageButtonOnClickListener(Context context,
			QMMessagingComponent messaging, View mMessageButton,
			QMAttendee mAttendee) {
		if (messaging != null && messaging.isConfigured()) {

			// Set OnClickListener to open Message activity
			mMessageButton
					.setOnClickListener(getShowInAppMessageComposerOnClickListener(
							context, messaging, mAttendee));

			// The listener is attached even when the button ends up disabled and hidden.
			if (mAttendee != null && mAttendee.getAllowMessage()) {
				// Enable and show message button if user is allowing messaging
				mMessageButton.setEnabled(true);
				mMessageButton.setVisibility(View.VISIBLE);
			} else {
				// Disable and hide message button if user is not allowing
				// messaging
				mMessageButton.setEnabled(false);
				mMessageButton.setVisibility(View.GONE);
			}
			String currentAttendeeId = messaging
					.getQMQuickEvent().getQMUserManager().getUserAttendeeId();

			// Hide the button when the attendee is the current user
			boolean showThisUserMsgBtn = mAttendee != null && currentAttendeeId != null
					&& currentAttendeeId.equals(mAttendee.getAttendeeId());
			if (showThisUserMsgBtn) {
				TextUtility.setViewVisibility(mMessageButton, View.INVISIBLE);
			}

		} else {
			mMessageButton.setVisibility(View.GONE);
		}
	}

	private View.OnClickListener getShowInAppMessageComposerOnClickListener(final Context context, final QMMessagingComponent messaging,  final QMAttendee mAttendee) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap does nothing when messaging is null.
				if (messaging != null) {
					Intent openMessageComposer = messaging
							.getMessageComposeIntentForRecipient(context,
									mAttendee);
					context.startActivity(openMessageComposer);
				}
			}
		};
	}

	@Override
	public BitmapDrawable getAttendeePlaceholderImage(Context context,
			QMContext qmContext, int targetSize, String placeholderArtifactName) {
		// targetSize arrives in dp and is converted to pixels for the bitmap.
		targetSize = (int)ActivityUtility.convertDipToPx(context, targetSize);

		// The cache is keyed only by placeholderArtifactName. A later call with the same name but
		// another size returns the bitmap already cached.
		BitmapDrawable dr = BitmapDrawableUtility
				.getDrawableFromCacheDirectory(context, placeholderArtifactName);

		// Do the following steps if placeholder image is not in cache
		if (dr == null) {
			// Load the default attendee image
			Bitmap personIcon = BitmapFactory.decodeResource(
					context.getResources(), R.drawable.image_attendee_default);

			// Crop the placeholder image to a circle of the target size
			Bitmap circleScaledPersonIcon = BitmapDrawableUtility
					.getCircleBitmap(personIcon, targetSize);

			// Recycle the personIcon bitmap to free up memory
			personIcon.recycle();

			// Cache the placeholder image
			BitmapDrawableUtility.exportBitmapToCacheDirectory(context, qmContext,
					circleScaledPersonIcon, placeholderArtifactName);

			// Get as a drawable for setting the imageview
			dr = new BitmapDrawable(context.getResources(),
					circleScaledPersonIcon);

		}

		return dr;
	}

	@Override
	public BitmapDrawable getAttendeePlaceholderImage(Context context,
			QMContext qmContext, String placeholderArtifactName) {
		// Default placeholder size, in dp.
		int size = 157;
		return getAttendeePlaceholderImage(context, qmContext, size,
				placeholderArtifactName);
	}
}
