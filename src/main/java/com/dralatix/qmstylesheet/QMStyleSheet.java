/*
 * Holds one event's look as parsed values: thirteen fixed ARGB colours, four colours that may stay
 * unset, seven text sizes and two typefaces, all filled by init() from the defaults below. Colour
 * setters send their string through parseColor, which normalises and parses it and keeps the old
 * value on any failure. The four optional colours go through parseOptionalColor instead, so they
 * can stay null. Their getters resolve null at call time to the primary, secondary or tertiary
 * colour or to the platform divider grey, so they follow later changes to those colours until they
 * are set on their own.
 */
package com.dralatix.qmstylesheet;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;

/**
 * Colours, text sizes and typefaces of one event. A new instance already holds the default
 * values, so it is usable without init(). The event configuration overrides single colours
 * through the setters, which take colour strings such as "#59393939" (#AARRGGBB) or "#393939".
 * Every colour getter returns an ARGB int.
 */
public class QMStyleSheet {

    /**
     * init() parses these straight through Color.parseColor, which throws IllegalArgumentException
     * on a malformed string, so each must stay a valid #RRGGBB or #AARRGGBB value; the setters'
     * keep-the-old-value fallback does not apply here.
     */
    private static final String DEFAULT_PRIMARY_COLOR = "#FF212121";
    private static final String DEFAULT_SECONDARY_COLOR = "#FF616161";
    private static final String DEFAULT_TERTIARY_COLOR = "#FF9E9E9E";
    private static final String DEFAULT_BACKGROUND_COLOR = "#FFFFFFFF";
    private static final String DEFAULT_BAR_TINT_COLOR = "#FF1565C0";
    private static final String DEFAULT_BUTTON_TEXT_COLOR = "#FFFFFFFF";
    private static final String DEFAULT_HEADER_TITLE_COLOR = "#FF1565C0";
    private static final String DEFAULT_NAVIGATION_BACKGROUND_COLOR = "#FF1565C0";
    private static final String DEFAULT_NAVIGATION_TEXT_COLOR = "#FFFFFFFF";
    private static final String DEFAULT_ROW_HEADER_BACKGROUND_COLOR = "#FFE0E0E0";
    private static final String DEFAULT_ROW_HEADER_TEXT_COLOR = "#FF424242";
    private static final String DEFAULT_PHOTO_GALLERY_CAPTION_COLOR = "#FFFFFFFF";
    private static final String DEFAULT_PHOTO_GALLERY_UNAVAILABLE_PHOTO_TEXT_COLOR = "#FFBDBDBD";

    /**
     * Default sizes in sp, copied into the size fields by init().
     */
    private static final float DEFAULT_TEXT_SIZE = 14.0F;
    private static final float DEFAULT_ATTENDEE_TITLE_TEXT_SIZE = 18.0F;
    private static final float DEFAULT_ATTENDEE_SECONDARY_TEXT_SIZE = 14.0F;
    private static final float DEFAULT_CARD_TITLE_TEXT_SIZE = 16.0F;
    private static final float DEFAULT_CARD_SECONDARY_TEXT_SIZE = 14.0F;
    private static final float DEFAULT_SECTION_HEADER_TEXT_SIZE = 16.0F;
    private static final float DEFAULT_OPTIONS_TEXT_SIZE = 16.0F;

    /**
     * Parsed ARGB values that are never unset: init() fills each one, and a setter replaces it
     * only when its string parses.
     */
    private int primaryColor;
    private int secondaryColor;
    private int tertiaryColor;
    private int backgroundColor;
    private int barTintColor;
    private int buttonTextColor;
    private int headerTitleColor;
    private int navigationBackgroundColor;
    private int navigationTextColor;
    private int rowHeaderBackgroundColor;
    private int rowHeaderTextColor;
    private int photoGalleryCaptionColor;
    private int photoGalleryUnavailablePhotoTextColor;
    /**
     * The twitter and separator colours follow the primary, secondary and tertiary colours until
     * they are set on their own, so they are kept as nullable values.
     */
    private Integer twitterRowLeftColor;
    private Integer twitterRowRightColor;
    private Integer twitterRowBottomColor;
    private Integer separatorColor;

    private float defaultTextSize;
    private float attendeeTitleTextSize;
    private float attendeeSecondaryTextSize;
    private float cardTitleTextSize;
    private float cardSecondaryTextSize;
    private float defaultSectionHeaderTextSize;
    private float optionsTextSize;

    /**
     * Built in init() from family names; there are no setters, so only init() replaces them.
     */
    private Typeface sansSerifTypeface;
    private Typeface sansSerifLightTypeface;

    public QMStyleSheet() {
        // init() is public too, and calling it later discards every override made through the
        // setters, sizes included.
        init();
    }

    /**
     * Sets every value back to its default.
     */
    public void init() {
        primaryColor = Color.parseColor(DEFAULT_PRIMARY_COLOR);
        secondaryColor = Color.parseColor(DEFAULT_SECONDARY_COLOR);
        tertiaryColor = Color.parseColor(DEFAULT_TERTIARY_COLOR);
        backgroundColor = Color.parseColor(DEFAULT_BACKGROUND_COLOR);
        barTintColor = Color.parseColor(DEFAULT_BAR_TINT_COLOR);
        buttonTextColor = Color.parseColor(DEFAULT_BUTTON_TEXT_COLOR);
        headerTitleColor = Color.parseColor(DEFAULT_HEADER_TITLE_COLOR);
        navigationBackgroundColor = Color.parseColor(DEFAULT_NAVIGATION_BACKGROUND_COLOR);
        navigationTextColor = Color.parseColor(DEFAULT_NAVIGATION_TEXT_COLOR);
        rowHeaderBackgroundColor = Color.parseColor(DEFAULT_ROW_HEADER_BACKGROUND_COLOR);
        rowHeaderTextColor = Color.parseColor(DEFAULT_ROW_HEADER_TEXT_COLOR);
        photoGalleryCaptionColor = Color.parseColor(DEFAULT_PHOTO_GALLERY_CAPTION_COLOR);
        photoGalleryUnavailablePhotoTextColor = Color.parseColor(DEFAULT_PHOTO_GALLERY_UNAVAILABLE_PHOTO_TEXT_COLOR);
        // Back to null, so the twitter colours follow the primary, tertiary and secondary colours
        // again and the separator falls back to the platform grey.
        twitterRowLeftColor = null;
        twitterRowRightColor = null;
        twitterRowBottomColor = null;
        separatorColor = null;

        defaultTextSize = DEFAULT_TEXT_SIZE;
        attendeeTitleTextSize = DEFAULT_ATTENDEE_TITLE_TEXT_SIZE;
        attendeeSecondaryTextSize = DEFAULT_ATTENDEE_SECONDARY_TEXT_SIZE;
        cardTitleTextSize = DEFAULT_CARD_TITLE_TEXT_SIZE;
        cardSecondaryTextSize = DEFAULT_CARD_SECONDARY_TEXT_SIZE;
        defaultSectionHeaderTextSize = DEFAULT_SECTION_HEADER_TEXT_SIZE;
        optionsTextSize = DEFAULT_OPTIONS_TEXT_SIZE;

        // New Typeface objects are created on each call of init().
        sansSerifTypeface = Typeface.create("sans-serif", Typeface.NORMAL);
        sansSerifLightTypeface = Typeface.create("sans-serif-light", Typeface.NORMAL);
    }

    /**
     * Parses a colour string. An empty or malformed value keeps the current colour.
     */
    private static int parseColor(String color, int currentColor) {
        // TextUtils.isEmpty is true for both null and "", so a missing configuration value leaves
        // the colour unchanged. Whitespace alone is not empty here: "  " trims to "", becomes "#",
        // fails in Color.parseColor and so also keeps the current colour.
        if (TextUtils.isEmpty(color)) {
            return currentColor;
        }
        // Trim before the prefix check, so " #393939" is seen as already prefixed instead of
        // becoming "# #393939".
        String value = color.trim();
        // Bare hex gets its '#': "393939" becomes "#393939", which Color.parseColor reads as
        // 0xFF393939 because a six-digit value is given full alpha. Since the value always starts
        // with '#' from here on, a colour name such as "red" becomes "#red" and fails.
        if (!value.startsWith("#")) {
            value = "#" + value;
        }
        try {
            // Color.parseColor throws IllegalArgumentException for a wrong length and
            // NumberFormatException, a subclass of it, for non-hex digits, so this one catch
            // covers every parse failure.
            return Color.parseColor(value);
        } catch (IllegalArgumentException e) {
            return currentColor;
        }
    }

    /**
     * Parses a colour string. An empty or malformed value keeps the current, possibly unset, colour.
     */
    private static Integer parseOptionalColor(String color, Integer currentColor) {
        // Any int, 0 included, can be a real colour, so no sentinel can mark failure; instead the
        // string is parsed with two different fallbacks. A good string gives the same value both
        // times ("#393939" gives 0xFF393939 twice). A bad one gives 0 and then 1, which differ, so
        // the current, possibly null, value is kept.
        int parsed = parseColor(color, 0);
        return parsed == parseColor(color, 1) ? Integer.valueOf(parsed) : currentColor;
    }

    /**
     * Returns "#RRGGBB" for CSS and HTML. The alpha channel is dropped.
     */
    public String toHexString(int color) {
        // Masking with 0xFFFFFF clears the alpha byte and %06X pads to six upper-case digits:
        // 0x80393939 gives "#393939" and 0xFF00000A gives "#00000A".
        return String.format("#%06X", 0xFFFFFF & color);
    }

    /*
     * ***************************************************
     * Colours
     */
    public int getPrimaryColor() {
        return primaryColor;
    }

    public void setPrimaryColor(String color) {
        // Each colour setter passes its own current value as the fallback, so a bad or empty
        // string changes nothing rather than resetting the colour to its default.
        primaryColor = parseColor(color, primaryColor);
    }

    public int getSecondaryColor() {
        return secondaryColor;
    }

    public void setSecondaryColor(String color) {
        secondaryColor = parseColor(color, secondaryColor);
    }

    public int getTertiaryColor() {
        return tertiaryColor;
    }

    public void setTertiaryColor(String color) {
        tertiaryColor = parseColor(color, tertiaryColor);
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(String color) {
        backgroundColor = parseColor(color, backgroundColor);
    }

    public int getBarTintColor() {
        return barTintColor;
    }

    public void setBarTintColor(String color) {
        barTintColor = parseColor(color, barTintColor);
    }

    public int getButtonTextColor() {
        return buttonTextColor;
    }

    public void setButtonTextColor(String color) {
        buttonTextColor = parseColor(color, buttonTextColor);
    }

    public int getHeaderTitleColor() {
        return headerTitleColor;
    }

    public void setHeaderTitleColor(String color) {
        headerTitleColor = parseColor(color, headerTitleColor);
    }

    public int getNavigationBackgroundColor() {
        return navigationBackgroundColor;
    }

    public void setNavigationBackgroundColor(String color) {
        navigationBackgroundColor = parseColor(color, navigationBackgroundColor);
    }

    public int getNavigationTextColor() {
        return navigationTextColor;
    }

    public void setNavigationTextColor(String color) {
        navigationTextColor = parseColor(color, navigationTextColor);
    }

    public int getRowHeaderBackgroundColor() {
        return rowHeaderBackgroundColor;
    }

    public void setRowHeaderBackgroundColor(String color) {
        rowHeaderBackgroundColor = parseColor(color, rowHeaderBackgroundColor);
    }

    public int getRowHeaderTextColor() {
        return rowHeaderTextColor;
    }

    public void setRowHeaderTextColor(String color) {
        rowHeaderTextColor = parseColor(color, rowHeaderTextColor);
    }

    public int getPhotoGalleryCaptionColor() {
        return photoGalleryCaptionColor;
    }

    public void setPhotoGalleryCaptionColor(String color) {
        photoGalleryCaptionColor = parseColor(color, photoGalleryCaptionColor);
    }

    public int getPhotoGalleryUnavailablePhotoTextColor() {
        return photoGalleryUnavailablePhotoTextColor;
    }

    public void setPhotoGalleryUnavailablePhotoTextColor(String color) {
        photoGalleryUnavailablePhotoTextColor = parseColor(color, photoGalleryUnavailablePhotoTextColor);
    }

    /**
     * Author name of a tweet row. Defaults to the primary colour.
     */
    public int getTwitterRowLeftColor() {
        // Resolved on every call, so while this colour is unset a later setPrimaryColor changes it
        // as well.
        return twitterRowLeftColor != null ? twitterRowLeftColor : primaryColor;
    }

    public void setTwitterRowLeftColor(String color) {
        // An empty or malformed string keeps the field as it was, so a setter cannot unset the
        // colour again; only init() does that.
        twitterRowLeftColor = parseOptionalColor(color, twitterRowLeftColor);
    }

    /**
     * Date of a tweet row. Defaults to the tertiary colour.
     */
    public int getTwitterRowRightColor() {
        return twitterRowRightColor != null ? twitterRowRightColor : tertiaryColor;
    }

    public void setTwitterRowRightColor(String color) {
        twitterRowRightColor = parseOptionalColor(color, twitterRowRightColor);
    }

    /**
     * Text of a tweet row. Defaults to the secondary colour.
     */
    public int getTwitterRowBottomColor() {
        return twitterRowBottomColor != null ? twitterRowBottomColor : secondaryColor;
    }

    public void setTwitterRowBottomColor(String color) {
        twitterRowBottomColor = parseOptionalColor(color, twitterRowBottomColor);
    }

    /**
     * Title colour of an activity feed card. A card drawn over a photo (transparency on) uses the
     * photo caption colour, so the title stays readable on the image; otherwise the primary colour.
     */
    public int getActivityFeedPrimaryColor(boolean isTransparencyOn) {
        return isTransparencyOn ? photoGalleryCaptionColor : primaryColor;
    }

    /**
     * Colour of the thin separator lines between rows. Unless one was set, the platform's divider
     * grey is used.
     */
    @SuppressWarnings("deprecation")
    public int getSeparatorColor(Context context) {
        // The context is read only on the fallback path, while no separator colour has been set.
        if (separatorColor != null) {
            return separatorColor;
        }
        // The one-argument Resources.getColor is deprecated, which the annotation above silences;
        // the resource is looked up again on each call while the colour is unset.
        return context.getResources().getColor(android.R.color.darker_gray);
    }

    public void setSeparatorColor(String color) {
        Integer current = separatorColor;
        separatorColor = parseOptionalColor(color, current);
    }

    /*
     * ***************************************************
     * Text sizes, in sp
     */
    public float getDefaultTextSize() {
        return defaultTextSize;
    }

    /**
     * Size setters take a plain float, unlike the colour setters, and replace the value outright;
     * init() restores DEFAULT_TEXT_SIZE.
     */
    public void setDefaultTextSize(float size) {
        defaultTextSize = size;
    }

    public float getAttendeeTitleTextSize() {
        return attendeeTitleTextSize;
    }

    public void setAttendeeTitleTextSize(float size) {
        attendeeTitleTextSize = size;
    }

    public float getAttendeeSecondaryTextSize() {
        return attendeeSecondaryTextSize;
    }

    public void setAttendeeSecondaryTextSize(float size) {
        attendeeSecondaryTextSize = size;
    }

    public float getCardTitleTextSize() {
        return cardTitleTextSize;
    }

    public void setCardTitleTextSize(float size) {
        cardTitleTextSize = size;
    }

    public float getCardSecondaryTextSize() {
        return cardSecondaryTextSize;
    }

    public void setCardSecondaryTextSize(float size) {
        cardSecondaryTextSize = size;
    }

    public float getDefaultSectionHeaderTextSize() {
        return defaultSectionHeaderTextSize;
    }

    public void setDefaultSectionHeaderTextSize(float size) {
        defaultSectionHeaderTextSize = size;
    }

    public float getOptionsTextSize() {
        return optionsTextSize;
    }

    public void setOptionsTextSize(float size) {
        optionsTextSize = size;
    }

    /*
     * ***************************************************
     * Typefaces
     */
    public Typeface getSansSerifTypeface() {
        // Returns the instance made in init(); every caller gets the same object until init() runs
        // again.
        return sansSerifTypeface;
    }

    public Typeface getSansSerifLightTypeface() {
        return sansSerifLightTypeface;
    }
}
