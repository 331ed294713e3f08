/*
 * Loads a Facebook native ad and then downloads its icon and cover images before reporting. loadAd
 * creates a new NativeAd, and when it loads, preloadImages starts an ImageDownloadTask that
 * fetches both URLs on a background thread. onImagesDownloaded then stores the bitmaps and calls
 * the NativeAdListener on the main thread. The loading flag blocks overlapping loads from the
 * loadAd call until either an ad error or the image download ends.
 */
package com.renvato.liga1.advertising;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A Java helper class to make it easier to pre-load Facebook native ad images.
 */
public class NativeAdPreloader {
	private String placementId;
	private NativeAd nativeAd;
	private Context context;
	/**
	 * True from loadAd until an ad error or the end of the image download; while it is true,
	 * loadAd returns at once.
	 */
	private boolean loading = false;
	private boolean imagesLoaded = false;
	private boolean preloading = false;
	private NativeAdListener listener;
	private Bitmap iconBitmap;
	private Bitmap coverBitmap;

	public NativeAdPreloader(Context context, String placementId, NativeAdListener listener) {
		this(context, placementId, true, listener);
	}

	/**
	 * Passing loadYet as false lets the caller build the preloader now and call loadAd later.
	 */
	public NativeAdPreloader(Context context, String placementId, boolean loadYet, NativeAdListener listener) {
		this.placementId = placementId;
		this.context = context;
		this.listener = listener;
		if (loadYet)
			loadAd();
	}

	/**
	 * Blocking HTTP fetch decoded by BitmapFactory; any failure, including a null or malformed URL
	 * or data that cannot be decoded, returns null instead of throwing. ImageDownloadTask calls it
	 * on its background thread.
	 */
	public static Bitmap downloadBitmap(String url) {
		HttpURLConnection con = null;
		InputStream is = null;
		try {
			URL lurl = new URL(url);
			con = (HttpURLConnection) lurl.openConnection();
			con.setDoInput(true);
			con.connect();
			is = con.getInputStream();
			return BitmapFactory.decodeStream(is);
		} catch (Exception e) {
			return null;
		} finally {
			if (con != null) {
				con.disconnect();
			}

			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Takes two arguments, the icon URL and then the cover URL, and always reports success, so a
	 * failed download shows up only as a null bitmap.
	 */
	class ImageDownloadTask extends AsyncTask<String, String, Boolean> {

		private Bitmap iconBitmap;
		private Bitmap coverBitmap;
		Ad ad;

		public ImageDownloadTask(Ad ad) {
			this.ad = ad;
		}

		public Ad getAd() {
			return ad;
		}

		@Override
		protected Boolean doInBackground(String... args) {
			iconBitmap = downloadBitmap(args[0]);
			coverBitmap = downloadBitmap(args[1]);
			return true;
		}

		/**
		 * Runs on the main thread, so the listener is called there.
		 */
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			onImagesDownloaded(iconBitmap, coverBitmap, getAd());
		}
	}

	private void onImagesDownloaded(Bitmap icon, Bitmap cover, final Ad ad) {
		this.iconBitmap = icon;
		this.coverBitmap = cover;
		loading = false;
		Log.d("NativePreLoader", "Native imagesLoaded for " + placementId);
		imagesLoaded = true;
		// Passes the preloader's current nativeAd rather than the task's ad; both come from the
		// same load, because loadAd cannot start another load while loading is true.
		listener.onImagesLoaded(nativeAd, icon, cover);
	}

	public void loadAd() {
		if (loading) {
			Log.d("NativePreLoader", "Native Ad is already loading for " + placementId);
			return;
		}
		Log.d("NativePreLoader", "Begin to load Native Ad " + placementId);
		imagesLoaded = false;
		preloading = false;
		loading = true;
		iconBitmap = null;
		coverBitmap = null;
		// Each call replaces the previous ad object with a new one.
		nativeAd = new NativeAd(context, placementId);
		nativeAd.setAdListener(new AdListener() {
			@Override
			public void onError(Ad ad, AdError error) {
				Log.d("NativePreLoader", "Native onError for " + placementId + " : " + error.getErrorMessage());
				// An ad error clears loading without calling the listener, so the caller is not
				// told of the failure and may call loadAd again.
				loading = false;
			}

			@Override
			public void onAdLoaded(final Ad ad) {
				Log.d("NativePreLoader", "Native onAdLoaded for " + placementId);
				// loading stays true until the images have been downloaded.
				preloadImages(ad);
			}

			@Override
			public void onAdClicked(Ad ad) {
			}
		});
		nativeAd.loadAd();
	}

	protected void preloadImages(final Ad ad) {
		Log.d("NativePreLoader", "Ad loaded, begin to preload images " + placementId);
		if (nativeAd.getAdIcon() == null) {
			Log.d("NativePreLoader", "getAdIcon is null");
		}
		if (nativeAd.getAdCoverImage() == null) {
			Log.d("NativePreLoader", "getAdCoverImage is null");
		}

		// A missing image gives a null URL, which downloadBitmap turns into a null bitmap.
		new ImageDownloadTask(ad).execute(nativeAd.getAdIcon() == null ? null : nativeAd.getAdIcon().getUrl(),
				nativeAd.getAdCoverImage() == null ? null : nativeAd.getAdCoverImage().getUrl());
	}
}
