/*
 * Binds cursor rows to exhibitor list rows. Each row is read into a QMExhibitor through the DAO.
 * The logo URL is loaded into the row's ImageView through the Picasso-based QPicQMContext, and the
 * company name and booth number fill the row's text views. Typed search text is turned into a new
 * cursor from a DAO filter chosen by the search type. Section headers group rows by the
 * upper-cased first letter of the company name.
 */
package com.dralatix.conference.exhibitors.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralatix.adapter.QMCursorAdapter2;
import com.dralatix.conference.exhibitors.dao.ExhibitorDAO;
import com.dralatix.conference.exhibitors.model.QMExhibitor;
import com.dralatix.conference13.R;
import com.dralatix.qmstylesheet.QMStyleSheet;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.TextUtility;
import com.dralatix.utility.picasso.QPicQMContext;
import com.squareup.picasso.RequestCreator;

public class ExhibitorParentRowCursorAdapter extends QMCursorAdapter2 {

    private ExhibitorDAO mExhibitorDAO;
    private QPicQMContext mQPicContext;
    /**
     * Optional placeholder for logos. When it is null, bindContents falls back to the bundled
     * default exhibitor image.
     */
    private Drawable placeholder;

    public ExhibitorParentRowCursorAdapter(Context context,
                                           ExhibitorDAO exhibitorDAO, QPicQMContext mQPicContext, QMStyleSheet styleSheet, Cursor c, boolean allowItemClick, Drawable placeholder) {
        super(context, styleSheet, c, allowItemClick);
        this.mExhibitorDAO = exhibitorDAO;
        this.mQPicContext = mQPicContext;
        this.placeholder = placeholder;
    }

    @Override
    protected void bindContents(View view, Context context, Cursor cursor) {
        // Reads the cursor's current row into a model object, so all later fields come from that
        // one row.
        QMExhibitor exhibitor = mExhibitorDAO.init(cursor);
        ImageView logoImageView = (ImageView) view.findViewById(R.id.exhibitorLogo);
        // Picasso shows the placeholder chosen below while the logo loads.
        RequestCreator image = mQPicContext.with(context).load(exhibitor.getImageUrl());
        if(placeholder != null){
            image = image.placeholder(placeholder);
        } else {
            image = image.placeholder(R.drawable.image_exhibitor_default);
        }

        // Display the logo image.
        image.into(logoImageView);

        // Fill and style the exhibitor's text views.
        bindViews(context, view, exhibitor, styleSheet);
    }

    @Override
    protected void styleContents(View view) {

    }

    @Override
    protected int getLayoutByViewType(int type) {
        return R.layout.exhibitor_row_with_logo;
    }

    /**
     * Static, so it fills a row from a model and a style sheet without needing an adapter
     * instance.
     */
    static void bindViews(Context context, View view,
                          QMExhibitor exhibitor, QMStyleSheet styleSheet) {
        TextView titleTV = (TextView) view.findViewById(R.id.exhibitorTitleTextView);
        TextView boothTV = (TextView) view.findViewById(R.id.boothNumberTextView);
        String boothNumber = exhibitor.getBoothNumber();
        // A null or empty booth number hides the booth line. Otherwise the localized label is
        // joined to the number, so a label "Booth" and number "A12" show "Booth: A12".
        if (TextUtils.isEmpty(boothNumber)) {
            TextUtility.setTextVisibility(boothTV, View.GONE);
        } else {
            TextUtility.setText(boothTV, L.getString(L.LABEL_BOOTH_NUMBER,
                    context.getString(R.string.LABEL_BOOTH_NUMBER))
                    + ": " + boothNumber);
        }
        TextUtility.setText(titleTV, exhibitor.getCompany());
        // Styling is applied to both views even when the booth view has just been hidden.
        TextUtility.setTextStylePrimary(titleTV, styleSheet);
        TextUtility.setTextStyleSecondary(boothTV, styleSheet);
    }

    @Override
    public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
        Cursor cursor;
        // A custom filter query provider takes priority. Only the DAO branch reports the new row
        // count to the observer.
        if (getFilterQueryProvider() != null) {
            cursor = getFilterQueryProvider().runQuery(constraint);
        } else {
            // Search type 0 filters on company, 1 on country, 2 on location, 3 on boothNumber, and
            // 4 uses the DAO's universal filter. Any other value falls back to company.
            switch (getSearchType()) {
                case 0:
                    cursor = mExhibitorDAO.getExhibitorsFilter("company",
                            constraint.toString());
                    break;
                case 1:
                    cursor = mExhibitorDAO.getExhibitorsFilter("country",
                            constraint.toString());
                    break;
                case 2:
                    cursor = mExhibitorDAO.getExhibitorsFilter("location",
                            constraint.toString());
                    break;
                case 3:
                    cursor = mExhibitorDAO.getExhibitorsFilter("boothNumber",
                            constraint.toString());
                    break;
                case 4:
                    cursor = mExhibitorDAO.getUniversalExhibitorsFilter(constraint.toString());
                    break;
                default:
                    cursor = mExhibitorDAO.getExhibitorsFilter("company",
                            constraint.toString());
                    break;
            }
            notifyRowCountToObserver(cursor.getCount());
        }
        return cursor;
    }

    public static final int SHOW_NAME = 0;
    public static final int SHOW_NAME_WITH_BOOTH_NUMBER = 1;

    @Override
    public long getHeaderId(int position) {
        // Headers are keyed by the hash of the upper-cased first letter. For example, "acme" and
        // "Apex" both map to "A" and share id 65, and an empty name gets 0.
        QMExhibitor qExhibitor = mExhibitorDAO.init(getCursor(), position);
        String name = qExhibitor.getCompany();
        return TextUtils.isEmpty(name) ? 0 : name.substring(0, 1).toUpperCase().hashCode();
    }

    @Override
    protected String getHeaderViewText(int position) {
        // Uses the same first-letter rule as getHeaderId, so a header's text matches its id. An
        // empty company name gives an empty header.
        QMExhibitor qExhibitor = mExhibitorDAO.init(getCursor(), position);
        String name = qExhibitor.getCompany();
        return TextUtils.isEmpty(name) ? "" : name.substring(0, 1).toUpperCase();
    }
}
