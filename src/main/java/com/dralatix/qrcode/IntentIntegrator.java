package com.dralatix.qrcode;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.dralatix.conference13.R;
import com.dralatix.quickstart.localization.L;

/**
 * Scans a QR code through an installed barcode scanner app, using the scanner's public intent
 * integration: the activity action com.google.zxing.client.android.SCAN is started for result
 * with request code REQUEST_CODE; the result intent carries the text in SCAN_RESULT and the
 * barcode format in SCAN_RESULT_FORMAT.
 */
public class IntentIntegrator {

    public static final int REQUEST_CODE = 0x0000c0de;

    static final String ACTION_SCAN = "com.google.zxing.client.android.SCAN";
    static final String EXTRA_SCAN_FORMATS = "SCAN_FORMATS";
    static final String EXTRA_SCAN_RESULT = "SCAN_RESULT";
    static final String EXTRA_SCAN_RESULT_FORMAT = "SCAN_RESULT_FORMAT";
    static final String FORMAT_QR_CODE = "QR_CODE";
    static final String SCANNER_PACKAGE = "com.google.zxing.client.android";
    static final String MARKET_URI_PREFIX = "market://details?id=";
    static final String MESSAGE_INSTALL_SCANNER = "Scanning a code needs a barcode scanner app. Install one?";

    private IntentIntegrator() {
    }

    /**
     * The intent that starts a QR code scan.
     */
    static Intent createScanIntent() {
        Intent intent = new Intent(ACTION_SCAN);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_SCAN_FORMATS, FORMAT_QR_CODE);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    static boolean isScannerAvailable(Context context) {
        return !context.getPackageManager().queryIntentActivities(createScanIntent(), PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }

    /**
     * Starts a scan whose result comes to activity.onActivityResult. When no scanner app is
     * installed, a dialog offering to install one is shown and returned; otherwise null.
     */
    public static AlertDialog initiateScan(Activity activity) {
        if (!isScannerAvailable(activity)) {
            return showInstallDialog(activity);
        }
        try {
            activity.startActivityForResult(createScanIntent(), REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            return showInstallDialog(activity);
        }
        return null;
    }

    /**
     * Reads the result of a scan. Null for results of other requests; for a cancelled scan a
     * result without contents.
     */
    public static IntentResult parseActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode != REQUEST_CODE) {
            return null;
        }
        if (resultCode == Activity.RESULT_OK && intent != null) {
            return new IntentResult(intent.getStringExtra(EXTRA_SCAN_RESULT), intent.getStringExtra(EXTRA_SCAN_RESULT_FORMAT));
        }
        return new IntentResult();
    }

    static AlertDialog showInstallDialog(final Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(MESSAGE_INSTALL_SCANNER);
        builder.setPositiveButton(L.getString(L.BUTTON_OK, activity.getString(R.string.BUTTON_OK)), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(MARKET_URI_PREFIX + SCANNER_PACKAGE)));
                } catch (ActivityNotFoundException e) {
                    // no app store on the device: nothing to offer
                }
            }
        });
        builder.setNegativeButton(android.R.string.cancel, null);
        return builder.show();
    }
}
