/*
 * Turns a fixed set of text keys into display strings for the current event, falling back to a
 * default the caller gives when no translation is used. Every lookup runs through the string-key
 * getString. That method first checks a developer flag, read once from shared preferences unless
 * setLocaleKeyIndicator has already set it; when the flag is on, every lookup returns the key
 * itself. Otherwise it resolves the current quick event, or the container event, and asks that
 * event's localer for the key. The enum overloads pass the constant's name as the key and, when
 * arguments are given, fill placeholders through format.
 */
package com.dralatix.quickstart.localization;

import android.text.TextUtils;

import com.dralatix.application.QMApplication;
import com.dralatix.quickstart.configuration.QMMultiEventManager;
import com.dralatix.quickstart.configuration.QMMultiEventManagerImpl;
import com.dralatix.quickstart.configuration.QMQuickEvent;
import com.dralatix.utility.QMSPManagerImpl;
import com.dralatix.utility.QMSharedPreferenceManager;

import java.text.MessageFormat;

import net.sqlcipher.database.SQLiteException;

/**
 * Each constant is a lookup key: the overloads taking an L call toString, which this enum does not
 * override, so the constant's exact name is the key. Renaming a constant therefore changes which
 * stored translation it finds.
 */
public enum L {
    ALERT_ADD_MESSAGE,
    ALERT_ALERT_TITLE,
    ALERT_APP_EXIT_MESSAGE,
    ALERT_CANCELLING,
    ALERT_CHECKING_FOR_UPDATES,
    ALERT_CONFIRM_TITLE,
    ALERT_CONFIRM_SUBMIT_SURVEY,
    ALERT_CONNECTING,
    ALERT_CONNECTION_ERROR_TITLE,
    ALERT_CONNECTION_ERROR_MESSAGE,
    ALERT_DATA_UPDATE_ERROR,
    ALERT_DATABASE_DOWNLOAD,
    ALERT_DATABASE_UPDATE_MESSAGE,
    ALERT_DELETE_CONFIRM_MESSAGE,
    ALERT_DOWNLOADING,
    ALERT_EMPTY_MESSAGE,
    ALERT_EMPTY_POST,
    ALERT_EMAIL_IN_USE,
    ALERT_EMAIL_TITLE,
    ALERT_ERROR_MESSAGE,
    ALERT_ERROR_SUBMITTING_CONTENT,
    ALERT_ERROR_TITLE,
    ALERT_EVENT_ID_INVALID_TITLE,
    ALERT_EVENT_ID_INVALID_MESSAGE,
    ALERT_EVENT_EXISTING_MESSAGE,
    ALERT_EVENT_ID_MISSING_MESSAGE,
    ALERT_EVENT_INSTALL_ERROR,
    ALERT_EVENT_NOT_AVAILABLE,
    ALERT_EXISTING_EVENT,
    ALERT_FAVOURITE,
    ALERT_FAVOURITE_FAILED,
    ALERT_FIELD_MISSING_TITLE,
    ALERT_FOLLOW,
    ALERT_FOLLOW_FAILED,
    ALERT_INCORRECT_FORMAT_MESSAGE,
    ALERT_LIKEMINDED_CALCULATING_MESSAGE,
    ALERT_LOADING_MESSAGE,
    ALERT_LOGIN_FAILED_TITLE,
    ALERT_LOGIN_INCORRECT_MESSAGE,
    ALERT_LOGIN_MISSING_FIELDS_MESSAGE,
    ALERT_LOGGING_IN_MESSAGE,
    ALERT_MESSAGE_CACHED,
    ALERT_MESSAGE_SENT,
    ALERT_MSG_MISSING_ATTENDEE_MESSAGE,
    ALERT_LANGUAGE_SELECT_ERROR,
    ALERT_LOGIN_REQUIRED_MESSAGE,
    ALERT_MAIL_MY_FAVOURITE_TITLE,
    ALERT_MAIL_MY_FAVOURITE_MESSAGE,
    ALERT_MY_NOTES_CLOSE_WITHOUT_SAVING_MESSAGE,
    ALERT_NO,
    ALERT_NO_CONNECTION_GAME_MESSAGE,
    ALERT_NO_CONNECTION_TITLE,
    ALERT_NO_CONNECTION_MESSAGE,
    ALERT_NO_LANGUAGES_MESSAGE,
    ALERT_PLEASE_CALL,
    ALERT_PHOTO_UPLOAD_MESSAGE,
    ALERT_PHOTO_SIZE_TOO_BIG,
    ALERT_PHOTO_UPLOAD_DONE_MESSAGE,
    ALERT_PROFILE_SAVE_FAILED_MESSAGE,
    ALERT_PSW_INVALID_TITLE,
    ALERT_PSW_MISSING_MESSAGE,
    ALERT_QA_EMPTY_TITLE,
    ALERT_QA_EMPTY_MESSAGE,
    ALERT_QRCODE_INVALID_MESSAGE,
    ALERT_QUICKMEETINGS_CONFIRM_CANCEL_MESSAGE,
    ALERT_QUICKMEETINGS_RESPONSE_SENT_MESSAGE,
    ALERT_QUICKMEETINGS_UNABLE_TO_CANCEL_MESSAGE,
    ALERT_QUICKMEETINGS_UNABLE_TO_RESPOND_MESSAGE,
    ALERT_QUESTION_CANCEL_MEETING_MESSAGE,
    ALERT_REQUIRED_MESSAGE,
    ALERT_RETWEET,
    ALERT_RETWEET_FAIL,
    ALERT_SAVING,
    ALERT_SEARCH_LOGIN_REQUIRED_MESSAGE,
    ALERT_SENDING,
    ALERT_LOST_CHANGE_MESSAGE,
    ALERT_REMOVE_MESSAGE,
    ALERT_REMOVING_PHOTO,
    ALERT_SENDING_RESPONSE_MESSAGE,
    ALERT_SESSION_CHECK_IN_NOT_ALLOWED,
    ALERT_SESSION_QA_SUBMITTED_MESSAGE,
    ALERT_SESSION_QA_SUBMIT_FAILED,
    ALERT_SETTING_LANGUAGE,
    ALERT_SNAP_EVENT_DEL_MESSAGE,
    ALERT_SNAPAPP_NOT_AVAILABLE_MESSAGE,
    ALERT_SNAPAPP_EVENT_DOWNLOAD_FAIL_MESSAGE,
    ALERT_SPEAKOUT_POST_MESSAGE,
    ALERT_SURVEY_ANSWER_ALL_QUESTIONS_MESSAGE,
    ALERT_TWITTER_LOGOUT,
    ALERT_TWITTER_SEND_SUCCESS,
    ALERT_TWITTER_SEND_FAIL,
    ALERT_UNFAVOURITE,
    ALERT_UNFAVOURITE_FAILED,
    ALERT_UNFOLLOW,
    ALERT_UNFOLLOW_FAILED,
    ALERT_VERIFYING_EVENT_ID,
    ALERT_VIDEO_NOT_AVAILABLE_MESSAGE,
    ALERT_WIFI,
    ALERT_MY_SCHEDULE_IS_READ_ONLY_MESSAGE,
    ALERT_YES,
    
    
    BUTTON_ACCEPT,
    BUTTON_ADD_EVENT,
    BUTTON_ADD_NOTE,
    BUTTON_ADD_TO_CALENDAR,
    BUTTON_ADD_TO_MYSCHEDULE,
    BUTTON_ACK,
    BUTTON_ADD_CONTACT,
    BUTTON_ADD_TO_BRIEFCASE,
    BUTTON_BACK,
    BUTTON_CALL,
    BUTTON_CANCEL,
    BUTTON_CANCEL_MEETING,
    BUTTON_COMPOSE_MESSAGE,
    BUTTON_DECLINE,
    BUTTON_DECLINE_MSG,
    BUTTON_DELETE,
    BUTTON_DISCARD,
    BUTTON_DONE,
    BUTTON_DOWNLOAD,
    BUTTON_EDIT_NOTES,
    BUTTON_EMAIL,
    BUTTON_EVENT_ID,
    BUTTON_EXPORT_NOTES,
    BUTTON_FIND,
    BUTTON_FORWARD,
    BUTTON_FULL_SCHEDULE,
    BUTTON_GO_TO_THIS_EVENT,
    BUTTON_INVITE_TO_MEETING,
    BUTTON_LOGIN,
    BUTTON_LOGOUT,
    BUTTON_OK,
    BUTTON_REMOVE_SCHEDULE,
    BUTTON_REPORT,
    BUTTON_PHOTO_UPLOAD,
    BUTTON_QA,
    BUTTON_REMOVE_PHOTO,
    BUTTON_REPLY,
    BUTTON_RETRY,
    BUTTON_SAVE,
    BUTTON_SAVE_NOTE,
    BUTTON_SCAN_A_CODE,
    BUTTON_SEARCH,
    BUTTON_SEND,
    BUTTON_SUBMIT,
    BUTTON_UPLOAD,
    BUTTON_WEBSITE,
    BUTTON_VIEW_DOCUMENT,
    
    
    HEADING_INVITE_ATTENDEES,
    
    
    LABEL_ABOUT,
    LABEL_ACCEPTED,
    LABEL_ACTIVITY_FEED_ANDROID_TWITTER_LOGIN_BODY,
    LABEL_ACTIVITY_INDICATOR_LOAD_MAP,
    LABEL_ACTIVITY_INDICATOR_UPLOAD_PHOTO,
    LABEL_ADMIN,
    LABEL_ADD_TO_COMPONENT,
    LABEL_ADDRESS,
    LABEL_ALL,
    LABEL_APPLICATION_SETTINGS,
    LABEL_APPLYING_UPDATES,
    LABEL_ATTENDEE,
    LABEL_BOOTH_NUMBER,
    LABEL_CANCELLED,
    LABEL_COMPANY,
    LABEL_CONFIRM,
    LABEL_CONTACT,
    LABEL_CORRECT,
    LABEL_CURRENT,
    LABEL_DECLINED,
    LABEL_DECLINE_MEETING_TITLE,
    LABEL_DESCRIPTION,
    LABEL_DETAILS,
    LABEL_DOWNLOAD,
    LABEL_DOWNLOADING,
    LABEL_DOWNLOAD_UPDATES_MSG,
    LABEL_DOWNLOAD_UPDATES_TITLE,
    LABEL_EDIT,
    LABEL_EDIT_MY_NOTE_TITLE,
    LABEL_EDIT_PHOTO,
    LABEL_EMPTY_ARTICLES,
    LABEL_EMPTY_ATTENDEES_TITLE,
    LABEL_EMPTY_DOCUMENTS_TITLE,
    LABEL_EMPTY_DOCUMENTS_MESSAGE,
    LABEL_EMPTY_EXHIBITORS,
    LABEL_EMPTY_GALLERY,
    LABEL_EMPTY_GALLERY_MESSAGE,
    LABEL_EMPTY_INFO_BOOTH,
    LABEL_EMPTY_MAPS_TITLE,
    LABEL_EMPTY_MESSAGE_BOX,
    LABEL_EMPTY_MY_DOCUMENT_TITLE,
    LABEL_EMPTY_MY_BRIEFCASE_MESSAGE,
    LABEL_EMPTY_MY_SCHEDULE_TITLE,
    LABEL_EMPTY_MY_SCHEDULE_MESSAGE,
    LABEL_EMPTY_MY_EXHIBITORS_TITLE,
    LABEL_EMPTY_MY_EXHIBITORS_MESSAGE,
    LABEL_EMPTY_MY_NOTES_TITLE,
    LABEL_EMPTY_QUICKMEETINGS_TITLE,
    LABEL_EMPTY_SESSION_QA_MESSAGE,
    LABEL_EMPTY_SURVEYS_TITLE,
    LABEL_EMPTY_VENUES,
    LABEL_EMPTY_WHATS_ON_TITLE,
    LABEL_EMPTY_WHATS_ON_MESSAGE,
    LABEL_EMPTY_SPEAKERS,
    LABEL_EMPTY_SPEAKOUT_MESSAGE,
    LABEL_EMPTY_SPEAKOUT_TITLE,
    LABEL_EMPTY_SPONSORS_TITLE,
    LABEL_EMPTY_VIDEOS,
    LABEL_ENTER_DECLINE_MESSAGE,
    LABEL_ENTER_YOUR_ANSWER,
    LABEL_DAY_AGO,
    LABEL_DAYS_AGO,
    LABEL_DOCUMENTS,
    LABEL_DATE,
    LABEL_DELETE,
    LABEL_DOWNLOAD_IN_PROGRESS,
    LABEL_ENTER_YOUR_NOTE,
    LABEL_ENDS,
    LABEL_EVENT,
    LABEL_EXHIBITOR,
    LABEL_EVENTS_HEADER,
    LABEL_FILTER,
    LABEL_FORWARD,
    LABEL_FUTURE,
    LABEL_GALLERY,
    LABEL_GAME_INSTRUCTIONS,
    LABEL_GAME_LEADERBOARD,
    LABEL_GAME_QR_ZONE,
    LABEL_GAME_QR_ZONE_INSTRUCTIONS,
    LABEL_GAME_YOU,
    LABEL_GAMIFICATION_INSTRUCTIONS,
    LABEL_GENERAL,
    LABEL_HAPPENING_NOW,
    LABEL_HOME,
    LABEL_HOUR_AGO,
    LABEL_HOURS_AGO,
    LABEL_INBOX,
    LABEL_INCORRECT,
    LABEL_INFO,
    LABEL_INVALID_QR,
    LABEL_INVALID_QR_MSG,
    LABEL_INVITATION_FROM,
    LABEL_INVITATION_RESPONSE,
    LABEL_INVITE_RESPONSES_TITLE,
    LABEL_INVITES_TITLE,
    LABEL_INVITEES_TITLE,
    LABEL_LANGUAGE,
    LABEL_LOCATION,
    LABEL_LOGIN,
    LABEL_LOGIN_REQUIRED,
    LABEL_LUMI_SESSION_MESSAGE,
    LABEL_LUMI_JOININ_TITLE,
    ALERT_LUMI_LEAVE_JOININ_MESSAGE,
    LABEL_LUMI_LOGIN_FAIL_TITLE,
    LABEL_LUMI_LOGIN_FAIL_MESSAGE,
    LABEL_MAP,
    LABEL_MAP_LANDMARKS,
    LABEL_MEETING_INVITES_TITLE,
    LABEL_MESSAGE_UNREAD_NOTIFICATION,
    LABEL_MESSAGES,
    LABEL_MINUTE_AGO,
    LABEL_MINUTES_AGO,
    LABEL_MY_NOTES,
    LABEL_MY_SCHEDULE,
    LABEL_MY_PROFILE_TITLE,
    LABEL_NEW_MEETING_TITLE,
    LABEL_NEW_NOTE,
    LABEL_NEW_POST_TITLE,
    LABEL_NOTIFICATION_DOWNLOAD_COMPLETE,
    LABEL_NOTIFICATION_NO_UPDATE_FOUND,
    LABEL_NO_DETAILS_AVAILABLE,
    LABEL_NO_EVENTS_AVAILABLE_NOW,
    LABEL_NO_RESULTS_FOUND_MESSAGE,
    LABEL_NO_TWEETS,
    LABEL_TWITTER_UNAVAILABLE,
    LABEL_NOTES,
    LABEL_NOW,
    LABEL_OR,
    LABEL_PAST,
    LABEL_PASSWORD,
    LABEL_PENDING,
    LABEL_PHOTO_DESCRIPTION,
    LABEL_PHOTO_UPLOAD,
    LABEL_PHOTO_SHARE,
    LABEL_PHOTO_SHARE_SUBJECT,
    LABEL_POSTED_ON,
    LABEL_PROGRESS,
    LABEL_PROGRESS_SUBMITTING,
    LABEL_PRIVACY_SETTINGS,
    LABEL_PULL_REFRESH,
    LABEL_QUIZZES,
    LABEL_REFRESH,
    LABEL_REMOVE,
    LABEL_REMOVE_FROM_COMPONENT,
    LABEL_REPLY,
    LABEL_SAVE_SETTING_SUCCESS,
    LABEL_SCORE_PENDING,
    LABEL_SCORE_PENDING_MESSAGE,
    LABEL_SNAP_ENTER_ID,
    LABEL_SEARCH,
    LABEL_SELECT_LANGUAGE,
    LABEL_SEARCH_NAME,
    LABEL_SEARCH_NO_RESULTS,
    LABEL_SEARCH_MESSAGE_FROM,
    LABEL_SEARCH_MESSAGE_SUBJECT,
    LABEL_SEARCH_MESSAGE_TO,
    LABEL_SEARCH_UNAVAILABLE,
    LABEL_SECOND_AGO,
    LABEL_SECONDS_AGO,
    LABEL_SENT_CONFIRMATION,
    LABEL_SESSION_QA_INSTRUCTIONS,
    LABEL_SESSIONS,
    LABEL_SETTINGS,
    LABEL_SNAP_ADD_EVENTS,
    LABEL_STARTING_SOON,
    LABEL_STARTS,
    LABEL_SENT,
    LABEL_SESSION_QA_TITLE,
    LABEL_SESSION_QA_QUESTION,
    LABEL_SNAP_FIND_EVENTS,
    LABEL_SNAP_NO_EVENTS,
    LABEL_SPEAKER,
    LABEL_SPEAKOUT_MESSAGE,
    LABEL_SUBJECT,
    LABEL_SUBJECT_TITLE,
    LABEL_SURVEYS,
    LABEL_SURVEY_CHOOSE_ONE_INSTRUCTION,
    LABEL_SURVEY_CHOOSE_AT_LEAST_ONE_INSTRUCTION,
    LABEL_SURVEY_COMPLETE,
    LABEL_TITLE,
    LABEL_TIME,
    LABEL_TO,
    LABEL_TWEET_TITLE,
    LABEL_APP_UPDATE_TITLE,
    LABEL_APP_UPDATE_MESSAGE,
    LABEL_UNABLE_TO_SEND_SURVEY,
    LABEL_USERNAME,
    LABEL_VENUES,
    LABEL_WEBSITE,
    LABEL_YOU_SCORED,
    LABEL_YES,
    LABEL_NO,
    ALERT_QRCODE_SCAN_MESSAGE,
    
    UPDATE_APP_MESSAGE,
    UPDATE_APP_TITLE,
    UPDATE_APP_BUTTON,
    NOTIFICATION_Inviting_Attendee,

    ALERT_FLAG_CONTENT_TITLE,
    ALERT_FLAG_CONTENT_MESSAGE,
    ALERT_FLAG_CONTENT_FAILED,
    
    DIALOG_UPLOAD_PHOTO,
    OPTION_CAPTURE_PHOTO,
    OPTION_CHOOSE_FROM_GALLERY,
    
    MESSAGE_MISSING_FIELDS,
    MESSAGE_INCONSISTENT_TIME,
    NOTIFICATION_ACKNOWLEDGING,

    SNAP_ID_CODE_DESCRIPTION,
    SNAP_ID_CODE_HINT,
    SNAP_LOOKING_FOR_EVENT,
    SNAP_UNLOCKING_EVENT_MSG,
    SNAP_PWD_REQUIRED,

    LABEL_EXHIBITOR_FILE_UNLOCKED_INSTRUCTION,
    ALERT_EXHIBITOR_FILE_UNLOCKED,
    ALERT_DUPLICATE_EXHIBITOR_FILE_MESSAGE,
    ALERT_EMPTY_CODE_SUBMIT,
    ALERT_INVALID_CODE,
    LABEL_ENTER_PIN_CODE,
    BUTTON_SCAN_QR,
    ALERT_DUPLICATE_CONTACT_MESSAGE,
    ALERT_INVALID_SELF_CODE,
    
    LABEL_CONTACTS_TITLE,
    LABEL_CONTACT_EXCHANGED,
    LABEL_EMPTY_CONTACT_EXCHANGE_MESSAGE,
    LABEL_EMPTY_CONTACT_EXCHANGE_MESSAGE_PIN,
    LABEL_EMPTY_CONTACT_EXCHANGE_MESSAGE_QR,
    LABEL_EMPTY_CONTACT_EXCHANGE_TITLE,
    LABEL_PIN_UNASSIGNED,
    LABEL_YOUR_PINCODE,
    ALERT_DUPLICATE_CHECK_IN_MESSAGE,
    LABEL_ATTENDED_SESSIONS,
    LABEL_CHECKED_IN,
    LABEL_EMPTY_SESSION_CHECK_IN_MESSAGE,
    LABEL_EMPTY_SESSION_CHECK_IN_MESSAGE_QR,
    LABEL_EMPTY_SESSION_CHECK_IN_MESSAGE_PIN,
    LABEL_EMPTY_SESSION_CHECK_IN_TITLE,
    ALERT_NO_ACCESS_MESSAGE,
    ALERT_NO_ACCESS_TITLE,
    ALERT_DUPLICATE_LEAD_MESSAGE,
    LABEL_EMPTY_LEAD_GENERATION_MESSAGE,
    LABEL_EMPTY_LEAD_GENERATION_MESSAGE_QR,
    LABEL_EMPTY_LEAD_GENERATION_MESSAGE_PIN,
    LABEL_EMPTY_LEAD_GENERATION_TITLE,
    LABEL_LEAD_GENERATED,
    LABEL_LEADS_TITLE,
    
    LABEL_SET_INTERESTS,
    LABEL_EDIT_INTERESTS,
    LABEL_INTERESTS,
    LABEL_LIKEMINDED_SET_HEADER,
    ALERT_LIKEMINDED_INITIAL_TOAST,
    ALERT_LIKEMINDED_RETRIEVE_FAILED_MESSAGE,
    ALERT_LIKEMINDED_SAVE_FAILED_MESSAGE,
    LABEL_EMPTY_LIKEMINDED_MESSAGE,
    LABEL_EMPTY_LIKEMINDED_FAIL,
    
    /**
     * These three keys keep lower camel case, and the lookup uses each name exactly as written, so
     * the stored keys must use this same casing.
     */
    componentDocumentsTitle,
    componentSpeakersTitle,
    componentSurveysTitle;
    
    /**
     * Null means the flag has not been resolved yet. Once it is non-null, whether read from
     * preferences or set through setLocaleKeyIndicator, every later lookup reuses it without
     * reading preferences again.
     */
    private static Boolean SHOW_LOCALE_KEY_IND;
    private static String TAG = L.class.getName();

    /**
     * Calling this before the first lookup means the preference is never read. Calling it later
     * replaces the cached value for all later lookups.
     */
    public static void setLocaleKeyIndicator(boolean showLocaleKey) {
        SHOW_LOCALE_KEY_IND = showLocaleKey;
    }
    
    /**
     * Resolves one key to text. Returns defaultString when the key is null or empty, when the
     * event has localization disabled, when the localer throws SQLiteException, or when the
     * localer yields an empty string.
     */
    public static String getString(String key, String defaultString) {
        
        // Only a call that finds no cached flag builds a preference manager. The stored boolean
        // defaults to false, so without that setting, translations are returned as normal.
        if (SHOW_LOCALE_KEY_IND == null) {
            QMSharedPreferenceManager qmSharedPreferenceManager = new QMSPManagerImpl(QMApplication.context);
            SHOW_LOCALE_KEY_IND = new Boolean(qmSharedPreferenceManager.getBooleanSharedPreferences("settingDev_showLocaleKey", false));
        }
        // With the flag on, the raw key is shown in place of any text. For example,
        // getString(L.BUTTON_OK, "OK") returns "BUTTON_OK", so each label on screen shows its key.
        // The enum overload then passes that key to format, which leaves it unchanged because it
        // has no braces.
        if (SHOW_LOCALE_KEY_IND) {
            return key.toString();
        }
        // Strings come from the event whose id is the current quick event id. When no event is
        // found for that id, the container event supplies the locale setting and the localer
        // instead.
        QMMultiEventManager multiEventManage = QMMultiEventManagerImpl.getInstance();
        QMQuickEvent qpEvent = multiEventManage.getQuickEvent(multiEventManage.getCurrentQuickEventId());
        if(qpEvent == null)
            qpEvent = multiEventManage.getContainerQuickEvent();
        // TextUtils.isEmpty accepts null, so a null or empty key skips the lookup just as a
        // disabled locale does.
        if (TextUtils.isEmpty(key) || !qpEvent.isLocaleEnabled()) {
            return defaultString;
        } else {
            // value starts empty so that a lookup that throws falls through to the default. result
            // holds the default until a non-empty value replaces it.
            String value = "";
            String result = defaultString;
            try{
                // The default is passed on to the localer as well, and the method then applies its
                // own empty check to whatever comes back.
                value = qpEvent.getLocaler().getString(key, defaultString);
            }
            catch(SQLiteException e){
                // lookup failed: fall back to the default string
            }
            // An empty translation counts as a missing one. For example, if the localer returns ""
            // for ALERT_YES, the caller's default is returned rather than blank text.
            if (!TextUtils.isEmpty(value)) {
                result = value;
            }
            return result;
        }
    }

    /**
     * Fills numbered placeholders such as {0} with args using java.text.MessageFormat. Because of
     * that, single quotes in a message that contains a brace follow MessageFormat's quoting rules.
     */
    public static String format(String message, String... args) {
        // Text that is empty or has no "{" is returned as is, skipping MessageFormat; for example,
        // format("Saved", "x") returns "Saved". Otherwise, format("{0} days ago", "3") returns "3
        // days ago". Placeholders with no matching argument stay in the output as written, so
        // format("{1} of {0}", "2") gives "{1} of 2".
        return message.equals("") || !message.contains("{") ? message : MessageFormat.format(message, (Object []) args);
    }

    /**
     * Passes a null argument array, so the looked-up text is returned unformatted and any braces
     * in it stay literal.
     */
    public static String getString(L key, String defaultString) {
        return getString(key, defaultString, null);
    }

    /**
     * Looks up the constant's name, then runs format only when args is non-null. For example, with
     * stored text "{0} minutes ago" and args "5", this returns "5 minutes ago". An empty args
     * array still goes through format, which leaves any "{0}" in place.
     */
    public static String getString(L key, String defaultString, String... args) {
        String text = getString(key.toString(), defaultString);
        if (args != null) {
            text = format(text, args);
        }
        return text;
    }

}
