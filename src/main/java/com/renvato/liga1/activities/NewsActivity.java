/*
 * Shows a news list in a RecyclerView. onCreate creates a NewsFeedParser with this activity and an
 * empty string and calls fetch, and onNewsLoaded turns the list it receives into a NewsAdapter.
 * Each row shows a LabeledValue's key as the title and its value as the description.
 */
package com.renvato.liga1.activities;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.renvato.liga1.helpers.NewsFeedParser;
import com.renvato.liga1.model.LabeledValue;
import com.zz.football.league.bra.R;

import java.util.ArrayList;
import java.util.List;

public class NewsActivity extends Activity {
    private RecyclerView newsList;
    private NewsAdapter adapter;
    private NewsFeedParser newsLoader;

    /**
     * Takes the list as a plain Object and casts it to ArrayList. A null argument leaves the
     * RecyclerView without an adapter, and each non-null call replaces the adapter.
     */
    public void onNewsLoaded(Object news) {
        if (news != null) {
            adapter = new NewsAdapter((ArrayList)news);
            newsList.setAdapter(adapter);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_activity);

        newsList = (RecyclerView) findViewById(R.id.newsList);
        newsLoader = new NewsFeedParser(this, "");
        newsLoader.fetch();
    }

    private class NewsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        static public final int VIEW_NEWS = 0;
        static public final int VIEW_PROGRESS = -1;
        private List<LabeledValue> items;

        public class NewsViewHolder extends RecyclerView.ViewHolder {
            LinearLayout layout;
            TextView titleView;
            TextView descriptionView;
            NetworkImageView imageView;

            public NewsViewHolder(View view) {
                super(view);
                layout = (LinearLayout) view.findViewById(R.id.mainLayout);
                titleView = (TextView) view.findViewById(R.id.titleTextView);
                descriptionView = (TextView) view.findViewById(R.id.descTextView);
                imageView = (NetworkImageView) view.findViewById(R.id.newsImage);
            }
        }

        public NewsAdapter(List<LabeledValue> items) {
            this.items = items;
        }

        @Override
        public int getItemCount() {
            return (items == null) ? 0 : items.size();
        }

        @Override
        public int getItemViewType(int position) {
            // getItemCount never reports more than items.size(), so every bound position gets
            // VIEW_NEWS. VIEW_PROGRESS is returned only for positions beyond the list.
            return items != null && position < items.size() ? VIEW_NEWS : VIEW_PROGRESS;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The news row is inflated for every view type, so the cast to NewsViewHolder in
            // onBindViewHolder always holds.
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.news_list_item, parent, false);
            return new NewsViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final int viewType = getItemViewType(position);
            // The item is fetched before the type check, so this line relies on position being
            // within the list.
            LabeledValue item = items.get(position);

            if (viewType == VIEW_NEWS) {
                NewsViewHolder newsHolder = (NewsViewHolder)holder;
                newsHolder.titleView.setText(item.getKey());
                newsHolder.descriptionView.setText(item.getValue());
                newsHolder.layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });
            }
        }
    }
}
