/*
 * Attaches a popup menu with a report action to an image view and walks the user through reporting
 * the object behind it. prepareMenu(ImageView, String) tints the icon and installs a click
 * listener. Each click builds a new PopupMenu, localizes its report item and routes selections to
 * a listener bound to the same object id. Choosing report shows a confirmation dialog when the
 * device is online, or a no-connection alert otherwise. Confirming passes the id and the stored
 * callback to the QMContentReporter, so the reporter and callback given to the constructor serve
 * every menu this helper prepares.
 */
package com.dralatix.conference.social;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v7.widget.PopupMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.dralatix.conference13.R;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.localization.Localer;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.BitmapDrawableUtility;

public class SocialMenuHelper {

    private Context context;
    private Localer localer;
    /**
     * Receives each confirmed report, but only when reportCallback is non-null and the device is
     * online for the action.
     */
    private QMContentReporter contentReporter;
    /**
     * Handed unchanged to the reporter; when null, confirming the dialog sends no report.
     */
    private QMCallback<Boolean> reportCallback;

    public SocialMenuHelper(Context context, Localer localer, QMContentReporter contentReporter, QMCallback<Boolean> reportCallback) {
        this.context = context;
        this.localer = localer;
        this.contentReporter = contentReporter;
        this.reportCallback = reportCallback;
    }

    /**
     * objectId is captured by the click listener, so calling this again on the same image view
     * replaces the listener and the id it will report.
     */
    @SuppressWarnings("deprecation")
    public void prepareMenu(ImageView menuImageView, final String objectId) {
        BitmapDrawableUtility.styleImageView(menuImageView, Color.WHITE);
        menuImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh popup per click means its title and listener reflect the current localer
                // strings and this call's objectId.
                PopupMenu popupMenu = new PopupMenu(context, v);
                popupMenu.inflate(R.menu.menu_social);
                popupMenu.setOnMenuItemClickListener(getPopupMenuItemClickListener(objectId));
                // Resolves to the private two-argument overload, which only retitles items; it
                // runs before show() so the user sees the localized label.
                prepareMenu(context, popupMenu.getMenu());
                popupMenu.show();
            }
        });
    }

    /**
     * Sets the report item's title from the localer, with the bundled string resource as fallback;
     * a menu without the report id is left untouched.
     */
    private void prepareMenu(Context mContext, Menu menu) {
        MenuItem item;

        //Report Item
        item = menu.findItem(R.id.report);
        if (item!=null) {
            item.setTitle(localer.getString(L.BUTTON_REPORT, mContext.getString(R.string.BUTTON_REPORT)));
        }

    }

    private PopupMenu.OnMenuItemClickListener getPopupMenuItemClickListener(final String objectId) {
        return new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Returns true only for the report item; any other id is reported as not handled.
                boolean handled = true;
                switch(menuItem.getItemId()) {
                    case R.id.report:
                        // Uses the helper's stored context rather than the clicked view's.
                        showReportConfirmationDialog(context, objectId);
                        break;
                    default:
                        handled = false;
                        break;
                }
                return handled;
            }
        };
    }

    private void showReportConfirmationDialog(final Context context, final String objectId) {
        // Connectivity is checked here before asking, and again with isOnlineForAction when the
        // user confirms, because the state can change while the dialog is open.
        if (ActivityUtility.isOnline(context)) {
            ActivityUtility.getAlertDialogBuilder(context)
                    .setTitle(localer.getString(L.ALERT_FLAG_CONTENT_TITLE, context.getString(R.string.ALERT_FLAG_CONTENT_TITLE)))
                    .setMessage(localer.getString(L.ALERT_FLAG_CONTENT_MESSAGE, context.getString(R.string.ALERT_FLAG_CONTENT_MESSAGE)))
                    .setPositiveButton(localer.getString(L.BUTTON_OK, context.getString(R.string.BUTTON_OK)), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Any exception from the reporter is printed and otherwise ignored, so
                            // the dialog's click handler does not rethrow it.
                            try {
                                if (reportCallback != null) {
                                    if (ActivityUtility.isOnlineForAction(context)) {
                                        contentReporter.report(objectId, reportCallback);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    })
                    .setNegativeButton(localer.getString(L.BUTTON_CANCEL, context.getString(R.string.BUTTON_CANCEL)), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //Cancel
                        }
                    })
                    .show();
        } else {
            // Offline path: an informational alert whose OK button only dismisses it; no report is
            // attempted.
            ActivityUtility.getAlertDialogBuilder(context)
                    .setTitle(localer.getString(L.ALERT_NO_CONNECTION_TITLE, context.getString(R.string.ALERT_NO_CONNECTION_TITLE)))
                    .setMessage(localer.getString(L.ALERT_NO_CONNECTION_MESSAGE, context.getString(R.string.ALERT_NO_CONNECTION_MESSAGE)))
                    .setPositiveButton(localer.getString(L.BUTTON_OK, context.getString(R.string.BUTTON_OK)), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .show();
        }
    }

}
