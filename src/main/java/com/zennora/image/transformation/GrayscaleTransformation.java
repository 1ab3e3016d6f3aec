package com.zennora.image.transformation;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

public class GrayscaleTransformation implements Transformation {

    @Override
    public Bitmap transform(Bitmap source) {
        throw new UnsupportedOperationException("E");
    }

    @Override
    public String key() {
        throw new UnsupportedOperationException("E");
    }
}
