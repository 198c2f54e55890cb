package com.dralatix.qrcode;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.support.v4.app.Fragment;

/**
 * IntentIntegrator for support-library fragments: the scan result comes to
 * fragment.onActivityResult with IntentIntegrator.REQUEST_CODE. Support-v4 routes no result to a
 * nested fragment, so a scan from one is started, and answered, by its activity.
 */
public class IntentIntegratorSupportV4 {

    private IntentIntegratorSupportV4() {
    }

    /**
     * Starts a scan from fragment. When no scanner app is installed, a dialog offering to install
     * one is shown and returned; otherwise null.
     */
    public static AlertDialog initiateScan(Fragment fragment) {
        if (fragment.getActivity() == null) {
            return null;
        }
        if (!IntentIntegrator.isScannerAvailable(fragment.getActivity())) {
            return IntentIntegrator.showInstallDialog(fragment.getActivity());
        }
        try {
            if (fragment.getParentFragment() != null) {
                fragment.getActivity().startActivityForResult(IntentIntegrator.createScanIntent(), IntentIntegrator.REQUEST_CODE);
            } else {
                fragment.startActivityForResult(IntentIntegrator.createScanIntent(), IntentIntegrator.REQUEST_CODE);
            }
        } catch (ActivityNotFoundException e) {
            return IntentIntegrator.showInstallDialog(fragment.getActivity());
        }
        return null;
    }
}
