/*
 * Base class for one attendee detail entry. It keeps the fragment, attendee, style sheet and image
 * context, and builds its view through a fixed sequence of hooks. createView calls inflateView,
 * then setupViews, styleViews, bindContents and setupViewClickListeners, so every later hook can
 * rely on getView being set. refresh reruns only bindContents on the existing view. Visibility and
 * the generated flag come from overridable predicates that default to true.
 */
package com.dralatix.conference.attendees.view.details.viewHolder;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;

import com.dralatix.conference.attendees.model.QMAttendee;
import com.dralatix.conference13.R;
import com.dralatix.qmstylesheet.QMStyleSheet;
import com.dralatix.utility.TextUtility;
import com.dralatix.utility.picasso.QPicQMContext;

public abstract class AttendeeDetailItemViewHolder {

    /**
     * Set by createView or setView. Until then getView returns null, and getSeparator would throw.
     */
    private View mView;
    protected Fragment mFragment;
    protected String optionKey;
    protected QMAttendee mAttendee;
    protected QMStyleSheet styleSheet;
    protected View mSeparator;
    /**
     * Holds the dataItem constructor argument, exposed through getTitle.
     */
    private String title;
    protected QPicQMContext qpicQMContext;
    /**
     * Set through setShouldOverrideShowOption. Email and phone rows OR it with the attendee's
     * permission flag in shouldShowView.
     */
    protected boolean shouldOverrideShowOption;

    public AttendeeDetailItemViewHolder(
            Fragment frag,
            QMAttendee attendee,
            String dataItem,
            String optionKey,
            QMStyleSheet styleSheet,
            QPicQMContext qpicQMContext) {
        this.mFragment = frag;
        this.title = dataItem;
        this.optionKey = optionKey;
        this.mAttendee = attendee;
        this.styleSheet = styleSheet;
        this.qpicQMContext = qpicQMContext;
    }

    public View createView(View returnView, LayoutInflater inflater) {
        // The view is assigned before the hooks run because each hook reaches it through getView.
        this.mView = inflateView(returnView, inflater);
        setupViews();
        styleViews();
        bindContents();
        setupViewClickListeners();
        return mView;
    }

    public void setupViews() { }

    public void styleViews() { }

    public void bindContents() { }

    public void setValue(String value) { }

    protected void setupViewClickListeners() { }

    public abstract String getValue();

    protected abstract View inflateView(View returnView, LayoutInflater inflater);

    public View getView() {
        return mView;
    }

    public void setView(View mView) {
        this.mView = mView;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Rebinds the content only; the styling and click listeners applied in createView stay in
     * place.
     */
    public void refresh() {
        bindContents();
    }

    public boolean isGeneratedView() {
        return true;
    }

    public boolean shouldShowView() {
        return true;
    }

    protected View getSeparator() {
        // The separator is looked up once and then cached. If the layout has no viewSeparator, the
        // lookup is repeated on every call and returns null each time.
        if (mSeparator == null) {
            mSeparator = getView().findViewById(R.id.viewSeparator);
        }
        return mSeparator;
    }

    /**
     * Static, so it can hide a separator in any view, not only this holder's. INVISIBLE keeps the
     * separator's space in the layout.
     */
    public static void hideSeparator(View view) {
        View separatorView = view.findViewById(R.id.viewSeparator);
        TextUtility.setViewVisibility(separatorView, View.INVISIBLE);
    }

    public QMStyleSheet getStyleSheet() {
        return styleSheet;
    }

    public void setShouldOverrideShowOption(boolean value) {
        shouldOverrideShowOption = value;
    }
}
