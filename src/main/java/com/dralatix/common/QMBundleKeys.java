/*
 * Holds the string keys screens use to put values into Intent extras and Bundles and read them
 * back, grouped by feature. A sender and its receiver match only on the string value, so renaming
 * a constant is harmless, while changing a value breaks every reader that uses the same literal.
 * Each value equals its constant's name, except the web view title key. DocumentViewer reads
 * DOCUMENT_VIEWER_DOC_URL and VideoPlayActivity reads VIDEOS_URI.
 */
package com.dralatix.common;

/**
 * Keys of the values passed in Bundles and Intent extras between screens. Where a screen reads
 * the same extra under a literal name, the key's value is that literal.
 */
public final class QMBundleKeys {

    /**
     * The private constructor keeps the class a plain holder of constants that is never
     * instantiated.
     */
    private QMBundleKeys() {
    }

    /*
     * Start-up
     */
    public static final String APPLICATION_START_EVENT_CHOSEN = "APPLICATION_START_EVENT_CHOSEN";
    public static final String APPLICATION_START_REQUEST_FOR_LOGIN = "APPLICATION_START_REQUEST_FOR_LOGIN";
    public static final String STARTUP_SEQUENCE_STEP_NAME = "STARTUP_SEQUENCE_STEP_NAME";

    /*
     * My profile
     */
    public static final String ATTENDEE_MY_PROFILE_PHOTO_TO_UPLOAD_HAS_BEEN_UPLOADED = "ATTENDEE_MY_PROFILE_PHOTO_TO_UPLOAD_HAS_BEEN_UPLOADED";
    public static final String ATTENDEE_MY_PROFILE_PHOTO_TO_UPLOAD_PATH = "ATTENDEE_MY_PROFILE_PHOTO_TO_UPLOAD_PATH";

    /*
     * Edit text dialog
     */
    public static final String DIALOG_TITLE = "DIALOG_TITLE";
    public static final String DIALOG_EDIT_CONTENT_FIELD_ID = "DIALOG_EDIT_CONTENT_FIELD_ID";
    public static final String DIALOG_EDIT_CONTENT_TEXT = "DIALOG_EDIT_CONTENT_TEXT";
    public static final String DIALOG_EDIT_CONTENT_CHARACTER_LIMIT = "DIALOG_EDIT_CONTENT_CHARACTER_LIMIT";

    /*
     * Documents and videos
     */
    public static final String DOCUMENT_VIEWER_DOC_URL = "DOCUMENT_VIEWER_DOC_URL";
    public static final String VIDEOS_URI = "VIDEOS_URI";

    /*
     * Events and tracks
     */
    public static final String EVENT_ID = "EVENT_ID";
    public static final String EVENT_TAB_INDEX = "EVENT_TAB_INDEX";
    public static final String EVENT_TRACKS_TRACK_ID = "EVENT_TRACKS_TRACK_ID";
    public static final String FRAGMENT_SHOW_SECTION_HEADER = "FRAGMENT_SHOW_SECTION_HEADER";

    /*
     * Photos
     */
    public static final String PHOTO_CAMERA = "PHOTO_CAMERA";
    public static final String PHOTO_IMAGE_BYTES = "PHOTO_IMAGE_BYTES";
    public static final String PHOTO_IMAGE_PATH = "PHOTO_IMAGE_PATH";
    public static final String PHOTO_RECORD_ID = "PHOTO_RECORD_ID";
    public static final String PHOTO_ROTATION = "PHOTO_ROTATION";

    /*
     * Search
     */
    public static final String SEARCH_INDEX = "SEARCH_INDEX";
    public static final String SEARCH_MESSAGE_FOLDER = "SEARCH_MESSAGE_FOLDER";

    /*
     * Surveys
     */
    public static final String SURVEY_ALLOW_MULTIPLE = "SURVEY_ALLOW_MULTIPLE";
    public static final String SURVEY_ANSWER_CHOICES = "SURVEY_ANSWER_CHOICES";
    public static final String SURVEY_OPEN_QUESTION_COMMENT = "SURVEY_OPEN_QUESTION_COMMENT";
    public static final String SURVEY_QUESTION_ID = "SURVEY_QUESTION_ID";
    public static final String SURVEY_QUESTION_IS_OPEN_ENDED = "SURVEY_QUESTION_IS_OPEN_ENDED";
    public static final String SURVEY_QUESTION_POSITION = "SURVEY_QUESTION_POSITION";
    public static final String SURVEY_RESULTS_SENT = "SURVEY_RESULTS_SENT";

    /*
     * Twitter
     */
    public static final String TWITTER_SCREEN_NAME = "TWITTER_SCREEN_NAME";

    /*
     * Web view screens (built by utility.QMWebViewBundleBuilder). The title is the activity
     * title extra every QMActionBarFragmentActivity reads.
     */
    public static final String QM_WEBVIEW_URL = "QM_WEBVIEW_URL";
    public static final String QM_WEBVIEW_CONTENT = "QM_WEBVIEW_CONTENT";
    public static final String QM_WEBVIEW_LOAD_FROM_WEB = "QM_WEBVIEW_LOAD_FROM_WEB";
    public static final String QM_WEBVIEW_ENABLE_ZOOMING = "QM_WEBVIEW_ENABLE_ZOOMING";
    public static final String QM_WEBVIEW_ENABLE_JAVASCRIPT = "QM_WEBVIEW_ENABLE_JAVASCRIPT";
    public static final String QM_WEBVIEW_LAUNCH_IN_DEFAULT_BROWSER = "QM_WEBVIEW_LAUNCH_IN_DEFAULT_BROWSER";
    /**
     * This is the only key whose value is not its own name, so a search for the value
     * "QM_WEBVIEW_TITLE_ACTIVITY" finds no reader; readers use "activity_title".
     */
    public static final String QM_WEBVIEW_TITLE_ACTIVITY = "activity_title";
    public static final String QM_WEBVIEW_DOWNLOAD_COMPONENT_NAME = "QM_WEBVIEW_DOWNLOAD_COMPONENT_NAME";
    public static final String QM_WEBVIEW_DOWNLOAD_OBJECT_ID = "QM_WEBVIEW_DOWNLOAD_OBJECT_ID";

    /*
     * Cached web service requests (quickstart.configuration.CachedRequestBundle)
     */
    public static final String WEBSERVICE_REQUEST_BUNDLE_APP_ID = "WEBSERVICE_REQUEST_BUNDLE_APP_ID";
    public static final String WEBSERVICE_REQUEST_BUNDLE_ATTENDEE_ID = "WEBSERVICE_REQUEST_BUNDLE_ATTENDEE_ID";
    public static final String WEBSERVICE_REQUEST_BUNDLE_CACHED_PARAMS = "WEBSERVICE_REQUEST_BUNDLE_CACHED_PARAMS";
    public static final String WEBSERVICE_REQUEST_BUNDLE_METHOD = "WEBSERVICE_REQUEST_BUNDLE_METHOD";
    public static final String WEBSERVICE_REQUEST_BUNDLE_METHOD_ID = "WEBSERVICE_REQUEST_BUNDLE_METHOD_ID";
    public static final String WEBSERVICE_REQUEST_BUNDLE_URL = "WEBSERVICE_REQUEST_BUNDLE_URL";
    public static final String WEBSERVICE_REQUEST_BUNDLE_RETRY_STATUS = "WEBSERVICE_REQUEST_BUNDLE_RETRY_STATUS";
}
