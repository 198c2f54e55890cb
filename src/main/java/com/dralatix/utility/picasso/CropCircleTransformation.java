/*
 * Picasso transformation that cuts the centred square of an image and paints it through a circular
 * shader into a new bitmap, recycling the source as Picasso requires of a transformation that
 * returns a new bitmap.
 */
package com.dralatix.utility.picasso;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Crops an image to the largest circle centred in it.
 */
public class CropCircleTransformation implements Transformation {

    public CropCircleTransformation() {
    }

    @Override
    public Bitmap transform(Bitmap source) {
        // For 300×200, size is 200 and the crop starts at x 50, y 0. The circle then has radius
        // 100.
        int size = Math.min(source.getWidth(), source.getHeight());
        int x = (source.getWidth() - size) / 2;
        int y = (source.getHeight() - size) / 2;

        Bitmap squared = Bitmap.createBitmap(source, x, y, size, size);
        Bitmap.Config config = source.getConfig() != null ? source.getConfig() : Bitmap.Config.ARGB_8888;
        Bitmap result = Bitmap.createBitmap(size, size, config);

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setShader(new BitmapShader(squared, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        float radius = size / 2f;
        canvas.drawCircle(radius, radius, radius, paint);

        // createBitmap can return the source itself when the crop covers all of it, so only a
        // distinct copy is recycled here.
        if (squared != source) {
            squared.recycle();
        }
        source.recycle();
        return result;
    }

    @Override
    public String key() {
        // Constant, because the transformation has no parameters that change its output.
        return "CropCircleTransformation()";
    }
}
