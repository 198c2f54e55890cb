package com.dralatix.host;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the gallery / documents app (a host outside this app): answers the "pick an image"
 * intent (ACTION_GET_CONTENT, image/*) with the image the test made.
 */
public class StandInGallery extends Activity {

    private static Uri picked;

    /** Registers the gallery with the package manager; its next pick returns the given image. */
    public static void install(Uri image) throws Exception {
        picked = image;
        ComponentName component = new ComponentName(RuntimeEnvironment.getApplication(), StandInGallery.class);
        IntentFilter filter = new IntentFilter(Intent.ACTION_GET_CONTENT);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/*");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(component);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    /** Registers the gallery; its next pick returns a picture of this size (a JPEG in the app's cache). */
    public static void install(int width, int height) throws Exception {
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg");
        Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(image)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        install(Uri.fromFile(image));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, new Intent().setData(picked));
        finish();
    }
}
