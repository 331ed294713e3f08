/*
 * Base activity that fetches league and season data over Volley, shows interstitial ads, and
 * checks or buys the ad-free upgrade through an in-app billing helper. loadLeague parses the
 * league response into LeagueData and the preference store, settles currentSeasonId, then chains
 * into loadSeason, which parses the season, caches it and hands it to seasonHandler; getSeason
 * replays a cached season the same way. onCreate builds the image loader and calls initAds, which
 * registers with Notifier so onReady can show or reload the interstitial. initLicence must run
 * before purchaseAdsFree can use the billing helper, and both billing listeners stop early once
 * the helper is null.
 */
package com.renvato.liga1;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.renvato.liga1.connectivity.CachedJsonRequest;
import com.renvato.liga1.connectivity.RequestFactory;
import com.renvato.liga1.data.LeagueData;
import com.renvato.liga1.data.PreferenceStore;
import com.renvato.liga1.helpers.BitmapLruCache;
import com.renvato.liga1.helpers.Logger;
import com.renvato.liga1.helpers.network.ApiError;
import com.renvato.liga1.helpers.network.BillingHelper;
import com.renvato.liga1.helpers.network.Inventory;
import com.renvato.liga1.helpers.network.Purchase;
import com.renvato.liga1.model.League;
import com.renvato.liga1.model.Season;
import com.renvato.liga1.quota.Notifier;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.zz.football.league.bra.R;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseActivity extends AppCompatActivity implements Notifier.Listener {
    protected ImageLoader imageLoader;
    protected RequestQueue requestQueue;
    /**
     * Queue backing the image loader built in onCreate; league and season requests go through
     * requestQueue instead.
     */
    protected RequestQueue dataRequestQueue;
    protected int currentStage = -1;
    protected int pendingId = -1;
    /**
     * -1 means no season chosen yet, and loadLeague then takes the league's current season id from
     * LeagueData; a season id set earlier is kept across reloads.
     */
    protected int currentSeasonId = -1;
    /**
     * Receives every Season delivered by loadSeason and getSeason; it must be assigned before
     * either delivers data, since both call it without a null check.
     */
    protected BaseActivity seasonHandler;
    private InterstitialAd interstitialAd;

    /**
     * Null until initLicence succeeds and reset to null on setup failure; the listeners and
     * purchaseAdsFree treat null as billing unavailable.
     */
    private BillingHelper billingHelper;
    String subscriptionSku = "subscribe";

    /**
     * Opens the Amazon app store page for a fixed package; when no app handles the amzn scheme the
     * exception is swallowed and nothing happens.
     */
    public static void openAmazonStore(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("amzn://apps/android?p=" + "com.zz.football.league.bra.pro"));
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
        }
    }


    /**
     * Builds a default ad request each time; called at setup, after each close and from onReady
     * when nothing is loaded yet, so interstitialAd must already exist, which initAds ensures
     * before its first call.
     */
    private void loadInterstitialAd(){
        com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    /**
     * The flag is read back in onReady, which skips interstitials once it is set.
     */
    private void markAdsFree() {
        PreferenceStore.getInstance().setAdsFree(true);
    }

    /**
     * Runs after the inventory query started in initLicence; it only sets the ad-free flag and
     * never clears it.
     */
    private BillingHelper.InventoryFinishedListener inventoryListener = new BillingHelper.InventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(ApiError result, Inventory inventory) {
            // Do nothing if stopping
            if (billingHelper == null) return;

            // Ignore failed queries
            if (result.isFailure()) {
                return;
            }

            if (inventory.getPurchase("ads_free") != null) {
                markAdsFree();
            }

            // An active subscription also counts as ad-free; the activity then closes and a local
            // broadcast on the application context tells registered receivers about the
            // subscription.
            if (inventory.getPurchase(subscriptionSku) != null) {
                markAdsFree();
                finish();

                Intent adsBoughtIntent = new Intent("intent_bought_subscription");
                LocalBroadcastManager.getInstance(Liga1Application.getInstance()).sendBroadcast(adsBoughtIntent);
            }
        }
    };

    /**
     * Result of the flow started in purchaseAdsFree; a failure passes its text to showError, which
     * does nothing in this class.
     */
    private BillingHelper.PurchaseFinishedListener purchaseListener = new BillingHelper.PurchaseFinishedListener() {
        @Override
        public void onPurchaseFinished(ApiError result, Purchase info) {
            // Do nothing if stopping
            if (billingHelper == null) return;

            // Display errors
            if (result.isFailure()) {
                showError("Error purchasing: " + result);
                return;
            }

            // Only the ads_free SKU is acted on; any other successful SKU changes no flag and
            // keeps the activity open.
            if (info.getSku().equals("ads_free")) {
                showMessage("Thank you for upgrading to premium!");
                markAdsFree();
                finish();
            }
        }
    };

    /**
     * As written it reports zero pages, so a pager using it shows nothing unless getItem and
     * getCount are overridden; getTabIcon still serves the three icons.
     */
    public class TabsPagerAdapter extends android.support.v13.app.FragmentPagerAdapter {
        // Tab icons
        private final int[] tabIcons = {
                R.drawable.tab_matches,
                R.drawable.tab_standings,
                R.drawable.tab_scorer
        };

        public TabsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            return null;
        }

        @Override
        public int getCount() {
            return 0;
        }

        /**
         * Valid positions are 0 to 2 in the order matches, standings, scorer; any other position
         * throws ArrayIndexOutOfBoundsException.
         */
        public int getTabIcon(int position) {
            return tabIcons[position];
        }

    }


    /**
     * Receives the Season objects from loadSeason and getSeason when seasonHandler points at this
     * activity; it does nothing in this class.
     */
    public void onDataReceived(Object data) {
    }

    /**
     * No-op here, so billing failures reported through it show nothing unless a subclass overrides
     * it.
     */
    void showError(String message) {
    }


    /**
     * forceReload picks the cache treatment: 2 or 4 expire the league entry fully, 1 only marks it
     * stale, and anything else such as 0 uses the cache as is. The same value is passed on to
     * loadSeason, where only 1 and 2 have an effect, so 4 refetches the league but leaves the
     * season cache alone.
     */
    public void loadLeague(final int forceReload) {
        // Created lazily on first use and shared by league and season requests, so both go through
        // one cache.
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(this);

        // League 37 is fixed here.
        CachedJsonRequest leagueRequest = RequestFactory.getInstance().createLeagueRequest(37, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                if (response != null) {
                    Logger.logTagged("Liga1BaseActivity", "[Backend] Get league request successful : " + response);
                    try {
                        // The response arrives as a String and is parsed here; a parse failure is
                        // only logged, yet the season load below still runs with whatever season
                        // id is known.
                        JSONObject object = new JSONObject((String) response);

                        League _league = new League(object);
                        if (_league != null) {
                            LeagueData.getInstance().setLeague(_league);
                            LeagueData.getInstance().setSeasons(_league.getSeasons());
                            PreferenceStore.getInstance().putObject("current_league", _league);

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                        // Only filled when unset, so a season id already set is reloaded rather
                        // than replaced by the league's current one.
                        if (currentSeasonId == -1) {
                            currentSeasonId = LeagueData.getInstance().getCurrentSeasonId();
                        }

                        // Chained here so the season request only follows a non-null league
                        // response; a null response skips both the season load and onLoadError.
                        loadSeason(37, currentSeasonId, forceReload);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures reach onLoadError, which is a no-op in this class.
                onLoadError();

                Logger.logTagged("Liga1BaseActivity", "[Backend] VolleyError");
            }
        });
        // 2 and 4 fully expire the cached entry, 1 only marks it stale
        if (forceReload == 2 || forceReload == 4) {
            // A fully expired entry is not served from cache, while a stale one is delivered first
            // and then refreshed from the network, so the response listener can fire twice for a
            // single request.
            requestQueue.getCache().invalidate(leagueRequest.getCacheKey(), true);
        } else if (forceReload == 1) {
            requestQueue.getCache().invalidate(leagueRequest.getCacheKey(), false);
        }
        requestQueue.add(leagueRequest);
    }


    /**
     * Fetches one season through the shared queue; forceReload means the same as in loadLeague
     * except that 4 does nothing here, and the result goes to seasonHandler rather than to this
     * activity directly.
     */
    public void loadSeason(int league_id, final int season_id, final int forceReload) {
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(this);

        CachedJsonRequest seasonRequest = RequestFactory.getInstance().createSeasonRequest(league_id, season_id, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                // A null response counts as a load failure here, unlike in loadLeague.
                if (response == null) {
                    onLoadError();
                } else {

                    try {
                        JSONObject object = new JSONObject((String) response);
                        Season _season = null;
                        if (object != null) {
                            _season = new Season(object);
                            // The requested id is set on the parsed object, so the season is
                            // stored and delivered under the id that was asked for.
                            _season.setId(season_id);
                            if (_season != null) {
                                // Cached per season under current_season plus the id, e.g.
                                // current_season5 for id 5, which is the key getSeason reads back.
                                PreferenceStore.getInstance().putObject("current_season" + String.valueOf(season_id), _season);

                            }
                        }
                        seasonHandler.onDataReceived(_season);
                    } catch (JSONException e) {
                        // On malformed JSON an empty Season carrying only the requested id is
                        // still delivered, so the handler gets a callback for every non-null
                        // response.
                        Season _season = new Season();
                        _season.setId(season_id);
                        seasonHandler.onDataReceived(_season);
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onLoadError();
                Logger.logTagged("Liga1BaseActivity", "[Backend] VolleyError");
            }
        });
        // invalidate cache for forced reload
        if (forceReload == 2)
            requestQueue.getCache().invalidate(seasonRequest.getCacheKey(), true);
        else if (forceReload == 1)
            requestQueue.getCache().invalidate(seasonRequest.getCacheKey(), false);
        requestQueue.add(seasonRequest);
    }

    /**
     * Reads the season cached by loadSeason; when found it is also pushed to seasonHandler, so
     * callers get it both as the return value and as a callback, while a missing entry returns
     * null with no callback.
     */
    public Season getSeason(int season_id) {
        Season _season = (Season) PreferenceStore.getInstance().getObject("current_season" + String.valueOf(season_id));
        if (_season != null) {
            _season.setId(season_id);
            seasonHandler.onDataReceived(_season);
        }
        return _season;
    }


    /**
     * Dialog with an OK button that only dismisses it; it needs a live activity window to show.
     */
    void showMessage(String message) {
        AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setMessage(message);
        bld.setNeutralButton("OK", null);
        AlertDialog alertDialog = bld.create();
        alertDialog.show();
    }

    /**
     * Called from onCreate; the Notifier registration made here is undone in onDestroy, and the ad
     * unit id comes from string resources.
     */
    public void initAds() {
        Notifier.addListener(this);

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.admob_interstitial_id));

        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Preloads the next interstitial once one is closed, so a later onReady can show
                // it at once.
                loadInterstitialAd();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
        });

        loadInterstitialAd();
    }

    /**
     * Notifier callback; unless ads are disabled it shows a loaded interstitial, or else starts a
     * load so a later call can show one.
     */
    @Override
    public void onReady() {
        if (!PreferenceStore.getInstance().isAdsFree()) {
            if (interstitialAd.isLoaded())
                interstitialAd.show();
            else
                loadInterstitialAd();
        }
    }


    public void onLoadError() {
        // do nothing
    }

    public void showCurrentStage() {
    }

    /**
     * Sets up billing at most once and only when the licence key resource is non-empty; on success
     * it queries owned items, and on failure it drops the helper so a later call tries setup
     * again.
     */
    protected void initLicence() {
        if (billingHelper == null && !TextUtils.isEmpty(getString(R.string.licence_key))) {
            billingHelper = new BillingHelper(this, getString(R.string.licence_key));

            billingHelper.startSetup(new BillingHelper.SetupFinishedListener() {
                @Override
                public void onSetupFinished(ApiError result) {
                    if (!result.isSuccess()) {
                        BaseActivity.this.billingHelper = null;
                    } else if (BaseActivity.this.billingHelper != null) {
                        try {
                            // A query already in progress throws AsyncInProgressException, which
                            // is only logged, so that inventory check is skipped.
                            BaseActivity.this.billingHelper.queryInventoryAsync(inventoryListener);
                        } catch (BillingHelper.AsyncInProgressException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (dataRequestQueue == null) {
            dataRequestQueue = Volley.newRequestQueue(this);
        }
        // Memory cache for decoded bitmaps, created per activity along with the image loader.
        BitmapLruCache bitmapLruCache = new BitmapLruCache();
        imageLoader = new ImageLoader(dataRequestQueue, bitmapLruCache);

        // Ads are set up on every activity creation even when ad-free; onReady checks the flag
        // before showing anything.
        initAds();
    }

    @Override
    public void onDestroy() {
        // Unregistering first stops Notifier from calling onReady on a destroyed activity.
        Notifier.removeListener(this);
        super.onDestroy();
    }

    /**
     * Builds flagged for the Amazon store open its page instead of billing; otherwise the purchase
     * flow starts only when initLicence has produced a working helper, and nothing happens when it
     * has not.
     */
    protected void purchaseAdsFree() {
        if (getResources().getBoolean(R.bool.is_on_amazon)) {
            openAmazonStore(this);
        } else {
            if (billingHelper != null) {
                try {
                    // A flow already running throws AsyncInProgressException, which is only
                    // logged, so the tap starts no purchase.
                    billingHelper.launchPurchaseFlow(this, "ads_free", 10001, purchaseListener, "");
                } catch (BillingHelper.AsyncInProgressException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
