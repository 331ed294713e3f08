/*
 * Callback for NativeAdPreloader, called on the main thread once both image downloads finish;
 * either bitmap may be null.
 */
package com.renvato.liga1.advertising;

import android.graphics.Bitmap;

import com.facebook.ads.NativeAd;

public interface NativeAdListener {
	public void onImagesLoaded(NativeAd ad, Bitmap icon, Bitmap cover);
}
