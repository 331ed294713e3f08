package com.renvato.liga1.helpers;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

public class BitmapScaler {
    /**
     * Replaces the view's bitmap with a copy scaled to fit width x height, keeping its aspect ratio.
     */
    public static void scaleToFit(int width, int height, ImageView view) {
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        view.setImageBitmap(Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                Math.round(bitmap.getHeight() * scale), true));
    }
}
