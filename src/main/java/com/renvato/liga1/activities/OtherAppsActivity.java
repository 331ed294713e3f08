/*
 * Lists other apps from a JSON array downloaded with Volley, and opens an app's market URL when
 * its row is tapped. onCreate sets up an empty adapter over the shared apps list, one request
 * queue for the JSON and a second queue for icons behind an ImageLoader with an LRU bitmap cache.
 * The response replaces apps and refreshes the adapter, and onDestroy stops both queues.
 */
package com.renvato.liga1.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.renvato.liga1.BaseActivity;
import com.renvato.liga1.helpers.BitmapLruCache;
import com.renvato.liga1.model.Advertisement;
import com.zz.football.league.bra.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OtherAppsActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private ListView listView;
    private OtherAppsAdapter adapter;
    /**
     * Shared by the adapter and the click handler. The adapter constructor makes it non-null
     * before the request returns, and onResponse swaps in a new list.
     */
    private List<Advertisement> apps;
    private RequestQueue appsRequestQueue;
    private ImageLoader iconLoader;
    private RequestQueue imageRequestQueue;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_apps);

        listView = (ListView) findViewById(R.id.listView);
        progressBar = (ProgressBar)findViewById(R.id.progress_bar);
        progressBar.setIndeterminate(true);

        adapter = new OtherAppsAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        // On a fresh instance both queue fields are null, so both queues are created here. The
        // JSON list and the icons go through separate queues, and onDestroy stops each one.
        if (appsRequestQueue == null) {
            appsRequestQueue = Volley.newRequestQueue (this);
        }
        if (imageRequestQueue == null) {
            imageRequestQueue = Volley.newRequestQueue(this);
        }
        BitmapLruCache cache = new BitmapLruCache();
        iconLoader = new ImageLoader(imageRequestQueue, cache);

        JsonArrayRequest request = new JsonArrayRequest("http://apps.vendor.example/clients/otherApps/android/liga1/otherApps.json",
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        if (response != null) {
                            // A new list replaces apps before any parsing, so the adapter reads
                            // the new contents from the first notify onward. Entries that throw
                            // JSONException are skipped.
                            apps = new ArrayList<>(response.length());
                            for (int i = 0; i < response.length(); i++) {
                                try {
                                    JSONObject object = response.getJSONObject(i);
                                    Advertisement added = new Advertisement(object);
                                    apps.add(added);
                                    // These three calls run after each entry that parses, not once
                                    // after the loop. When no entry parses, including an empty
                                    // array, the progress bar stays up and the list stays hidden.
                                    progressBar.setVisibility(View.INVISIBLE);
                                    listView.setVisibility(View.VISIBLE);
                                    adapter.notifyDataSetChanged();
                                }
                                catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });

        appsRequestQueue.add(request);
    }

    @Override
    public void onDestroy() {
        // Both queues are stopped before the superclass teardown, which halts their dispatchers
        // for the JSON and icon requests.
        appsRequestQueue.stop();
        imageRequestQueue.stop();
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            // The row position is used directly as the index into apps, the same mapping getView
            // uses. A missing market app is only logged.
            Advertisement app = apps.get(position);
            Intent goToMarket = new Intent(Intent.ACTION_VIEW);
            goToMarket.setData(Uri.parse(app.getMarketUrl()));
            try {
                startActivity(goToMarket);
            }
            catch (ActivityNotFoundException e) {
                Log.d("OtherAppsActivity", e.toString());
            }
    }

    private static class AppViewHolder {
        NetworkImageView icon;
        TextView title;
        TextView description;
    }

    private class OtherAppsAdapter extends BaseAdapter {
        private OtherAppsAdapter() {
            if (apps == null) {
                apps = new ArrayList<Advertisement>(0);
            }
        }

        @Override
        public int getCount() {
            return apps.size();
        }

        @Override
        public Object getItem(int i) {
            // An out-of-range index returns null instead of throwing, and getItemId returns the
            // position unchanged.
            return (i >= 0 && i < apps.size()) ? apps.get(i) : null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;

            // A new row is inflated only when no recycled view is passed in. Its child views are
            // cached in an AppViewHolder tag, so recycled rows skip the lookups.
            if (view == null) {
                view = View.inflate(OtherAppsActivity.this, R.layout.element_other_app, null);

                AppViewHolder holder = new AppViewHolder();
                holder.icon = (NetworkImageView) view.findViewById(R.id.iconImageView);
                holder.title = (TextView) view.findViewById(R.id.titleTextView);
                holder.description = (TextView) view.findViewById(R.id.descriptionTextView);

                view.setTag(holder);
            }

            AppViewHolder holder = (AppViewHolder) view.getTag();

            Advertisement app = apps.get(position);
            // The icon URL is the logo value appended to the folder that holds the JSON list, so
            // the logo must be a path relative to that folder.
            holder.icon.setImageUrl("http://apps.vendor.example/clients/otherApps/android/liga1/" + app.getLogo(), iconLoader);
            holder.title.setText(app.getTitle());
            holder.description.setText(app.getDescription());

            return view;
        }
    }

}
