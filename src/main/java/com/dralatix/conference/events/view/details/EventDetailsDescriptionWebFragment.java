/*
 * Shows an event's description in the inherited web view, falling back to the base class behaviour
 * when there is no "ID" argument or no events component. The event is loaded once, kept for the
 * fragment's life and invalidated on destroy. Download progress and completion events arrive
 * through the bus registration made here and are handed to the base class handlers. Downloads are
 * tagged with an id built from the component name and the event id.
 */
package com.dralatix.conference.events.view.details;

import android.os.Bundle;
import android.text.TextUtils;

import com.dralatix.conference.events.QMEventsComponent;
import com.dralatix.conference.events.model.QMEvent;
import com.dralatix.core.tools.bus.QMEventBus;
import com.dralatix.core.tools.download.event.QMOnFileDownloadCompleteEvent;
import com.dralatix.core.tools.download.event.QMOnFileDownloadProgressUpdateEvent;
import com.dralatix.qmactivity.QMWebFragment;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.TextUtility;
import com.squareup.otto.Subscribe;

/**
 * The description of one event (arguments: "ID" = Events row id) in a web view. Tapped links open
 * in the device browser. Without an "ID" it shows what the web view arguments describe.
 */
public class EventDetailsDescriptionWebFragment extends QMWebFragment {

    protected QMEvent mDetailObject;

    public static EventDetailsDescriptionWebFragment newInstance(Bundle bundle) {
        EventDetailsDescriptionWebFragment frag = new EventDetailsDescriptionWebFragment();
        frag.setArguments(bundle);
        return frag;
    }

    @Override
    protected void bindContents() {
        Bundle args = getArguments();
        QMEventsComponent eventsComponent = (QMEventsComponent) getQMComponentByName(QMEventsComponent.getComponentName());
        if (args == null || !args.containsKey("ID") || eventsComponent == null) {
            super.bindContents();
            return;
        }
        // Reused across rebinds, so binding again does not reload the row.
        if (mDetailObject == null) {
            mDetailObject = eventsComponent.getEventDAO().init(args.getLong("ID"));
        }
        String content = mDetailObject.getDescription();
        // A null or empty description is replaced by the localized "No details available" text.
        if (TextUtils.isEmpty(content)) {
            content = L.getString(L.LABEL_NO_DETAILS_AVAILABLE, "No details available");
        }
        // The last flag is true unless the content already contains "<html>": "<p>Hi</p>" gives
        // true and a full page gives false.
        TextUtility.setTextInWebView(webView, content,
                styleSheet.toHexString(styleSheet.getTertiaryColor()),
                !content.contains("<html>"));
        setWebviewClientToHandleUrlClicksToOpenInDeviceBrowser();
    }

    @Override
    protected String getWebViewFileDownloadTagId(String url) {
        // The tag is the component name with spaces removed plus the event id, so a name "My
        // Events" with id 12 gives "MyEvents12"; without an event only the name part is used.
        return QMEventsComponent.getComponentName().replaceAll(" ", "") + (mDetailObject == null ? "" : mDetailObject.getId());
    }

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

    @Override
    protected void registerBusStops() {
        // Registering this object is what lets the two subscriber methods above receive download
        // events.
        QMEventBus.getInstance().register(this);
    }

    @Override
    protected void unregisterBusStops() {
        QMEventBus.getInstance().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mDetailObject != null) {
            mDetailObject.invalidate();
        }
    }
}
