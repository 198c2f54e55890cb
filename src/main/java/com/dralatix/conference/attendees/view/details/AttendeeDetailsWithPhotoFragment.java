/*
 * Renders one attendee's detail page. initData loads the attendee by the string object id that
 * newInstance stores in the arguments; initUI then finds the views, styles them and binds content,
 * in that order. Binding walks the attendees component's general list items and builds a
 * reflection-created view holder for each recognised option key. Visible generated rows are
 * appended to the info container, with the last row's separator hidden. The page also wires two
 * buttons: a primary message button handled by the attendees component, and a secondary invite
 * button. The invite button appears only when a meetings component exists and the attendee is not
 * the signed-in user.
 */
package com.dralatix.conference.attendees.view.details;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.attendees.QMAttendeesComponent;
import com.dralatix.conference.attendees.dao.AttendeeDAO;
import com.dralatix.conference.attendees.model.MY_PROFILE_OPTION_KEY_VIEW_HOLDER_MAP;
import com.dralatix.conference.attendees.model.QMAttendee;
import com.dralatix.conference.attendees.view.details.viewHolder.AttendeeDetailItemViewHolder;
import com.dralatix.conference.quickmeetings.QMQuickMeetingsComponent;
import com.dralatix.conference13.R;
import com.dralatix.core.tools.log.QL;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.qmstylesheet.QMStyleSheet;
import com.dralatix.quickstart.configuration.QMComponent;
import com.dralatix.quickstart.configuration.event.QMListItem;
import com.dralatix.utility.BitmapDrawableUtility;
import com.dralatix.utility.DrawableUtility;
import com.dralatix.utility.TextUtility;
import com.dralatix.utility.picasso.QPicQMContext;

import java.lang.reflect.Constructor;
import java.util.ArrayList;

public class AttendeeDetailsWithPhotoFragment extends QMFragment {

    public static final String TAG = AttendeeDetailsWithPhotoFragment.class.getName();

    protected View mAttendeeDetailHeadingView;
    protected ViewGroup mAttendeeDetailInfoView;

    protected ImageView mAttendeeDetailsBackgroundView;

    private AttendeeDAO mAttendeeDAO;
    private QMAttendee mDetailObject;
    private QMAttendeesComponent mQPAttendeesComponent;

    private ImageView mButtonActionPrimary;
    private ImageView mButtonActionSecondary;

    /**
     * Rows that pass every visibility check are kept in configuration order, so the last one can
     * be found and its separator hidden.
     */
    private ArrayList<View> mAttendeeDetailInfoViews = new ArrayList<>();
    /**
     * Only read in styleViews. When true, the background image view is hidden and the root view
     * takes the stylesheet background color instead.
     */
    private boolean isOpaque = true;

    public static AttendeeDetailsWithPhotoFragment newInstance(String attendeeId) {
        AttendeeDetailsWithPhotoFragment frag = new AttendeeDetailsWithPhotoFragment();
        Bundle args = new Bundle();
        // initData reads this same "activeRecordObjectID" key back to load the attendee.
        args.putString("activeRecordObjectID", attendeeId);
        frag.setArguments(args);
        return frag;
    }

    @Override
    protected void initData() {
        super.initData();
        mQPAttendeesComponent = (QMAttendeesComponent) qmComponent;
        mAttendeeDAO = mQPAttendeesComponent.getQPAttendeeDAO();
        String attendeeId = getArguments().getString("activeRecordObjectID");
        // This is the String overload of init, keyed by object id, unlike the activity's lookup by
        // long id.
        mDetailObject = mAttendeeDAO.init(attendeeId);
    }

    @Override
    protected void initUI() {
        super.initUI();
        // setupFragment must run first, because styleViews and bindContents use the view fields it
        // assigns.
        setupFragment(mView);
        styleViews();
        bindContents();
    }

    @Override
    protected boolean providesOptionsMenu() {
        return true;
    }

    @Override
    protected int getFragmentLayout(){
        return R.layout.attendee_details_with_photo_fragment;
    }

    @Override
    protected void setupFragment(View view){
        super.setupFragment(view);

        mAttendeeDetailHeadingView = view.findViewById(R.id.attendeeHeadingView);
        mAttendeeDetailInfoView = (ViewGroup) view.findViewById(R.id.attendeeDetailsInfoView);
        mAttendeeDetailsBackgroundView = (ImageView) view.findViewById(R.id.attendeeDetailsBackgroundView);

        mButtonActionPrimary = (ImageView) view.findViewById(R.id.attendeeActionButtonPrimary);
        mButtonActionSecondary = (ImageView) view.findViewById(R.id.attendeeActionButtonSecondary);
    }

    @Override
    protected void styleViews(){
        if (isOpaque) {
            mAttendeeDetailsBackgroundView.setVisibility(View.GONE);
            mView.setBackgroundColor(styleSheet.getBackgroundColor());
        } else {
            mAttendeeDetailsBackgroundView.setVisibility(View.VISIBLE);
            Drawable mainImageBackgroundDrawable = DrawableUtility.getDrawable(mContext, "image_main_bg", R.drawable.bg_views_default, qmQuickEvent);
            mAttendeeDetailsBackgroundView.setImageDrawable(mainImageBackgroundDrawable);
        }
        // Both action buttons are tinted with the bar tint color, whether or not the page is
        // opaque.
        BitmapDrawableUtility.styleImageView(mButtonActionPrimary, styleSheet.getBarTintColor());
        BitmapDrawableUtility.styleImageView(mButtonActionSecondary, styleSheet.getBarTintColor());
    }

    @Override
    protected void bindContents() {
        super.bindContents();

        // The attendees component is looked up by name from the event rather than through the
        // qmComponent field.
        QMComponent attendeeComp  = (QMComponent) getQMQuickEvent().getQMComponentsByName().get(QMAttendeesComponent.getComponentName());
        if(attendeeComp != null){
            for (QMListItem listItem : attendeeComp.getComponentGeneralListItems()) {
                boolean visible = true;
                // A list item without an "isVisible" field counts as visible.
                if (listItem.containsField("isVisible")){
                    visible = TextUtility.parseString(listItem.getField("isVisible"));
                }
                // The result is null when the option key has no mapping, the mapping has no class,
                // or construction fails; such items are skipped.
                AttendeeDetailItemViewHolder viewHolder = getAttendeeViewHolderByOptionKey(listItem.getName(), listItem.getTitle(), visible);
                if(viewHolder != null){
                    // A view is created even for hidden items, but those are only set to GONE. A
                    // row is collected only if it is visible, generated and its holder reports
                    // shouldShowView.
                    View view = viewHolder.createView(mView, getLayoutInflater(getArguments()));
                    view.setBackgroundColor(Color.TRANSPARENT);
                    if(visible){
                        TextUtility.setViewVisibility(view, View.VISIBLE);
                        if(viewHolder.isGeneratedView() && viewHolder.shouldShowView()){
                            mAttendeeDetailInfoViews.add(view);
                        }
                    }else{
                        TextUtility.setViewVisibility(view, View.GONE);
                    }
                }
            }
            // For example, with three collected rows, i = 2 gives i + 1 == 3, so only the third
            // row's separator is hidden. All three rows are then added in order.
            for(int i = 0; i < mAttendeeDetailInfoViews.size(); i++){
                View view = mAttendeeDetailInfoViews.get(i);
                if((i+1) == mAttendeeDetailInfoViews.size()){
                    AttendeeDetailItemViewHolder.hideSeparator(view);
                }
                mAttendeeDetailInfoView.addView(view);
            }
        }
        mButtonActionSecondary.setImageResource(R.drawable.button_invite_attendee_selector);
		String currentUserAttendeeId = getQMQuickEvent().getQMUserManager().getUserAttendeeId();
        // This compares the signed-in user's attendee id with this attendee's, so the invite
        // button is hidden on the user's own page.
        boolean notLoggedInAsAttendee = !currentUserAttendeeId.equals(mDetailObject.getAttendeeId());
        if (getQMQuickEvent().getQMComponentsByName().containsKey(QMQuickMeetingsComponent.getComponentName()) && notLoggedInAsAttendee ) {	        
            mButtonActionSecondary.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addNewMeeting();
                }
            });
	        // When shown, the button is also enabled explicitly; otherwise it is GONE and has no
	        // listener set here.
	        mButtonActionSecondary.setVisibility(View.VISIBLE);
	        mButtonActionSecondary.setEnabled(true);
	    }else{
	        mButtonActionSecondary.setVisibility(View.GONE);  
	    }
        
        mButtonActionPrimary.setImageResource(R.drawable.button_row_email_selector);
        // The attendees component sets the primary button's click behaviour for this attendee.
        mQPAttendeesComponent.setMessageAttendeeButtonOnClickListener(mContext, mButtonActionPrimary, mDetailObject);
    }

    protected boolean isLoginRequired() {
        return !getQMQuickEvent().getQMUserManager().getUserLoggedIn();
    }

    /**
     * If no user is logged in, this opens the log-on view with the request-for-login flag,
     * re-adding the log-on intent's own component_id extra. Otherwise it opens the meetings
     * component's new-meeting screen with this attendee's long id as "ID".
     */
    private void addNewMeeting() {
        if(isLoginRequired()){
            Bundle extras = new Bundle();
            extras.putBoolean(QMBundleKeys.APPLICATION_START_REQUEST_FOR_LOGIN, true);
            Intent logOnIntent = getQMQuickEvent().getQMUserManager().getLogOnView();
            extras.putString("component_id", logOnIntent.getStringExtra("component_id"));
            logOnIntent.putExtras(extras);
            startActivity(logOnIntent);
        }else{
            QMQuickMeetingsComponent meetComp = (QMQuickMeetingsComponent) qmQuickEvent.getQMComponentsByName().get(QMQuickMeetingsComponent.getComponentName());
            Intent intent = meetComp.getNewMeetingIntent(mContext, null);
            Bundle extras = new Bundle();
            extras.putLong("ID", mDetailObject.getId());
            intent.putExtras(extras);
            startActivity(intent);            
        }
    }

    /**
     * valueOf throws for a name that is not an enum constant, and for null. The empty catch turns
     * both into a null mapping, which is logged as a warning.
     */
    private AttendeeDetailItemViewHolder getAttendeeViewHolderByOptionKey(String optionKey, String optionTitle, boolean visible){
        MY_PROFILE_OPTION_KEY_VIEW_HOLDER_MAP viewHolderMapping = null;
        try {
            viewHolderMapping = MY_PROFILE_OPTION_KEY_VIEW_HOLDER_MAP.valueOf(optionKey);
        } catch (Exception e) {
			// intentionally left empty
        }
        AttendeeDetailItemViewHolder viewHolder = null;
        if(viewHolderMapping == null){
            viewHolder = null;
            QL.with(qmQuickEvent.getQMContext(), this).w("No mapping found for my profile key " + optionKey);
        }else{
            Class<?> viewHolderClass = viewHolderMapping.getAttendeeViewHolderClass();
            if(viewHolderClass == null){
                viewHolder = null;
            }else{
                try {
                    // The holder class needs a public constructor taking exactly these six types,
                    // in this order. The title comes before the key, which must match the order of
                    // the arguments passed to newInstance below.
                    Constructor<?> viewHolderConstructor = viewHolderClass.getConstructor(Fragment.class, QMAttendee.class, String.class, String.class, QMStyleSheet.class, QPicQMContext.class);
                    viewHolder = ((AttendeeDetailItemViewHolder) viewHolderConstructor.newInstance(this, mDetailObject, optionTitle, optionKey, styleSheet, qmQuickEvent.getQPicContext()));
                    if(qmComponent != null){
                        // When the user has exchanged contacts with this attendee or generated a
                        // lead from them, the holder is told to override its show option.
                        boolean exchangedContactOrGenerateLead = ((QMAttendeesComponent)qmComponent).hasExchangedContactWithOrGeneratedLead(mDetailObject.getAttendeeId());
                        viewHolder.setShouldOverrideShowOption(exchangedContactOrGenerateLead);
                    }
                } catch (Exception e) {
                    // Any reflection or construction failure is logged, and viewHolder stays null.
                    QL.with(qmQuickEvent.getQMContext(), this).e(viewHolderClass.getSimpleName() + " does not have the default constructor", e);
                }
            }
        }
        return viewHolder;
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        if(mDetailObject != null){
            mDetailObject.invalidate();
        }
    }
}
