/*
 * A Picasso transformation that redraws an image with zero saturation onto a new bitmap of the
 * same size.
 */
package com.zennora.image.transformation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import com.squareup.picasso.Transformation;

/**
 * Grays out a picture (the photos of doctors who can't be called now).
 */
public class GrayscaleTransformation implements Transformation {

    @Override
    public Bitmap transform(Bitmap source) {
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);

        ColorMatrix matrix = new ColorMatrix();
        // Zero saturation maps each pixel to its gray level and keeps its alpha.
        matrix.setSaturation(0);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        new Canvas(result).drawBitmap(source, 0, 0, paint);

        // When a different bitmap is returned, Picasso's contract is that the source is recycled
        // here.
        source.recycle();
        return result;
    }

    @Override
    public String key() {
        // Picasso includes this key in its cache key, so gray and color copies of the same picture
        // are cached separately.
        return "grayscale";
    }
}
