package com.dralatix.utility;

import android.graphics.Bitmap;

/**
 * Turns a bitmap into the bytes that are uploaded.
 */
public interface BitmapDrawableUtil {
    byte[] convertBitmapToBytes(Bitmap bitmap);
}
