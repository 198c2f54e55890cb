package com.dralatix.host;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the barcode scanner app (a host outside this app): answers the scan intent
 * ("com.google.zxing.client.android.SCAN") with the text of the code held up to it.
 */
public class StandInScanner extends Activity {

    private static String code;

    /** Registers the scanner with the package manager; its next scan reads the given text. */
    public static void install(String nextCode) throws Exception {
        code = nextCode;
        ComponentName component = new ComponentName(RuntimeEnvironment.getApplication(), StandInScanner.class);
        IntentFilter filter = new IntentFilter("com.google.zxing.client.android.SCAN");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(component);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, new Intent().putExtra("SCAN_RESULT", code).putExtra("SCAN_RESULT_FORMAT", "QR_CODE"));
        finish();
    }
}
