package com.renvato.liga1.advertising;

/**
 * Receiver of interstitial events on the manager side; the close event carries no network name.
 */
public interface ManagerCallback {
	/**
	 * Called when an interstitial ad loaded.
	 */
	void onInterstitialLoaded(String network);
	
	void onInterstitialFailed(String network);
	
	
	void onInterstitialClosed();
}
