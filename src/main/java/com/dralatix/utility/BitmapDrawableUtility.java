/*
 * Static image helpers: tint views and drawables, derive darker or see-through colours, crop a
 * bitmap to a circle, rotate it and encode it to JPEG bytes. Decoding accepts a bare file path or
 * a file: or content: uri. getRotationForImageUri turns the EXIF orientation into degrees that fit
 * rotateBitmap's argument. getTempImageOutputFileUri names the file a camera photo goes to, and
 * notifyImageOutputFileReady runs the media scan once it is written. exportBitmapToCacheDirectory
 * writes PNGs to the cache folder, and getDrawableFromCacheDirectory reads them back by the same
 * name. Read failures are logged and become null or 0 rather than exceptions.
 */
package com.dralatix.utility;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.ImageView;

import com.dralatix.core.QMContext;
import com.dralatix.core.tools.log.QL;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Static image helpers: tinting, colours, circle crops, the placeholder cache, camera output files,
 * EXIF rotation and JPEG encoding.
 */
public class BitmapDrawableUtility {

    /**
     * Told when an image is tapped.
     */
    public interface BitmapDrawableUtilityCallback {
        void imageViewClicked(String url);
    }

    /**
     * Quality on Bitmap.compress's 0-100 scale, used for the JPEG bytes in getBitmapBytes.
     */
    static final int JPEG_QUALITY = 90;
    /**
     * Camera file names are this prefix, a yyyyMMdd_HHmmss stamp and the suffix.
     */
    static final String TEMP_IMAGE_PREFIX = "IMG_";
    static final String TEMP_IMAGE_SUFFIX = ".jpg";

    /**
     * Private, so no instances can be made from outside; every member is static.
     */
    private BitmapDrawableUtility() {
    }

    /*
     * ***************************************************
     * Colours
     */

    /**
     * Tints the image of imageView with color.
     */
    public static void styleImageView(ImageView imageView, int color) {
        if (imageView != null) {
            // SRC_IN keeps the image's alpha and replaces its colour with color, so an icon's
            // shape is drawn in one solid colour.
            imageView.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    public static void styleDrawable(Drawable drawable, int color) {
        if (drawable != null) {
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * color darkened by percent (0-100), alpha kept.
     */
    public static int getPressedColor(int color, int percent) {
        // factor = (100 - percent) clamped to 0..100, divided by 100. For example, percent 20
        // gives 0.8, so red 200 becomes 160. Any percent below 0 leaves the colour unchanged, and
        // any percent above 100 gives black with the same alpha.
        float factor = Math.max(0, Math.min(100, 100 - percent)) / 100f;
        return Color.argb(Color.alpha(color),
                Math.round(Color.red(color) * factor),
                Math.round(Color.green(color) * factor),
                Math.round(Color.blue(color) * factor));
    }

    /**
     * color with an opacity of percent (0-100).
     */
    public static int calculateOpacityByPercentage(int color, double percent) {
        // For example, 50 gives round(127.5) = 128; percent below 0 gives alpha 0 and above 100
        // gives 255.
        double bounded = Math.max(0, Math.min(100, percent));
        int alpha = (int) Math.round(255 * bounded / 100.0);
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }

    /*
     * ***************************************************
     * Bitmaps
     */

    /**
     * A sizePx x sizePx circle cut from the centre of bitmap (scaled to fill it).
     */
    public static Bitmap getCircleBitmap(Bitmap bitmap, int sizePx) {
        // Sizes below 1 become 1, because createBitmap rejects zero or negative dimensions.
        int size = Math.max(1, sizePx);
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        // With no usable source, the new, fully transparent square is returned.
        if (bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
            return output;
        }
        // Taking the larger ratio makes the image cover the whole square. For example, 200x100
        // into 50: the ratios are 0.25 and 0.5, so scale 0.5 gives 100x50.
        float scale = Math.max(size / (float) bitmap.getWidth(), size / (float) bitmap.getHeight());
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        // Centres the scaled image. In that example it shifts x by (50-100)/2 = -25 and y by 0, so
        // the middle 50 px fill the square.
        matrix.postTranslate((size - bitmap.getWidth() * scale) / 2f, (size - bitmap.getHeight() * scale) / 2f);
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader.setLocalMatrix(matrix);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setShader(shader);
        Canvas canvas = new Canvas(output);
        float radius = size / 2f;
        // Only pixels inside the circle of radius size/2 are painted; the corners stay
        // transparent.
        canvas.drawCircle(radius, radius, radius, paint);
        return output;
    }

    public static Bitmap rotateBitmap(Bitmap bitmap, float degrees) {
        // Any multiple of 360, including 0 and -360, returns the same instance, not a copy.
        if (bitmap == null || degrees % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // The result's bounds grow to fit the turned image, so 90 or 270 swap width and height;
        // true enables filtering.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * JPEG bytes of bitmap, or null for a null bitmap.
     */
    public static byte[] getBitmapBytes(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // compress reports failure with false, and null is returned then instead of partial bytes.
        if (!bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out)) {
            return null;
        }
        return out.toByteArray();
    }

    /**
     * Decodes the image at path (a file path or a file:/content: uri); null when it cannot be
     * read.
     */
    public static Bitmap getBitmapFromPath(Context context, QMContext qmContext, String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        InputStream in = null;
        try {
            Uri uri = Uri.parse(path);
            // No scheme means a bare filesystem path, which is decoded directly.
            if (uri.getScheme() == null) {
                return BitmapFactory.decodeFile(path);
            }
            in = getImageFileInputStream(context, uri);
            // decodeStream gives null for data that is not an image, and that null is returned.
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            // Any failure, such as a missing file or refused content access, is logged with the
            // path and becomes null.
            QL.with(qmContext, "BitmapDrawableUtility").w("Could not read the image " + path, e);
            return null;
        } finally {
            // Runs on every path; in is still null for bare paths, and closeQuietly skips it.
            closeQuietly(in);
        }
    }

    public static InputStream getImageFileInputStream(Context context, Uri uri) throws FileNotFoundException {
        // file: and scheme-less uris are opened from disk by their path; other schemes such as
        // content: go through the ContentResolver.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) || uri.getScheme() == null) {
            return new java.io.FileInputStream(uri.getPath());
        }
        // A FileNotFoundException from here reaches the caller, as the signature declares.
        return context.getContentResolver().openInputStream(uri);
    }

    /**
     * Degrees to turn the image at uri by to show it upright, from its EXIF orientation (0 when
     * unknown).
     */
    public static int getRotationForImageUri(Context context, QMContext qmContext, Uri uri) {
        if (uri == null) {
            return 0;
        }
        InputStream in = null;
        try {
            ExifInterface exif;
            // Same split as getImageFileInputStream: file paths are read by path, other uris
            // through a stream.
            if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) || uri.getScheme() == null) {
                exif = new ExifInterface(uri.getPath());
            } else {
                in = context.getContentResolver().openInputStream(uri);
                // openInputStream may return null; this is treated as no rotation.
                if (in == null) {
                    return 0;
                }
                exif = new ExifInterface(in);
            }
            // A missing tag defaults to ORIENTATION_NORMAL and so to 0.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                // Flipped and transposed orientations also land here and give 0; only the three
                // pure rotations are reported.
                default:
                    return 0;
            }
        } catch (Exception e) {
            // Read errors are logged and give 0, so the image is shown as stored.
            QL.with(qmContext, "BitmapDrawableUtility").w("Could not read the orientation of " + uri, e);
            return 0;
        } finally {
            closeQuietly(in);
        }
    }

    /*
     * ***************************************************
     * Files
     */

    /**
     * A new file uri in the app's external pictures folder for the camera to write a photo to.
     */
    public static Uri getTempImageOutputFileUri(Context context, QMContext qmContext) {
        // getExternalFilesDir can return null when shared storage is unavailable; a Pictures
        // folder in the internal cache is used instead.
        File folder = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (folder == null) {
            folder = new File(context.getCacheDir(), Environment.DIRECTORY_PICTURES);
        }
        if (!folder.exists()) {
            folder.mkdirs();
        }
        // Locale.US keeps the digits ASCII in any device language. The stamp has one-second
        // resolution, so two calls within the same second return the same uri.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        File file = new File(folder, TEMP_IMAGE_PREFIX + timeStamp + TEMP_IMAGE_SUFFIX);
        // Only names the file; nothing exists there until the camera or another writer creates it.
        return Uri.fromFile(file);
    }

    /**
     * Tells the media scanner about a photo written to file.
     */
    public static void notifyImageOutputFileReady(Context context, File file) {
        // Files that do not exist are skipped; the callback is null, so the end of the scan is not
        // reported.
        if (context != null && file != null && file.exists()) {
            MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, new String[]{"image/jpeg"}, null);
        }
    }

    /**
     * Writes bitmap as PNG named name into the app's cache folder (read back by
     * getDrawableFromCacheDirectory).
     */
    public static void exportBitmapToCacheDirectory(Context context, QMContext qmContext, Bitmap bitmap, String name) {
        // A missing context or bitmap, or an empty name, makes this do nothing.
        if (context == null || bitmap == null || TextUtils.isEmpty(name)) {
            return;
        }
        OutputStream out = null;
        try {
            // A file already cached under the same name is overwritten.
            out = new FileOutputStream(new File(context.getCacheDir(), name));
            // PNG ignores the quality argument and keeps transparency, such as the corners from
            // getCircleBitmap.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            // The write failure is logged, and the rest of the method carries on as if nothing was
            // cached.
            QL.with(qmContext, "BitmapDrawableUtility").w("Could not cache the image " + name, e);
        } finally {
            closeQuietly(out);
        }
    }

    /**
     * The image named name in the app's cache folder, or null.
     */
    public static BitmapDrawable getDrawableFromCacheDirectory(Context context, String name) {
        if (context == null || TextUtils.isEmpty(name)) {
            return null;
        }
        File file = new File(context.getCacheDir(), name);
        // isFile also rejects a directory with that name.
        if (!file.isFile()) {
            return null;
        }
        // decodeFile gives null for corrupt or non-image files, so the method returns null rather
        // than an empty drawable.
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        // Passing the Resources gives the drawable the display's density.
        return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
    }

    /**
     * Close errors are swallowed, so a close inside a finally block never replaces the result
     * already returned.
     */
    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
            }
        }
    }
}
