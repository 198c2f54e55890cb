/*
 * Fills each row of a sticky-header list of mixed search results, picking the content and layout
 * from the runtime type of each item. The constructor looks up the event, speaker, attendee,
 * sponsor and exhibitor components once by name. bindViews then hides every optional view, applies
 * base styles, and fills text and images for the item's type, loading remote images through the
 * image context. For each result, the header text is its component's title and the header id is
 * that title's hash, so neighbouring results of the same type share one sticky header.
 */
package com.dralatix.conference.search.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralatix.adapter.QMHeaderRowArrayAdapter;
import com.dralatix.conference.attendees.QMAttendeesComponent;
import com.dralatix.conference.attendees.model.QMAttendee;
import com.dralatix.conference.documents.model.QMDocument;
import com.dralatix.conference.events.QMEventsComponent;
import com.dralatix.conference.events.model.QMEvent;
import com.dralatix.conference.exhibitors.QMExhibitorsComponent;
import com.dralatix.conference.exhibitors.model.QMExhibitor;
import com.dralatix.conference.speakers.QMSpeakersComponent;
import com.dralatix.conference.speakers.model.QMSpeaker;
import com.dralatix.conference.sponsors.QMSponsorsComponent;
import com.dralatix.conference.sponsors.model.QMSponsor;
import com.dralatix.conference.venues.QMVenuesComponent;
import com.dralatix.conference.venues.dao.VenueDAO;
import com.dralatix.conference13.R;
import com.dralatix.core.database.QMObject;
import com.dralatix.quickstart.configuration.QMComponent;
import com.dralatix.quickstart.configuration.QMQuickEvent;
import com.dralatix.quickstart.model.Header;
import com.dralatix.utility.DateTimeExtensions;
import com.dralatix.utility.TextUtility;
import com.dralatix.utility.picasso.CropCircleTransformation;
import com.dralatix.utility.picasso.QPicQMContext;

import java.util.ArrayList;
import java.util.Map;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class UniversalSearchHeaderRowAdapter extends QMHeaderRowArrayAdapter implements StickyListHeadersAdapter {

	//View variables
	private View mHeaderRowLayout, mGenericRowLayout;
	/**
	 * These view fields are reassigned on every bindViews call, so they refer only to the row
	 * bound most recently.
	 */
	private ImageView mLeftImage,mCenterImage;
	private TextView mHeaderText;
	private TextView mCenterTextTop, mCenterTextCenter, mCenterTextBottom;
	
	//Component variables
	private QMQuickEvent qmQuickEvent;
	/**
	 * Filled once in the constructor; each cast field below is null when the map has no component
	 * under that name.
	 */
	private Map<String,QMComponent> qpComponentMap;
	private QMExhibitorsComponent qpExhibitorsComponent;
	private QMEventsComponent qpEventsComponent;
	private QMSpeakersComponent qmSpeakersComponent;
	private QMAttendeesComponent qmAttendeesComponent;
	private QMSponsorsComponent qmSponsorsComponent;
	private QPicQMContext mQPicContext;
	/**
	 * One transformation instance is shared by all rows and is used only to crop attendee
	 * thumbnails into circles.
	 */
	private CropCircleTransformation mCropCircleTransformation;
	
	public UniversalSearchHeaderRowAdapter(Context context, QMQuickEvent qpQuickEvent, int rowResourceId, int rowHeaderResourceId, ArrayList<?> dataBundle, boolean displayHeader, Class className) {
		super(context, qpQuickEvent.getQMContext(), qpQuickEvent.getStyleSheet(), rowResourceId, rowHeaderResourceId, dataBundle, displayHeader, className);
		this.qmQuickEvent = qpQuickEvent;
		qpComponentMap = qpQuickEvent.getQMComponentsByName();
		qpEventsComponent = (QMEventsComponent)qpComponentMap.get(QMEventsComponent.getComponentName());
		qmSpeakersComponent = (QMSpeakersComponent)qpComponentMap.get(QMSpeakersComponent.getComponentName());
		qmAttendeesComponent = (QMAttendeesComponent)qpComponentMap.get(QMAttendeesComponent.getComponentName());
		qmSponsorsComponent = (QMSponsorsComponent)qpComponentMap.get(QMSponsorsComponent.getComponentName());
		qpExhibitorsComponent = (QMExhibitorsComponent)qpComponentMap.get(QMExhibitorsComponent.getComponentName());
		mCropCircleTransformation = new CropCircleTransformation();
		mQPicContext = qpQuickEvent.getQPicContext();
	}

	
	@Override
	protected void bindViews(View v, int position) {
		mHeaderRowLayout = v.findViewById(R.id.headerRelativeLayout);
		mHeaderText = (TextView)v.findViewById(R.id.rowTextHeader);
		
		mGenericRowLayout = v.findViewById(R.id.rowRelativeLayout);
		mLeftImage = (ImageView)v.findViewById(R.id.rowImageLeft);
		mCenterImage = (ImageView)v.findViewById(R.id.rowImageCenter);
		mCenterTextTop = (TextView)v.findViewById(R.id.rowTextTop);
		mCenterTextCenter = (TextView)v.findViewById(R.id.rowTextCenter);
		mCenterTextBottom = (TextView)v.findViewById(R.id.rowTextBottom);

		//Defaulting
		TextUtility.setTextVisibility(mLeftImage, View.GONE);
		TextUtility.setTextVisibility(mCenterImage, View.GONE);
		TextUtility.setTextVisibility(mCenterTextTop, View.GONE);
		TextUtility.setTextVisibility(mCenterTextCenter, View.GONE);
		TextUtility.setTextVisibility(mCenterTextBottom, View.GONE);
		TextUtility.setTextGravity(mCenterTextTop, Gravity.LEFT);

		// Base styles are applied before the type branches, so the event branch can override them
		// afterwards.
		styleViews();
		
		Object qObj = qList.get(position);
		
		// Density converts the 60 dp image size into pixels; at density 2.0 the image is 120 px.
		final DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
		
		// Header rows leave both layouts untouched.
		if(qObj instanceof Header) {
			//Holds header label
		} else {
			mHeaderRowLayout.setVisibility(View.GONE);
			mGenericRowLayout.setVisibility(View.VISIBLE);
			
			// Events swap the base styles. The top line becomes normal weight in the secondary
			// colour, and the title in the centre becomes bold in the primary colour, two sizes
			// larger.
			if(qObj instanceof QMEvent) { //Search results adapter for events
				QMEvent qEvent = (QMEvent)qObj;
				String startTime = DateTimeExtensions.formatTime(qEvent.getStartTime());
				String endTime = DateTimeExtensions.formatTime(qEvent.getEndTime());
				TextUtility.setTextStyle(mCenterTextTop, styleSheet.getDefaultTextSize(), styleSheet.getSecondaryColor(), Typeface.NORMAL);
				TextUtility.setTextStyle(mCenterTextCenter, styleSheet.getDefaultTextSize() + 2, styleSheet.getPrimaryColor(), Typeface.BOLD);
				TextUtility.setText(mCenterTextCenter, qEvent.getTitle());
				String date = DateTimeExtensions.formatDateString(qEvent.getEventDate(), "EEE, MMM d, yyyy");
				// The top line shows the formatted date on one line and "start - end" on the next.
				TextUtility.setText(mCenterTextTop, date + "\n" + startTime + " - " + endTime );

				// Venues are optional; when that component is absent, a null DAO is passed and the
				// location is built without venue data.
				QMVenuesComponent qpVenuesComponent = (QMVenuesComponent) qpComponentMap.get(QMVenuesComponent.getComponentName());
				VenueDAO venueDAO = null;
				if(qpVenuesComponent != null) {
					venueDAO = qpVenuesComponent.getVenueDAO();
				}
				TextUtility.setText(mCenterTextBottom, qpEventsComponent.getEventDAO().getEventLocationWithVenue(qEvent, venueDAO));
			} else if(qObj instanceof QMSpeaker) { //Search results adapter for speaker
				QMSpeaker qSpeaker = (QMSpeaker)qObj;
				String firstName = qSpeaker.getFirstName();
				String lastName = qSpeaker.getLastName();
				String title = qSpeaker.getTitle();
				String company = qSpeaker.getCompany();
				String imageUrl = qSpeaker.getMediumImageUrl();
			
				// Joins the first and last name with a single space.
				TextUtility.setText(mCenterTextTop, new StringBuilder().append(firstName).append(" ").append(lastName).toString());
				TextUtility.setText(mCenterTextCenter, title);
				TextUtility.setText(mCenterTextBottom, company);
				
				// The speaker photo is sized to a 60 dp square before the image loads, with a
				// placeholder shown until it arrives.
				LayoutParams layoutParam = mLeftImage.getLayoutParams();
				layoutParam.width = (int)(60.0f * dm.density);
				layoutParam.height = (int)(60.0f * dm.density);

				mQPicContext.with(getContext()).load(imageUrl)
						.placeholder(R.drawable.image_speaker_default)
						.into(mLeftImage);

			} else if(qObj instanceof QMAttendee) { //Search results adapter for attendee
				QMAttendee qAttendee = (QMAttendee)qObj;
				TextUtility.setText(mCenterTextTop, qAttendee.getFullName());
				TextUtility.setText(mCenterTextCenter, qAttendee.getTitle());
				TextUtility.setText(mCenterTextBottom, qAttendee.getCompany());
				// When messaging is available, the left image becomes an email button at its
				// natural size. Otherwise it shows a 60 dp circular thumbnail.
				if (qmQuickEvent.isMessagingAvailable()) {
					mLeftImage.setImageResource(R.drawable.button_row_email_selector);
					LayoutParams layoutParam = mLeftImage.getLayoutParams();
					layoutParam.height = LayoutParams.WRAP_CONTENT;
					layoutParam.width = LayoutParams.WRAP_CONTENT;
				} else {
					LayoutParams layoutParam = mLeftImage.getLayoutParams();
					layoutParam.width = (int)(60.0f * dm.density);
					layoutParam.height = (int)(60.0f * dm.density);
					mQPicContext.with(getContext()).load(qAttendee.getAttendeeThumbnailUrl())
                            .transform(mCropCircleTransformation)
							.placeholder(R.drawable.image_attendee_default)
							.into(mLeftImage);
				}
			} else if(qObj instanceof QMDocument) { //Search results adapter for Document
				// Documents fill only the top line; the other texts stay hidden from the reset.
				QMDocument qDocument = (QMDocument)qObj;
				TextUtility.setText(mCenterTextTop, qDocument.getTitle());
			} else if(qObj instanceof QMExhibitor) { //Search results adapter for Exhibitors
				QMExhibitor qExhibitor = (QMExhibitor)qObj;
				TextUtility.setText(mCenterTextTop, qExhibitor.getCompany());
				// The booth number is appended to the fixed "Booth number: " prefix.
				TextUtility.setText(mCenterTextCenter, "Booth number: " + qExhibitor.getBoothNumber());
			} else if(qObj instanceof QMSponsor) { //Search results adapter for Sponsors
				QMSponsor qSponsor = (QMSponsor)qObj;
				String imagePath = qSponsor.getImageUrl();
				TextUtility.setText(mCenterTextTop, qSponsor.getCompany());
				// Only the height is set to 60 dp; the width keeps its layout value.
				LayoutParams layoutParam = mCenterImage.getLayoutParams();
				layoutParam.height = (int)(60.0f * dm.density);
				
				mQPicContext.with(mContext).load(imagePath)
						.placeholder(R.drawable.image_sponsor_default)
						.into(mCenterImage);
				// Sponsor rows show just the logo and a centred company name, so the centre and
				// bottom texts are hidden again.
				TextUtility.setTextVisibility(mCenterTextCenter, View.GONE);
				TextUtility.setTextVisibility(mCenterTextBottom, View.GONE);
				TextUtility.setTextGravity(mCenterTextTop, Gravity.CENTER);
			}
		}
	}
	
	protected void styleViews(){	
		
		// The base look is a bold header, a bold top line in the primary colour two sizes larger,
		// and centre and bottom lines in the normal secondary style.
		TextUtility.setTextStyle(mHeaderText, styleSheet.getDefaultTextSize(), styleSheet.getRowHeaderTextColor(), Typeface.BOLD);
		TextUtility.setTextStyle(mCenterTextTop, styleSheet.getDefaultTextSize() + 2, styleSheet.getPrimaryColor(), Typeface.BOLD);
		TextUtility.setTextStyle(mCenterTextCenter, styleSheet.getDefaultTextSize(), styleSheet.getSecondaryColor(), Typeface.NORMAL);
		TextUtility.setTextStyle(mCenterTextBottom, styleSheet.getDefaultTextSize(), styleSheet.getSecondaryColor(), Typeface.NORMAL);
		
	}

	
	/**
	 * The specific types are tested before the general QMObject case, because that last branch
	 * labels any remaining QMObject by its table name. Anything else gets the single-space
	 * default.
	 */
	private String getHeaderLabel(Object type) {
		String title = " ";
		if(type instanceof QMEvent) { //Search results adapter for events
			title = qpEventsComponent.getTitle();
		} else if(type instanceof QMSpeaker) { //Search results adapter for speaker
			title = qmSpeakersComponent.getTitle();
		} else if(type instanceof QMAttendee) { //Search results adapter for attendee
			title = qmAttendeesComponent.getTitle();
		} else if(type instanceof QMExhibitor) { //Search results adapter for Exhibitors
			title = qpExhibitorsComponent.getTitle();
		} else if(type instanceof QMSponsor) { //Search results adapter for Sponsors
			title = qmSponsorsComponent.getTitle();
		} else if(type instanceof QMObject) { //Any other object is labelled by its table name
			QMObject qObject = (QMObject)type;
			title = qObject.getTableName();
		}
		return title;

	}

	@Override
	public long getHeaderId(int position) {
		Object qObj = qList.get(position);
		// Items that are not QMObjects, such as Header rows, get id 0. Otherwise the id is the
		// label's hash, so a title of "ab" gives 97*31+98 = 3105 for every row of that type.
		long l = 0;
		if(qObj instanceof QMObject) {
			QMObject qAR = (QMObject)qObj;
			String label = getHeaderLabel(qAR);
			l = label.hashCode();
		}
		return l;

	}

	@Override
	protected String getHeaderViewText(int position) {
		Object qObj = qList.get(position);
		// Returns null for any row that is not a QMObject.
		String headerLabel = null;
		if(qObj instanceof QMObject) {
			QMObject qAR = (QMObject)qObj;
			headerLabel = getHeaderLabel(qAR);
		}
		return headerLabel;
	}

}
