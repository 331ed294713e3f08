/*
 * Lets the user choose which teams to get push notifications for. It lists the teams from
 * LeagueData in a RecyclerView. Tapping a row flips that team's favorite flag, and a toolbar
 * button sets or clears the flag on every team. Leaving through the toolbar back button or the
 * system back key sends one OneSignal tag per team. A banner ad loads unless the user is ads-free,
 * and a local "intent_bought_subscription" broadcast hides it. When adEnabled is true, the adapter
 * puts a native ad card at position 4 and shifts team rows after it. The Volley image queue is
 * created in onCreate and stopped in onDestroy.
 */
package com.renvato.liga1.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;
import com.renvato.liga1.BaseActivity;
import com.renvato.liga1.Liga1Application;
import com.renvato.liga1.advertising.NativeAdListener;
import com.renvato.liga1.advertising.NativeAdPreloader;
import com.renvato.liga1.data.LeagueData;
import com.renvato.liga1.data.PreferenceStore;
import com.renvato.liga1.model.Team;
import com.renvato.liga1.helpers.BitmapLruCache;
import com.renvato.liga1.helpers.BitmapScaler;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.Tracker;
import com.onesignal.OneSignal;
import com.zz.football.league.bra.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivateNotificationsDialogActivity extends BaseActivity {
    private RecyclerView recyclerView;
    private ArrayList<Team> teams;
    private ImageLoader imageLoader;
    private RequestQueue imageRequestQueue;
    private TeamsAdapter teamsAdapter;
    private AdView adView;
    private NativeAdPreloader adLoader;
    private NativeAdViewHolder nativeAdHolder;
    private ImageButton selectAllButton;
    /**
     * When true, the adapter counts one extra row and treats position 4 as the native ad card.
     * This flag drives getItemCount, getItemViewType, onCreateViewHolder and onBindViewHolder
     * alike.
     */
    private boolean adEnabled = false;
    /**
     * Kept in a field so onDestroy can unregister the same receiver instance that onCreate
     * registered.
     */
    private BroadcastReceiver purchaseReceiver;

    /**
     * Called by the NativeAdPreloader listener once the icon and image bitmaps have loaded. It
     * inflates the ad layout only on the first call and then reuses that one holder, which
     * onCreateViewHolder hands out for ad rows.
     */
    private void bindNativeAd(NativeAd ad, Bitmap loadedIcon, Bitmap loadedImage) {
        if (nativeAdHolder == null) {
            View view = LayoutInflater.from(ActivateNotificationsDialogActivity.this).inflate(R.layout.view_native_ad_results, null, false);
            nativeAdHolder = new NativeAdViewHolder(view);
        }
        // The image view's size is read before the new bitmap is set, so on low-density screens
        // the bitmap is fitted back to the size the view had before.
        int density = getResources().getDisplayMetrics().densityDpi;
        int widthImage = nativeAdHolder.imageView.getWidth();
        int heightImage = nativeAdHolder.imageView.getHeight();

        // Load the image
        nativeAdHolder.imageView.setImageBitmap(loadedImage);
        if (density == DisplayMetrics.DENSITY_LOW) {
            BitmapScaler.scaleToFit(widthImage, heightImage, nativeAdHolder.imageView);
        }

        // Load the icon
        nativeAdHolder.iconView.setImageBitmap(loadedIcon);

        // Set the text
        nativeAdHolder.titleView.setText(ad.getAdTitle());
        nativeAdHolder.bodyView.setText(ad.getAdBody());

        // Set the call to action text
        nativeAdHolder.callButton.setText(ad.getAdCallToAction());

        // Register the view.
        ad.registerViewForInteraction(nativeAdHolder.mainLayout);

        // Create the AdChoicesView
        if (nativeAdHolder.adChoicesView == null) {
            nativeAdHolder.adChoicesView = new AdChoicesView(this, ad, true);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            nativeAdHolder.adContainer.addView(nativeAdHolder.adChoicesView, layoutParams);
        }
    }

    private RecyclerView.LayoutManager createLayoutManager() {
        // A grid with one span makes each row take the full width, so the grid behaves like a
        // plain list. The span lookup below returns 1 for every position, including the ad
        // position.
        GridLayoutManager layoutManager = new GridLayoutManager(ActivateNotificationsDialogActivity.this, 1);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                if (adEnabled) {
                    int type = teamsAdapter.getItemViewType(i);
                    if (type == 1) {
                    }
                }

                return 1;
            }
        });
        return layoutManager;
    }

    private void setupToolbar()
    {
        // If the layout has no toolbar, neither the back handler nor the select-all handler is
        // wired, and selectAllButton stays null.
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        if (mToolbar != null) {
            mToolbar.setTitleTextColor(Color.WHITE);
            //set back button
            final Button backToolbarButton = (Button) mToolbar.findViewById(R.id.button_back);
            backToolbarButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The tags are sent before finish so that the choices are reported whichever
                    // way the user leaves. onBackPressed does the same for the system back key.
                    sendNotificationTags();
                    finish();
                }
            });

            selectAllButton = (ImageButton) findViewById(R.id.checkAll);
            // The button's selected state records what the next tap does. Because it starts
            // unselected, the first tap selects every team.
            selectAllButton.setSelected(false);

            selectAllButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Select-all toggles every team and flips the button state. A single row
                    // changed by hand does not update the button. Before the teams load there is
                    // nothing to toggle.
                    if (teams == null) {
                        return;
                    }
                    if (!selectAllButton.isSelected()) {
                        //select all
                        for (Team team : teams) {
                            team.setFavorite(true);
                        }
                        teamsAdapter.notifyDataSetChanged();
                        selectAllButton.setSelected(true);
                    } else {
                        //deselect all
                        for (Team team : teams) {
                            team.setFavorite(false);
                        }
                        teamsAdapter.notifyDataSetChanged();
                        selectAllButton.setSelected(false);
                    }
                }
            });

            setSupportActionBar(mToolbar);

        }
    }

    @Override
    public void onBackPressed(){
        // Sends the current choices before the default back handling closes the screen.
        sendNotificationTags();
        super.onBackPressed();
    }


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.select_teams_to_notify_layout);
        setupToolbar();

        // Users who are not ads-free get SubscribeActivity opened on top straight away, and this
        // screen keeps setting itself up underneath.
        if (!PreferenceStore.getInstance().isAdsFree()) {
            Intent noAdsIntent = new Intent(this, SubscribeActivity.class);
            startActivity(noAdsIntent);
        }

        //hide the banner once a subscription is bought
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(purchaseReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // adView is only assigned when teams is non-null; without it there is no banner to
                // hide.
                if (adView != null) {
                    adView.setVisibility(View.GONE);
                }
            }
        }, new IntentFilter("intent_bought_subscription"));

        Tracker tracker = Liga1Application.getInstance().getDefaultTracker();
        tracker.setScreenName("notifications");
        tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());

        // Instantiate the RequestQueue
        if (imageRequestQueue == null)
            imageRequestQueue = Volley.newRequestQueue(this);

        // Backs the ImageLoader with an in-memory bitmap cache. Team logo views use this loader
        // when rows are bound.
        BitmapLruCache bitmapLruCache = new BitmapLruCache();
        imageLoader = new ImageLoader(imageRequestQueue, bitmapLruCache);

        recyclerView = (RecyclerView) findViewById(R.id.notif_recycler_view);
        if (recyclerView != null) {
            // The layout manager is set here. createAdapter attaches the adapter later, only after
            // the teams are known.
            recyclerView.setLayoutManager(createLayoutManager());
        }

        // Create the native ad object.
        adLoader = new NativeAdPreloader(this, this.getResources().getString(R.string.facebook_native_ad_placement_id),
                new NativeAdListener() {
                    @Override
                    public void onImagesLoaded(NativeAd ad, Bitmap icon, Bitmap image) {
                        bindNativeAd(ad, icon, image);
                    }


                });

        // If no teams are available, there is no adapter and no banner, the list stays empty, and
        // both select-all and sendNotificationTags return early.
        teams = LeagueData.getInstance().getTeams();
        if (teams != null) {
            createAdapter();

            try {
                adView = (AdView) findViewById(R.id.adView);
                // Ads-free users get the banner hidden. Everyone else gets a banner request that
                // marks the emulator as a test device.
                if (PreferenceStore.getInstance().isAdsFree())
                    adView.setVisibility(View.GONE);
                else {
                    AdRequest adRequest = new AdRequest.Builder()
                            .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                            .build();
                    adView.loadAd(adRequest);
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onDestroy() {
        // Unregisters the purchase receiver before stopping the image queue, so no broadcast
        // reaches this activity once it is being destroyed.
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(purchaseReceiver);
        imageRequestQueue.stop();
        super.onDestroy();
    }

    public void createAdapter() {

        // Posting to the UI thread lets callers on other threads use this method. When it is
        // called on the UI thread, as from onCreate, the runnable runs at once.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //create adapter
                teamsAdapter = new TeamsAdapter(teams);
                recyclerView.setAdapter(teamsAdapter);
            }
        });

    }

    /**
     * Builds one key per team, so unselected teams are sent with an empty value instead of being
     * left out. For example, team 3 selected and team 7 not gives {"t_3":"t_3","t_7":""}.
     */
    public void sendNotificationTags() {
        JSONObject tags = new JSONObject();
        // Before the teams load there are no choices to send.
        if (teams == null) {
            return;
        }
        for (Team team : teams) {
            try {
                if (team.isFavorite()) {
                    // The try block is per team, so a JSONException on one team is logged and the
                    // loop still adds the others.
                    tags.put("t_" + team.getId(), "t_" + team.getId());
                } else {
                    tags.put("t_" + team.getId(), "");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        OneSignal.sendTags(tags);
    }

    /**
     * Caches the views of the native ad layout. bindNativeAd fills them in and creates
     * adChoicesView the first time an ad is bound.
     */
    public class NativeAdViewHolder extends RecyclerView.ViewHolder
    {
        public RelativeLayout mainLayout;
        public ImageView iconView;
        public TextView titleView;
        public TextView bodyView;
        public ImageView imageView;
        public Button callButton;
        public LinearLayout adContainer;
        public AdChoicesView adChoicesView;


        public NativeAdViewHolder(View itemView)
        {
            super(itemView);
            mainLayout = (RelativeLayout) itemView.findViewById(R.id.ad_layout_main);
            iconView = (ImageView) itemView.findViewById(R.id.ad_imageview_icon);
            titleView = (TextView) itemView.findViewById(R.id.ad_textview_title);
            bodyView = (TextView) itemView.findViewById(R.id.ad_textview_content);
            imageView = (ImageView) itemView.findViewById(R.id.ad_imageview_main);
            callButton = (Button) itemView.findViewById(R.id.ad_button_call);

            // Ad container
            adContainer = (LinearLayout) itemView.findViewById(R.id.ad_layout);

        }

    }

    /**
     * Maps rows to teams in list order. While adEnabled is true, it adds one ad row at position 4,
     * and later rows sit one index past their team.
     */
    private class TeamsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<Team> teams;

        public TeamsAdapter(List<Team> teams){
            this.teams = teams;
        }

        @Override
        public int getItemCount() {
            // For example, 20 teams give 21 rows with the ad enabled and 20 rows without it. A
            // null list gives 0 either way.
            int count = 0;
            if (adEnabled) {
                if (teams != null)
                    count = teams.size() + 1;
            }
            else {
                if (teams != null)
                    count = teams.size();
            }

            return count;
        }

        @Override
        public int getItemViewType(int position) {
            int itemType;
            // Only position 4 gets type 1, and only while ads are enabled. Every other row uses
            // the default type.
            if (adEnabled && position == 4) {
                itemType = 1;
            } else {
                itemType = super.getItemViewType(position);
            }
            return itemType;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder;
            // Ad rows reuse the single holder built in bindNativeAd instead of inflating a new
            // view.
            if (adEnabled && viewType == 1) {
                //native ad card
                viewHolder = nativeAdHolder;
            } else {
                //team notification card
                View defaultView = LayoutInflater.from(parent.getContext()).inflate(R.layout.notif_card_item_2, parent, false);
                viewHolder = new TeamViewHolder(defaultView);
            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

            // The ad row gets no team binding, because bindNativeAd fills it. Positions after the
            // ad move down by one: with ads enabled, position 6 shows the team at index 5.
            if (!adEnabled || position != 4) {

                if (adEnabled && position > 4)
                    position--;
                final Team team = teams.get(position);

                final TeamViewHolder holder = (TeamViewHolder) viewHolder;
                holder.teamNameView.setText(team.getName());

                if (team.isFavorite()) {
                    holder.notifIconView.setVisibility(View.VISIBLE);
                } else {
                    holder.notifIconView.setVisibility(View.INVISIBLE);
                }

                holder.logoView.setImageUrl("", imageLoader);

                if (holder.rootLayout != null)
                    holder.rootLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            team.setFavorite(!team.isFavorite());
                            if (team.isFavorite()) {
                                holder.notifIconView.setVisibility(View.VISIBLE);
                            } else {
                                holder.notifIconView.setVisibility(View.INVISIBLE);
                            }


                        }
                    });

                // Striping uses the position after the ad shift, so the colors alternate by team
                // index.
                if (position % 2 == 1) {
                    holder.rootLayout.setBackgroundColor(getResources().getColor(R.color.dashboard_bg_color));
                } else {
                    holder.rootLayout.setBackgroundColor(getResources().getColor(R.color.white));
                }
            }

        }

        /**
         * Holds the logo, name, row layout and notification icon of one team card, looked up once
         * when the row is inflated.
         */
        public class TeamViewHolder extends RecyclerView.ViewHolder {
            private NetworkImageView logoView;
            private TextView teamNameView;
            private LinearLayout rootLayout;
            private ImageView notifIconView;

            public TeamViewHolder(View v) {
                super(v);

                logoView = (NetworkImageView) v.findViewById(R.id.notifTeamLogo);
                teamNameView = (TextView) v.findViewById(R.id.notifTeamName);
                rootLayout = (LinearLayout) v.findViewById(R.id.rootLayout);
                notifIconView = (ImageView) v.findViewById(R.id.notif_icon);

            }

        }
    }

}
