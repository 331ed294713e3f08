package com.renvato.liga1.advertising;

/**
 * Per-network interstitial events, each tagged with the network's name.
 */
public interface InterstitialListener {
	/**
	 * Called when an interstitial ad loaded.
	 */
	public void onInterstitialLoaded(String network);
	
	public void onInterstitialFailed(String network);
	
	public void onInterstitialClosed(String network);
}
