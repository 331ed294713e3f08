package com.renvato.liga1.throttle;

import java.util.LinkedList;

/**
 * Notify listeners when we reach the quota
 */
public class Notifier {
    /**
     * Nothing in this class adds listeners, so a notification waits on its polling thread until
     * this list gains one or the thread is interrupted.
     */
    private static LinkedList<Listener> listeners = new LinkedList<Listener>();

    public static void notifyListeners() {
        if (listeners.size() == 0) {
            new Thread() {
                @Override
                public void run() {
                    // Wait until a listener registers
                    while (listeners.size() == 0) {
                        try {
                            // Polls every 5 seconds; onUpdate then runs on that background thread.
                            Thread.sleep(5 * 1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            return;
                        }
                    }

                    for (Listener listener : listeners) {
                        listener.onUpdate();
                    }
                }
            }.start();
        } else {
            for (Listener listener : listeners) {
                listener.onUpdate();
            }
        }
    }

    public interface Listener {
        void onUpdate();
    }
}
