/*
 * Binds speaker rows from a cursor, filters them by search text and groups them under last-name
 * initials. Each row becomes a QMSpeaker through the component's SpeakerDAO, and bindContents
 * fills the name, title, company and image views, keeping them in fields that styleContents then
 * colors and sizes. runQueryOnBackgroundThread picks a DAO query by search type, which the
 * constructor sets to 0, the name filter. getHeaderViewText and getHeaderId derive a section
 * header from the first letter of each speaker's last name.
 */
package com.dralatix.conference.speakers.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralatix.adapter.QMCursorAdapter2;
import com.dralatix.conference.speakers.QMSpeakersComponent;
import com.dralatix.conference.speakers.dao.SpeakerDAO;
import com.dralatix.conference.speakers.model.QMSpeaker;
import com.dralatix.conference13.R;
import com.dralatix.qmstylesheet.QMStyleSheet;
import com.dralatix.utility.TextUtility;
import com.dralatix.utility.picasso.QPicQMContext;

public class SpeakerRowCursorAdapter extends QMCursorAdapter2 {

    /**
     * Taken from the component at construction, so the component must already hold a DAO then.
     */
    protected SpeakerDAO speakerDAO;
    protected QMSpeakersComponent speakersComponent;
    /**
     * Never changed here, so header text is always computed.
     */
    private boolean mShowHeaders = true;
    private QPicQMContext mQPicContext;
    /**
     * These hold the views of the most recently bound row; styleContents uses them instead of its
     * view argument.
     */
    protected TextView mNameTextView;
    protected TextView mTitleTextView;
    protected TextView mCompanyTextView;
    protected ImageView mSpeakerImageView;

    public SpeakerRowCursorAdapter(Context context, QPicQMContext qPicContext, QMStyleSheet styleSheet, QMSpeakersComponent qmSpeakersComponent, Cursor cursor, int layout) {
        super(context, styleSheet, cursor, true);
        speakersComponent = qmSpeakersComponent;
        speakerDAO = speakersComponent.getSpeakerDAO();
        // Search type 0 selects name filtering in runQueryOnBackgroundThread.
        this.setSearchType(0);
        mQPicContext = qPicContext;
    }

    @Override
    protected void bindContents(View view, Context context, final Cursor cursor) {

        final QMSpeaker qSpeaker = speakerDAO.init(cursor);

        // Prefers the medium image and falls back to the small one when the medium URL is null or
        // empty.
        String speakerImageUrl = qSpeaker.getMediumImageUrl();
        if (TextUtils.isEmpty(speakerImageUrl)) {
            speakerImageUrl = qSpeaker.getSmallImageUrl();
        }
        String titleText = qSpeaker.getTitle();
        String companyText = qSpeaker.getCompany();
        String nameText = qSpeaker.getDisplayName();

        mNameTextView = (TextView) view.findViewById(R.id.speakerRowName);
        mTitleTextView = (TextView) view.findViewById(R.id.speakerRowTitle);
        mCompanyTextView = (TextView) view.findViewById(R.id.speakerRowCompany);
        mSpeakerImageView = (ImageView) view.findViewById(R.id.speakerRowImage);

        TextUtility.setText(mNameTextView, nameText);
        TextUtility.setText(mTitleTextView, titleText);
        TextUtility.setText(mCompanyTextView, companyText);

        // Loads the URL into the row's image view, showing the default speaker image as
        // placeholder while it loads.
        mQPicContext.with(context)
                .load(speakerImageUrl)
                .placeholder(R.drawable.image_speaker_default)
                .into(mSpeakerImageView);

    }

    @Override
    public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
        final Cursor c;
        // A filter query provider, when set, replaces the DAO queries entirely and skips the
        // row-count notification.
        if (getFilterQueryProvider() != null) {
            c = getFilterQueryProvider().runQuery(constraint);
        } else {
            // Type 1 filters by company, 2 uses the DAO's universal filter, and 0 or any other
            // value filters by name.
            switch (getSearchType()) {
                case 0:
                    c = speakerDAO.getSpeakersListFilterByNames(constraint.toString());
                    break;
                case 1:
                    c = speakerDAO.getSpeakersListFilterByCompanies(constraint.toString());
                    break;
                case 2:
                    c = speakerDAO.getUniversalSpeakersListFilter(constraint.toString());
                    break;
                default:
                    c = speakerDAO.getSpeakersListFilterByNames(constraint.toString());
                    break;
            }
            // Reports the filtered count, e.g. 3 matching speakers, to the row-count observer.
            notifyRowCountToObserver(c.getCount());

        }
        return c;
    }


    @Override
    protected void styleContents(View view) {
        // Relies on bindContents having set the view fields first; if one is still null the
        // NullPointerException is swallowed and the remaining styling steps are skipped.
        try {
            mNameTextView.setTextColor(styleSheet.getPrimaryColor());
            // Names are 2 units larger than title and company, e.g. 16 against 14 when the default
            // size is 14.
            TextUtility.setTextSize(mNameTextView, styleSheet.getDefaultTextSize() + 2);

            mTitleTextView.setTextColor(styleSheet.getSecondaryColor());
            TextUtility.setTextSize(mTitleTextView, styleSheet.getDefaultTextSize());

            mCompanyTextView.setTextColor(styleSheet.getSecondaryColor());
            TextUtility.setTextSize(mCompanyTextView, styleSheet.getDefaultTextSize());

            mNameTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            mTitleTextView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            mCompanyTextView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

        } catch (NullPointerException npe) {
            //Do nothing when this exception is caught
        }
    }


    @Override
    public long getHeaderId(int i) {
        String text = getHeaderViewText(i);
        // Upper-casing lets "smith" and "Smith" share one header: both yield "S", whose hashCode
        // is 83.
        String hash = text.toUpperCase();
        int hashCode = hash.hashCode();
        return hashCode;
    }

    @Override
    protected String getHeaderViewText(int position) {
        String headerText = null;
        if(mShowHeaders){
            // Reads the speaker at the given position from the adapter's current cursor,
            // independent of any row being bound.
            QMSpeaker qSpeaker = speakerDAO.init(getCursor(), position);
            String lastName = qSpeaker.getLastName();
            // First character of the last name, or an empty string when the last name is null or
            // empty.
            headerText = TextUtils.isEmpty(lastName) ? "" : lastName.substring(0, 1);
        }
        return headerText;
    }

    @Override
    protected int getLayoutByViewType(int viewType) {
        // Every view type uses the same speaker row layout.
        return R.layout.speakers_row;
    }

}
