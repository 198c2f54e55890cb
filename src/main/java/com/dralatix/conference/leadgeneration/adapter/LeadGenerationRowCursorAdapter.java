/*
 * Binds each row of the lead list to the attendee the row's cursor currently points at, building
 * on the attendee row adapter's own binding. It loads the attendee's small image, cropped to a
 * circle, with a default picture shown while it loads. It wires a notes button that finds the
 * current user's lead record for that attendee and opens the edit-notes screen for it. It also
 * tints the notes button and colours an optional separator from the style sheet.
 */
package com.dralatix.conference.leadgeneration.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;

import com.dralatix.conference.attendees.QMAttendeesComponent;
import com.dralatix.conference.attendees.adapter.AttendeeParentRowCursorAdapter;
import com.dralatix.conference.attendees.dao.AttendeeDAO;
import com.dralatix.conference.attendees.model.QMAttendee;
import com.dralatix.conference.leadgeneration.QMLeadGenerationComponent;
import com.dralatix.conference.leadgeneration.dao.MyLeadGenerationDAO;
import com.dralatix.conference.leadgeneration.model.QMMyLeadGeneration;
import com.dralatix.conference13.R;
import com.dralatix.qmstylesheet.QMStyleSheet;
import com.dralatix.utility.BitmapDrawableUtility;
import com.dralatix.utility.TextUtility;
import com.dralatix.utility.picasso.CropCircleTransformation;
import com.dralatix.utility.picasso.QPicQMContext;
import com.squareup.picasso.Transformation;

public class LeadGenerationRowCursorAdapter extends AttendeeParentRowCursorAdapter{

    /**
     * These view fields are reassigned on every bindContents call, so they always hold the views
     * of the most recently bound row rather than a fixed row.
     */
    protected ImageView mProfileImageView;
    protected ImageView mNotesButton;
    protected View mSeparator;
    private AttendeeDAO mAttendeeDAO;
    private MyLeadGenerationDAO mLeadGenerationDAO;
    private QMLeadGenerationComponent mLeadGenerationComponent;
    
    /**
     * One crop-circle transformation is created in the constructor and reused for every row's
     * image load.
     */
    protected Transformation mCircleTransformation;
    private Context mContext;
    private QPicQMContext mQPicContext;
    
    public LeadGenerationRowCursorAdapter(
            Context context, 
            QMStyleSheet styleSheet,
            QMLeadGenerationComponent leadGenerationComponent,
            QMAttendeesComponent component, Cursor c,
            boolean allowListItemClick) {
        super(context, component.getQPAttendeeDAO(), styleSheet, component, c, false, allowListItemClick);
               
        mLeadGenerationDAO = leadGenerationComponent.getMyLeadGenerationDAO();
        mAttendeeDAO = component.getQPAttendeeDAO();
        mLeadGenerationComponent = leadGenerationComponent;
        mCircleTransformation = new CropCircleTransformation();
        mContext = context;
        // The image-loading context comes from the attendees component's quick event and is shared
        // by all rows.
        mQPicContext = component.getQMQuickEvent().getQPicContext();

    }

    @Override
    protected void bindContents(View view, Context context, Cursor cursor) {
        super.bindContents(view, context, cursor);
        
        // The attendee is captured as final so the click listener below still opens this row's
        // notes after the cursor has moved on to other rows.
        final QMAttendee attendee = mAttendeeDAO.init(cursor);
        mProfileImageView = (ImageView) view.findViewById(R.id.attendeeRowImage);
        mNotesButton = (ImageView) view.findViewById(R.id.leadgenRowNoteButton);
        mSeparator = view.findViewById(R.id.viewSeparator);

        mQPicContext
            .with(context)
            .load(attendee.getSmallImageUrl())
            .placeholder(R.drawable.image_attendee_default)
            .transform(mCircleTransformation)
            .into(mProfileImageView);
        // The listener is set again on each bind because row views are recycled, which keeps the
        // button tied to the attendee shown now.
        mNotesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setNote(attendee);                
            }
        });
        
        BitmapDrawableUtility.styleImageView(mNotesButton,
                styleSheet.getBarTintColor());
        // The separator is looked up by id and may be absent from the layout, hence the null check
        // before colouring it.
        if (mSeparator != null) {
            TextUtility.setTextBackgroundColor(
                    mSeparator, 
                    getStyleSheet().getSeparatorColor(
                            mSeparator.getContext()));
        }
    }

    /**
     * Looks up the lead record with the row attendee as requestee and the current user as owner,
     * which is the argument order of the two-id init. It passes that record's id as the
     * "activeRecordObjectID" extra and starts the activity from the context stored at
     * construction.
     */
    protected void setNote(QMAttendee attendee) {
        QMMyLeadGeneration mLeadGeneration = mLeadGenerationDAO.init(
                attendee.getAttendeeId(), 
                mQPAttendeesComponent.getQMQuickEvent().getQMUserManager().getUserAttendeeId());
         Intent intent = mLeadGenerationComponent.getEditNotesIntent(mContext);
         intent.putExtra("activeRecordObjectID", mLeadGeneration.getMyLeadGenerationId());
         mContext.startActivity(intent);
    }
    
    
    /**
     * Every view type maps to the same leadgen_row layout.
     */
    @Override
    protected int getLayoutByViewType(int viewType) {
        return R.layout.leadgen_row;
    }

}
