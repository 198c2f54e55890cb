/*
 * A mutable holder that callers fill through setters and the widget reads back through the
 * interface getters, for five text lines, a badge and three image slots. Each text line stores its
 * text, a style and a content description, and each getter returns exactly what was last set, or
 * null or 0 if nothing was. The three setImageView methods take a generic source whose runtime
 * type decides whether it is stored as a URL string, a Uri or a drawable resource id, alongside a
 * placeholder id, a content description and a Picasso Transformation. All slot fields are
 * protected, so subclasses can fill them directly or override the getters, as the event mapper
 * does. Setters have to run before the widget reads the getters, because nothing is computed
 * lazily.
 */
package com.dralatix.qmactivity.detailwidget.datamapper;

import android.net.Uri;

import com.dralatix.qmactivity.detailwidget.style.QMWidgetStyle;
import com.dralatix.qmstylesheet.QMStyleSheet;
import com.squareup.picasso.Transformation;

/**
 * T, S and R are the source types for image slots 1, 2 and 3, and they are checked only by the
 * instanceof tests in the matching setImageView method.
 */
public class QMPresentationWidgetDataMapper<T, S, R> extends QMWidgetDataMapper implements QMPresentationWidgetDataMapperInterface {

	protected String textLine1;
	protected String textLine2;
	protected String textLine3;
	protected String textLine4;
	protected String textLine5;
	protected String badgeText;
	protected String image1ContentDescription;
	protected String image2ContentDescription;
	protected String image3ContentDescription;
	protected String mImage1Url;
	protected String mImage2Url;
	protected String mImage3Url;
	protected Uri mImage1Uri;
	protected Uri mImage2Uri;
	protected Uri mImage3Uri;
	/**
	 * Resource ids stay 0 unless an Integer source or a placeholder is passed to the matching
	 * setImageView call.
	 */
	protected int mImage1ResId = 0;
	protected int mImage2ResId = 0;
	protected int mImage3ResId = 0;
	protected int mImage1PlaceholderResId = 0;
	protected int mImage2PlaceholderResId = 0;
	protected int mImage3PlaceholderResId = 0;
	/**
	 * Picasso transformations for each image slot, which stay null unless they are set.
	 */
	protected Transformation mImage1Transformation;
	protected Transformation mImage2Transformation;
	protected Transformation mImage3Transformation;

	protected QMWidgetStyle textLine1Style;
	protected QMWidgetStyle textLine2Style;
	protected QMWidgetStyle textLine3Style;
	protected QMWidgetStyle textLine4Style;
	protected QMWidgetStyle textLine5Style;
	protected QMWidgetStyle badgeTextStyle;
	/**
	 * Stored by the constructor, but no method in this class reads it.
	 */
	public QMStyleSheet qpStyleSheet;
	
	/**
	 * Filled through the setTextViewNContentDescriptions methods and returned unchanged by the
	 * matching getters.
	 */
	protected String textContentDescription1;
	protected String textContentDescription2;
	protected String textContentDescription3;
	protected String textContentDescription4;
	protected String textContentDescription5;
	protected String badgeContentDescription;
	
	public QMPresentationWidgetDataMapper(QMStyleSheet qpStyleSheet){
		this.qpStyleSheet = qpStyleSheet;
	}

	public void setTextView1ContentDescriptions(String contentDescription){
		this.textContentDescription1 = contentDescription;
	}

	public void setTextView2ContentDescriptions(String contentDescription){
		this.textContentDescription2 = contentDescription;
	}

	public void setTextView3ContentDescriptions(String contentDescription){
		this.textContentDescription3 = contentDescription;
	}

	public void setTextView4ContentDescriptions(String contentDescription){
		this.textContentDescription4 = contentDescription;
	}

	public void setTextView5ContentDescriptions(String contentDescription){
		this.textContentDescription5 = contentDescription;
	}

	public void setBadgeText(String badgeText) {
		this.badgeText = badgeText;
	}

	/**
	 * The source is routed by runtime type, so a String goes to the URL, a Uri to the Uri field
	 * and an Integer to the resource id. A null or any other type leaves all three source fields
	 * as they were, while the placeholder, description and transformation are always overwritten.
	 * Earlier sources are not cleared, so calling this first with a String and then with a Uri
	 * leaves both mImage1Url and mImage1Uri set.
	 */
	public void setImageView1(T imageRsc, int placeholder, String contentDescription, Transformation transformation) {
		if(imageRsc instanceof String){
			mImage1Url = (String)imageRsc;
		} else if(imageRsc instanceof Uri){
			mImage1Uri = (Uri)imageRsc;
		} else if(imageRsc instanceof Integer){
			// Unboxing cannot throw here, because instanceof has already ruled out null.
			mImage1ResId = (Integer)imageRsc;
		}
		mImage1PlaceholderResId = placeholder;
		image1ContentDescription = contentDescription;
		mImage1Transformation = transformation;
	}

	/**
	 * Follows the same routing and no-clearing rules as setImageView1, applied to slot 2's fields.
	 */
	public void setImageView2(S imageRsc, int placeholder, String contentDescription, Transformation transformation) {
		if(imageRsc instanceof String){
			mImage2Url = (String)imageRsc;
		} else if(imageRsc instanceof Uri){
			mImage2Uri = (Uri)imageRsc;
		} else if(imageRsc instanceof Integer){
			mImage2ResId = (Integer)imageRsc;
		}
		mImage2PlaceholderResId = placeholder;
		image2ContentDescription = contentDescription;
		mImage2Transformation = transformation;
	}

	/**
	 * Follows the same routing and no-clearing rules as setImageView1, applied to slot 3's fields.
	 */
	public void setImageView3(R imageRsc, int placeholder, String contentDescription, Transformation transformation) {
		if(imageRsc instanceof String){
			mImage3Url = (String)imageRsc;
		} else if(imageRsc instanceof Uri){
			mImage3Uri = (Uri)imageRsc;
		} else if(imageRsc instanceof Integer){
			mImage3ResId = (Integer)imageRsc;
		}
		mImage3PlaceholderResId = placeholder;
		image3ContentDescription = contentDescription;
		mImage3Transformation = transformation;
	}

	/**
	 * Each text getter returns the field as stored, which is null if its setter was never called.
	 */
	@Override
	public String getTextView1Data() {
		return textLine1;
	}

	public void setTextView1Data(String text){
		textLine1 = text;
	}

	@Override
	public QMWidgetStyle getTextView1Style() {
		return textLine1Style;
	}

	public void setTextView1Style(QMWidgetStyle style){
		textLine1Style = style;
	}


	@Override
	public String getTextContentDescription1() {
		return textContentDescription1;
	}

	@Override
	public String getTextView2Data() {
		return textLine2;
	}

	public void setTextView2Data(String text){
		textLine2 = text;
	}

	@Override
	public QMWidgetStyle getTextView2Style() {
		return textLine2Style;
	}

	public void setTextView2Style(QMWidgetStyle style){
		textLine2Style = style;
	}


	@Override
	public String getTextContentDescription2() {
		return textContentDescription2;
	}

	@Override
	public String getTextView3Data() {
		return textLine3;
	}

	public void setTextView3Data(String text){
		textLine3 = text;
	}

	@Override
	public QMWidgetStyle getTextView3Style() {
		return textLine3Style;
	}

	public void setTextView3Style(QMWidgetStyle style){
		textLine3Style = style;
	}


	@Override
	public String getTextContentDescription3() {
		return textContentDescription3;
	}

	@Override
	public String getTextView4Data() {
		return textLine4;
	}

	public void setTextView4Data(String text){
		textLine4 = text;
	}

	@Override
	public QMWidgetStyle getTextView4Style() {
		return textLine4Style;
	}

	public void setTextView4Style(QMWidgetStyle style){
		textLine4Style = style;
	}


	@Override
	public String getTextContentDescription4() {
		return textContentDescription4;
	}

	@Override
	public String getTextView5Data() {
		return textLine5;
	}

	public void setTextView5Data(String text){
		textLine5 = text;
	}

	@Override
	public QMWidgetStyle getTextView5Style() {
		return textLine5Style;
	}

	public void setTextView5Style(QMWidgetStyle style){
		textLine5Style = style;
	}


	@Override
	public String getTextContentDescription5() {
		return textContentDescription5;
	}

	@Override
	public String getBadgeTextData() {
		return badgeText;
	}

	@Override
	public QMWidgetStyle getBadgeTextStyle() {
		return badgeTextStyle;
	}

	public void setBadgeTextStyle(QMWidgetStyle style){
		badgeTextStyle = style;
	}

	@Override
	public String getBadgeContentDescription() {
		return badgeContentDescription;
	}

	public void setBadgeContentDescription(String text){
		badgeContentDescription = text;
	}

	/**
	 * Each image getter returns only its own field, so after repeated setImageView1 calls more
	 * than one of URL, Uri and resource id can be non-empty at once.
	 */
	@Override
	public String getImageView1ResourceString() {
		return mImage1Url;
	}

	@Override
	public Uri getImageView1ResourceStringUri() {
		return mImage1Uri;
	}

	@Override
	public int getImageView1ResourceStringDrawable() {
		return mImage1ResId;
	}

	@Override
	public int getImageView1Placeholder() {
		return mImage1PlaceholderResId;
	}

	@Override
	public Transformation getImageView1Transformation(){
		return mImage1Transformation;
	}

	@Override
	public String getImage1ContentDescription() {
		return image1ContentDescription;
	}

	@Override
	public String getImageView2ResourceString() {
		return mImage2Url;
	}

	@Override
	public Uri getImageView2ResourceStringUri() {
		return mImage2Uri;
	}

	@Override
	public int getImageView2ResourceStringDrawable() {
		return mImage2ResId;
	}

	@Override
	public int getImageView2Placeholder() {
		return mImage2PlaceholderResId;
	}

	@Override
	public Transformation getImageView2Transformation(){
		return mImage2Transformation;
	}

	@Override
	public String getImage2ContentDescription() {
		return image2ContentDescription;
	}

	@Override
	public String getImageView3ResourceString() {
		return mImage3Url;
	}

	@Override
	public Uri getImageView3ResourceStringUri() {
		return mImage3Uri;
	}

	@Override
	public int getImageView3ResourceStringDrawable() {
		return mImage3ResId;
	}

	@Override
	public int getImageView3Placeholder() {
		return mImage3PlaceholderResId;
	}

	@Override
	public Transformation getImageView3Transformation(){
		return mImage3Transformation;
	}

	@Override
	public String getImage3ContentDescription() {
		return image3ContentDescription;
	}
	
}
