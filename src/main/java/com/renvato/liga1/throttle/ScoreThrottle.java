package com.renvato.liga1.throttle;

import com.renvato.liga1.data.PreferenceStore;
import com.renvato.liga1.quota.Notifier;

import java.util.ArrayList;
import java.util.Date;

/**
 * Counts score visits over a rolling 30 days and notifies the quota listeners at 10.
 */
public class ScoreThrottle {
	private static ScoreThrottle instance;

	private PreferenceStore storage;
	private ArrayList<Long> visitTimes;
	private boolean enabled;

	private ScoreThrottle() {
		this.storage = PreferenceStore.getInstance();
		this.enabled = storage.isRatingEnabled();

		if (this.enabled) {
			// Reads the rating-visits key, which is separate from the lists Quota stores.
			visitTimes = storage.getRatingVisits();
			if (visitTimes == null) {
				visitTimes = new ArrayList<Long>();
			}
		}
	}

	public static synchronized ScoreThrottle getInstance() {
		if (instance == null) {
			instance = new ScoreThrottle();
		}

		return instance;
	}

	private void saveVisitTimes(ArrayList<Long> times) {
		if (this.enabled) {
			this.visitTimes = times;
			storage.setRatingVisits(visitTimes);
		}
	}

	private void pruneVisitTimes() {
		if (visitTimes != null) {
			long now = new Date().getTime();
			for (int i = 0; i < visitTimes.size(); i++) {
				// 30 days in milliseconds
				if (now - visitTimes.get(i) > 2592000L * 1000L) {
					visitTimes.remove(i);
					i--;
				}
			}
		}
	}

	private void checkLimit() {
		// Unlike Quota, nothing is cleared here, so once 10 recent visits exist, every further
		// call notifies again until old ones age out.
		boolean reached = enabled && (visitTimes.size() >= 10);
		if (reached) {
			// Notify listeners that the limit was reached
			Notifier.notifyListeners();
		}
	}

	public void recordVisit() {
		if (!this.enabled || visitTimes == null) {
			return;
		}

		// Flush requests that are older than 1 month
		pruneVisitTimes();

		// Add a new request
		if (visitTimes.size() < 10) {
			visitTimes.add(new Date().getTime());
		} else {
			checkLimit();
		}

		saveVisitTimes(visitTimes);
	}
}
