package com.renvato.liga1.quota;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Notify listeners when we reach the quota
 */
public class Notifier {
    /**
     * Static, so every registered listener is shared by the whole process; a listener stays in the
     * list until removeListener is called. Copy-on-write, so the polling thread sees the UI
     * thread's changes and iterates a snapshot.
     */
    private static CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<Listener>();

    public static void notifyListeners() {
        // With no listener yet, the notification is deferred to a background thread instead of
        // being dropped.
        if (listeners.size() == 0) {
            new Thread() {
                @Override
                public void run() {
                    // Wait until a listener registers
                    while (listeners.size() == 0) {
                        try {
                            // Polls every 5 seconds; onReady then runs on that background thread,
                            // not the caller's.
                            Thread.sleep(5 * 1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            return;
                        }
                    }

                    for (Listener listener : listeners) {
                        listener.onReady();
                    }
                }
            }.start();
        } else {
            for (Listener listener : listeners) {
                listener.onReady();
            }
        }
    }

    public static void addListener(Listener listener) {
        // A listener that is already registered is not added twice, so it gets at most one onReady
        // per notification.
        if (listeners == null || listeners.contains(listener))
            return;

        listeners.add(listener);
    }

    public static void removeListener(Listener listener) {
        if (listeners == null)
            return;

        listeners.remove(listener);
    }

    public interface Listener {
        void onReady();
    }
}
