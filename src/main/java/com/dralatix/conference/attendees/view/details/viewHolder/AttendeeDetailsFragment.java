/*
 * Shows an attendee's detail screen as a list of widget sections. initData loads the attendee from
 * the "ID" argument through the component's DAO and obtains the detail-fragment helper, failing
 * fast if none is supplied. initUI then finds the list, applies a fixed colour style sheet and
 * fills the list with sections built by that helper. styleViews must run before bindContents
 * because the sections are built with the style sheet it creates.
 */
package com.dralatix.conference.attendees.view.details.viewHolder;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.dralatix.conference.attendees.QMAttendeesComponent;
import com.dralatix.conference.attendees.dao.AttendeeDAO;
import com.dralatix.conference13.R;
import com.dralatix.core.tools.log.QL;
import com.dralatix.qmactivity.detailwidget.QMDetailsFragmentHelperInterface;
import com.dralatix.qmactivity.detailwidget.QMDetailsViewFragment;
import com.dralatix.qmactivity.detailwidget.adapter.QMWidgetAdapter;
import com.dralatix.qmactivity.detailwidget.section.QMWidgetSectionInterface;
import com.dralatix.qmstylesheet.QMStyleSheet;
import com.dralatix.quickstart.configuration.QMComponent;

import java.util.ArrayList;

public class AttendeeDetailsFragment extends QMDetailsViewFragment {

    @Override
    protected void initData() {
        Bundle bundle = getArguments();
        if(bundle != null){
            // getLong returns 0 when "ID" is absent. With no arguments at all, mDetailObject is
            // left unchanged.
            long _id = bundle.getLong("ID");
            AttendeeDAO attendeeDAO = ((QMAttendeesComponent)qmComponent).getQPAttendeeDAO();
            mDetailObject = attendeeDAO.init(_id);
        }

        // A failure while fetching the helper is only logged. The null check below then turns a
        // missing helper into an IllegalArgumentException.
        try {
            mQMDetailFragmentInterface = qmComponent.getDetailFragmentInterface();
        } catch (Exception e) {
            QL.with(qmQuickEvent.getQMContext(), this).e("Exception during onCreate()", e);
        }

        if (mQMDetailFragmentInterface == null) {
            throw new IllegalArgumentException(QMDetailsFragmentHelperInterface.class.getSimpleName() + " must be provided by the " + QMComponent.class.getSimpleName());
        }
        // The superclass initData runs only after mDetailObject and the helper have been assigned.
        super.initData();
    }

    @Override
    protected void initUI() {
        super.initUI();
        // The list view must be found here before bindContents sets its adapter.
        setupFragment(mView);
        styleViews();
        bindContents();
    }

    @Override
    protected void setupFragment(View returnView) {
        super.setupFragment(returnView);
        listView = (ListView) returnView.findViewById(R.id.listView);
    }

    @Override
    protected void styleViews() {
        // A new QMStyleSheet is created on every call, so these fixed ARGB values go onto a fresh
        // instance rather than altering an existing one.
        styleSheet = new QMStyleSheet();
        // fixed colours for the detail view
        styleSheet.setBackgroundColor("#59393939");
        styleSheet.setBarTintColor("#99FEFFFF");
        styleSheet.setPrimaryColor("#FFFFFFFF");
        styleSheet.setSecondaryColor("#FFFFFFFF");
        styleSheet.setTertiaryColor("#FF223A89");
        mView.setBackgroundResource(R.drawable.bg_image);
    }

    @Override
    protected void bindContents() {
        super.bindContents();
        // The helper builds the sections from the loaded attendee and the style sheet created in
        // styleViews. A null style sheet reaches it if styleViews has not run.
        ArrayList<QMWidgetSectionInterface> widgets = mQMDetailFragmentInterface.getWidgetSections(mContext, styleSheet, mDetailObject, getFragmentManager());
        listView.setAdapter(new QMWidgetAdapter(mContext, getQMQuickEvent(), widgets));
    }

    @Override
    protected int getFragmentLayout() {
        return R.layout.qm_detail_fragment;
    }

    @Override
    public boolean shouldReportFragmentIsActiveAnalytics() {
        // Returns false, so this fragment does not take part in the base class's active-fragment
        // analytics report.
        return false;
    }
}
