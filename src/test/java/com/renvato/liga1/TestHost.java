package com.renvato.liga1;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.renvato.liga1.activities.Liga1MainActivity;
import com.renvato.liga1.connectivity.RequestFactory;
import com.renvato.liga1.data.LeagueData;
import com.renvato.liga1.data.PreferenceStore;
import com.renvato.liga1.quota.Quota;
import com.renvato.liga1.throttle.ScoreThrottle;
import com.zz.football.league.bra.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import stubs.backend.LeagueBackend;

/** Test side of the host: the backend stand-in behind the proxy settings, the launcher activity, a main looper pumped until a condition holds, and fresh process-wide state between tests. */
public final class TestHost {
    private static LeagueBackend backend;
    private static Liga1MainActivity main;
    /** The app's AsyncTasks that were handed over and have not finished. */
    private static final AtomicInteger tasksRunning = new AtomicInteger();
    private static final ExecutorService taskThread = Executors.newSingleThreadExecutor(task -> {
        Thread thread = new Thread(task, "TestHost AsyncTask");
        thread.setDaemon(true);
        return thread;
    });
    /** Runs each AsyncTask in order on taskThread, as AsyncTask.execute() does, and counts it until it ends. */
    private static final Executor countedTasks = task -> {
        tasksRunning.incrementAndGet();
        taskThread.execute(() -> {
            try {
                task.run();
            } finally {
                tasksRunning.decrementAndGet();
            }
        });
    };
    /** The activities that the running test created, whose Volley queues settle() lets finish. */
    private static final Set<Activity> activities = new HashSet<Activity>();

    private TestHost() {
    }

    /** Starts the backend once per JVM and points the app's hosts at it; the test's AsyncTasks run on countedTasks. */
    public static void start() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(countedTasks);
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity activity, Bundle state) {
                activities.add(activity);
            }

            public void onActivityStarted(Activity activity) {
            }

            public void onActivityResumed(Activity activity) {
            }

            public void onActivityPaused(Activity activity) {
            }

            public void onActivityStopped(Activity activity) {
            }

            public void onActivitySaveInstanceState(Activity activity, Bundle state) {
            }

            public void onActivityDestroyed(Activity activity) {
            }
        });
        if (backend == null) {
            backend = LeagueBackend.start();
        }
        LeagueBackend.useAsProxy(backend.port());
    }

    /** Points the app's hosts at a closed local port, as if the backend were down; start() points them back. */
    public static void cutNetwork() throws Exception {
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
    }

    /** Launches the manifest's launcher activity, as the host does. */
    public static Liga1MainActivity launchMain() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.zz.football.league.bra");
        main = Robolectric.buildActivity(Liga1MainActivity.class, launch).setup().get();
        return main;
    }

    /** Launches the main screen and waits until its standings tab is filled. */
    public static Liga1MainActivity launchLoadedMain() throws Exception {
        final Liga1MainActivity activity = launchMain();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return rows(activity.findViewById(R.id.rankingsList)).size() > 0;
            }
        });
        return activity;
    }

    /** Lets the test's AsyncTasks and Volley requests finish and runs what they post to the main looper. */
    public static void settle() throws Exception {
        Callable<Boolean> settled = () -> tasksRunning.get() == 0 && requestsPending() == 0;
        do {
            await(settled);
            shadowOf(Looper.getMainLooper()).idle();
        } while (!settled.call());
    }

    /**
     * Settles the ending test's work, then stops the main screen's refresh timer and forgets the process-wide state,
     * so the next test's application starts clean.
     */
    public static void reset() throws Exception {
        settle();
        activities.clear();
        if (main != null) {
            main.stopRefreshTimer();
            main = null;
        }
        for (Class<?> type : new Class<?>[] { PreferenceStore.class, LeagueData.class, Quota.class, ScoreThrottle.class, RequestFactory.class }) {
            Field field = type.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
        broadcasts.setAccessible(true);
        broadcasts.set(null, null);
        Field listeners = com.renvato.liga1.quota.Notifier.class.getDeclaredField("listeners");
        listeners.setAccessible(true);
        ((List<?>) listeners.get(null)).clear();
    }

    /** The requests that the queues held by the test's activities have taken and not yet delivered. */
    private static int requestsPending() throws Exception {
        final AtomicInteger pending = new AtomicInteger();
        for (Activity activity : activities) {
            for (Class<?> type = activity.getClass(); type != null; type = type.getSuperclass()) {
                for (Field field : type.getDeclaredFields()) {
                    if (field.getType() == RequestQueue.class) {
                        field.setAccessible(true);
                        RequestQueue queue = (RequestQueue) field.get(activity);
                        if (queue != null) {
                            // cancels none: the filter only counts the queue's current requests
                            queue.cancelAll(request -> pending.incrementAndGet() < 0);
                        }
                    }
                }
            }
        }
        return pending.get();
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

    /** Runs the main looper one due message at a time until the condition holds, for at most 15 s. */
    public static boolean awaitStep(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            if (condition.call()) {
                return true;
            }
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(5);
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }
        return false;
    }

    /** Waits, without running the main looper, until the app's AsyncTasks have done their background work; their results stay posted. */
    public static void awaitTasks() throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (tasksRunning.get() > 0 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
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
