/*
 * A profile and settings screen fragment for the signed-in user. When a user is logged in and an
 * attendee component exists, it builds one editable row per configured attendee list item,
 * creating each row's view holder by reflection from the item's name. It saves the rows through
 * the settings component and runs a photo flow: pick from gallery or camera, then a crop screen,
 * then upload. It also shows the interests, language and login/logout controls. bindContents
 * rebuilds the screen each time it runs: from initUI, from onStart and after a login result. The
 * pending photo path and its upload flag live in fields that survive recreation through the saved
 * instance state.
 */
package com.dralatix.conference.settings.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.attendees.QMAttendeesComponent;
import com.dralatix.conference.attendees.dao.AttendeeDAO;
import com.dralatix.conference.attendees.model.MY_PROFILE_OPTION_KEY_VIEW_HOLDER_MAP;
import com.dralatix.conference.attendees.model.QMAttendee;
import com.dralatix.conference.core.user.QMUserManager;
import com.dralatix.conference.languages.AvailableLanguagesFragmentActivity;
import com.dralatix.conference.likeminded.QMLikeMindedComponent;
import com.dralatix.conference.likeminded.dao.LikeMindedDAO;
import com.dralatix.conference.likeminded.model.QMLikeMinded;
import com.dralatix.conference.logon.QMLogonComponent;
import com.dralatix.conference.settings.QMSettingsComponent;
import com.dralatix.conference.settings.profileViewHolders.MyProfileItemViewHolder;
import com.dralatix.conference.settings.profileViewHolders.MyProfilePhotoActionListener;
import com.dralatix.conference13.R;
import com.dralatix.core.tools.log.QL;
import com.dralatix.developer.QMDeveloperTools;
import com.dralatix.qmactivity.AlertDialogFragmentListener;
import com.dralatix.qmactivity.QMAlertDialogFragment;
import com.dralatix.qmactivity.QMEditTextDialogFragment;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.qmactivity.QMProgressDialogFragment;
import com.dralatix.qmstylesheet.QMStyleSheet;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.configuration.event.QMListItem;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.BitmapDrawableUtility;
import com.dralatix.utility.DrawableUtility;
import com.dralatix.utility.TextUtility;
import com.dralatix.utility.picasso.QPicQMContext;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Serves as the callback target for text-edit dialogs, alert dialogs, photo actions raised by the
 * row holders and the photo-source chooser; each callback below routes to the save, photo or
 * dialog handlers in this class.
 */
public class MyProfileFragment extends QMFragment implements QMEditTextDialogFragment.EditTextDialogFragmentListener, AlertDialogFragmentListener, MyProfilePhotoActionListener, PhotoChooseSourceDialogFragment.PhotoChooseListener{

    /**
     * Used as the log tag when a configured profile key has no matching view holder mapping.
     */
    private static final String TAG = MyProfileFragment.class.getName();
    
    /**
     * Field id that onEditTextDialogComplete matches to route the edited text into the bio row's
     * holder.
     */
    public static final int DIALOG_FIELD_BIO = 66;
    /**
     * Id of the save-failure alert; updateUICallback passes it both as the dialog id and as the
     * target request code, so the retry button comes back to onPositiveButtonClicked.
     */
    public static final int DIALOG_ALERT_SAVE_ERROR = 67;
    /**
     * Id of the one-time like-minded notification alert that onResume may show.
     */
    public static final int DIALOG_ALERT_LIKE_MINDED_NOTIFICATION = 68;
    
    /**
     * When a result with this request code comes back OK, onActivityResult simply rebinds the
     * whole screen.
     */
    private static final int INTENT_LOGIN = 56;
    /**
     * Request code of the crop screen; its OK result carries the cropped photo path under
     * PHOTO_IMAGE_PATH.
     */
    private static final int INTENT_PHOTO_CROP = 57;
    /**
     * Request code for camera capture; the result is read from mProfilePhotoChooseUriTemp because
     * the camera writes the image to that URI, not into the returned intent.
     */
    private static final int INTENT_CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 222;
    /**
     * Request code for the content picker; the chosen image URI comes back in the result intent's
     * data.
     */
    private static final int INTENT_ACTIVITY_SELECT_IMAGE_REQUEST_CODE = 122;

    /**
     * Set to true only after the upload callback has saved the returned URL;
     * setPathToPhotoToUpload resets it to false. Together with the path it decides whether
     * onResume uploads or only shows the photo.
     */
    private boolean mPhotoToUploadHasBeenUploadedSuccessfully = false;
    /**
     * Path of the cropped photo waiting to be shown or uploaded; it is saved in
     * onSaveInstanceState and restored in onCreateView, so a recreated fragment resumes the same
     * upload.
     */
    private String mPathToPhotoToUpload;

    /**
     * Ordered record of left/right developer button presses; it is cleared after a recognised
     * combination or once it holds more than 50 entries.
     */
    private ArrayList<QMDeveloperTools.DEV_CONSOLE_KEYS> mDevConsoleKeyLog = new ArrayList<QMDeveloperTools.DEV_CONSOLE_KEYS>();

    private ImageView mProfileBackgroundView;
    private ScrollView mProfileContentView;
    private View mProfileInfoView;
    private View mProfileInterestsView;
    private View mProfilePrivacyView;
    private View mProfileLanguageView;
    private View mProfileLoginView;
    private ViewGroup mProfileDetailsInfoView;
    private View mProfileInterestsSectionHeader;
    private View mProfilePrivacySettingsSectionHeader;
    private View mProfileLanguageSectionHeader;
    private TextView mProfileFullNameTV;
    private TextView mInterestsTV;
    private View mChangeLanguageView;
    private TextView mChangeLanguageLabelTV;
    private TextView mChangeLanguageTV;
    private Button mButtonLogout;
    private Button mButtonDevConsoleLeft;
    private Button mButtonDevConsoleRight;

    /**
     * Maps a list item name (the option key) to its holder, but only for rows that are actually
     * shown. Save, bio edit and photo updates look holders up here; a logged-in rebind clears it
     * first.
     */
    private Map<String, MyProfileItemViewHolder> mProfileEditViewMap = new HashMap<String, MyProfileItemViewHolder>();
    /**
     * Generated row views in configuration order; bindMyProfileEditFields adds them to
     * mProfileDetailsInfoView in this order.
     */
    private ArrayList<View> mProfileDetailInfoEditViews = new ArrayList<View>();
    /**
     * Only whether this list is empty is read, to show or hide the privacy section header.
     */
    private ArrayList<View> mProfileDetailPrivacyViews = new ArrayList<View>();
	/**
	 * Set by the text watcher after any edit and cleared after a successful save; exposed through
	 * isDirty().
	 */
	private boolean isDirty = false;

    /**
     * Stays -1 until bindContents counts the like-minded categories; a count of exactly 1 makes
     * the interests click open that single category directly.
     */
    protected int numberOfLikeMindedCategories = -1;
    /**
     * Id of the first category row, used only when exactly one category exists.
     */
    protected long singleCategoryId;
    
    /**
     * The logged-in user's attendee record; every view holder is given this same instance, so
     * their edits land on it until save() is called. It is invalidated before reloading and in
     * onDestroy.
     */
    private QMAttendee mAttendee;
    private AttendeeDAO mAttendeeDAO;
    private QMAttendeesComponent mAttendeeComponent;
    private QMSettingsComponent mSettingsComponent;
    /**
     * Created lazily so that every field can share one watcher instance.
     */
    private TextWatcher mDirtyTextWatcher;

    /**
     * Output URI handed to the camera; it is saved under "cameraImageUri" so a capture result can
     * still be processed after the fragment is recreated.
     */
    private Uri mProfilePhotoChooseUriTemp;

    protected QMLikeMindedComponent mLikeMindedComponent;

    /**
     * Holds the like-minded notification alert shown from onResume.
     */
    protected QMAlertDialogFragment qmLikeMindedNotificationDialogFragment;
    /**
     * Holds the loading dialog shown by showProgressDialog so that hideProgressDialog can remove
     * that exact instance.
     */
    protected QMProgressDialogFragment qmProgressDialogFragment;

	/**
	 * The bundle becomes the fragment arguments; onActivityResult later merges them into the
	 * extras of the crop intent.
	 */
	public static final MyProfileFragment newInstance(Bundle bundle) {
		MyProfileFragment f = new MyProfileFragment();
		f.setArguments(bundle);
		return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restores the camera output URI written by onSaveInstanceState; an empty or missing value
        // leaves the field null.
        if (savedInstanceState != null) {
            String cameraImageUri = savedInstanceState.getString("cameraImageUri");
            if (!TextUtils.isEmpty(cameraImageUri)) {
                mProfilePhotoChooseUriTemp = Uri.parse(cameraImageUri);
            }
        }
    }

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    super.onCreateView(inflater, container, savedInstanceState);
	    // onSaveInstanceState writes the path and the flag together, and only when the path is
	    // non-empty, so when the path key is present both values are meaningful; a missing flag
	    // defaults to false, which means the photo is uploaded again.
	    if (savedInstanceState != null && savedInstanceState.containsKey(QMBundleKeys.ATTENDEE_MY_PROFILE_PHOTO_TO_UPLOAD_PATH)) {
	    	mPathToPhotoToUpload = savedInstanceState.getString(QMBundleKeys.ATTENDEE_MY_PROFILE_PHOTO_TO_UPLOAD_PATH);
    		mPhotoToUploadHasBeenUploadedSuccessfully = savedInstanceState.getBoolean(QMBundleKeys.ATTENDEE_MY_PROFILE_PHOTO_TO_UPLOAD_HAS_BEEN_UPLOADED, false);
	    }
	    // Returns the view held in mView instead of inflating one here.
	    return mView;
    }
	
	@Override
	protected void initUI() {
	    super.initUI();
	    setupFragment(mView);
	    styleViews();
	    bindContents();
	}


	@Override
	protected boolean providesOptionsMenu() {
	    // Turns on the options menu, which carries the save item.
	    return true;
	}
	
	@Override
	protected void setupFragment(View view) {
	    super.setupFragment(view);
	    // The fragment's own component is cast to the settings component. The attendee and
	    // like-minded components are looked up by name and may be null, and the DAO is null
	    // whenever the attendee component is missing.
	    mSettingsComponent = (QMSettingsComponent)qmComponent;
	    mAttendeeComponent = (QMAttendeesComponent)getQMQuickEvent().getQMComponentsByName().get(QMAttendeesComponent.getComponentName());
        mAttendeeDAO = mAttendeeComponent != null ? mAttendeeComponent.getQPAttendeeDAO() : null;
        mLikeMindedComponent = (QMLikeMindedComponent) getQMQuickEvent().getQMComponentsByName().get(QMLikeMindedComponent.getComponentName());
        
        // Looks up every view once so that later binds only change contents and visibility.
        mProfileBackgroundView = (ImageView)view.findViewById(R.id.myProfileBackgroundView);
        mProfileContentView = (ScrollView)view.findViewById(R.id.myProfileContentScrollView);
        mProfileInfoView = view.findViewById(R.id.myProfileInfoView);
        mProfileInterestsView = view.findViewById(R.id.myProfileInterestsView);
        mProfilePrivacyView = view.findViewById(R.id.myProfilePrivacySettingsView);
        mProfileLanguageView = view.findViewById(R.id.myProfileLanguageSettingsView);
        // Uses the same id as mProfileLanguageView, so both fields refer to one view.
        mProfileLoginView = view.findViewById(R.id.myProfileLanguageSettingsView);
        mProfileDetailsInfoView = (ViewGroup)view.findViewById(R.id.myProfileDetailsInfoView);
        mProfileInterestsSectionHeader = view.findViewById(R.id.myProfileInterestsSH);
        // All three section headers take the navigation background colour.
        mProfileInterestsSectionHeader.setBackgroundColor(styleSheet.getNavigationBackgroundColor());
        mProfilePrivacySettingsSectionHeader = view.findViewById(R.id.myProfilePrivacySettingsSH);
        mProfilePrivacySettingsSectionHeader.setBackgroundColor(styleSheet.getNavigationBackgroundColor());
        mProfileLanguageSectionHeader = view.findViewById(R.id.myProfileLanguageSettingsSH);
        mProfileLanguageSectionHeader.setBackgroundColor(styleSheet.getNavigationBackgroundColor());
        mProfileFullNameTV = (TextView)view.findViewById(R.id.attendeeFullNameTV);
        mInterestsTV = (TextView)view.findViewById(R.id.myProfileInterestsTV);
        mChangeLanguageView = view.findViewById(R.id.myProfileChangeLanguageView);
        mChangeLanguageLabelTV = (TextView)view.findViewById(R.id.myProfileChangeLanguageLabelTV);
        mChangeLanguageTV = (TextView)view.findViewById(R.id.myProfileChangeLanguageTV);
        mButtonLogout = (Button) view.findViewById(R.id.myProfileLogoutButton);
        mButtonDevConsoleLeft = (Button) view.findViewById(R.id.settingsDevButtonLeft);
        mButtonDevConsoleRight = (Button) view.findViewById(R.id.settingsDevButtonRight);
	}
	

	@Override
    protected void styleViews() {
        // A fading edge length of 0 stops the scroll view from drawing fades at its top and
        // bottom.
        mProfileContentView.setFadingEdgeLength(0);
        // The themed main background image is loaded with a default drawable as fallback, but the
        // view is hidden straight away, so the root's plain background colour is what the user
        // sees.
        Drawable mainImageBackgroundDrawable = DrawableUtility.getDrawable(mContext, "image_main_bg", R.drawable.bg_views_default, getQMQuickEvent());
        mProfileBackgroundView.setImageDrawable(mainImageBackgroundDrawable);
        mProfileBackgroundView.setVisibility(View.GONE);
        mView.setBackgroundColor(styleSheet.getBackgroundColor());
        
        // The language label, the language value and the interests link all share the options text
        // style with a transparent background.
        TextUtility.setTextStyle(mChangeLanguageLabelTV, styleSheet.getOptionsTextSize(), styleSheet.getSecondaryColor(), Color.TRANSPARENT);
        TextUtility.setTextStyle(mChangeLanguageTV, styleSheet.getOptionsTextSize(), styleSheet.getSecondaryColor(), Color.TRANSPARENT);
        TextUtility.setTextStyle(mInterestsTV, styleSheet.getOptionsTextSize(), styleSheet.getSecondaryColor(), Color.TRANSPARENT);
    }
	
	@Override
	protected void bindContents() {
	    // Runs again on every onStart and after a login result, so each step here must be
	    // repeatable: collections are cleared and containers emptied before rows are rebuilt.
	    super.bindContents();
        QMUserManager userManager = getQMQuickEvent().getQMUserManager();

        // Localised section headers: the privacy and application headers are upper-cased, while
        // the interests header keeps its case.
        TextUtility.setLocalizedSectionHeaderView(mProfilePrivacySettingsSectionHeader, L.LABEL_PRIVACY_SETTINGS, getString(R.string.LABEL_PRIVACY_SETTINGS).toUpperCase(), styleSheet.getNavigationTextColor(), styleSheet.getDefaultSectionHeaderTextSize(), styleSheet.getSansSerifLightTypeface().getStyle());
        TextUtility.setLocalizedSectionHeaderView(mProfileLanguageSectionHeader, L.LABEL_APPLICATION_SETTINGS, getString(R.string.LABEL_APPLICATION_SETTINGS).toUpperCase(), styleSheet.getNavigationTextColor(), styleSheet.getDefaultSectionHeaderTextSize(), styleSheet.getSansSerifLightTypeface().getStyle());
        TextUtility.setLocalizedSectionHeaderView(mProfileInterestsSectionHeader, L.LABEL_INTERESTS, getString(R.string.LABEL_INTERESTS), styleSheet.getNavigationTextColor(), styleSheet.getDefaultSectionHeaderTextSize(), styleSheet.getSansSerifLightTypeface().getStyle());

	    // Three cases. Logged in with an attendee component: the full editable profile. No
	    // attendee component: the info and privacy sections are hidden. Logged out: those sections
	    // are hidden and the button offers login.
	    if(userManager.getUserLoggedIn() && mAttendeeComponent != null){
	        // Clears earlier rows so that a rebind does not duplicate fields or keep stale holders
	        // in the map.
	        mProfileEditViewMap.clear();
	        mProfileDetailInfoEditViews.clear();
	        mProfileDetailsInfoView.removeAllViews();
		    TextUtility.setViewVisibility(View.VISIBLE, mProfileInfoView, mProfilePrivacyView, mProfileLanguageView, mProfileLoginView);
            // The previous attendee instance is invalidated before a fresh one is loaded by the
            // user's attendee id.
            if(mAttendee != null){
                mAttendee.invalidate();
            }
            mAttendee = mAttendeeDAO.init(userManager.getUserAttendeeId());
            // The standalone name view stays hidden in this layout; the profile fields are shown
            // through the generated rows.
            TextUtility.setViewVisibility(mProfileFullNameTV, View.GONE);
            bindMyProfileEditFields();
	    }else if (mAttendeeComponent == null){
	        TextUtility.setViewVisibility(View.GONE, mProfileInfoView, mProfilePrivacyView);
	    }else{
	        TextUtility.setViewVisibility(View.GONE, mProfileInfoView, mProfilePrivacyView);
	        TextUtility.setText(mButtonLogout, L.getString(L.BUTTON_LOGIN, mContext.getString(R.string.BUTTON_LOGIN)));
	        mButtonLogout.setVisibility(View.VISIBLE);
	    }
	    
        // Counts the categories and remembers the first row's id. Example: a cursor with one row
        // gives count 1 and that row's id, so a click opens that category directly; three rows
        // give count 3 and the main like-minded view.
        if (mLikeMindedComponent != null && mLikeMindedComponent.isConfigured()) {
            LikeMindedDAO dao = mLikeMindedComponent.getLikeMindedDAO();
            if (dao != null) {
                Cursor categoryCursor = dao.getListingData();
                numberOfLikeMindedCategories = categoryCursor.getCount();
                if (categoryCursor.moveToFirst()) {
                    QMLikeMinded singleCategory = dao.init(categoryCursor);
                    singleCategoryId = singleCategory.getId();

                    // The temporary model is invalidated once its id has been read.
                    singleCategory.invalidate();
                }
                // The interests row appears only for a logged-in user when at least one category
                // exists.
                if (userManager.getUserLoggedIn() && numberOfLikeMindedCategories != 0) {
                    mInterestsTV.setOnClickListener(getInterestsOnClickListener());
                    TextUtility.setViewVisibility(View.VISIBLE, mProfileInterestsView);
                    
                    // The link text is "edit interests" when the user already has at least one
                    // selected interest, and "set interests" when there are none.
                    int selectedInterestsCount = dao.getMyInterestListingCount(userManager.getUserAttendeeId());
                    if(selectedInterestsCount > 0){
                        TextUtility.setText(mInterestsTV, localer.getString(L.LABEL_EDIT_INTERESTS, getString(R.string.LABEL_EDIT_INTERESTS)));
                    }else{
                        TextUtility.setText(mInterestsTV, localer.getString(L.LABEL_SET_INTERESTS, getString(R.string.LABEL_SET_INTERESTS)));
                    }
                } else {
                    TextUtility.setViewVisibility(View.GONE, mProfileInterestsView);
                }
                // The cursor is closed after the visibility decision in both branches.
                categoryCursor.close();
            }
        } else {
            TextUtility.setViewVisibility(View.GONE, mProfileInterestsView);
        }
        
        // The language row is always shown and displays the name of the currently selected locale.
        String localeSelected = qmQuickEvent.getQMEventLocaleManager().getSelectedLocale();
        TextUtility.setText(mChangeLanguageLabelTV, L.getString(L.LABEL_LANGUAGE, getString(R.string.LABEL_LANGUAGE)));
        TextUtility.setText(mChangeLanguageTV, qmQuickEvent.getQMEventLocaleManager().getLocaleName(localeSelected));
        mChangeLanguageView.setOnClickListener(getChangeLanguageOnClickListener());
        TextUtility.setViewVisibility(mChangeLanguageView, View.VISIBLE);
        
        TextUtility.setViewVisibility(mProfileLanguageView, View.VISIBLE);

        // The button label follows the login state at bind time; the click handler checks the
        // state again when pressed.
        if (userManager.getUserLoggedIn()) {
            TextUtility.setText(mButtonLogout, L.getString(L.BUTTON_LOGOUT, mContext.getString(R.string.BUTTON_LOGOUT)));
        } else {
            TextUtility.setText(mButtonLogout, L.getString(L.BUTTON_LOGIN, mContext.getString(R.string.BUTTON_LOGIN)));
        }
        
        
        // The listener delegates to handleLoginLogoutClick, which reads the login state at click
        // time rather than relying on the label.
        mButtonLogout.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                handleLoginLogoutClick(userManager);
            }
        });
        TextUtility.setViewVisibility(mProfileLoginView, View.VISIBLE);
        TextUtility.setViewVisibility(mButtonLogout, View.VISIBLE);
        // Re-registers the developer console button listeners on every bind.
        bindDevConsoleButtons();
    }

    /**
     * A logged-out user is sent to login, a logged-in one is logged out.
     */
    private void handleLoginLogoutClick(QMUserManager userManager){
        if(!userManager.getUserLoggedIn()){
            handleLoginAction();
        } else{
            handleLogoutAction();
        }
    }
    
    /**
     * Bind the attendee's name on the android default view if not using edit field layout.
     */
	private void bindAttendeeName(){
        // Shows the first name as plain text, then appends a space and the last name in bold; both
        // are white and scaled by 1.3. Example: "Ana" and "Ruiz" give "Ana Ruiz" with "Ruiz" in
        // bold. The last name must be non-null, because its length is read.
        String firstName = mAttendee.getFirstName();
        TextUtility.setTextColor(mProfileFullNameTV, Color.WHITE);
        TextUtility.setText(mProfileFullNameTV, firstName);
        
        String lastName = mAttendee.getLastName();
        CharSequence previousChars = mProfileFullNameTV.getText();
        SpannableString spannableString = new SpannableString(lastName);
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, lastName.length(), 0);
        SpannableStringBuilder sb = new SpannableStringBuilder(previousChars);
        sb.append(" ");
        sb.append(spannableString);
        sb.setSpan(new ForegroundColorSpan(Color.WHITE), 0, sb.length(), 0);
        sb.setSpan(new RelativeSizeSpan(1.3f), 0, sb.length(), 0);
        TextUtility.setText(mProfileFullNameTV, sb);
	}

    /**
     * Each press appends its key to the log and then checks the whole sequence.
     */
    private void bindDevConsoleButtons() {
        mButtonDevConsoleLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
               mDevConsoleKeyLog.add(QMDeveloperTools.DEV_CONSOLE_KEYS.left);
               checkDevConsoleCombination();
            }
        });
        mButtonDevConsoleRight.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
               mDevConsoleKeyLog.add(QMDeveloperTools.DEV_CONSOLE_KEYS.right);
               checkDevConsoleCombination();
            }
        });
    }

    private void checkDevConsoleCombination() {
        // scanAndLaunchDevConsoleAction returns true when the log matches a combination; the log
        // is then cleared, so a fresh sequence is needed.
        if (QMDeveloperTools.scanAndLaunchDevConsoleAction(mContext, mDevConsoleKeyLog, qmQuickEvent)) {
            mDevConsoleKeyLog.clear();
        }

        // Caps memory use: on the 51st press without a match the log is emptied and counting
        // starts over.
        if (mDevConsoleKeyLog.size() > 50) {
            // Reset the log once it grows too long
            mDevConsoleKeyLog.clear();
        }
    }
	
	/**
	 * Builds one row per configured attendee list item. Rows are shown, mapped and collected
	 * according to the item's optional isVisible and isEditable fields, and then the generated
	 * rows are placed into the details container.
	 */
	private void bindMyProfileEditFields() {
	    // With no configured items, there is nothing to edit, so the info and privacy sections are
	    // hidden.
	    if (mAttendeeComponent == null || mAttendeeComponent.getComponentGeneralListItems().isEmpty()) {
	        TextUtility.setViewVisibility(View.GONE, mProfileInfoView, mProfilePrivacyView);
	        return;
	    }
	    ArrayList<QMListItem> attendeeGeneralListItems = mAttendeeComponent.getComponentGeneralListItems();
	    for (QMListItem listItem : attendeeGeneralListItems) {
	        
	        // Get value of optional content
	        boolean isVisible = true;
	        // A missing field means true, and parseString falls back to true as well, so only an
	        // explicit false value hides the row.
	        if (listItem.containsField("isVisible")) {
	            isVisible = TextUtility.parseString(listItem.getField("isVisible"), true);
	        }
	        boolean isEditable = true;
            if (listItem.containsField("isEditable")) {
                isEditable = TextUtility.parseString(listItem.getField("isEditable"), true);
            }
            // The title is localised by the item's title key and falls back to the configured
            // title.
            String title = localer.getString(listItem.getTitleStringKey(), listItem.getTitle());
            
            // Get viewHolder for view
	        MyProfileItemViewHolder viewHolder = getMyProfileViewByOptionKey(listItem.getName(), title, isVisible);
	        if (viewHolder != null) {
	            // Create view and populate based on specific view type and optional content
	            View fieldView = viewHolder.createView(mView, getLayoutInflater(getArguments()));
	            if (isVisible) {
	                // Add to console view unless content should be always hidden from editing but has content to display
	                if (isEditable || (!isEditable && viewHolder.containsData())) {
	                    TextUtility.setViewVisibility(fieldView, View.VISIBLE);
	                    mProfileEditViewMap.put(listItem.getName(), viewHolder);
	                    
	                    // Only generated views are collected, to be added to the details container
	                    // after the loop.
	                    if (viewHolder.isGeneratedView()) {
	                        mProfileDetailInfoEditViews.add(fieldView);
	                    }

	                    if (viewHolder.isPrivacyView()) {
	                        mProfileDetailPrivacyViews.add(fieldView);
	                    }
	                }
	                

	                // Binding and enabling run for every visible row, whether or not it was
	                // mapped; setEnabled(false) is what makes a row read-only.
	                viewHolder.bindContents();
	                viewHolder.setEnabled(isEditable);
	            } else {
	                TextUtility.setViewVisibility(fieldView, View.GONE);
	            }
	        }
	    }
	    
	    // Add all views and adjust visibility
	    for (int i = 0; i < mProfileDetailInfoEditViews.size(); i++) {
	        View view = mProfileDetailInfoEditViews.get(i);
	        
	        // Hide Separator for last item
	        if (i + 1 == mProfileDetailInfoEditViews.size()) {
	            MyProfileItemViewHolder.hideSeparator(view);
	        }
	        mProfileDetailsInfoView.addView(view);
	    }

	    // The privacy header is shown only when at least one privacy row was collected.
	    if (mProfileDetailPrivacyViews.isEmpty()) {
	        TextUtility.setViewVisibility(mProfilePrivacySettingsSectionHeader, View.GONE);
	    } else {
	        TextUtility.setViewVisibility(mProfilePrivacySettingsSectionHeader, View.VISIBLE);
	    }
	}
	
	/**
	 * Resolves the option key to an enum mapping, then builds the holder class by reflection. The
	 * class must declare a public constructor with exactly the types (Context, Fragment,
	 * QMAttendee, String, String, QMStyleSheet, QPicQMContext), receiving the title before the
	 * option key. Any failure is logged and null is returned.
	 */
	private MyProfileItemViewHolder getMyProfileViewByOptionKey(String optionKey, String title, boolean isVisible) {
	    MyProfileItemViewHolder viewHolder = null;
        MY_PROFILE_OPTION_KEY_VIEW_HOLDER_MAP viewHolderMapping = getOptionKeyMapValue(optionKey);

        if (viewHolderMapping == null) {
            // An unknown key is only logged as a warning; the caller skips a null holder.
            QL.tag(qmContext, TAG).w("No mapping found for my profile key " + optionKey);
        } else {
            Class viewHolderClass = viewHolderMapping.getMyProfileViewHolderClass();

            Constructor constructor;
            try {
                constructor = viewHolderClass.getConstructor(Context.class, Fragment.class, QMAttendee.class, String.class, String.class, QMStyleSheet.class, QPicQMContext.class);
                viewHolder = (MyProfileItemViewHolder) constructor.newInstance(mContext, this, mAttendee, title, optionKey, styleSheet, qmQuickEvent.getQPicContext());
            } catch (Exception e) {
            	QL.with(qmContext, this).e(viewHolderClass.getSimpleName() + " does not have the default constructor", e);
            } 
        }
        
        return viewHolder;
	}


    /**
     * valueOf throws for a null name or a name that matches no constant; both cases become null.
     * The key must equal a constant name exactly, including case.
     */
    private MY_PROFILE_OPTION_KEY_VIEW_HOLDER_MAP getOptionKeyMapValue(String optionKey) {
        MY_PROFILE_OPTION_KEY_VIEW_HOLDER_MAP viewHolderMapping = null;
        try {
            viewHolderMapping = MY_PROFILE_OPTION_KEY_VIEW_HOLDER_MAP.valueOf(optionKey);
        } catch (Exception e) {
            // Suppress this error. Let the calling method to notify cases where this returns null.
            return null;
        }
        return viewHolderMapping;
    }
	
	/**
	 * Only afterTextChanged marks the fragment dirty; the other two callbacks do nothing.
	 */
	private TextWatcher getIsDirtyEditTextTextWatcher() {
	    if (mDirtyTextWatcher == null) {
            mDirtyTextWatcher = new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {}
                
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                
                @Override
                public void afterTextChanged(Editable s) {
                    isDirty = true;
                }
            };
	    }
	    
	    return mDirtyTextWatcher;
	}

    /**
     * The retrieval starts only when isOnlineForAction reports the device is online.
     */
    protected View.OnClickListener getInterestsOnClickListener() {
        return new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if(ActivityUtility.isOnlineForAction(mContext)){
                    retrieveMyInterests();
                }
            }
        };
    }
    
    /**
    * Shows a progress dialog and retrieves the latest Interests; {@link #getMyInterestsCallback} then
    *  launches the Interest Categories.
    */
   protected void retrieveMyInterests() {
       // The loading dialog is shown before the asynchronous fetch; the callback hides it whatever
       // the outcome.
       showProgressDialog();
       mLikeMindedComponent.getInterests(getMyInterestsCallback());
   }
   
   protected QMCallback<Boolean> getMyInterestsCallback() {
       return new QMCallback<Boolean>() {
           
           @Override
           public void done(Boolean isFinished, Exception exception) {
               // Hides the loading dialog before either opening the categories or showing the
               // failure toast.
               hideProgressDialog();
               if (isFinished) {
                   launchLikeMindedCategoryList();
               } else {
                   // The failure toast is posted to the UI thread because the callback may arrive
                   // on another thread.
                   runOnUiThread(new Runnable() {
                       
                       @Override
                       public void run() {
                           ActivityUtility.showSmartToastMessage(mContext, localer.getString(L.ALERT_LIKEMINDED_RETRIEVE_FAILED_MESSAGE, getString(R.string.ALERT_LIKEMINDED_RETRIEVE_FAILED_MESSAGE)));
                       }
                   });
               }
           }
       };
   }
    
    
    protected void showProgressDialog() {
        // The reference is kept so that hideProgressDialog removes this exact dialog instance.
        qmProgressDialogFragment = QMProgressDialogFragment.newInstance(localer.getString(L.ALERT_LOADING_MESSAGE, getString(R.string.ALERT_LOADING_MESSAGE)), false);
        qmProgressDialogFragment.show(getChildFragmentManager(), QMProgressDialogFragment.TAG);
    }

    protected void hideProgressDialog() {
        // Removal needs the fragment to be attached to a child manager; commitAllowingStateLoss
        // lets it happen even after state has been saved.
        if (qmProgressDialogFragment != null && isAdded()) {
            getChildFragmentManager().beginTransaction().remove(qmProgressDialogFragment).commitAllowingStateLoss();
        }
    }
    
    protected void launchLikeMindedCategoryList() {
        // With exactly one category, its item screen opens directly, using position 0 and the
        // stored id; any other count opens the like-minded main view.
        if (numberOfLikeMindedCategories == 1) {
            Intent singleCategoryIntent = mLikeMindedComponent.getListFragmentInterface().getOnListItemClickedIntent(mContext, 0, singleCategoryId, null);
            startActivity(singleCategoryIntent);
        } else {
            Intent likeMindedIntent = mLikeMindedComponent.getMainViewIntent(mContext);
            startActivity(likeMindedIntent);
        }
    }
    
    private View.OnClickListener getChangeLanguageOnClickListener() {
        return new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // The language screen gets a bundle that carries the app id.
                Bundle bundle = new Bundle();
                Intent languageIntent = new Intent(mContext, AvailableLanguagesFragmentActivity.class);
                attachAppIdToBundle(bundle);
                languageIntent.putExtras(bundle);
                startActivity(languageIntent);
            }
        };
    }

    private void handleLoginAction() {
        
        // The login screen is opened with startActivity, not for a result; when the user comes
        // back, onStart rebinds the screen and reflects the new login state.
        if(!qmQuickEvent.getQMUserManager().getUserLoggedIn()){
            Bundle b = new Bundle();
            Intent logOnIntent = qmQuickEvent.getQMUserManager().getLogOnView();
            // Copies the component_id extra of the log-on intent into a bundle and puts it back
            // onto the same intent.
            b.putString("component_id", logOnIntent.getStringExtra("component_id"));
            logOnIntent.putExtras(b);
            
            startActivity(logOnIntent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only OK results are handled here; a cancelled crop or pick goes to super and leaves any
        // pending photo path unchanged.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == INTENT_LOGIN) {
                bindContents();
            } else if (requestCode == INTENT_ACTIVITY_SELECT_IMAGE_REQUEST_CODE) {
                // For a picked image, the rotation is computed from its URI and passed to the crop
                // screen together with the URI string and all fragment arguments.
                Uri selectedImage = data.getData();
                int rotation =  BitmapDrawableUtility.getRotationForImageUri(mContext, qmContext, selectedImage);
                Intent intent = new Intent(mContext, MyProfileEditPhotoActivity.class);
                Bundle bundle = new Bundle();
                String path = selectedImage.toString();
                bundle.putString(QMBundleKeys.PHOTO_IMAGE_PATH, path);
                bundle.putInt(QMBundleKeys.PHOTO_ROTATION, rotation);
                bundle.putAll(getArguments());
                intent.putExtras(bundle);
                startActivityForResult(intent, INTENT_PHOTO_CROP);
            } else if (requestCode == INTENT_CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE) {
                // For a camera capture, the stored output URI is used because the camera wrote
                // there; PHOTO_CAMERA true tells the crop screen the image came from the camera.
                int rotation =  BitmapDrawableUtility.getRotationForImageUri(mContext, qmContext, mProfilePhotoChooseUriTemp);

                Intent intent = new Intent(mContext, MyProfileEditPhotoActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString(QMBundleKeys.PHOTO_IMAGE_PATH, mProfilePhotoChooseUriTemp.toString());
                bundle.putBoolean(QMBundleKeys.PHOTO_CAMERA, true);
                bundle.putInt(QMBundleKeys.PHOTO_ROTATION, rotation);
                bundle.putAll(getArguments());
                intent.putExtras(bundle);
                startActivityForResult(intent, INTENT_PHOTO_CROP);
            } else if (requestCode == INTENT_PHOTO_CROP) { 
                // Only records the cropped path and resets the upload flag; the upload itself
                // starts in onResume, which runs after this result is delivered.
                Bundle returnData = data.getExtras();
                String croppedPhotoUri = returnData.getString(QMBundleKeys.PHOTO_IMAGE_PATH);
                setPathToPhotoToUpload(croppedPhotoUri);
            }
            
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Reads the EXIF orientation of the file at the given path and converts it to degrees; an
     * IOException is printed and gives 0.
     */
    public int getRotationForImage(String path) {
        int rotation = 0;
        ExifInterface exif;
        try {
            exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

            rotation = exifOrientationToDegrees(orientation);

        } catch (IOException e) {
            e.printStackTrace();
        }
        return rotation;
    }

    /**
     * Maps the EXIF values ROTATE_90, ROTATE_180 and ROTATE_270 to 90, 180 and 270; every other
     * value, including normal, flipped or undefined, gives 0.
     */
    private int exifOrientationToDegrees(int exifOrientation)
    {        
        switch (exifOrientation) {
            case ExifInterface.ORIENTATION_ROTATE_90: {
                return 90;
            }
            case ExifInterface.ORIENTATION_ROTATE_180: {
                return 180;
            }
            case ExifInterface.ORIENTATION_ROTATE_270: {
                return 270;
            }
        default: {
            return 0;
        }
        }        
    }
    
    /**
     * If a photo has been selected for upload: set it as the profile photo when already uploaded, otherwise launch the upload.
     */
    @Override
    public void onResume() {
        super.onResume();
		// Here rather than in onStart: a crop result arrives after onStart (before onResume) on
		// current Android versions. The pending path is never cleared here. If the upload
		// already succeeded, only the photo holder is updated, so the same bytes are not sent
		// twice. Otherwise the upload is started again, so an offline or failed attempt is
		// retried on each resume.
		if (!TextUtils.isEmpty(mPathToPhotoToUpload)) {
            if (mPhotoToUploadHasBeenUploadedSuccessfully) {
            	setMyProfilePhoto(mPathToPhotoToUpload);
            } else {
                uploadAttendeePhoto(mPathToPhotoToUpload);
            }
		}
       
        // The like-minded alert is shown once: only when the component asks for it and the user
        // has already seen interests, after which the flag is turned off for that attendee.
        if ((mLikeMindedComponent != null) && mLikeMindedComponent.isConfigured()) {
            String userAttendeeId = getQMQuickEvent().getQMUserManager().getUserAttendeeId();
            if (mLikeMindedComponent.shouldShowUserAlert(userAttendeeId)) {
                if (mLikeMindedComponent.getUserHasSeenInterests(userAttendeeId)) {
                    qmLikeMindedNotificationDialogFragment = QMAlertDialogFragment.newInstance(DIALOG_ALERT_LIKE_MINDED_NOTIFICATION, null, null, localer.getString(L.ALERT_LIKEMINDED_INITIAL_TOAST, getString(R.string.ALERT_LIKEMINDED_INITIAL_TOAST), mLikeMindedComponent.getTitle(), mAttendeeComponent.getTitle()),
                                                                               localer.getString(L.BUTTON_OK, getString(R.string.BUTTON_OK)), null);
                    qmLikeMindedNotificationDialogFragment.show(getChildFragmentManager(), QMAlertDialogFragment.TAG);
                    mLikeMindedComponent.setShouldShowUserToast(userAttendeeId, false);
                }
            }
        }
    }

	@Override
	public void onStart() {
		// Rebinds every time the fragment becomes visible, for example on returning from the login
		// or language screens, so the labels and rows match the current state.
		super.onStart();
		
		bindContents();
	}

	/**
	 * A new path always starts as not uploaded, even if an earlier photo succeeded, so onResume
	 * uploads it.
	 */
	private void setPathToPhotoToUpload(String pathToPhotoToUpload) {
		mPathToPhotoToUpload = pathToPhotoToUpload;
		mPhotoToUploadHasBeenUploadedSuccessfully = false; // Upload has not happened yet
    }
	
	/** Upload the cropped photo to the server. */
    private void uploadAttendeePhoto(String croppedPhotoUri) {
        // When offline nothing is sent, and the path stays pending for the next onResume.
        if (ActivityUtility.isOnlineForAction(mContext)) {
            // The image at the path is decoded and turned into bytes; if there are no bytes, a
            // warning and an error toast follow, and the path stays pending, so the next onResume
            // tries again.
            Bitmap bitmap = BitmapDrawableUtility.getBitmapFromPath(mContext, qmContext, croppedPhotoUri);
            byte[] bitmapBytes = BitmapDrawableUtility.getBitmapBytes(bitmap);
            if (bitmapBytes == null) {
                QL.with(qmContext, this).w("Could not update My Profile photo with image from " + croppedPhotoUri);
                ActivityUtility.showSmartToastMessage(mContext, L.getString(L.ALERT_ERROR_MESSAGE,getString(R.string.ALERT_ERROR_MESSAGE)));
            } else {
            	// The upload dialog is cancelable and is found by its tag later in
            	// dismissProgressDialog.
            	QMProgressDialogFragment progressDialog = QMProgressDialogFragment.newInstance(L.getString(L.LABEL_ACTIVITY_INDICATOR_UPLOAD_PHOTO,getString(R.string.LABEL_ACTIVITY_INDICATOR_UPLOAD_PHOTO)));
		        progressDialog.setCancelable(true);
		        progressDialog.show(getChildFragmentManager(), QMProgressDialogFragment.TAG);
		        
                Map<String, String> uploadArgs = new HashMap<String, String>();
                // The upload URL is read through getQMComponent before the null fallback for
                // qmComponent; the argument map is sent empty.
                String uploadUrl = ((QMSettingsComponent)getQMComponent()).getPhotoUploadURL();
                if(qmComponent == null) {
                    qmComponent = (QMSettingsComponent) qmQuickEvent.getQMComponentsByName().get(QMSettingsComponent.getComponentName());
                }
                ((QMSettingsComponent) qmComponent).updateMyProfilePhoto(getPhotoUploadCompletionCallback(), mContext, uploadUrl, bitmapBytes, uploadArgs, null);
            }
        }
    }
    
    private void setMyProfilePhoto(String imagePathUrl) {
        // The photo holder is present only if the photo row was shown and mapped. An empty or null
        // path also clears the three stored image URLs and saves the attendee; removePhotoCallback
        // passes null for exactly this.
        MyProfileItemViewHolder photoViewHolder = mProfileEditViewMap.get(MY_PROFILE_OPTION_KEY_VIEW_HOLDER_MAP.photo.name());
        if (photoViewHolder != null) {
            photoViewHolder.setValue(imagePathUrl);
        }
        if(TextUtils.isEmpty(imagePathUrl)) {
            try {
                mAttendee.setSmallImageUrl("");
                mAttendee.setMediumImageUrl("");
                mAttendee.setLargeImageUrl("");
                mAttendee.save();
            } catch (Exception e) {
                QL.with(qmContext, this).w("Could not update user image path values.", e);
            }
        }
    }

    private QMCallback<String> getPhotoUploadCompletionCallback() {
        return new QMCallback<String>() {
            
            @Override
            public void done(final String newUrl, Exception exception) {
                // On an exception, an error toast is shown and the dialog is dismissed. On a
                // non-empty URL, that one URL is stored for all three sizes, saved, pushed to the
                // holder, and the flag is set so later onResume calls only show the photo.
                if (exception != null) {
                    runOnUiThread(new Runnable() {
                        
                        @Override
                        public void run() {
                            ActivityUtility.showSmartToastMessage(mContext, L.getString(L.ALERT_ERROR_SUBMITTING_CONTENT, getString(R.string.ALERT_ERROR_SUBMITTING_CONTENT)));
                            dismissProgressDialog();
                        }
                    });
                } else if ((!TextUtility.isEmpty(newUrl)) && mAttendee != null) {
                    runOnUiThread(new Runnable() {
                        
                        @Override
                        public void run() {
                            mAttendee.setSmallImageUrl(newUrl);
                            mAttendee.setMediumImageUrl(newUrl);
                            mAttendee.setLargeImageUrl(newUrl);
                            try {
                                mAttendee.save();
                                setMyProfilePhoto(newUrl);
                                // The flag is set only after save() returns; if save throws, the
                                // photo stays pending and is uploaded again on the next resume.
                                mPhotoToUploadHasBeenUploadedSuccessfully = true;
                            } catch (Exception e) {
                                ActivityUtility.showSmartToastMessage(mContext, L.getString(L.ALERT_ERROR_SUBMITTING_CONTENT, getString(R.string.ALERT_ERROR_SUBMITTING_CONTENT)));
                                QL.with(qmContext, this).w("Could not save updated Image url - " + newUrl, e);
                            }
                            dismissProgressDialog();
                        }
                    });
                }
            }
        };
    }

    /**
     * The post-logout intent is obtained before logout() runs, then started once logout has
     * completed.
     */
    private void handleLogoutAction() {
        QMLogonComponent logonComponent = (QMLogonComponent) qmQuickEvent.getQMComponentsByName().get(QMLogonComponent.getComponentName());
        Intent intent = logonComponent.getIntentAfterLogout(mContext);
        logonComponent.logout();
        startActivity(intent);
    }

	@Override
	protected int getFragmentLayout() {
		return R.layout.my_profile_fragment;
	}

	/**
	 * Validates the mapped rows in configuration order. The first invalid row stops the save with
	 * a toast and focus on that row; the rows before it have already written their values.
	 * Self-managed rows are skipped, and every other row writes into the attendee and the map that
	 * is sent to the server.
	 */
	private void handleSaveAction() {
        if (ActivityUtility.isOnlineForAction(mContext)) {
            Map<String, String> myProfileInfo = new HashMap<String, String>();
            if (mAttendeeComponent != null) {
                MyProfileItemViewHolder viewHolder;
                ArrayList<QMListItem> attendeeGeneralListItems = mAttendeeComponent.getComponentGeneralListItems();
                for (QMListItem listItem : attendeeGeneralListItems) {
                    viewHolder = mProfileEditViewMap.get(listItem.getName());
                    if (viewHolder != null) {
                        String validationMessage = viewHolder.isValueValid();
                        if (TextUtils.isEmpty(validationMessage)) {
                            if (!viewHolder.isValueSelfManaged()) {
                                viewHolder.saveValueToAttendeeAndMyProfileDataMap(myProfileInfo);
                            }
                        } else {
                            ActivityUtility.showShortToastMessage(mContext, validationMessage);
                            viewHolder.getView().requestFocus();
                            return;
                        }
                    }
                }
                
                // The saving dialog is shown only after every row has passed validation.
                QMProgressDialogFragment progressDialog = QMProgressDialogFragment.newInstance(L.getString(L.ALERT_SAVING,getString(R.string.ALERT_SAVING)));
                progressDialog.setCancelable(true);
                progressDialog.show(getChildFragmentManager(), QMProgressDialogFragment.TAG);
                saveSettings(myProfileInfo);
            } else {
                ActivityUtility.showShortToastMessage(mContext, L.getString(L.ALERT_ERROR_SUBMITTING_CONTENT, getString(R.string.ALERT_ERROR_SUBMITTING_CONTENT)));
            }
        }
	}

    /**
     * The settings component is looked up by name again; when it is missing, only an error is
     * logged.
     */
    private void saveSettings(Map<String, String> myProfileInfo) {
        QMSettingsComponent settingsComponent = (QMSettingsComponent) qmQuickEvent.getQMComponentsByName().get(QMSettingsComponent.getComponentName());
        if(settingsComponent != null){
            settingsComponent.saveMyProfile(updateUICallback(), myProfileInfo, null);
        }else {
            QL.with(qmContext, this).e("There is no settings component in the xml definition. Component Missing");
        }
    }


    private QMCallback<Boolean> updateUICallback() {
        
        return new QMCallback<Boolean>() {

            @Override
            public void done(Boolean succeeded, Exception exception) {
                // On success, attendee.save() commits the values the holders wrote and clears the
                // dirty flag; a failing local save is only printed, and the UI steps still run.
                // The toast needs the fragment to be attached, because getString is used.
                if(succeeded){
                    try {
                        //Commit all the values made by the viewHolders
                        mAttendee.save();
                        isDirty = false;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    runOnUiThread(new Runnable() {
                        
                        @Override
                        public void run() {
                            dismissProgressDialog();
                            refresh();
                            if (isAdded()) {
                                ActivityUtility.showShortToastMessage(mContext, L.getString(L.LABEL_SAVE_SETTING_SUCCESS, getString(R.string.LABEL_SAVE_SETTING_SUCCESS)));
                            }
                        }
                    });
                }else{
                    // The exception message serves as both the localisation key and the fallback,
                    // so an exception is required on this path. A case-insensitive match with the
                    // email-in-use text picks that message; anything else gets the generic failure
                    // text and a retry/cancel alert.
                    final String errorMsg = L.getString(exception.getMessage(), exception.getMessage());
                    runOnUiThread(new Runnable() {
                        
                        @Override
                        public void run() {
                            dismissProgressDialog();
                            
                            if (!TextUtils.isEmpty(errorMsg)) {
                                String displayMessage;
                                if (getString(R.string.ALERT_EMAIL_IN_USE).equalsIgnoreCase(errorMsg)) {
                                    displayMessage = L.getString(L.ALERT_EMAIL_IN_USE, getString(R.string.ALERT_EMAIL_IN_USE));
                                } else {
                                    displayMessage = L.getString(L.ALERT_PROFILE_SAVE_FAILED_MESSAGE, getString(R.string.ALERT_PROFILE_SAVE_FAILED_MESSAGE));
                                }
                                QMAlertDialogFragment alertDialog = QMAlertDialogFragment.newInstance(DIALOG_ALERT_SAVE_ERROR, null, null, displayMessage,
                                        L.getString(L.BUTTON_RETRY, getString(R.string.BUTTON_RETRY)), 
                                        L.getString(L.BUTTON_CANCEL, getString(R.string.BUTTON_CANCEL)));
                                alertDialog.setTargetFragment(MyProfileFragment.this, DIALOG_ALERT_SAVE_ERROR);
                                alertDialog.show(getChildFragmentManager(), QMAlertDialogFragment.TAG);
                            }
                        }
                    });   
                }
            }
        };
    }

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The save item is hidden unless an attendee component exists and a user is logged in.
		inflater.inflate(R.menu.menu_my_profile, menu);
		updateOptionsMenuTitle(menu);
        MenuItem saveItem = menu.findItem(R.id.save);
        if(saveItem != null){
            saveItem.setVisible(getMenuItemIsVisible(saveItem.getItemId()));
        }
	}
	
	@Override
	protected boolean getMenuItemIsVisible(int itemId) {
	    boolean result;
	    switch(itemId) {
	        case R.id.save:
	            // The component is resolved here when it is not yet set, so this check works
	            // whenever the menu is built.
	            if (mAttendeeComponent == null) {
	                mAttendeeComponent = (QMAttendeesComponent)getQMQuickEvent().getQMComponentsByName().get(QMAttendeesComponent.getComponentName());
	            }
	            result = mAttendeeComponent != null && getQMQuickEvent().getQMUserManager().getUserLoggedIn();
	            break;
	        default:
	            result = super.getMenuItemIsVisible(itemId);
	    }
	    
	    return result;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
	    // Save is handled here and reports the item as consumed; every other item goes to the
	    // superclass.
	    switch (item.getItemId()) {
			case R.id.save:
				handleSaveAction();
                result = true;
				break;
		    default:
		        result = super.onOptionsItemSelected(item);
		        break;
		}
        return result;
	}
	
	/**
	 * Removes whatever progress dialog carries the shared tag, so it covers the upload, save and
	 * removal dialogs, which are not stored in a field.
	 */
	private void dismissProgressDialog() {
		if(isAdded()){
			Fragment frag = getChildFragmentManager().findFragmentByTag(QMProgressDialogFragment.TAG);
		    if(frag != null)
		    	getChildFragmentManager().beginTransaction().remove(frag).commitAllowingStateLoss();
		}
	}

	@Override
	public void onDestroy() {
	    // Invalidates the attendee instance that this fragment loaded.
	    super.onDestroy();
	    if (mAttendee != null) {
	    	mAttendee.invalidate();
	    }
	}

	/**
	 * Handle the returned value from an input dialog box
	 */
	@Override
	public void onEditTextDialogComplete(int fieldId, String editTextValue) {
        // Only the bio field is handled, and it requires the bio holder to be in the map.
        switch(fieldId) {
            case DIALOG_FIELD_BIO:
                MyProfileItemViewHolder viewHolder = mProfileEditViewMap.get(MY_PROFILE_OPTION_KEY_VIEW_HOLDER_MAP.bio.name());
                viewHolder.setValue(editTextValue);
                break;
        }
	}

	/** Returns boolean representing the save status */
    public boolean isDirty() {
        return isDirty;
    }

    /**
     * When a dialog box is confirmed, retry the save and remove the dialog from view.
     */
	@Override
	public void onPositiveButtonClicked(int dialogId, Bundle arguments) {
	    // Retry runs the whole save again, with validation, and then removes the alert by its tag.
	    handleSaveAction();
	    Fragment frag = getChildFragmentManager().findFragmentByTag(QMAlertDialogFragment.TAG);
	    if(frag != null) {
	    	getChildFragmentManager().beginTransaction().remove(frag).commit();
	    }
	}

    /**
     * When a dialog box is canceled, remove it from view.
     */
	@Override
	public void onNegativeButtonClicked(int dialogId, Bundle arguments) {
	    Fragment frag = getChildFragmentManager().findFragmentByTag(QMAlertDialogFragment.TAG);
		if(frag != null) {
			getChildFragmentManager().beginTransaction().remove(frag).commit();
		}
	}

    /**
     * When the update photo request is made launch a chooser dialog to differentiate between camera capture and photo chooser. 
     */
	@Override
	public void requestUpdatePhoto() {
	    // The chooser targets this fragment with request code 5 and reports back through the
	    // PhotoChooseListener methods.
	    PhotoChooseSourceDialogFragment dialogFrag = PhotoChooseSourceDialogFragment.newInstance();
	    dialogFrag.setTargetFragment(this, 5);
	    dialogFrag.show(getChildFragmentManager(), PhotoChooseSourceDialogFragment.TAG);
	}

	@Override
	public void removeProfilePhoto() {
	}

	@Override
	public void onPhotoChosen(String imagePath, boolean isFromCamera) {
	    Bundle bundle = new Bundle();
	    bundle.putString(QMBundleKeys.PHOTO_IMAGE_PATH, imagePath);
	    bundle.putBoolean(QMBundleKeys.PHOTO_CAMERA, isFromCamera);
	}

    /**
     * Remove photo from current user's profile. Method will launch progress dialog, call service and define callback.
     */
	@Override
	public void removeAttendeePhoto() {
        // The removal dialog is shown before the component check, and dismissProgressDialog
        // removes it by tag.
        QMProgressDialogFragment progressDialog = QMProgressDialogFragment.newInstance(L.getString(L.ALERT_REMOVING_PHOTO,getString(R.string.ALERT_REMOVING_PHOTO)));
        progressDialog.setCancelable(true);
        progressDialog.show(getChildFragmentManager(), QMProgressDialogFragment.TAG);
        
        if(mSettingsComponent != null){
            mSettingsComponent.removeMyProfilePhoto(removePhotoCallback(), null);
        }else {
            QL.with(qmContext, this).e("There is no settings component in the xml definition. Component Missing");
        }
	}

	@Override
	public boolean canRemoveAttendeePhoto() {
		// Can Remove the Photo if the attendee photo url is not empty/null
		String imageUrl = mAttendee.getAttendeePhotoUrl();
	    return !TextUtils.isEmpty(imageUrl);
	}
	
    private QMCallback<Boolean> removePhotoCallback() {
        return new QMCallback<Boolean>() {
            
            @Override
            public void done(Boolean succeeded, Exception exception) {
                // On success, setMyProfilePhoto(null) clears the holder and the three stored image
                // URLs; on failure, the exception's text is shown as a toast, so an exception is
                // required on that path.
                if(succeeded) {
                    runOnUiThread(new Runnable() {
                        
                        @Override
                        public void run() {
                            dismissProgressDialog();
                            setMyProfilePhoto(null);

                        }
                    });
                }else {
                    runOnUiThread(new Runnable() {
                        
                        @Override
                        public void run() {
                            dismissProgressDialog();
                            String errorMsg = exception.toString();
                            if (!TextUtils.isEmpty(errorMsg)) {
                                ActivityUtility.showSmartToastMessage(mContext, errorMsg);
                            }
                        }
                    });
                }
            }
        };
    }

	@Override
	public void requestPhotoCapture() {
        // Opens a content picker filtered to images; the result is handled as a gallery pick in
        // onActivityResult.
        Intent i = new Intent(Intent.ACTION_GET_CONTENT, null);
        i.setType("image/*");
        // EXTRA_LOCAL_ONLY, which limits the picker to content on the device, is set only on API
        // level 11 or higher.
        if (Build.VERSION.SDK_INT >= 11) {
            i.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        }
        startActivityForResult(i, INTENT_ACTIVITY_SELECT_IMAGE_REQUEST_CODE);
	}

    @Override
    public void requestPhotoCropFromPhotoUri(Uri tempPhotoUri) {
        // Starts the camera with a newly created temporary output URI. That URI is kept in
        // mProfilePhotoChooseUriTemp and saved in the instance state so the capture result can
        // find the image.
        Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        mProfilePhotoChooseUriTemp = BitmapDrawableUtility.getTempImageOutputFileUri(mContext, qmContext);
        i.putExtra(MediaStore.EXTRA_OUTPUT, mProfilePhotoChooseUriTemp);
        startActivityForResult(i, INTENT_CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
    }

    @Override
    public boolean shouldReportFragmentIsActiveAnalytics() {
        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Guards against a null bundle before writing the photo state.
        if (outState == null) {
            outState = new Bundle();
        }
        // The path and its upload flag are written together, and only while a photo is pending,
        // which is what onCreateView expects when it restores them.
        if (!TextUtils.isEmpty(mPathToPhotoToUpload)) {
            outState.putString(QMBundleKeys.ATTENDEE_MY_PROFILE_PHOTO_TO_UPLOAD_PATH, mPathToPhotoToUpload);
            outState.putBoolean(QMBundleKeys.ATTENDEE_MY_PROFILE_PHOTO_TO_UPLOAD_HAS_BEEN_UPLOADED, mPhotoToUploadHasBeenUploadedSuccessfully);
        }
        
        // The camera URI is stored as a string and parsed back in onCreate.
        if (mProfilePhotoChooseUriTemp != null) {
            outState.putString("cameraImageUri", mProfilePhotoChooseUriTemp.toString());
        }
    }
}
