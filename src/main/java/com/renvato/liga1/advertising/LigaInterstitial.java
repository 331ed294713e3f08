/*
 * Shared state for one network interstitial: subclasses call onLoaded, onFailed, onDismissed and
 * onClicked from their SDK callbacks, and this class updates the loaded and shown flags and the
 * retry counter and notifies the InterstitialListener. An instance starts detached with status
 * invalid. attach binds a listener and activity, detach drops them and clears any pending event,
 * and dispatchPendingEvent replays the single event stored while detached. Closing an ad marks it
 * unloaded and starts loading the next one at once.
 */
package com.renvato.liga1.advertising;

import android.app.Activity;
import android.content.Context;

public abstract class LigaInterstitial {
	protected String networkName;
	protected Activity activity;
	protected Context context = null;
	protected String placement;
	/**
	 * Failed loads retried since the last success; markLoaded resets it to 0.
	 */
	protected int retryCount = 0;
	/**
	 * Set by the constructor and not read in this class.
	 */
	private int priority;
	protected InterstitialListener listener;
	protected enum States {
		loading, loaded, invalid
	}

	protected enum StateInPause {
		none, ad_loaded, ad_closed, ad_failed
	}
	
	protected States status;
	/**
	 * isLoaded reports this flag, not status; markLoaded sets it and markClosed clears it, while a
	 * failure leaves it unchanged.
	 */
	protected boolean loaded;
	/**
	 * Set by show and cleared by markClosed, so an ad on screen is not picked again by the
	 * manager.
	 */
	protected boolean shown;
	protected boolean detached;				/* true while no activity is attached */
	protected StateInPause pendingEvent;	/* event received while detached, dispatched on attach */

	public LigaInterstitial(String networkName, int priority,
			InterstitialListener listener, Activity activity) {
		this.networkName = networkName;
		this.priority = priority;
		this.listener = listener;
		this.activity = activity;
		this.detached = true;
		this.status = States.invalid;
		this.loaded = false;
	}

	public abstract void load();

	/**
	 * Default policy of one extra load per run of failures: a failure triggers a load with the
	 * count at 1, another failure triggers nothing, and only a success resets the count.
	 */
	public void retry(int errorCode) {
		if (retryCount < 1) {
			retryCount++;
			load();
		}
	}

	protected void onFailed(AdvertisingError error) {
		status = States.invalid;
		// The error code is passed on so that subclasses can choose a retry policy per code.
		retry(error.getErrorCode());
	}

	public void attach(InterstitialListener listener, Activity activity) {
		this.listener = listener;
		this.activity = activity;
		this.detached = false;
	}

	/**
	 * Reports onInterstitialFailed to the listener when no ad is loaded, before subclasses show
	 * the ad.
	 */
	public void show(String placement) {
		this.shown = true;
		if (listener != null && !loaded)
			listener.onInterstitialFailed(getNetworkName());
		this.placement = placement;
	}
	
	public void detach() {
		this.listener = null;
		this.activity = null;
		this.detached = true;
		// Events from an earlier attachment are discarded, so only events that arrive after this
		// call are replayed.
		this.pendingEvent = StateInPause.none;
	}
	
	public void destroy() {
	}
	
	/**
	 * pendingEvent is not reset here; a replayed failure carries code -1 into retry.
	 */
	public void dispatchPendingEvent() {
		if (pendingEvent == StateInPause.ad_loaded) {
			onLoaded();
		}
		else if (pendingEvent == StateInPause.ad_closed) {
			onDismissed();
		}
		else if (pendingEvent == StateInPause.ad_failed) {
			onFailed(new AdvertisingError(-1, "don't know..."));
		}
	}
	
	protected void onLoaded() {
		status = States.loaded;
		markLoaded();
	}

	/**
	 * Closing clears shown and loaded and notifies the listener before the next load starts.
	 */
	protected void onDismissed() {
		markClosed();
		load();
	}

	protected void onClicked() {
	}

	public boolean isLoaded() {
		return loaded;
	}

	/**
	 * Resets the retry budget, so after each successful load the next failure gets one retry
	 * again.
	 */
	public void markLoaded() {
		loaded = true;
		retryCount = 0;
		if (listener != null)
			listener.onInterstitialLoaded(networkName);		
	}

	public void markClosed() {
		shown = false;
		loaded = false;
		if (listener != null)
			listener.onInterstitialClosed(networkName);
	}

	public String getNetworkName() {
		return networkName;
	}
}
