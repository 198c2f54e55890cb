/*
 * Turns a picked or captured image into the square profile photo and returns it as a cached JPEG.
 * onCreate runs setupActivity first, because styleViews and bindContents both use the image view
 * that it looks up. bindContents loads the image through loadSquarePhoto, which reads the bounds,
 * decodes with a power-of-two sample size, rotates, crops and scales. The result is kept in
 * mCroppedBitmap, shown on screen, and written to disk by savePhoto when Save is chosen.
 */
package com.dralatix.conference.settings.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;

import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference13.R;
import com.dralatix.core.tools.log.QL;
import com.dralatix.qmactivity.QMActionBarFragmentActivity;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.BitmapDrawableUtility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Prepares a picked or captured photo for the profile: the image of extra PHOTO_IMAGE_PATH (a Uri)
 * is turned upright (PHOTO_ROTATION degrees), cut to the centred square the profile shows (as a
 * circle) and scaled down. Save writes it as a JPEG and returns its Uri under PHOTO_IMAGE_PATH;
 * Back cancels.
 */
public class MyProfileEditPhotoActivity extends QMActionBarFragmentActivity {

    /**
     * Edge of the saved square, in pixels.
     */
    protected static final int PHOTO_SIZE_PX = 640;

    private ImageView mPhotoImageView;
    /**
     * Null until bindContents succeeds. If loading fails the activity finishes, so Save never sees
     * a null bitmap from a failed load.
     */
    private Bitmap mCroppedBitmap;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_profile_edit_photo);
        setupActivity();
        styleViews();
        bindContents();
    }

    @Override
    protected void setupActivity() {
        super.setupActivity();
        mPhotoImageView = (ImageView) findViewById(R.id.editPhotoImageView);
    }

    @Override
    protected void styleViews() {
        if (styleSheet != null) {
            mPhotoImageView.setBackgroundColor(styleSheet.getBackgroundColor());
        }
    }

    @Override
    protected void bindContents() {
        Bundle extras = getIntent().getExtras();
        String path = extras == null ? null : extras.getString(QMBundleKeys.PHOTO_IMAGE_PATH);
        // The rotation is stored as an int and widened to float for rotateBitmap; a missing value
        // means no rotation.
        float rotation = extras == null ? 0 : extras.getInt(QMBundleKeys.PHOTO_ROTATION, 0);
        mCroppedBitmap = path == null ? null : loadSquarePhoto(Uri.parse(path), rotation);
        // This is null both when there is no path and when the image cannot be read. Either way
        // the user sees an error toast and the caller gets RESULT_CANCELED.
        if (mCroppedBitmap == null) {
            ActivityUtility.showShortToastMessage(this, L.getString(L.ALERT_ERROR_MESSAGE, getString(R.string.ALERT_ERROR_MESSAGE)));
            setResult(Activity.RESULT_CANCELED);
            finish();
            return;
        }
        mPhotoImageView.setImageBitmap(mCroppedBitmap);
    }

    /**
     * Decodes the image (sampled down to about twice the target size), turns it upright and cuts
     * the centred square.
     */
    protected Bitmap loadSquarePhoto(Uri uri, float rotation) {
        try {
            // This first decode reads only the image dimensions and loads no pixels.
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            InputStream boundsStream = BitmapDrawableUtility.getImageFileInputStream(this, uri);
            BitmapFactory.decodeStream(boundsStream, null, bounds);
            boundsStream.close();

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            // The loop doubles the sample size while the next halving still leaves at least 1280
            // px on the short side. For a short side of 4000: 4000/2=2000 is at least 1280, so the
            // size becomes 2; then 4000/4=1000 is under 1280, so it stops at 2 and decodes about
            // 2000 px. For a short side of 2000, 2000/2=1000 is too small, so the size stays 1.
            int shortSide = Math.min(bounds.outWidth, bounds.outHeight);
            while (shortSide / (options.inSampleSize * 2) >= PHOTO_SIZE_PX * 2) {
                options.inSampleSize *= 2;
            }
            // A second stream is opened because the first one was consumed and closed by the
            // bounds pass.
            InputStream stream = BitmapDrawableUtility.getImageFileInputStream(this, uri);
            Bitmap bitmap = BitmapFactory.decodeStream(stream, null, options);
            stream.close();
            // decodeStream returns null when the data cannot be decoded as an image.
            if (bitmap == null) {
                return null;
            }
            if (rotation != 0) {
                // Rotating before measuring means the crop below works on the upright width and
                // height.
                bitmap = BitmapDrawableUtility.rotateBitmap(bitmap, rotation);
            }
            int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
            // Cuts the centred square. For a 3000x2000 bitmap, size is 2000, the x offset is 500
            // and the y offset is 0.
            Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - size) / 2, (bitmap.getHeight() - size) / 2, size, size);
            // Only a larger square is scaled down to 640. A smaller one keeps its size and is
            // never enlarged.
            if (size > PHOTO_SIZE_PX) {
                square = Bitmap.createScaledBitmap(square, PHOTO_SIZE_PX, PHOTO_SIZE_PX, true);
            }
            return square;
        } catch (Exception e) {
            QL.with(qmContext, this).e("Could not read the photo " + uri, e);
            return null;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_save, menu);
        updateOptionsMenuTitle(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items other than Save are handled by the superclass.
        if (item.getItemId() == R.id.save) {
            savePhoto();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void savePhoto() {
        // The name includes a timestamp, so each save creates a new file in the app's cache
        // directory.
        File file = new File(getCacheDir(), "profile_photo_" + System.currentTimeMillis() + ".jpg");
        try {
            OutputStream out = new FileOutputStream(file);
            try {
                // The image is saved as JPEG at quality 90. The finally block closes the stream
                // even if compress throws.
                mCroppedBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                out.close();
            }
        } catch (Exception e) {
            QL.with(qmContext, this).e("Could not write the cropped photo", e);
            // On a write failure the activity stays open, so the user can try Save again.
            ActivityUtility.showShortToastMessage(this, L.getString(L.ALERT_ERROR_MESSAGE, getString(R.string.ALERT_ERROR_MESSAGE)));
            return;
        }
        Intent data = new Intent();
        // The file Uri goes back under the same key the image path arrived in.
        data.putExtra(QMBundleKeys.PHOTO_IMAGE_PATH, Uri.fromFile(file).toString());
        setResult(Activity.RESULT_OK, data);
        finish();
    }
}
