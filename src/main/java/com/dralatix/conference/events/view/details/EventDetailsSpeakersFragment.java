/*
 * Fills a layout group with one row per speaker of the event, and each row opens that speaker's
 * details when tapped. initData finds the event DAO and the speakers component and loads the
 * event. onStart refreshes, which clears the group and rebuilds it from a new speaker cursor after
 * closing the previous one. hasContentToShow reports whether the event has any speakers, using a
 * cursor it closes at once. The section header is localized and is hidden when the
 * FRAGMENT_SHOW_SECTION_HEADER argument is false.
 */
package com.dralatix.conference.events.view.details;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.events.QMEventsComponent;
import com.dralatix.conference.events.dao.EventDAO;
import com.dralatix.conference.speakers.QMSpeakersComponent;
import com.dralatix.conference.speakers.dao.SpeakerDAO;
import com.dralatix.conference.speakers.model.QMSpeaker;
import com.dralatix.conference13.R;
import com.dralatix.qmactivity.details.QMDetailsListPartialFragment;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.TextUtility;

/**
 * Lists the speakers of one event (arguments: "ID" = Events row id) as speaker rows; a row opens
 * the speaker's details. The section header can be hidden through the arguments.
 */
public class EventDetailsSpeakersFragment extends QMDetailsListPartialFragment {

    protected QMSpeakersComponent mSpeakersComponent;

    protected EventDAO mEventDAO;

    private ViewGroup mListViewPartial;
    private View mSectionHeader;
    private boolean mShowSectionHeader = true;

    public static EventDetailsSpeakersFragment newInstance(Bundle bundle) {
        EventDetailsSpeakersFragment frag = new EventDetailsSpeakersFragment();
        frag.setArguments(bundle);
        return frag;
    }

    @Override
    protected int getFragmentLayout() {
        return R.layout.list_fragment_partial;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to true when the key is absent; the arguments themselves must have been set, as
        // newInstance does.
        mShowSectionHeader = getArguments().getBoolean(QMBundleKeys.FRAGMENT_SHOW_SECTION_HEADER, true);
    }

    @Override
    protected void initData() {
        super.initData();
        initializeDAOs();
        // mDetailObject and mCursor are inherited fields; the cursor is filled later in
        // populatePartialList.
        mDetailObject = mEventDAO.init(getArguments().getLong("ID"));
    }

    @Override
    protected void initUI() {
        super.initUI();
        setupFragment(mView);
        bindContents();
        styleViews();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Rebuilt on every start, so the rows reflect speakers that changed while the fragment was
        // stopped.
        refresh();
    }

    @Override
    protected void setupFragment(View view) {
        super.setupFragment(view);
        mSectionHeader = view.findViewById(R.id.headerSection);
        mListViewPartial = (ViewGroup) view.findViewById(R.id.genericListLayout);
    }

    @Override
    public void refresh() {
        super.refresh();
        // The old rows are removed first; otherwise each refresh would append a second copy of
        // every row.
        mListViewPartial.removeAllViews();
        populatePartialList();
    }

    @Override
    protected void bindContents() {
        super.bindContents();
        TextUtility.setLocalizedSectionHeaderView(
                mSectionHeader,
                L.componentSpeakersTitle,
                "Speakers",
                styleSheet.getSecondaryColor(),
                styleSheet.getDefaultTextSize() + 4,
                2);
        if (!mShowSectionHeader) {
            TextUtility.setViewVisibility(mSectionHeader, View.GONE);
        }
    }

    protected void populatePartialList() {
        // Without the speakers component the group stays empty.
        if (mSpeakersComponent == null) {
            return;
        }
        SpeakerDAO speakerDAO = mSpeakersComponent.getSpeakerDAO();
        // The previous cursor is closed before it is replaced, so repeated refreshes do not leave
        // cursors open.
        if (mCursor != null) {
            mCursor.close();
        }
        mCursor = speakerDAO.getSpeakersByEventId(mDetailObject.getObjectId());

        for (int i = 0; i < mCursor.getCount(); i++) {
            // Each row gets its own speaker object built at cursor position i, and the click
            // listener below keeps it.
            final QMSpeaker speaker = speakerDAO.init(mCursor, i);

            View rowView = View.inflate(mContext, R.layout.speakers_row, null);
            TextView nameTextView = (TextView) rowView.findViewById(R.id.speakerRowName);
            TextView titleTextView = (TextView) rowView.findViewById(R.id.speakerRowTitle);
            TextView companyTextView = (TextView) rowView.findViewById(R.id.speakerRowCompany);
            ImageView imageView = (ImageView) rowView.findViewById(R.id.speakerRowImage);

            TextUtility.setText(nameTextView, speaker.getDisplayName());
            TextUtility.setText(titleTextView, speaker.getTitle());
            TextUtility.setText(companyTextView, speaker.getCompany());
            TextUtility.setTextStylePrimary(nameTextView, styleSheet);
            TextUtility.setTextStyleSecondary(titleTextView, styleSheet);
            TextUtility.setTextStyleSecondary(companyTextView, styleSheet);

            // The medium picture, else the small one; the default picture until it loads.
            String imageUrl = speaker.getMediumImageUrl();
            if (TextUtils.isEmpty(imageUrl)) {
                imageUrl = speaker.getSmallImageUrl();
            }
            qmQuickEvent.getQPicContext().with(mContext)
                    .load(imageUrl)
                    .placeholder(R.drawable.image_speaker_default)
                    .into(imageView);

            // The base class builds the listener from the speaker and the speakers component name,
            // which routes the tap to that speaker's details.
            rowView.setOnClickListener(getItemClickListener(speaker, QMSpeakersComponent.getComponentName()));
            mListViewPartial.addView(rowView);
        }
    }

    @Override
    public boolean hasContentToShow(Bundle args) {
        // False when either the event DAO or the speakers component is missing, the same cases in
        // which no rows would be built.
        if (mEventDAO == null || mSpeakersComponent == null) {
            return false;
        }
        long _id = getArguments().getLong("ID");
        mDetailObject = mEventDAO.init(_id);
        Cursor cursor = mSpeakersComponent.getSpeakerDAO().getSpeakersByEventId(mDetailObject.getObjectId());
        // The count is read before the cursor closes: an event with two speakers gives 2 and true,
        // while one with none gives false.
        int dataLength = cursor.getCount();
        cursor.close();
        mDetailObject.invalidate();
        return dataLength > 0;
    }

    private void initializeDAOs() {
        QMEventsComponent eventsComponent = (QMEventsComponent) getQMComponentByName(QMEventsComponent.getComponentName());
        if (eventsComponent != null) {
            mEventDAO = eventsComponent.getEventDAO();
        }
        // The speakers component is looked up whether or not the events component was found, so
        // either field may end up null.
        mSpeakersComponent = (QMSpeakersComponent) getQMComponentByName(QMSpeakersComponent.getComponentName());
    }
}
