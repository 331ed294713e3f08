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
    private ArrayList<Long> roundChangeTimes;
    private ArrayList<Long> teamDetailTimes;
    private ArrayList<Long> tabChangeTimes;
    private boolean enabled;
    private boolean exhausted;

    private Quota() {
        this.storage = PreferenceStore.getInstance();
        // When disabled the lists stay null, so every record and save call does nothing.
        this.enabled = storage.isRatingEnabled();

        if (this.enabled) {
            roundChangeTimes = storage.getRoundsChanged();
            if (roundChangeTimes == null) {
                roundChangeTimes = new ArrayList<Long>();
            }
            tabChangeTimes = storage.getTabsChanged();
            if (tabChangeTimes == null) {
                tabChangeTimes = new ArrayList<Long>();
            }
            teamDetailTimes = storage.getTeamDetails();
            if (teamDetailTimes == null) {
                teamDetailTimes = new ArrayList<Long>();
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

    private void saveRoundChangeTimes(ArrayList<Long> times) {
        if (this.enabled) {
            this.roundChangeTimes = times;
            storage.setRoundsChanged(roundChangeTimes);
        }
    }

    private void saveTeamDetailTimes(ArrayList<Long> times) {
        if (this.enabled) {
            this.teamDetailTimes = times;
            storage.setTeamDetails(teamDetailTimes);
        }
    }

    private void saveTabChangeTimes(ArrayList<Long> times) {
        if (this.enabled) {
            this.tabChangeTimes = times;
            storage.setTabsChanged(tabChangeTimes);
        }
    }

    private void pruneRoundChangeTimes() {
        if (roundChangeTimes != null) {
            long now = new Date().getTime();
            // Stepping i back after remove keeps the loop from skipping the element that shifts
            // into slot i.
            for (int i = 0; i < roundChangeTimes.size(); i++) {
                // 30 days in milliseconds
                if (now - roundChangeTimes.get(i) > 2592000L * 1000L) {
                    roundChangeTimes.remove(i);
                    i--;
                }
            }
        }
    }

    private void pruneTeamDetailTimes() {
        if (teamDetailTimes != null) {
            long now = new Date().getTime();
            for (int i = 0; i < teamDetailTimes.size(); i++) {
                // 30 days in milliseconds
                if (now - teamDetailTimes.get(i) > 2592000L * 1000L) {
                    teamDetailTimes.remove(i);
                    i--;
                }
            }
        }
    }

    private void checkLimit() {
        // Limits are 4 round changes, 3 team-details requests and 4 tab changes, or an explicit
        // exhausted flag; any one of them triggers.
        boolean reached = enabled && (roundChangeTimes.size() >= 4 || teamDetailTimes.size() >= 3 || exhausted == true || tabChangeTimes.size() >= 4);
        if (reached) {
            // Start counting again
            reset();

            // Notify listeners that the limit was reached
            Notifier.notifyListeners();
        }
    }

    private void pruneTabChangeTimes() {
        if (tabChangeTimes != null) {
            long now = new Date().getTime();
            for (int i = 0; i < tabChangeTimes.size(); i++) {
                // 30 days in milliseconds
                if (now - tabChangeTimes.get(i) > 2592000L * 1000L) {
                    tabChangeTimes.remove(i);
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
            saveRoundChangeTimes(new ArrayList<Long>());
            saveTabChangeTimes(new ArrayList<Long>());
            saveTeamDetailTimes(new ArrayList<Long>());

            this.exhausted = false;
        }
    }

    public void recordRoundChange() {
        if (!this.enabled || roundChangeTimes == null) {
            return;
        }

        // Flush requests that are older than 1 month
        pruneRoundChangeTimes();

        // Add a new request
        if (roundChangeTimes.size() < 4) {
            roundChangeTimes.add(new Date().getTime());
        } else {
            checkLimit();
        }

        // checkLimit may have replaced roundChangeTimes with a new empty list, so this saves
        // whichever list is current.
        saveRoundChangeTimes(roundChangeTimes);
    }

    public void recordTeamDetails() {
        if (!this.enabled || teamDetailTimes == null) {
            return;
        }

        // Flush requests that are older than 1 month
        pruneTeamDetailTimes();

        // Add a new request
        if (teamDetailTimes.size() < 3) {
            teamDetailTimes.add(new Date().getTime());
        } else {
            // Reached on the fourth team-details request, as only 3 are stored.
            checkLimit();
        }

        saveTeamDetailTimes(teamDetailTimes);
    }

    public void recordTabChange() {
        if (!this.enabled || tabChangeTimes == null) {
            return;
        }

        // Flush requests that are older than 1 month
        pruneTabChangeTimes();

        // Add a new request
        if (tabChangeTimes.size() < 4) {
            tabChangeTimes.add(new Date().getTime());
        } else {
            checkLimit();
        }

        saveTabChangeTimes(tabChangeTimes);
    }
}
