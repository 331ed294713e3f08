/*
 * Wraps a Facebook Audience Network interstitial as a LigaInterstitial named "facebook", mapping
 * its load, error, dismiss and click callbacks onto the base class. While detached, load, error
 * and dismiss events are held in pendingEvent instead. The constructor needs a non-null activity,
 * and retry reloads only for error code 2001, with no attempt limit.
 */
package com.renvato.liga1.advertising;

import android.app.Activity;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

public class FacebookInterstitial extends LigaInterstitial {

	private InterstitialAd facebookAd;

	public FacebookInterstitial(int priority, InterstitialListener listener, Activity activity, String placementId) {
		super("facebook", priority, listener, activity);
		facebookAd = new InterstitialAd(activity, placementId);
		facebookAd.setAdListener(facebookListener);
	}

	@Override
	public void load() {
		// Status is set before the call so that an exception thrown by the call can replace it
		// with invalid.
		status = States.loading;
		try {
			facebookAd.loadAd();	
		}catch (Exception ex) {
			status = States.invalid;
		}
	}

	@Override
	public void retry(int errorCode) {
		switch (errorCode) {
		case 2001:
			load();
			break;
		default:;
		}		
	}
	
	@Override
	public void attach(InterstitialListener listener, Activity activity) {
		super.attach(listener, activity);		
		facebookAd.setAdListener(facebookListener);
	}
	
	@Override
	public void show(String placement) {
		super.show(placement);
		facebookAd.show();
	}
	
	@Override
	public void destroy() {
		super.destroy();
		// The SDK ad is destroyed before its listener and the references are cleared.
		facebookAd.destroy();
		facebookAd.setAdListener(null);
		facebookListener = null;
		facebookAd = null;
	}

	private InterstitialAdListener facebookListener = new InterstitialAdListener() {
		@Override
		public void onAdClicked(Ad ad) {
			onClicked();
		}

		@Override
		public void onAdLoaded(Ad ad) {
			if (detached) {
				pendingEvent = StateInPause.ad_loaded;
			}else {
				onLoaded();
			}			
		}

		@Override
		public void onError(Ad ad, AdError error) {			
			if (detached) {
				pendingEvent = StateInPause.ad_failed;
			}else {
				onFailed(new AdvertisingError(error.getErrorCode(), error.getErrorMessage()));
			}
		}

		@Override
		public void onInterstitialDismissed(Ad ad) {
			if (detached) {
				pendingEvent = StateInPause.ad_closed;
			}else {
				onDismissed();
			}			
		}

		// Display events are not forwarded; shown was already set in show.
		@Override
		public void onInterstitialDisplayed(Ad ad) {
		}
	};
}
