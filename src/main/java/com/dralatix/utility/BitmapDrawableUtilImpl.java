/*
 * Passes each bitmap to the static JPEG encoder at quality 90, so a null bitmap or failed encoding
 * gives null.
 */
package com.dralatix.utility;

import android.graphics.Bitmap;

/**
 * JPEG encoding of a bitmap (see BitmapDrawableUtility.getBitmapBytes).
 */
public class BitmapDrawableUtilImpl implements BitmapDrawableUtil {

    public BitmapDrawableUtilImpl() {
    }

    @Override
    public byte[] convertBitmapToBytes(Bitmap bitmap) {
        return BitmapDrawableUtility.getBitmapBytes(bitmap);
    }
}
