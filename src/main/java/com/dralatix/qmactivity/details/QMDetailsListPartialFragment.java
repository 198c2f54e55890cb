/*
 * Abstract details fragment that keeps a cursor for a partial list and builds row click listeners.
 * Each listener opens the named component's detail screen for a given object, or asks the user to
 * log in first. The component is looked up by name when the row is clicked, not when the listener
 * is built. The cursor is closed when the fragment is destroyed.
 */
package com.dralatix.qmactivity.details;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;

import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference13.R;
import com.dralatix.core.database.QMObject;
import com.dralatix.quickstart.configuration.QMComponent;
import com.dralatix.quickstart.localization.L;

public abstract class QMDetailsListPartialFragment extends QMDetailsFragment {

    /**
     * Assigned by subclasses; this class owns it and closes it in onDestroy.
     */
    protected Cursor mCursor;

    /**
     * Intentionally empty, so the superclass styling does not run for this fragment.
     */
    @Override
    protected void styleViews() {
    }

    protected View.OnClickListener getItemClickListener(final QMObject object,
            final String qpComponentName) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                QMComponent detailComponent = (QMComponent) qmQuickEvent
                                .getQMComponentsByName().get(qpComponentName);

                // A component name with no match is treated the same as one that requires login.
                // The dialog message then falls back to the raw name when no component title is
                // available.
                if (detailComponent == null || detailComponent.isLoginRequired()) {
                    AlertDialog loginDialog = new AlertDialog.Builder(mContext)
                                    .setMessage(
                                            L.format(L.getString(
                                                            L.ALERT_LOGIN_REQUIRED_MESSAGE,
                                                            getString(R.string.ALERT_LOGIN_REQUIRED_MESSAGE)
                                                    ), detailComponent != null
                                                            ? detailComponent.getTitle()
                                                            : qpComponentName
                                            ))
                                    .setTitle(
                                            L.getString(
                                                    L.LABEL_LOGIN_REQUIRED,
                                                    getString(R.string.LABEL_LOGIN_REQUIRED)
                                            ))
                                    .setPositiveButton(
                                            L.getString(L.ALERT_YES,
                                                    getString(R.string.ALERT_YES)
                                            ), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface _dialog, int id) {
                                                    // Choosing yes opens the user manager's log-on
                                                    // screen. The bundle carries the login-request flag
                                                    // together with the component_id read from that same
                                                    // intent, so putExtras writes the id back alongside
                                                    // the flag.
                                                    Bundle bundle = new Bundle();
                                                    bundle.putBoolean(
                                                            QMBundleKeys.APPLICATION_START_REQUEST_FOR_LOGIN,
                                                            true
                                                    );
                                                    Intent loginView = qmQuickEvent
                                                            .getQMUserManager().getLogOnView();
                                                    bundle.putString("component_id",
                                                            loginView.getStringExtra("component_id"));
                                                    loginView.putExtras(bundle);
                                                    startActivity(loginView);
                                                }
                                            }
                                    )
                                    .setNegativeButton(
                                            L.getString(L.ALERT_NO,
                                                    getString(R.string.ALERT_NO)
                                            ), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int id) {
                                                    // Choosing no only closes the dialog, and no
                                                    // navigation happens.
                                                    dialog.dismiss();
                                                }
                                            }
                                    )
                                    .create();
                    loginDialog.show();
                } else {
                    // The object's id travels under the "ID" key, which the detail screen reads to
                    // load the object.
                    Intent intent = detailComponent.getDetailIntent(mContext, null);
                    Bundle bundle = new Bundle();
                    bundle.putLong("ID", object.getId());
                    intent.putExtras(bundle);
                    startActivity(intent);
                }

            }
        };
    }

    @Override
    public void onDestroy() {
        // The superclass is torn down first, and the cursor is closed afterwards only if a
        // subclass assigned one.
        super.onDestroy();
        if (mCursor != null) {
            mCursor.close();
        }
    }
}
