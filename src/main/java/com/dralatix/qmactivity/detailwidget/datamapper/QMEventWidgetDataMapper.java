/*
 * Maps one QMEvent onto the fixed text and image slots of the presentation widget, overriding the
 * inherited slot getters with values computed on each call. Text slot 1 joins the event's date and
 * start time, slot 2 is the title and slot 3 the location, while slots 4 and 5 and the badge are
 * null. Image slot 1 has only a placeholder, slot 2 uses the same appcompat overflow icon as
 * drawable and placeholder, and slot 3 shows the check indicator. Because these getters are
 * overridden, inherited setters do not change them, but the image transformation getters are not
 * overridden and still return whatever an inherited setImageView call stored.
 */
package com.dralatix.qmactivity.detailwidget.datamapper;

import android.net.Uri;

import com.dralatix.conference.events.model.QMEvent;
import com.dralatix.conference13.R;
import com.dralatix.qmactivity.detailwidget.style.QMWidgetStyle;
import com.dralatix.qmstylesheet.QMStyleSheet;

public class QMEventWidgetDataMapper extends QMPresentationWidgetDataMapper implements QMPresentationWidgetDataMapperInterface {
	
	/**
	 * Read by the text getters on every call rather than copied, so it must be non-null before any
	 * of them runs or the dereference throws a NullPointerException.
	 */
	private QMEvent event;
	private QMStyleSheet qpStyleSheet;
	
	/**
	 * The same stylesheet reference goes both to the base constructor and to this class's own
	 * field, which the style getters read.
	 */
	public QMEventWidgetDataMapper(QMEvent event,QMStyleSheet qpStyleSheet){
		super(qpStyleSheet);
		this.event=event;
		this.qpStyleSheet = qpStyleSheet;
	}

	/**
	 * Plain string concatenation with one space, so a null date or start time shows up as the text
	 * "null", for example "null 10:00".
	 */
	@Override
	public String getTextView1Data() {
		return event.getEventDate() + " " + event.getStartTime() ;
	}

	@Override
	public QMWidgetStyle getTextView1Style() {
		 return new QMWidgetStyle().setTextSize(14).setTextAlignment(3).setTextColor(qpStyleSheet.getPrimaryColor());
	}
	
	@Override
	public String getTextContentDescription1(){
		return "EventDetail_DateTime_TextView";
	}

	@Override
	public String getTextView2Data() {
		return event.getTitle();
	}

	@Override
	public QMWidgetStyle getTextView2Style() {
		return new QMWidgetStyle().setTextSize(14).setTextAlignment(3).setTextColor(qpStyleSheet.getPrimaryColor());
	}
	
	@Override
	public String getTextContentDescription2() {
		return "EventDetail_Title_TextView";
	}
	

	@Override
	public String getTextView3Data() {
		return event.getLocation();
	}

	@Override
	public QMWidgetStyle getTextView3Style() {
		return null;
	}
	
	@Override
	public String getTextContentDescription3() {
		return "EventDetail_Location_TextView";
	}

	/**
	 * Text slots 4 and 5 and the badge return null for their data, style and description alike.
	 */
	@Override
	public String getTextView4Data() {
		return null;
	}

	@Override
	public QMWidgetStyle getTextView4Style() {
		return null;
	}
	

	@Override
	public String getTextContentDescription4() {
		return null;
	}

	@Override
	public String getTextView5Data() {
		return null;
	}

	@Override
	public QMWidgetStyle getTextView5Style() {
		return null;
	}
	
	@Override
	public String getTextContentDescription5() {
		return null;
	}

	@Override
	public String getBadgeTextData() {
		return null;
	}

	@Override
	public QMWidgetStyle getBadgeTextStyle() {
		return null;
	}
	
	@Override
	public String getBadgeContentDescription() {
		return null;
	}

	/**
	 * No URL, URI or drawable id is given for image 1, so the only non-empty value for this slot
	 * is its placeholder.
	 */
	@Override
	public String getImageView1ResourceString() {
		return null;
	}

	@Override
	public Uri getImageView1ResourceStringUri() {
		return null;
	}

	@Override
	public int getImageView1ResourceStringDrawable() {
		return 0;
	}

	@Override
	public int getImageView1Placeholder() {
		return R.drawable.image_default_event;
	}

	@Override
	public String getImage1ContentDescription() {
		return "EventDetail_EventImage_ImageView";
	}

	@Override
	public String getImageView2ResourceString() {
		return null;
	}

	@Override
	public Uri getImageView2ResourceStringUri() {
		return null;
	}

	/**
	 * The drawable and the placeholder are the same appcompat resource.
	 */
	@Override
	public int getImageView2ResourceStringDrawable() {
		return android.support.v7.appcompat.R.drawable.abc_ic_menu_moreoverflow_normal_holo_dark;
	}

	@Override
	public int getImageView2Placeholder() {
		return android.support.v7.appcompat.R.drawable.abc_ic_menu_moreoverflow_normal_holo_dark;
	}

	@Override
	public String getImage2ContentDescription() {
		return "EventDetail_PopOverMenu_ImageView";
	}

	@Override
	public String getImageView3ResourceString() {
		return null;
	}

	@Override
	public Uri getImageView3ResourceStringUri() {
		return null;
	}

	/**
	 * The check indicator is given as a drawable resource id with placeholder 0.
	 */
	@Override
	public int getImageView3ResourceStringDrawable() {
		return R.drawable.image_indicator_check;
	}

	@Override
	public int getImageView3Placeholder() {
		return 0;
	}
	
	@Override
	public String getImage3ContentDescription() {
		return "EventDetail_CheckMark_ImageView";
	}

}
