package com.renvato.liga1;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.backend.LeagueBackend;

/** Test side of the host: the backend stand-in behind the proxy settings, fresh singletons, and a main looper pumped until a condition holds. */
public final class TestHost {
    private static LeagueBackend backend;

    private TestHost() {
    }

    /** Starts the backend once per JVM, points the app's hosts at it, and forgets the previous test's singletons. */
    public static void reset() throws Exception {
        if (backend == null) {
            backend = LeagueBackend.start();
        }
        LeagueBackend.useAsProxy(backend.port());
        for (Class<?> type : new Class<?>[] { com.renvato.liga1.data.PreferenceStore.class, com.renvato.liga1.data.LeagueData.class,
                com.renvato.liga1.quota.Quota.class, com.renvato.liga1.throttle.ScoreThrottle.class, com.renvato.liga1.connectivity.RequestFactory.class }) {
            Field field = type.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /** Runs the main looper (Volley answers, AsyncTask results, timers) until the condition holds, for at most 15 s. */
    public static boolean await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /** The texts of each row that a list shows, bound through its own adapter. */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    public static List<String> rows(View list) {
        List<String> rows = new ArrayList<String>();
        if (list instanceof RecyclerView) {
            RecyclerView.Adapter adapter = ((RecyclerView) list).getAdapter();
            for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
                RecyclerView.ViewHolder holder = adapter.createViewHolder((ViewGroup) list, adapter.getItemViewType(i));
                adapter.bindViewHolder(holder, i);
                rows.add(texts(holder.itemView));
            }
        } else if (list != null) {
            Adapter adapter = ((AdapterView) list).getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                rows.add(texts(adapter.getView(i, null, (ViewGroup) list)));
            }
        }
        return rows;
    }

    /** The visible texts of a view and its children, joined by " | ". */
    public static String texts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString().trim();
        }
        StringBuilder out = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = texts(((ViewGroup) view).getChildAt(i));
                if (text.length() > 0) {
                    out.append(out.length() > 0 ? " | " : "").append(text);
                }
            }
        }
        return out.toString();
    }
}
