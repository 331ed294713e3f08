/*
 * Wraps a Google Mobile Ads interstitial as a LigaInterstitial named "admob". load sends a default
 * request, show updates the base state and then displays the ad, and the SDK callbacks are
 * forwarded to the base class's onLoaded, onFailed, onDismissed and onClicked. While the
 * interstitial is detached, load, close and failure events are stored in pendingEvent for
 * dispatchPendingEvent to replay after attach, and a later event overwrites an earlier one.
 */
package com.renvato.liga1.advertising;

import android.app.Activity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

public class AdMobInterstitial extends LigaInterstitial {
	private com.google.android.gms.ads.InterstitialAd admobAd;

	public AdMobInterstitial(int priority, InterstitialListener listener,
			Activity activity, String adUnitId) {
		super("admob", priority, listener, activity);
		// Without an activity no ad object is created; load then catches the resulting exception
		// and marks the interstitial invalid.
		if (activity != null) {
			admobAd = new com.google.android.gms.ads.InterstitialAd(activity.getApplicationContext());
			admobAd.setAdUnitId(adUnitId);
			admobAd.setAdListener(adListener);
		}
	}

	@Override
	public void load() {
		try {
			status = States.loading;
			AdRequest adRequest = new AdRequest.Builder().build();
			admobAd.loadAd(adRequest);
		} catch (Exception ex) {
			status = States.invalid;
		}
	}

	@Override
	public void attach(InterstitialListener listener, Activity activity) {
		super.attach(listener, activity);
		try {
			// Registers the same listener again after attach; any exception here is ignored.
			admobAd.setAdListener(adListener);
		}catch (Exception ex) {}		
	}
	
	@Override
	public void show(String placement) {
		super.show(placement);
		admobAd.show();
	}
	
	@Override
	public void destroy() {
		super.destroy();
		if (admobAd != null) {
			admobAd.setAdListener(null);
			// Clears the listener on both sides along with the ad reference.
			adListener = null;
			admobAd = null;
		}
	}

	private AdListener adListener = new AdListener() {
		@Override
		public void onAdClosed() {
			if (detached) {
				pendingEvent = StateInPause.ad_closed;
			}else {
				onDismissed();
			}
		}

		@Override
		public void onAdFailedToLoad(int error) {
			if (detached) {
				pendingEvent = StateInPause.ad_failed;
			}else {
				onFailed(new AdvertisingError(error, "some admob error"));
			}			
		}

		@Override
		public void onAdLoaded() {
			if (detached) {
				pendingEvent = StateInPause.ad_loaded;
			}else {
				onLoaded();
			}
		}

		@Override
		public void onAdOpened() {
		}

		// Leaving the app is the only event here that reports a click to the base class.
		@Override
		public void onAdLeftApplication() {
			onClicked();
		}
	};
}
