/*
 * Owns the network interstitials for one activity, loads each one as soon as it is added, and
 * shows the first loaded, unshown one on request. Every interstitial reports through one internal
 * listener that forwards to the ManagerCallback and drops the network name on close. New
 * interstitials start detached, so their events only reach the callback after attach, which
 * rebinds every interstitial and then replays events that arrived meanwhile. release detaches them
 * when the activity goes away, and destroyAll destroys and forgets them.
 */
package com.renvato.liga1.advertising;

import android.app.Activity;

import java.util.ArrayList;

public class InterstitialManager {

	private Activity activity;
	private ManagerCallback callback;
	private ArrayList<LigaInterstitial> interstitials;
	/**
	 * Calls the callback without a null check; release detaches every interstitial, which clears
	 * its listener, before the callback is set to null.
	 */
	private InterstitialListener listener = new InterstitialListener() {
		@Override
		public void onInterstitialLoaded(String network) {			
			callback.onInterstitialLoaded(network);
		}

		@Override
		public void onInterstitialFailed(String network) {
			callback.onInterstitialFailed(network);
		}

		@Override
		public void onInterstitialClosed(String network) {
			callback.onInterstitialClosed();			
		}
	};

	public InterstitialManager(ManagerCallback callback, Activity activity) {
		this.activity = activity;
		this.callback = callback;
		interstitials = new ArrayList<LigaInterstitial>();
	}
	
	private void showInterstitial(final LigaInterstitial interstitial, final String placement) {
		interstitial.show(placement);
	}

	/**
	 * Returns the first loaded interstitial that is not already shown, in insertion order; the
	 * priority values are not consulted.
	 */
	private LigaInterstitial findReadyInterstitial() {
		for (LigaInterstitial inter : interstitials) {
			if (inter.isLoaded() && !inter.shown) {
				return inter;
			}
		}
		return null;
	}

	/**
	 * The interstitials and their loaded state are kept, so a later attach can show them without
	 * loading again.
	 */
	public void release() {
		for (LigaInterstitial interstitial: interstitials) {
			interstitial.detach();
		}
		callback = null;
		activity = null;
	}
	
	public void attach(ManagerCallback callback, Activity activity) {
		this.activity = activity;
		this.callback = callback;
		// Every interstitial is attached before any pending event is replayed, so each replay
		// finds its listener and activity already set.
		for (LigaInterstitial interstitial : interstitials) {
			interstitial.attach(listener, this.activity);
		}
		for (LigaInterstitial interstitial : interstitials) {
			interstitial.dispatchPendingEvent();
		}		
	}

	public void addFacebookInterstitial(String placementId) {
		// Loading starts at once with the manager's current activity; the resulting events are
		// held as pending until attach.
		LigaInterstitial interstitial = new FacebookInterstitial(10, listener,
				activity, placementId);
		interstitials.add(interstitial);
		interstitial.load();
	}

	public void destroyAll() {
		for (LigaInterstitial interstitial : interstitials) {
			interstitial.destroy();
		}
		// After this, show requests find nothing until new interstitials are added.
		interstitials.clear();
	}

	public void addAdMobInterstitial(String placementId) {
		LigaInterstitial interstitial = new AdMobInterstitial(20, listener,
				activity, placementId);
		interstitials.add(interstitial);
		interstitial.load();
	}

	public int getInterstitialCount() {
		return interstitials.size();
	}

	/**
	 * When no interstitial is loaded and unshown, nothing happens and the callback is not told.
	 */
	public void showReadyInterstitial(String placement) {
		LigaInterstitial interstitial = findReadyInterstitial();
		if (interstitial != null) {
			showInterstitial(interstitial, placement);
		}
	}
}
