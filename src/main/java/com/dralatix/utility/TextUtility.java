/*
 * Static helpers that turn raw strings (flags, address parts, HTML, mis-encoded text) into display
 * values and apply them to views: texts and styles taken from a QMStyleSheet, section headers, web
 * views, clickable e-mail, phone and URL labels, the keyboard and toasts. The three
 * clickable-label setters share setLinkLabel for the label. A tap runs in order: callback,
 * analytics (URL only), then the matching app. Apps are started through startActivity, which adds
 * FLAG_ACTIVITY_NEW_TASK for non-activity contexts and turns a missing app into a toast.
 */
package com.dralatix.utility;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.dralatix.conference.analytics.QMAnalyticsHelper;
import com.dralatix.qmstylesheet.QMStyleSheet;
import com.dralatix.quickstart.localization.L;

import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Static helpers for texts and views. Every view helper accepts a null view and then does nothing.
 */
public class TextUtility {

    /**
     * Told when one of the clickable texts set up here is tapped (before the matching app is
     * opened).
     */
    public interface TextUtilsCallback {
        /**
         * Gets the address as it was passed in, before the trimming applied to the mailto URI.
         */
        void emailClicked(String emailAddress);

        /**
         * Gets the number as it was passed in, before the trimming applied to the tel URI.
         */
        void phoneClicked(String phoneNumber);

        void urlClicked(String url);
    }

    public static final Pattern EMAIL_ADDRESS_PATTERN = Pattern.compile(
            "[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}" +
            "\\@" +
            "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}" +
            "(" +
            "\\." +
            "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25}" +
            ")+");

    /**
     * Passed with HTML_ENCODING to loadDataWithBaseURL in setTextInWebView.
     */
    static final String HTML_MIME_TYPE = "text/html";
    static final String HTML_ENCODING = "utf-8";
    /**
     * Separator that formatAddress puts between address lines.
     */
    static final String ADDRESS_LINE_SEPARATOR = "\n";

    /**
     * Only static helpers, so no instances.
     */
    private TextUtility() {
    }

    /*
     * ***************************************************
     * Text values
     */

    /**
     * True for null or "".
     */
    public static boolean isEmpty(String text) {
        return TextUtils.isEmpty(text);
    }

    /**
     * True for "1", "true", "yes", "y" and "on" (any case, surrounding blanks ignored).
     */
    public static boolean parseString(String value) {
        return parseString(value, false);
    }

    /**
     * As parseString(value), with defaultValue for a null or blank value.
     */
    public static boolean parseString(String value, boolean defaultValue) {
        // Trimming makes a whitespace-only value count as missing, so it gets defaultValue rather
        // than false.
        if (value == null || value.trim().length() == 0) {
            return defaultValue;
        }
        // Locale.US keeps the lower-casing independent of the device language. For example, " Yes
        // " gives "yes", which is true, while "no" gives false, not the default.
        String lower = value.trim().toLowerCase(Locale.US);
        return lower.equals("1") || lower.equals("true") || lower.equals("yes") || lower.equals("y") || lower.equals("on");
    }

    public static String getTextFromResource(Context context, int resId) {
        // A null context yields "" instead of failing.
        return context == null ? "" : context.getString(resId);
    }

    /**
     * Joins the non-blank parts of an address, one per line. A part starting with "," continues
     * the line before it (e.g. city + ", ST 12345").
     */
    public static String formatAddress(String... parts) {
        StringBuilder address = new StringBuilder();
        // A null array gives "", the same as when every part is blank.
        if (parts == null) {
            return "";
        }
        for (String part : parts) {
            if (part == null) {
                continue;
            }
            // Commas are treated as blanks only for this emptiness test. A part like ", ," and the
            // literal text "null" (any case) are dropped.
            String stripped = part.replace(",", " ").trim();
            if (stripped.length() == 0 || stripped.equalsIgnoreCase("null")) {
                continue;
            }
            // The appended value keeps its commas. Only the surrounding blanks are trimmed.
            String value = part.trim();
            if (value.startsWith(",")) {
                // When nothing has been written yet, the leading comma is dropped. So ", IL 62701"
                // as the first kept part becomes "IL 62701".
                if (address.length() == 0) {
                    value = value.substring(1).trim();
                }
                // Example: ("1 Main St", "Springfield", ", IL 62701", null, "null") gives "1 Main
                // St\nSpringfield, IL 62701".
                address.append(value);
            } else {
                if (address.length() > 0) {
                    address.append(ADDRESS_LINE_SEPARATOR);
                }
                address.append(value);
            }
        }
        return address.toString();
    }

    /**
     * The text of an HTML fragment without its tags.
     */
    public static String stripHTMLTagsFromText(String html) {
        if (TextUtils.isEmpty(html)) {
            return "";
        }
        // fromHtml also turns entities into characters. The trim removes surrounding whitespace,
        // such as the line breaks block tags produce.
        return Html.fromHtml(html).toString().trim();
    }

    /**
     * Mends text read as Latin-1 although it was UTF-8 (quotes, dashes, non-breaking spaces) and
     * drops replacement characters.
     */
    public static String stripWeirdlyEncodedCharacters(String text) {
        if (text == null) {
            return "";
        }
        // Each replace is literal (not a regex) and works on the result of the one before it. A
        // null text yields "" rather than null.
        return text.replace("\u00e2\u20ac\u2122", "\u2019")
                .replace("\u00e2\u20ac\u02dc", "\u2018")
                .replace("\u00e2\u20ac\u0153", "\u201c")
                .replace("\u00e2\u20ac\u009d", "\u201d")
                .replace("\u00e2\u20ac\u201c", "\u2013")
                .replace("\u00e2\u20ac\u201d", "\u2014")
                .replace("\u00e2\u20ac\u00a6", "\u2026")
                .replace("\u00c2\u00a0", " ")
                .replace("\u00c2", "")
                .replace("\u00a0", " ")
                .replace("\ufffd", "");
    }

    /*
     * ***************************************************
     * TextView values and styles
     */

    public static void setText(TextView textView, CharSequence text) {
        if (textView != null) {
            // A null text clears the view instead of leaving its old text.
            textView.setText(text == null ? "" : text);
        }
    }

    /**
     * Sets the localized text of key; the view's current text is the fallback.
     */
    public static void setLocalizedText(TextView textView, L key) {
        if (textView != null) {
            // Reads the text the view shows now, so it must run before any other setText on that
            // view.
            textView.setText(L.getString(key, textView.getText().toString()));
        }
    }

    public static void setHtmlTextInTextView(TextView textView, String html) {
        if (textView != null) {
            // No image getter is given, so images in the HTML are not loaded.
            textView.setText(TextUtils.isEmpty(html) ? "" : Html.fromHtml(html, null, new HtmlTagHandler()));
        }
    }

    public static void setViewVisibility(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    /**
     * Each entry goes through the null-checked single form, so null entries in the array are
     * skipped.
     */
    public static void setViewVisibility(int visibility, View... views) {
        if (views != null) {
            for (View view : views) {
                setViewVisibility(view, visibility);
            }
        }
    }

    public static void setTextVisibility(View view, int visibility) {
        setViewVisibility(view, visibility);
    }

    public static void setTextColor(TextView textView, int color) {
        if (textView != null) {
            textView.setTextColor(color);
        }
    }

    /**
     * Size in sp.
     */
    public static void setTextSize(TextView textView, float size) {
        if (textView != null) {
            // Sp units scale with the user's font-size setting.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        }
    }

    public static void setTextGravity(TextView textView, int gravity) {
        if (textView != null) {
            textView.setGravity(gravity);
        }
    }

    /**
     * Applies a Typeface style (Typeface.BOLD, ITALIC ...) to the view's typeface.
     */
    public static void setTextTypeFace(TextView textView, int style) {
        if (textView != null) {
            // Passing the current typeface keeps the font family and changes only the style.
            textView.setTypeface(textView.getTypeface(), style);
        }
    }

    public static void setTextTypeFace(TextView textView, Typeface typeface) {
        // A null typeface leaves the current one in place.
        if (textView != null && typeface != null) {
            textView.setTypeface(typeface);
        }
    }

    public static void setTextBackgroundColor(View view, int color) {
        if (view != null) {
            view.setBackgroundColor(color);
        }
    }

    public static void setTextStyle(TextView textView, float size, int color, int typefaceStyle) {
        // Size, colour, then style. Each step is null-safe on its own.
        setTextSize(textView, size);
        setTextColor(textView, color);
        setTextTypeFace(textView, typefaceStyle);
    }

    public static void setTextStyle(TextView textView, float size, int color, Typeface typeface) {
        setTextSize(textView, size);
        setTextColor(textView, color);
        setTextTypeFace(textView, typeface);
    }

    /**
     * The hint colour is applied after the shared style, and only to a non-null view.
     */
    public static void setTextStyle(TextView textView, float size, int color, int hintColor, int typefaceStyle) {
        setTextStyle(textView, size, color, typefaceStyle);
        if (textView != null) {
            textView.setHintTextColor(hintColor);
        }
    }

    /**
     * Primary colour at the default text size of the style sheet.
     */
    public static void setTextStylePrimary(TextView textView, QMStyleSheet styleSheet) {
        // With no style sheet the view keeps its current size and colour.
        if (styleSheet != null) {
            setTextSize(textView, styleSheet.getDefaultTextSize());
            setTextColor(textView, styleSheet.getPrimaryColor());
        }
    }

    /**
     * Secondary colour at the default text size of the style sheet.
     */
    public static void setTextStyleSecondary(TextView textView, QMStyleSheet styleSheet) {
        if (styleSheet != null) {
            setTextSize(textView, styleSheet.getDefaultTextSize());
            setTextColor(textView, styleSheet.getSecondaryColor());
        }
    }

    public static void setTabStyle(PagerSlidingTabStrip tabStrip, QMStyleSheet styleSheet) {
        if (tabStrip == null || styleSheet == null) {
            return;
        }
        tabStrip.setBackgroundColor(styleSheet.getBackgroundColor());
        // The selected-tab indicator uses the header title colour, and the dividers between tabs
        // are hidden.
        tabStrip.setIndicatorColor(styleSheet.getHeaderTitleColor());
        tabStrip.setTextColor(styleSheet.getPrimaryColor());
        tabStrip.setUnderlineColor(styleSheet.getTertiaryColor());
        tabStrip.setDividerColor(Color.TRANSPARENT);
        // The tab strip takes its text size in pixels, so the sp value is converted with the
        // display metrics. For example, 14 sp at a scaled density of 2.0 gives 28 px. The cast
        // truncates any fraction.
        tabStrip.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, styleSheet.getDefaultTextSize(),
                tabStrip.getResources().getDisplayMetrics()));
    }

    /*
     * ***************************************************
     * Section headers: a header view is a TextView or a layout holding one.
     */

    public static void setLocalizedSectionHeaderView(View header, L key, String fallback, int color, float size) {
        // Uses Typeface.NORMAL as the style.
        setLocalizedSectionHeaderView(header, key, fallback, color, size, Typeface.NORMAL);
    }

    public static void setLocalizedSectionHeaderView(View header, L key, String fallback, int color, float size, int typefaceStyle) {
        // The localized string of key is used, with fallback when the key has none. The shared
        // styling then follows.
        setSectionHeaderView(header, L.getString(key, fallback), color, size, typefaceStyle);
    }

    public static void setSectionHeaderView(View header, String title, int color, float size, int typefaceStyle) {
        // Nothing is set when the header holds no TextView or is null.
        TextView titleView = findFirstTextView(header);
        if (titleView != null) {
            // A null title clears the header text.
            titleView.setText(title == null ? "" : title);
            setTextStyle(titleView, size, color, typefaceStyle);
        }
    }

    /**
     * Depth-first search in child order, checking the view itself first. For
     * LinearLayout[ImageView, FrameLayout[TextView A], TextView B] it returns A, because nested
     * groups are searched before later siblings.
     */
    static TextView findFirstTextView(View view) {
        if (view == null) {
            return null;
        }
        if (view instanceof TextView) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findFirstTextView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /*
     * ***************************************************
     * Web views
     */

    /**
     * An HTML page showing content in the given text colour ("#RRGGBB").
     */
    public static String getHTMLStringContentForWebView(String content, String hexColor) {
        // Without a viewport tag, the web view may lay the page out wider than the screen.
        return buildHtmlPage(content, hexColor, "");
    }

    /**
     * As getHTMLStringContentForWebView, laid out for the width of the device (no zooming out).
     */
    public static String getHTMLStringContentForMobileWebView(String content, String hexColor) {
        return buildHtmlPage(content, hexColor, "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"/>");
    }

    private static String buildHtmlPage(String content, String hexColor, String headExtra) {
        // An empty colour falls back to black.
        String color = TextUtils.isEmpty(hexColor) ? "#000000" : hexColor;
        // Images are capped at the page width, links share the text colour, and long words wrap. A
        // null content gives an empty body. The colour is inserted into the CSS as given.
        return "<html><head>" + headExtra
                + "<style type=\"text/css\">body{color:" + color + ";font-family:sans-serif;word-wrap:break-word;}"
                + "img{max-width:100%;height:auto;}a{color:" + color + ";}</style>"
                + "</head><body>" + (content == null ? "" : content) + "</body></html>";
    }

    public static void setTextInWebView(WebView webView, String content, String hexColor) {
        setTextInWebView(webView, content, hexColor, true);
    }

    /**
     * Loads content into webView, wrapped into a page in the given colour when wrapInHtml is true
     * (content that is a whole page already is loaded as it is).
     */
    public static void setTextInWebView(WebView webView, String content, String hexColor, boolean wrapInHtml) {
        if (webView == null) {
            return;
        }
        // A null content loads an empty page rather than failing.
        String page = content == null ? "" : content;
        if (wrapInHtml) {
            page = getHTMLStringContentForWebView(page, hexColor);
        }
        // The page CSS sets no background, so with a transparent view the screen behind shows
        // through.
        webView.setBackgroundColor(Color.TRANSPARENT);
        // With a null base URL, relative links and images have no base to resolve against.
        webView.loadDataWithBaseURL(null, page, HTML_MIME_TYPE, HTML_ENCODING, null);
    }

    /**
     * As the 4-argument form; viewToHideWhenEmpty is hidden when there is no content and shown
     * otherwise.
     */
    public static void setTextInWebView(WebView webView, String content, String hexColor, boolean wrapInHtml, View viewToHideWhenEmpty) {
        // Whitespace-only content counts as empty. In that case the web view is not touched and
        // keeps whatever it showed before.
        if (TextUtils.isEmpty(content) || content.trim().length() == 0) {
            setViewVisibility(viewToHideWhenEmpty, View.GONE);
            return;
        }
        // The view is shown again, so one hidden by an earlier empty call reappears.
        setViewVisibility(viewToHideWhenEmpty, View.VISIBLE);
        setTextInWebView(webView, content, hexColor, wrapInHtml);
    }

    /*
     * ***************************************************
     * Links
     */

    public static void linkifyTextView(TextView textView, String regex, String scheme, Linkify.MatchFilter matchFilter, Linkify.TransformFilter transformFilter) {
        if (textView != null && !TextUtils.isEmpty(regex)) {
            // The regex is compiled on every call. Matches become links prefixed with scheme,
            // filtered by matchFilter and rewritten by transformFilter.
            Linkify.addLinks(textView, Pattern.compile(regex), scheme, matchFilter, transformFilter);
        }
    }

    public static void setClickableTextViewToURL(TextView textView, String label, String url, int color, Context context, boolean underline, TextUtilsCallback callback, QMAnalyticsHelper analyticsHelper) {
        // With null componentName, analyticsKey and objectId, reportAnalytics reports nothing on
        // tap.
        setClickableTextViewToURL(textView, label, url, color, context, underline, callback, analyticsHelper, null, null, null);
    }

    /**
     * Shows label; a tap tells callback, reports analyticsKey for componentName/objectId (when
     * given) and opens url in the browser.
     */
    public static void setClickableTextViewToURL(TextView textView, String label, final String url, int color, final Context context, boolean underline, final TextUtilsCallback callback, final QMAnalyticsHelper analyticsHelper, final String componentName, final String analyticsKey, final String objectId) {
        if (textView == null) {
            return;
        }
        // The label is shown even when there is no target, but the view is then not clickable.
        setLinkLabel(textView, label, color, underline);
        if (TextUtils.isEmpty(url)) {
            // Clearing the listener matters for reused views: a row bound earlier to a URL would
            // otherwise still open it.
            textView.setOnClickListener(null);
            textView.setClickable(false);
            return;
        }
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.urlClicked(url);
                }
                reportAnalytics(analyticsHelper, componentName, analyticsKey, objectId);
                // When no context is given, the tapped view's context is used.
                ActivityUtility.openInDeviceBrowser(context != null ? context : v.getContext(), url);
            }
        });
    }

    /**
     * Shows label; a tap tells callback and opens the e-mail app addressed to email.
     */
    public static void setClickableEmailTextView(TextView textView, String label, final String email, int color, final Context context, boolean underline, final TextUtilsCallback callback, QMAnalyticsHelper analyticsHelper) {
        if (textView == null) {
            return;
        }
        setLinkLabel(textView, label, color, underline);
        if (TextUtils.isEmpty(email)) {
            textView.setOnClickListener(null);
            textView.setClickable(false);
            return;
        }
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.emailClicked(email);
                }
                Context ctx = context != null ? context : v.getContext();
                // SENDTO with a mailto URI limits the choice to e-mail apps.
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", email.trim(), null));
                startActivity(ctx, intent);
            }
        });
    }

    /**
     * Shows label; a tap tells callback and opens the dialer with phone. With hideWhenEmpty the
     * view is hidden when there is no number.
     */
    public static void setClickablePhoneNumberTextView(TextView textView, String label, final String phone, int color, final Context context, boolean underline, boolean hideWhenEmpty, final TextUtilsCallback callback, QMAnalyticsHelper analyticsHelper) {
        if (textView == null) {
            return;
        }
        setLinkLabel(textView, label, color, underline);
        // A whitespace-only number counts as missing here.
        if (TextUtils.isEmpty(phone) || phone.trim().length() == 0) {
            textView.setOnClickListener(null);
            textView.setClickable(false);
            if (hideWhenEmpty) {
                textView.setVisibility(View.GONE);
            }
            return;
        }
        // Shown again explicitly so a reused view hidden for an empty number reappears.
        if (hideWhenEmpty) {
            textView.setVisibility(View.VISIBLE);
        }
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.phoneClicked(phone);
                }
                Context ctx = context != null ? context : v.getContext();
                // ACTION_DIAL only fills in the dialer and does not place the call.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phone.trim(), null));
                startActivity(ctx, intent);
            }
        });
    }

    private static void setLinkLabel(TextView textView, String label, int color, boolean underline) {
        String text = label == null ? "" : label;
        if (underline) {
            SpannableString underlined = new SpannableString(text);
            // The underline spans the whole label. An empty label gets an empty span.
            underlined.setSpan(new UnderlineSpan(), 0, text.length(), 0);
            textView.setText(underlined);
        } else {
            textView.setText(text);
        }
        textView.setTextColor(color);
    }

    private static void reportAnalytics(QMAnalyticsHelper analyticsHelper, String componentName, String analyticsKey, String objectId) {
        // Reports only when the helper, the component name and the key are all given. A null
        // objectId is sent as "".
        if (analyticsHelper != null && !TextUtils.isEmpty(componentName) && !TextUtils.isEmpty(analyticsKey)) {
            analyticsHelper.reportAnalyticsByKey(componentName, analyticsKey, objectId == null ? "" : objectId);
        }
    }

    private static void startActivity(Context context, Intent intent) {
        if (!(context instanceof android.app.Activity)) {
            // Starting an activity from a non-activity context, such as the application context,
            // needs FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // When no app handles the intent, the address or number is shown instead. For example,
            // "tel:5550100" shows "5550100".
            ActivityUtility.showShortToastMessage(context, intent.getData() == null ? "" : intent.getData().getSchemeSpecificPart());
        }
    }

    /*
     * ***************************************************
     * Keyboard and toasts
     */

    public static void hideKeyboardFromTextView(TextView textView) {
        if (textView == null) {
            return;
        }
        // The keyboard is hidden for the window the view is attached to, found through its window
        // token.
        InputMethodManager inputMethodManager = (InputMethodManager) textView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(textView.getWindowToken(), 0);
        }
    }

    public static void showKeyboardFrom(Window window, EditText editText) {
        if (editText != null) {
            // Focus comes first so the keyboard opens for this field. The window mode then asks
            // for the keyboard to be shown.
            editText.requestFocus();
        }
        if (window != null) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
    }

    public static void showToast(Context context, String message) {
        ActivityUtility.showShortToastMessage(context, message);
    }
}
