package com.renvato.liga1.quota;

import com.renvato.liga1.data.PreferenceStore;

import java.util.ArrayList;
import java.util.Date;

/**
 * Counts requests per kind over a rolling 30 days and notifies quota listeners once any count hits
 * its limit.
 */
public class Quota {
    private static Quota instance;

    private PreferenceStore storage;
    private ArrayList<Long> scoreTimes;
    private ArrayList<Long> rankTimes;
    private ArrayList<Long> detailTimes;
    private boolean enabled;
    private boolean exhausted;

    private Quota() {
        this.storage = PreferenceStore.getInstance();
        // When disabled the lists stay null, so every record and save call does nothing.
        this.enabled = storage.isRatingEnabled();

        if (this.enabled) {
            scoreTimes = storage.getRoundsChanged();
            if (scoreTimes == null) {
                scoreTimes = new ArrayList<Long>();
            }
            detailTimes = storage.getTabsChanged();
            if (detailTimes == null) {
                detailTimes = new ArrayList<Long>();
            }
            // Rank times are stored under the team-details key; setTeamDetails in saveRankTimes
            // writes the same key back.
            rankTimes = storage.getTeamDetails();
            if (rankTimes == null) {
                rankTimes = new ArrayList<Long>();
            }
        }
    }

    /**
     * Synchronized so concurrent first calls build one instance and read the stored lists once.
     */
    public static synchronized Quota getInstance() {
        if (instance == null) {
            instance = new Quota();
        }

        return instance;
    }

    private void saveScoreTimes(ArrayList<Long> rounds) {
        if (this.enabled) {
            this.scoreTimes = rounds;
            storage.setRoundsChanged(scoreTimes);
        }
    }

    private void saveRankTimes(ArrayList<Long> teams) {
        if (this.enabled) {
            this.rankTimes = teams;
            storage.setTeamDetails(rankTimes);
        }
    }

    private void saveDetailTimes(ArrayList<Long> tabs) {
        if (this.enabled) {
            this.detailTimes = tabs;
            storage.setTabsChanged(detailTimes);
        }
    }

    private void pruneScoreTimes() {
        if (scoreTimes != null) {
            long now = new Date().getTime();
            // Stepping i back after remove keeps the loop from skipping the element that shifts
            // into slot i.
            for (int i = 0; i < scoreTimes.size(); i++) {
                // 30 days in milliseconds
                if (now - scoreTimes.get(i) > 2592000L * 1000L) {
                    scoreTimes.remove(i);
                    i--;
                }
            }
        }
    }

    private void pruneRankTimes() {
        if (rankTimes != null) {
            long now = new Date().getTime();
            for (int i = 0; i < rankTimes.size(); i++) {
                // 30 days in milliseconds
                if (now - rankTimes.get(i) > 2592000L * 1000L) {
                    rankTimes.remove(i);
                    i--;
                }
            }
        }
    }

    private void checkLimit() {
        // Limits are 4 score, 3 rank and 4 detail requests, or an explicit exhausted flag; any one
        // of them triggers.
        boolean reached = enabled && (scoreTimes.size() >= 4 || rankTimes.size() >= 3 || exhausted == true || detailTimes.size() >= 4);
        if (reached) {
            // Start counting again
            reset();

            // Notify listeners that the limit was reached
            Notifier.notifyListeners();
        }
    }

    private void pruneDetailTimes() {
        if (detailTimes != null) {
            long now = new Date().getTime();
            for (int i = 0; i < detailTimes.size(); i++) {
                // 30 days in milliseconds
                if (now - detailTimes.get(i) > 2592000L * 1000L) {
                    detailTimes.remove(i);
                    i--;
                }
            }
        }
    }

    public void setExhausted(boolean exhausted) {
        this.exhausted = exhausted;
        // Setting true triggers the limit at once when enabled; setting false only clears the
        // flag.
        checkLimit();
    }

    // Clear all recorded requests
    public void reset() {
        if (this.enabled) {
            saveScoreTimes(new ArrayList<Long>());
            saveDetailTimes(new ArrayList<Long>());
            saveRankTimes(new ArrayList<Long>());

            this.exhausted = false;
        }
    }

    public void recordScoreRequest() {
        if (!this.enabled || scoreTimes == null) {
            return;
        }

        // Flush requests that are older than 1 month
        pruneScoreTimes();

        // Add a new request
        if (scoreTimes.size() < 4) {
            scoreTimes.add(new Date().getTime());
        } else {
            checkLimit();
        }

        // checkLimit may have replaced scoreTimes with a new empty list, so this saves whichever
        // list is current.
        saveScoreTimes(scoreTimes);
    }

    public void recordRankRequest() {
        if (!this.enabled || rankTimes == null) {
            return;
        }

        // Flush requests that are older than 1 month
        pruneRankTimes();

        // Add a new request
        if (rankTimes.size() < 3) {
            rankTimes.add(new Date().getTime());
        } else {
            // Reached on the fourth rank request, as only 3 are stored.
            checkLimit();
        }

        saveRankTimes(rankTimes);
    }

    public void recordDetailRequest() {
        if (!this.enabled || detailTimes == null) {
            return;
        }

        // Flush requests that are older than 1 month
        pruneDetailTimes();

        // Add a new request
        if (detailTimes.size() < 4) {
            detailTimes.add(new Date().getTime());
        } else {
            checkLimit();
        }

        saveDetailTimes(detailTimes);
    }
}
