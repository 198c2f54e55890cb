/*
 * The read-only contract a detail widget uses to pull its content from a mapper. It covers five
 * text lines and a badge, each with text, a style and an accessibility content description. Each
 * of three image slots exposes a source in three possible forms (URL string, Uri or drawable id),
 * plus a placeholder id, a Picasso Transformation and a content description.
 */
package com.dralatix.qmactivity.detailwidget.datamapper;

import android.net.Uri;

import com.dralatix.qmactivity.detailwidget.style.QMWidgetStyle;
import com.squareup.picasso.Transformation;

public interface QMPresentationWidgetDataMapperInterface extends QMWidgetDataMapperInterface {
	/**
	 * For each text line in turn: its text, its style, then its content description.
	 */
	public String getTextView1Data();
	public QMWidgetStyle getTextView1Style();
	public String getTextContentDescription1();
	public String getTextView2Data();
	public QMWidgetStyle getTextView2Style();
	public String getTextContentDescription2();
	public String getTextView3Data();
	public QMWidgetStyle getTextView3Style();
	public String getTextContentDescription3();
	public String getTextView4Data();
	public QMWidgetStyle getTextView4Style();
	public String getTextContentDescription4();
	public String getTextView5Data();
	public QMWidgetStyle getTextView5Style();
	public String getTextContentDescription5();
	/**
	 * The badge follows the same text, style and description pattern.
	 */
	public String getBadgeTextData();
	public QMWidgetStyle getBadgeTextStyle();
	public String getBadgeContentDescription();
	/**
	 * For each image slot in turn: the string source, the Uri source, the drawable id, the
	 * placeholder id, the Transformation and the content description.
	 */
	public String getImageView1ResourceString();
	public Uri getImageView1ResourceStringUri();
	public int getImageView1ResourceStringDrawable();
	public int getImageView1Placeholder();
	public Transformation getImageView1Transformation();
	public String getImage1ContentDescription();
	public String getImageView2ResourceString();
	public Uri getImageView2ResourceStringUri();
	public int getImageView2ResourceStringDrawable();
	public int getImageView2Placeholder();
	public Transformation getImageView2Transformation();
	public String getImage2ContentDescription();
	public String getImageView3ResourceString();
	public Uri getImageView3ResourceStringUri();
	public int getImageView3ResourceStringDrawable();
	public int getImageView3Placeholder();
	public Transformation getImageView3Transformation();
	public String getImage3ContentDescription();
}
