package com.dralatix.qmactivity;

import android.os.Bundle;

import com.dralatix.conference13.R;
import com.dralatix.core.tools.download.event.QMOnFileDownloadCompleteEvent;
import com.dralatix.core.tools.download.event.QMOnFileDownloadProgressUpdateEvent;
import com.squareup.otto.Subscribe;

/**
 * A QMWebFragment used as one section of a details screen: the web view is as tall as its
 * content, and the activity title is left alone.
 */
public class QMWebSectionFragment extends QMWebFragment {

    public static QMWebSectionFragment newInstance(Bundle args) {
        QMWebSectionFragment fragment = new QMWebSectionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getFragmentLayout() {
        return R.layout.qm_web_section_fragment;
    }

    @Override
    protected boolean shouldSetActivityTitle() {
        return false;
    }

    /*
     * Otto only finds the @Subscribe methods declared on the registered object's own class, so
     * the download handlers are declared again here.
     */
    @Override
    @Subscribe
    public void onFileDownloadProgressUpdate(QMOnFileDownloadProgressUpdateEvent event) {
        super.onFileDownloadProgressUpdate(event);
    }

    @Override
    @Subscribe
    public void onFileDownloadComplete(QMOnFileDownloadCompleteEvent event) {
        super.onFileDownloadComplete(event);
    }
}
