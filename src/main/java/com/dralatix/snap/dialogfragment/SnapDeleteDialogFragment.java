/*
 * Builds a confirmation dialog whose positive button calls deleteEvent with the app id stored in
 * the arguments by newInstance, while the negative button has no handler and only closes it. The
 * listener lives only in a field, so a fragment re-created by the system has none and onDismiss
 * then reports nothing. deleteEvent reaches the container event through the multi-event manager
 * singleton and updates the user's snap-event record. It then clears the current event if it is
 * the one removed, and only after that deletes the files and resets the download state.
 */
package com.dralatix.snap.dialogfragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.dralatix.conference13.R;
import com.dralatix.core.QMContext;
import com.dralatix.core.conference.container.QMContainerComponent;
import com.dralatix.core.dagger.Injector;
import com.dralatix.core.data.model.QMMySnapEvent;
import com.dralatix.core.tools.log.QL;
import com.dralatix.quickstart.configuration.QMMultiEventManager;
import com.dralatix.quickstart.configuration.QMMultiEventManagerImpl;
import com.dralatix.quickstart.configuration.QMQuickEvent;
import com.dralatix.quickstart.localization.L;
import com.dralatix.snap.QuickEventDownloadStateManager;
import com.dralatix.snap.QuickEventFileManager;
import com.dralatix.snap.SnapFactory;

/**
 * Asks whether an installed event should be removed. On confirmation the user's event entry is
 * deactivated, the event's files and databases are deleted and its download state is reset. The
 * listener hears of the dismissal under the tag "deletedialog" either way.
 */
public class SnapDeleteDialogFragment extends DialogFragment {

    /**
     * Arguments key for the app id; the id survives fragment re-creation because it is kept in the
     * arguments Bundle rather than in a field.
     */
    static final String ARG_APP_ID = "snapAppId";

    private SnapFactory.OnFragmentDialogClickListener mListener;

    public static SnapDeleteDialogFragment newInstance(String appId, SnapFactory.OnFragmentDialogClickListener listener) {
        SnapDeleteDialogFragment fragment = new SnapDeleteDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_APP_ID, appId);
        fragment.setArguments(args);
        fragment.mListener = listener;
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(L.getString(L.LABEL_DELETE, getString(R.string.LABEL_DELETE)));
        builder.setMessage(L.getString(L.ALERT_SNAP_EVENT_DEL_MESSAGE, getString(R.string.ALERT_DELETE_CONFIRM_MESSAGE)));
        builder.setPositiveButton(L.getString(L.BUTTON_DELETE, getString(R.string.BUTTON_DELETE)), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The id is read from the arguments at click time, so it is the one given to
                // newInstance.
                deleteEvent(getArguments().getString(ARG_APP_ID));
            }
        });
        builder.setNegativeButton(L.getString(L.BUTTON_CANCEL, getString(R.string.BUTTON_CANCEL)), null);
        return builder.create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // onDismiss follows either button, a back press or an outside tap, so the tag is sent
        // whether or not anything was deleted.
        super.onDismiss(dialog);
        if (mListener != null) {
            mListener.onDialogDismiss(SnapFactory.DELETE_TAG);
        }
    }

    void deleteEvent(String appId) {
        QMMultiEventManager multiEventManager = QMMultiEventManagerImpl.getInstance();
        QMQuickEvent containerQuickEvent = multiEventManager.getContainerQuickEvent();
        // The container component is looked up in the container event's component map by its
        // registered name and cast to its concrete type.
        QMContainerComponent containerComponent = (QMContainerComponent) containerQuickEvent
                .getQMComponentsByName().get(QMContainerComponent.getComponentName());

        QMMySnapEvent mySnapEvent = containerComponent.getMySnapEventDAO().init(appId);
        // inActivate runs only for a record that exists, while invalidate runs in both cases.
        if (mySnapEvent.exists()) {
            mySnapEvent.inActivate();
        }
        mySnapEvent.invalidate();

        // Checked before the files are deleted, so the manager no longer points at the event being
        // removed.
        if (appId.equals(multiEventManager.getCurrentQuickEventId())) {
            multiEventManager.resetCurrentSnapEvent();
        }
        // The hosting activity must implement Injector, or this cast throws.
        QuickEventFileManager fileManager = new QuickEventFileManager(getActivity(), (Injector) getActivity());
        fileManager.deleteContents(appId);
        // The download state for appId is reset only after its contents are gone.
        new QuickEventDownloadStateManager(getActivity()).markInitialState(new QMContext(appId));
        // Logged under the container event's context, not under the deleted event's context.
        QL.with(containerQuickEvent.getQMContext(), this).i("Deleted event " + appId);
    }
}
