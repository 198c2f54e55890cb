/*
 * Shows the exhibitors and events linked to landmarks of one map in a single list, fed by a cursor
 * that merges rows from several per-component queries. Each row's kind is told apart by the id
 * column its cursor exposes. A column containing "exhibitorId" makes an exhibitor row; otherwise
 * one containing "eventId" makes an event row. bindContents fills a generic three-line row, with
 * an image for exhibitors, and styleContents then formats the same views. Section headers come
 * from the title of the matching component. Typed filter text is answered by
 * runQueryOnBackgroundThread, which builds a new merged cursor for the stored map id.
 */
package com.dralatix.conference.interactivemaps.adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.MergeCursor;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralatix.adapter.QMCursorAdapter2;
import com.dralatix.conference.events.QMEventsComponent;
import com.dralatix.conference.events.dao.EventDAO;
import com.dralatix.conference.events.model.QMEvent;
import com.dralatix.conference.exhibitors.QMExhibitorsComponent;
import com.dralatix.conference.exhibitors.dao.ExhibitorDAO;
import com.dralatix.conference.exhibitors.model.QMExhibitor;
import com.dralatix.conference.interactivemaps.QMInteractiveMapsComponent;
import com.dralatix.conference13.R;
import com.dralatix.qmstylesheet.QMStyleSheet;
import com.dralatix.quickstart.configuration.QMComponent;
import com.dralatix.quickstart.configuration.QMQuickEvent;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.DateTimeExtensions;
import com.dralatix.utility.TextUtility;
import com.squareup.picasso.RequestCreator;

public class LandmarkLinksCursorAdapter extends QMCursorAdapter2 {

    /**
     * View-type codes returned by getItemViewType; both kinds still use the single layout returned
     * by getLayoutByViewType.
     */
    public static final int LANDMARK_LINK_TYPE_EVENT = 1;
    public static final int LANDMARK_LINK_TYPE_EXHIBITOR = 2;

    /**
     * Row views are looked up again on every bindContents call and kept here so styleContents can
     * format the same row, which means styleContents must follow bindContents for a given view.
     */
    protected ImageView mCenterImage;

    protected TextView mCenterTextTop;
    protected TextView mCenterTextCenter;
    protected TextView mCenterTextBottom;

    private QMQuickEvent quickEvent;

    private QMExhibitorsComponent mExhibitorsComponent;
    private ExhibitorDAO exhibitorDAO;
    private EventDAO eventDAO;
    private QMInteractiveMapsComponent mappingComponent;

    /**
     * Map whose landmarks the default filter query searches.
     */
    protected String mMapId;

    public LandmarkLinksCursorAdapter(Context context, QMStyleSheet styleSheet, QMQuickEvent qpQuickEvent, QMExhibitorsComponent exhibitorsComponent, EventDAO eventDAO, QMInteractiveMapsComponent mappingComponent, Cursor cursor, boolean shouldShowIndexerColumn, String mapId) {
        super(context, styleSheet, cursor, shouldShowIndexerColumn);
        this.quickEvent = qpQuickEvent;

        mExhibitorsComponent = exhibitorsComponent;
        // The exhibitor DAO is taken from the component once here, so exhibitorsComponent must not
        // be null when the adapter is built.
        exhibitorDAO = exhibitorsComponent.getExhibitorDAO();
        this.eventDAO = eventDAO;
        this.mappingComponent = mappingComponent;
        this.mMapId = mapId;
    }

    public String getMapId(){
        return mMapId;
    }

    protected void bindContents(View v, Context context, Cursor cursor) {
        mCenterImage = (ImageView) v.findViewById(R.id.rowImageCenter);

        mCenterTextTop = (TextView) v.findViewById(R.id.rowTextTop);
        mCenterTextCenter = (TextView) v.findViewById(R.id.rowTextCenter);
        mCenterTextBottom = (TextView) v.findViewById(R.id.rowTextBottom);


        /*
         * Hide all views until they are bound
         */
        TextUtility.setViewVisibility(mCenterImage, View.GONE);
        TextUtility.setViewVisibility(mCenterTextTop, View.GONE);
        TextUtility.setViewVisibility(mCenterTextCenter, View.GONE);
        TextUtility.setViewVisibility(mCenterTextBottom, View.GONE);

        // Exhibitor columns are checked before event columns, the same order as in getItemViewType
        // and getHeaderViewText, so a row matching both names is always treated as an exhibitor.
        if (columnNameExists(cursor.getColumnNames(), "exhibitorId") ) {

            // Builds the exhibitor model from the cursor's current row.
            QMExhibitor qpExhibitor = exhibitorDAO.init(cursor);
            String location = qpExhibitor.getBoothNumber();

            // booth number
            if (TextUtils.isEmpty(location)) {
                TextUtility.setTextVisibility(mCenterTextBottom, View.GONE);
            } else {
                TextUtility.setTextVisibility(mCenterTextBottom, View.VISIBLE);
                // The label comes from the event's localizer, falling back to the bundled string
                // resource; booth "A12" shows as the label, a colon, a space, then "A12".
                TextUtility.setText(
                        mCenterTextBottom,
                        quickEvent.getLocaler().getString(L.LABEL_BOOTH_NUMBER, context.getString(R.string.LABEL_BOOTH_NUMBER))
                                + ": " + location);
            }

            TextUtility.setText(mCenterTextCenter, qpExhibitor.getCompany());
            TextUtility.setViewVisibility(mCenterTextCenter, View.VISIBLE);
            mCenterTextCenter.setGravity(Gravity.CENTER_HORIZONTAL);
            mCenterTextBottom.setGravity(Gravity.CENTER_HORIZONTAL);
            TextUtility.setViewVisibility(mCenterImage, View.VISIBLE);
            String imageURL = qpExhibitor.getImageUrl();

            // The image loads through the event's Picasso context; the component's placeholder
            // drawable is preferred, and the bundled default exhibitor image is used when the
            // component gives none.
            RequestCreator picassoRequestCreator = quickEvent.getQPicContext().with(context).load(imageURL);


            Drawable placeHolder;

            if (mExhibitorsComponent == null) {
                placeHolder = null;
            } else {
                placeHolder = mExhibitorsComponent.getPlaceholderDrawable(context);
            }

            if (placeHolder != null) {
                picassoRequestCreator = picassoRequestCreator.placeholder(placeHolder);
            } else {
                picassoRequestCreator = picassoRequestCreator.placeholder(R.drawable.image_exhibitor_default);
            }

            picassoRequestCreator.into(mCenterImage);

        } else if (columnNameExists(cursor.getColumnNames(),
                "eventId")) {

            QMEvent qpEvent = eventDAO.init(cursor);

            // The top line is built as the formatted date in the "EEE, MMM d, yyyy" pattern, a
            // line break, then start and end times joined by " - ".
            String startTime = DateTimeExtensions.formatTime(qpEvent.getStartTime());
            String endTime = DateTimeExtensions.formatTime(qpEvent.getEndTime());
            String date = DateTimeExtensions.formatDateString(qpEvent.getEventDate(), "EEE, MMM d, yyyy");

            TextUtility.setText(mCenterTextCenter, qpEvent.getTitle());
            TextUtility.setText(mCenterTextTop, date + "\n" + startTime + " - " + endTime);
            TextUtility.setText(mCenterTextBottom, qpEvent.getLocation());
            TextUtility.setViewVisibility(mCenterTextCenter, View.VISIBLE);
            TextUtility.setViewVisibility(mCenterTextTop, View.VISIBLE);
            TextUtility.setViewVisibility(mCenterTextBottom, View.VISIBLE);
            // Event text is left-aligned, while exhibitor text is centred horizontally.
            mCenterTextCenter.setGravity(Gravity.LEFT);
            mCenterTextBottom.setGravity(Gravity.LEFT);

        }
    }

    protected void styleContents(View v) {
        // The title is bold in the primary colour at two units above the default size; the top
        // line is bold and the bottom line normal, both in the secondary colour at the default
        // size.
        TextUtility.setTextStyle(mCenterTextCenter, styleSheet.getDefaultTextSize() + 2.0F, styleSheet.getPrimaryColor(), Typeface.BOLD);
        TextUtility.setTextStyle(mCenterTextTop, styleSheet.getDefaultTextSize(), styleSheet.getSecondaryColor(), Typeface.BOLD);
        TextUtility.setTextStyle(mCenterTextBottom, styleSheet.getDefaultTextSize(), styleSheet.getSecondaryColor(), Typeface.NORMAL);
    }

    protected int getLayoutByViewType(int viewType) {
        return R.layout.list_generic_row;
    }

    /**
     * The kind is read from the column names of the row at this position.
     */
    @Override
    public int getItemViewType(int position) {
        // The cursor must sit on this row first, because a merged cursor reports the column names
        // of the sub-cursor that holds its current row. This call leaves the adapter's cursor
        // moved to this position.
        getCursor().moveToPosition(position);
        if (columnNameExists(getCursor().getColumnNames(), "exhibitorId")) {
            return LANDMARK_LINK_TYPE_EXHIBITOR;
        } else if (columnNameExists(getCursor().getColumnNames(), "eventId")) {
            return LANDMARK_LINK_TYPE_EVENT;
        }

        // Rows with neither id column fall back to the base class's view type.
        return super.getItemViewType(position);
    }

    /**
     * Uses substring matching, so any column whose name contains columnName counts; "exhibitorId"
     * would also match a column named "LandmarkExhibitorLinks.exhibitorId". A null array gives
     * false.
     */
    protected boolean columnNameExists(String[] columnNames, String columnName) {
        boolean columnExists = false;
        if (columnNames != null) {
            for (String s : columnNames) {
                if (s.contains(columnName)) {
                    columnExists = true;
                    break;
                }
            }
        }
        return columnExists;
    }

    @Override
    public long getHeaderId(int position) {
        // Rows of the same kind share a header text and thus a header id, which groups exhibitors
        // under one header and events under another.
        return getHeaderViewText(position).hashCode();
    }

    @Override
    public Cursor runQueryOnBackgroundThread(CharSequence constraint) {

        Cursor cursor;

        // A filter query provider, when set, replaces the landmark search entirely, and no row
        // count is reported in that case.
        if (getFilterQueryProvider() != null) {
            cursor = getFilterQueryProvider().runQuery(constraint);
        } else {

            // Merges each linked component's rows on the stored map that match the typed text;
            // empty text yields a cursor with no rows.
            MergeCursor mergeCursor = mappingComponent.getLandmarkDAO().getNearbyObjectsToLandmarkFilteredBy(constraint.toString(), getMapId(), mappingComponent.getLandmarkMap());

            cursor = mergeCursor;

            // The observer is told the new row count here, on the background thread, before the
            // adapter receives the cursor.
            notifyRowCountToObserver(mergeCursor.getCount());
        }

        return cursor;

    }

    @Override
    protected String getHeaderViewText(int position) {
        // Moves the adapter's cursor to the row so the column names read below belong to that
        // row's sub-cursor.
        Cursor cursor = getCursor();
        cursor.moveToPosition(position);
        String[] columnNames = cursor.getColumnNames();
        if (columnNameExists(columnNames, "exhibitorId")) {
            // The header is the configured title of the exhibitors or events component, looked up
            // by component name in the event's component map.
            return ((QMComponent) quickEvent.getQMComponentsByName().get(QMExhibitorsComponent.getComponentName())).getTitle();
        } else if (columnNameExists(columnNames, "eventId")) {
            return ((QMComponent) quickEvent.getQMComponentsByName().get(QMEventsComponent.getComponentName())).getTitle();
        } else {
            return "";
        }
    }


}
