/*
 * Main league screen: it shows one season's matches, standings and scorers in three pager tabs,
 * with a stage header, a stage picker, a drawer of seasons and teams, and ads. onCreate builds the
 * views, creates the three fragments, sets up ads and pushes the cached current season through
 * onDataReceived. A season that has teams is prepared by StageLoadTask off the UI thread; its
 * onPostExecute picks the current stage, starts or stops the 30-second reload timer, and rebuilds
 * the header, drawer and picker. currentStage and currentSeasonId are shared by the pager adapter,
 * the header, the picker and the task, and the three fragment fields are the instances every path
 * fills. The interstitial manager and its flags are static, so all instances of this screen share
 * them.
 */
package com.renvato.liga1.activities;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.NumberPicker.OnValueChangeListener;
import android.widget.SearchView;
import android.widget.TextView;

import com.renvato.liga1.Liga1Application;
import com.renvato.liga1.BaseActivity;
import com.renvato.liga1.SupportUtils;
import com.renvato.liga1.advertising.InterstitialManager;
import com.renvato.liga1.advertising.ManagerCallback;
import com.renvato.liga1.connectivity.BEResponseCode;
import com.renvato.liga1.data.LeagueData;
import com.renvato.liga1.data.PreferenceStore;
import com.renvato.liga1.fragments.BaseRefreshFragment;
import com.renvato.liga1.fragments.RankingFragment;
import com.renvato.liga1.fragments.ResultsFragment;
import com.renvato.liga1.fragments.ScorersFragment;
import com.renvato.liga1.model.Season;
import com.renvato.liga1.model.Stage;
import com.renvato.liga1.model.Team;
import com.renvato.liga1.quota.Quota;
import com.renvato.liga1.ui.SlidingTabLayout;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.appinvite.AppInviteInvitation;
import com.zz.football.league.bra.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Main screen: three tabs (matches, standings, scorers) over one league season, a stage header
 * with previous/next buttons and a picker, a drawer of seasons and teams, and the ad banner.
 * currentStage holds the 1-based stage number; values of 0 or below mean no stage is selected.
 */
public class Liga1MainActivity extends BaseActivity {

    /**
     * Maps tab positions 0, 1 and 2 to the activity's matchesFragment, standingsFragment and
     * scorersFragment fields, creating one only when its field is null. The pager and the activity
     * therefore push data into the same instances.
     */
    public class TabsPagerAdapter extends BaseActivity.TabsPagerAdapter {

        /**
         * The titles of the top tabs
         */
        private final String[] tabTitles = { getResources().getString(R.string.main_screen_tab1_title), getResources().getString(R.string.main_screen_tab2_title),
                        getResources().getString(R.string.main_screen_tab3_title) };

        /**
         * Icon selectors in tab order, indexed by the same position as tabTitles.
         */
        private final int[] tabIconSelectors = { R.drawable.tab_matches_selector, R.drawable.tab_standings_selector, R.drawable.tab_scorer_selector };

        public TabsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            System.out.println("DEBUG getItem " + position);
            BaseRefreshFragment fragment;
            if (position == 0) {
                if (matchesFragment == null) {
                    matchesFragment = ResultsFragment.newInstance(position);
                }
                fragment = matchesFragment;
            } else if (position == 1) {
                if (standingsFragment == null) {
                    standingsFragment = RankingFragment.newInstance(position);
                }
                fragment = standingsFragment;
            } else {
                if (scorersFragment == null) {
                    scorersFragment = ScorersFragment.newInstance(position);
                }
                fragment = scorersFragment;
            }
            return fragment;
        }

        @Override
        public int getTabIcon(int index) {
            return tabIconSelectors[index];
        }

        /**
         * Left empty on purpose, so the pager never detaches or destroys a fragment the activity
         * still references and will later call onDataReceived on.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // fragments are kept alive
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            // save the appropriate reference depending on position
            System.out.println("DEBUG instantiateItem " + position);
            switch (position) {
                case 0:
                    if (matchesFragment == null) {
                        matchesFragment = ResultsFragment.newInstance(position);
                    }

                    break;
                case 1:
                    if (standingsFragment == null) {
                        standingsFragment = RankingFragment.newInstance(position);
                    }

                    // Fills the tab only when it shows no rows, so data already on screen is not
                    // replaced. With currentStage at -1 the map lookup gives null, and nothing is
                    // pushed.
                    if (standingsFragment.getRows() == null || standingsFragment.getRows().size() == 0) {
                        System.out.println("DEBUG instantiateItem 1 " + position);
                        if (LeagueData.getInstance().getStandingsByRound().get(currentStage) != null && (LeagueData.getInstance().getStandingsByRound().get(currentStage).size() > 0)) {
                            standingsFragment.onDataReceived(LeagueData.getInstance().getStandingsByRound().get(currentStage));
                            System.out.println("DEBUG instantiateItem 2 " + position);
                        }

                    }
                    break;
                default:
                    if (scorersFragment == null) {
                        scorersFragment = ScorersFragment.newInstance(position);
                    }

                    if (scorersFragment.getScorers() == null || scorersFragment.getScorers().size() == 0) {
                        System.out.println("DEBUG instantiateItem 1 " + position);
                        if (LeagueData.getInstance().getScorersByRound().get(currentStage) != null && (LeagueData.getInstance().getScorersByRound().get(currentStage).size() > 0)) {
                            scorersFragment.onDataReceived(LeagueData.getInstance().getScorersByRound().get(currentStage));
                            System.out.println("DEBUG instantiateItem 2 " + position);
                        }

                    }
                    break;
            }

            return fragment;
        }
    }

    /**
     * Set to true in onPause and back to false in onResume. Static, so it is shared by every
     * instance of this screen.
     */
    private static boolean paused;
    protected static InterstitialManager adManager;
    /**
     * Once true, adListener stops recording loaded interstitials. It is only set by
     * showInterstitial.
     */
    protected static boolean interstitialShown = false;
    /**
     * Set by adListener when an interstitial of the matching type loads before showInterstitial
     * has been called.
     */
    private static boolean facebookAdLoaded = false;

    /**
     * Shared interstitial callback. It only records that a "facebook" interstitial was loaded, and
     * only while showInterstitial has not yet been called.
     */
    private static ManagerCallback adListener = new ManagerCallback() {

        @Override
        public void onInterstitialClosed() {

        }

        @Override
        public void onInterstitialFailed(String adType) {
        }

        @Override
        public void onInterstitialLoaded(String adType) {
            if (!interstitialShown) {
                if (adType.equals("facebook")) {
                    facebookAdLoaded = true;
                }
            }
        }
    };

    private Button stageButton;

    private LinearLayout stageSelectLayout;
    private ImageButton selectStageButton;
    private NumberPicker stagePicker;
    private Animation slideInAnimation;
    private Animation slideOutAnimation;

    /**
     * Maps each drawer group title to its icon resource. populateDrawer replaces it on every call,
     * using the same titles as drawerGroups.
     */
    public static HashMap<String, Integer> drawerIcons;

    private ImageButton prevStageButton;
    private ImageButton nextStageButton;
    private com.readystatesoftware.systembartint.SystemBarTintManager tintManager;

    /**
     * Sets the flag before asking the manager to show, so a later onInterstitialLoaded is no
     * longer recorded.
     * Needs setupAds to have run: adManager is null before it and after onDestroy.
     */
    public static void showInterstitial() {
        interstitialShown = true;
        adManager.showReadyInterstitial("");
    }

    private TabsPagerAdapter pagerAdapter;
    private ViewPager pager;
    private SlidingTabLayout tabs;
    private RankingFragment standingsFragment;
    private ResultsFragment matchesFragment;
    private ScorersFragment scorersFragment;
    private AdView adView;

    private Timer timer;
    private Toolbar toolbar;
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    /**
     * Rebuilt by every populateDrawer call. The search listeners and the click listeners always
     * use the current instance.
     */
    private TeamExpandableListAdapter drawerAdapter;

    private ExpandableListView drawerList;
    private List<String> drawerGroups;
    /**
     * Children per group title: seasons under the league title and teams under the teams title.
     * Other groups have no entry.
     */
    private HashMap<String, List<Object>> drawerChildren;

    private Drawable defaultDrawable = null;
    /**
     * True between a successful startRefreshTimer and the next stopRefreshTimer. It keeps a second
     * periodic task from being scheduled on the same timer.
     */
    private boolean timerRunning = false;
    /**
     * Set only in onDestroy. startRefreshTimer checks it, so a late StageLoadTask cannot restart
     * reloading.
     */
    private boolean destroyed = false;
    /**
     * Set by the banner listener when a load fails. onStart retries the banner only while it is
     * true.
     */
    private boolean adFailed = false;
    private BroadcastReceiver purchaseReceiver;

    private void setupToolbar() {
        // When the layout has no toolbar, no action bar is set and the notifications button gets
        // no click handler.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitleTextColor(Color.WHITE);

            setSupportActionBar(toolbar);

            ImageButton notificationsButton = (ImageButton) toolbar.findViewById(R.id.notifcations_button);
            notificationsButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Liga1MainActivity.this, ActivateNotificationsDialogActivity.class);
                    startActivity(intent);
                }

            });

        }
    }

    /**
     * Setup the view pager with top tabs
     */
    private void setupViewPager() {

        // Status bar tinting is enabled here, before the pager exists.
        tintManager = new com.readystatesoftware.systembartint.SystemBarTintManager(this);

        tintManager.setStatusBarTintEnabled(true);

        // Initialize the ViewPager, TabStrip and adapter
        pagerAdapter = new TabsPagerAdapter(getFragmentManager());
        // The adapter is attached before the tabs are bound, because SlidingTabLayout reads titles
        // and count from it.
        pager = (ViewPager) findViewById(R.id.pager);

        pager.setAdapter(pagerAdapter);

        tabs = (SlidingTabLayout) findViewById(R.id.tabs);
        tabs.setDistributeEvenly(true);
        tabs.setCustomTabView(R.layout.custom_tab_text_layout, R.id.tabTile);
        tabs.setSelectedIndicatorColors(ContextCompat.getColor(this, R.color.white));
        // Binding the tabs to the pager keeps the tab selection and the page in step in both
        // directions.
        tabs.setViewPager(pager);

        // Converts 4 dp to pixels for the gap between pages. At a density of 2.0 this is 8 px, and
        // the cast drops any fraction.
        @SuppressWarnings("deprecation")
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        pager.setPageMargin(margin);
        // Starts on the matches tab, index 0.
        pager.setCurrentItem(0);

        pager.addOnPageChangeListener(new OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // Called when a tab is selected. Fills an empty tab from LeagueData, or shows
            // SERVICE_NOT_AVAILABLE when nothing is cached. Only the matches tab calls stopRefresh
            // on that path; the other two tabs rely on onDataReceived or showConnectionError to
            // leave the loading state.
            @Override
            public void onPageSelected(int pos) {
                System.out.println("onClick onPageSelected " + pos);

                if (pos == 0) {
                    // The null check covers the case where the pager selects a page before the
                    // fragments exist.
                    if (matchesFragment != null && (matchesFragment.getMatches() == null || matchesFragment.getMatches().size() == 0)) {
                        // Matches come from getMatches, while the standings and scorers
                        // tabs read the per-stage maps keyed by currentStage.
                        if (LeagueData.getInstance().getMatches() != null && LeagueData.getInstance().getMatches().size() > 0) {
                            matchesFragment.onDataReceived(LeagueData.getInstance().getMatches());
                        } else {
                            matchesFragment.showConnectionError(BEResponseCode.SERVICE_NOT_AVAILABLE);
                        }
                        // stopRefresh runs whether the tab was filled or shown the error, so the
                        // matches spinner always ends here.
                        matchesFragment.stopRefresh();
                    } else if (matchesFragment != null) {
                        matchesFragment.stopRefresh();
                    }
                } else if (pos == 1) {
                    if (standingsFragment != null && (standingsFragment.getRows() == null || standingsFragment.getRows().size() == 0)) {
                        if (LeagueData.getInstance().getStandingsByRound().get(currentStage) != null && (LeagueData.getInstance().getStandingsByRound().get(currentStage).size() > 0)) {
                            standingsFragment.onDataReceived(LeagueData.getInstance().getStandingsByRound().get(currentStage));
                        } else {
                            standingsFragment.showConnectionError(BEResponseCode.SERVICE_NOT_AVAILABLE);
                        }

                    } else if (standingsFragment != null) {
                        standingsFragment.stopRefresh();
                    }
                } else if (pos == 2) {
                    if (scorersFragment != null && (scorersFragment.getScorers() == null || scorersFragment.getScorers().size() == 0)) {
                        if (LeagueData.getInstance().getScorersByRound().get(currentStage) != null && (LeagueData.getInstance().getScorersByRound().get(currentStage).size() > 0)) {
                            scorersFragment.onDataReceived(LeagueData.getInstance().getScorersByRound().get(currentStage));
                        } else {
                            scorersFragment.showConnectionError(BEResponseCode.SERVICE_NOT_AVAILABLE);
                        }

                    } else if (scorersFragment != null) {
                        scorersFragment.stopRefresh();
                    }
                }
                // Every page change is counted, whatever branch ran above.
                Quota.getInstance().recordTabChange();
            }
        });

        LinearLayout headerBar = (LinearLayout) findViewById(R.id.headerBar);
        // The previous and next buttons and the stage button are looked up inside the header bar.
        // The picker views are looked up at the activity level.
        prevStageButton = (ImageButton) headerBar.findViewById(R.id.buttonLeft);
        nextStageButton = (ImageButton) headerBar.findViewById(R.id.buttonRight);
        stageSelectLayout = (LinearLayout) findViewById(R.id.layout_stage_select);
        stagePicker = (NumberPicker) findViewById(R.id.stage_picker);
        selectStageButton = (ImageButton) findViewById(R.id.selectStageButton);

        // Both animations are loaded once and reused each time the picker opens or closes.
        slideInAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_in_up);
        slideOutAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_out_up);

        stageButton = (Button) headerBar.findViewById(R.id.stage_button);

        stageButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // With no rounds loaded there is nothing to pick, so the click is ignored.
                if (LeagueData.getInstance().getRoundCount() > 0) {
                    toggleStageSelector();
                }
            }
        });

        prevStageButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Wraps around at both ends. See navigateStage.
                navigateStage(false);
            }
        });

        nextStageButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                navigateStage(true);
            }
        });

    }

    /**
     * Rebuilds the picker from the current stage list. Picker index i shows stage i, and the
     * selected stage maps to index currentStage - 1; for example, stage 3 is index 2. Does nothing
     * when there are no stages yet.
     */
    private void setupStagePicker() {

        if (LeagueData.getInstance().getRounds() != null) {

            // Each title is the stage label, the round number and the league name of
            // currentSeasonId. getSeasonById is called once per round.
            String[] stageTitles = new String[LeagueData.getInstance().getRounds().size()];
            for (int i = 0; i < LeagueData.getInstance().getRounds().size(); i++) {

                stageTitles[i] = getResources().getString(R.string.main_screen_stage_title) + " " + LeagueData.getInstance().getRounds().get(i).getNumber() + " ("
                                + LeagueData.getInstance().getSeasonById(currentSeasonId).getLeagueName() + ")";
            }

            // NumberPicker checks the displayed values against the min to max range. Clearing them
            // first lets the range change to any size before the new array is set.
            stagePicker.setDisplayedValues(null);
            // Indices run from 0 to rounds - 1. For example, 38 rounds give a range of 0 to 37.
            stagePicker.setMaxValue(LeagueData.getInstance().getRounds().size() - 1);
            stagePicker.setMinValue(0);
            stagePicker.setValue(currentStage - 1);
            stagePicker.setDisplayedValues(stageTitles);
            // Blocks focus on the picker's inner text field, so no keyboard opens and the user can
            // only scroll.
            stagePicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            stagePicker.setWrapSelectorWheel(false);
            // Scrolling alone changes nothing. The choice takes effect only when selectStageButton
            // is pressed.
            stagePicker.setOnValueChangedListener(new OnValueChangeListener() {

                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    System.out.println("");
                }
            });

            selectStageButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The picker index selects a round, and currentStage becomes that round's
                    // getTier value.
                    int value = stagePicker.getValue();
                    currentStage = LeagueData.getInstance().getRounds().get(value).getTier();
                    // The data is shown first, then the picker slides away.
                    showCurrentStage();
                    toggleStageSelector();
                }

            });
        }
    }

    private void setupDrawer() {
        // drawerList must be assigned before populateDrawer, which sets its adapter.
        drawerList = (ExpandableListView) findViewById(R.id.left_drawer);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        populateDrawer();

        SearchManager searchManager = (SearchManager) this.getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) this.findViewById(R.id.search);

        // Looks up the platform's own search text field by resource name, so its text and hint can
        // be turned white on the dark drawer.
        int id = searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
        TextView textView = (TextView) searchView.findViewById(id);
        textView.setTextColor(Color.WHITE);
        textView.setHintTextColor(Color.WHITE);

        // Links the search view to this activity's searchable configuration.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setIconifiedByDefault(false);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextChange(String newText) {
                // Filters the drawer as the user types and keeps group 1 expanded, so matching
                // entries stay visible.
                drawerAdapter.filter(newText);
                expandDrawerGroup();
                // Returning false leaves the search view's default handling in place.
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                drawerAdapter.filter(query);
                expandDrawerGroup();
                return false;
            }
        });

        searchView.setOnCloseListener(new SearchView.OnCloseListener() {

            @Override
            public boolean onClose() {
                // Closing the search clears the filter with an empty query.
                drawerAdapter.filter("");
                expandDrawerGroup();
                return false;
            }
        });

        // Passing the toolbar makes the toggle draw the drawer icon in it. onPostCreate syncs its
        // state afterwards.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {

            @Override
            public void onDrawerOpened(View view) {
                super.onDrawerOpened(view);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }
        };

        // Set the drawer toggle as the DrawerListener
        drawerLayout.setDrawerListener(drawerToggle);

        drawerList.setOnGroupClickListener(new OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

                // Only groups without children act as commands. Groups that have children are left
                // to expand or collapse.
                if (drawerAdapter.getChildrenCount(groupPosition) == 0) {
                    // Picked by title, as the league and team groups are missing until they load.
                    Object group = drawerAdapter.getGroup(groupPosition);
                    if (getString(R.string.welcome_activity_action_send_feedback).equals(group)) {
                        SupportUtils.sendFeedbackEmail(Liga1MainActivity.this);
                    } else if (getString(R.string.welcome_activity_action_rate).equals(group)) {
                        SupportUtils.rateApp(Liga1MainActivity.this);
                    }
                    // This is a separate if chain, so after the feedback and rate checks, the same
                    // title is also compared against other apps and ads-free purchase.
                    if (getString(R.string.welcome_activity_action_other_apps).equals(group)) {
                        Intent intent = new Intent(Liga1MainActivity.this, OtherAppsActivity.class);
                        startActivity(intent);
                    } else if (getString(R.string.welcome_activity_action_purchase_ads_free).equals(group)) {
                        purchaseAdsFree();
                    }
                }

                // Returning false lets the list run its default expand or collapse for the group.
                return false;
            }
        });

        drawerList.setOnChildClickListener(new OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

                if (drawerAdapter.getChildrenCount(groupPosition) > 0) {
                    Object childObject = drawerAdapter.getChild(groupPosition, childPosition);

                    // A season entry is matched case-insensitively by league name against
                    // LeagueData's seasons. The first match goes through onDataReceived, as if
                    // that season had just arrived.
                    if (childObject instanceof Season) {

                        for (Season season : LeagueData.getInstance().getSeasons()) {

                            if (season.getLeagueName().toLowerCase().compareTo(((Season) childObject).getLeagueName().toLowerCase()) == 0) {
                                onDataReceived(season);
                                break;
                            }

                        }

                    } else if (childObject instanceof Team) {
                        Team selectedTeam = (Team) childObject;
                        // The team screen is started from seasonHandler with request code 401 and
                        // the team id as an extra.
                        Intent intent = new Intent(seasonHandler, TeamMatchesActivity.class);
                        intent.putExtra("extra_team_id", selectedTeam.getId());

                        Liga1Application.getInstance().getDefaultTracker()
                                        .send(new com.google.android.gms.analytics.HitBuilders.EventBuilder().setCategory("team").setAction("selected-drawer").setLabel(selectedTeam.getName()).build());

                        seasonHandler.startActivityForResult(intent, 401);
                    }

                }
                // Counted for every child click, seasons included.
                Quota.getInstance().recordTeamDetails();
                return false;
            }
        }

        );
    }

    private void expandDrawerGroup() {
        // Index 1 is the teams group when the league group sits at index 0.
        drawerList.expandGroup(1);
    }

    private void setInterstitialIds() {
        // Both interstitial ids are registered on the shared manager. onResume calls this only
        // when the manager reports none.
        adManager.addFacebookInterstitial(getResources().getString(R.string.facebook_interstitial_id));
        adManager.addAdMobInterstitial(getResources().getString(R.string.admob_interstitial_id));
    }

    /**
     * Reloads the season immediately and then every 30000 ms (30 s) on the UI thread. timerRunning
     * stops a second schedule while one is active.
     * A destroyed screen starts none, as a season answer may still come after onDestroy.
     */
    public void startRefreshTimer() {
        if (destroyed)
            return;
        // The same Timer is reused until it is cancelled. stopRefreshTimer cancels it without
        // clearing the field.
        if (timer == null)
            timer = new Timer();

        if (!timerRunning) {
            try {
                // Delay 0 and period 30000 ms give one load at once and then one every 30 s.
                timer.schedule(new TimerTask() {

                    @Override
                    public void run() {
                        // TimerTask runs on the timer's own thread, so the load is posted to the
                        // UI thread.
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // currentSeasonId is read at each tick, so a season chosen later
                                // is the one reloaded.
                                loadSeason(37, currentSeasonId, 2);
                            }
                        });

                    }
                }, 0, 30000);
            } catch (IllegalStateException e) {
                // the previous timer was cancelled, start a new one
                timer = new Timer();
                timer.schedule(new TimerTask() {

                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                loadSeason(37, currentSeasonId, 2);
                            }
                        });

                    }
                }, 0, 30000);
            }

        }

        // Set after either schedule succeeds, and also when a task was already running.
        timerRunning = true;
    }

    /**
     * A cancelled Timer cannot schedule again. The next startRefreshTimer catches that and creates
     * a fresh one.
     */
    public void stopRefreshTimer() {
        if (timer != null) {
            timer.cancel();
        }
        timerRunning = false;
    }

    /**
     * Handles three cases. A null object resets everything to "no data". A placeholder clears
     * LeagueData and starts over with it. Any other Season is loaded from the network when it has
     * no teams, or is processed in the background by StageLoadTask when it has them.
     */
    @Override
    public void onDataReceived(Object object) {

        if (object != null) {
            if (object instanceof Season) {
                Season tempSeason = (Season) object;
                if (tempSeason.isPlaceholder()) {
                    // Resetting first leaves the placeholder as the only season in LeagueData.
                    LeagueData.getInstance().reset();
                    LeagueData.getInstance().updateSeason(tempSeason.getId(), tempSeason);

                    // -1 makes showCurrentStage show the "no information" text until StageLoadTask
                    // picks the current stage.
                    currentStage = -1;

                    // Runs before currentSeasonId changes. With currentStage at -1 the header
                    // never reads the season, so the order is harmless.
                    showCurrentStage();
                    currentSeasonId = tempSeason.getId();
                    // The selected season is read back from LeagueData, not taken from the
                    // argument.
                    LeagueData.getInstance().setSelectedSeason(LeagueData.getInstance().getSeasonById(tempSeason.getId()));
                    populateDrawer();
                } else {
                    // A season without teams is only a reference. The network is asked only when
                    // the stored copy also lacks teams.
                    if (tempSeason.getTeams() == null) {

                        Season storedSeason = getSeason(tempSeason.getId());
                        if (storedSeason == null || storedSeason.getTeams() == null) {
                            // Only the visible tab shows a spinner. The load answer comes back
                            // later through onDataReceived or onLoadError.
                            reloadVisibleFragment();
                            loadSeason(37, tempSeason.getId(), 2);
                        }

                    } else {

                        LeagueData.getInstance().setTeams(tempSeason.getTeams());
                        LeagueData.getInstance().setMatches(tempSeason.getMatches());
                        // Sorts the rounds before storing them. showCurrentStage reads round
                        // currentStage - 1 by index, so stage 1 is the first round in sort order.
                        Collections.sort(tempSeason.getRounds());
                        LeagueData.getInstance().setRounds(tempSeason.getRounds(), true);
                        LeagueData.getInstance().setPlayers(tempSeason.getPlayers());
                        // The derived data is built off the UI thread. The header, drawer and
                        // picker refresh in onPostExecute.
                        new StageLoadTask(this, tempSeason).execute();
                    }
                }
            }
        } else {

            // A null season clears LeagueData, shows "no information" and leaves only the fixed
            // drawer entries.
            LeagueData.getInstance().reset();
            LeagueData.getInstance().updateSeason(0, null);
            currentStage = -1;
            showCurrentStage();
            populateDrawer();

        }

    }

    /**
     * Moves one stage and wraps at both ends. For example, with 5 stages: next from 5 goes to 1,
     * and previous from 1 goes to 5. When there are no stages, next leaves currentStage unchanged
     * and previous sets it to 0, so the header shows "no information".
     */
    public void navigateStage(boolean next) {

        if (next) {
            // currentStage below the round count moves up by one. With -1 and 5 rounds, next gives
            // 0, and the header then shows "no information".
            if (currentStage < LeagueData.getInstance().getRoundCount()) {
                currentStage++;
            } else {
                if (LeagueData.getInstance().getRoundCount() > 0) {
                    currentStage = 1;
                }

            }
        } else {
            if (currentStage > 1) {
                currentStage--;
            } else {
                // Any value of 1 or below wraps to the last stage, including -1 and 0.
                currentStage = LeagueData.getInstance().getRoundCount();
            }

        }

        // The change is counted even when the stage did not change.
        Quota.getInstance().recordRoundChange();
        showCurrentStage();
    }

    /**
     * Used both for failed loads and by StageLoadTask to clear the loading state. Each fragment
     * field is checked because it may not exist yet.
     */
    @Override
    public void onLoadError() {

        if (standingsFragment != null) {
            standingsFragment.stopRefresh();
        }

        if (matchesFragment != null) {
            matchesFragment.stopRefresh();
        }

        if (scorersFragment != null) {
            scorersFragment.stopRefresh();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A result for request 400 may carry a new stage number. When it is absent, the current
        // currentStage is kept.
        if (resultCode == Activity.RESULT_OK && requestCode == 400 && data != null) {
            currentStage = data.getIntExtra("current_stage", currentStage);
            showCurrentStage();
        }
        // Request 245 is the invite flow. Its result is read only when RESULT_OK.
        if (requestCode == 245 && resultCode == Activity.RESULT_OK) {
            AppInviteInvitation.getInvitationIds(resultCode, data);
        }
        // Request 244 shows an interstitial for any result code, unless the user is ads-free.
        if (requestCode == 244 && !PreferenceStore.getInstance().isAdsFree()) {
            showInterstitial();
        }
    }

    @Override
    public void onBackPressed() {

        // Back closes the open stage picker first, and only leaves the screen when the picker is
        // hidden.
        if (stageSelectLayout.isShown()) {
            stageSelectLayout.startAnimation(slideOutAnimation);
            stageSelectLayout.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggle
        drawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * Order matters. The views must exist before the drawer and picker use them, and
     * createFragments must run before onDataReceived, because showCurrentStage calls onDataReceived
     * on all three fragments without null checks.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // seasonHandler must be set before the drawer can be tapped, because team clicks start
        // activities from it.
        seasonHandler = this;

        setupToolbar();

        // Show help screen
        PreferenceStore prefs = PreferenceStore.getInstance();
        // The help overlay is shown on first run. Users who are not ads-free also get the
        // subscribe screen, started after it.
        if (prefs.isFirstFree()) {

            prefs.setFirstFree(false);
            Intent intent = new Intent(this, HelpOverlayActivity.class);
            startActivity(intent);
            prefs.setFirstFree(false);

            if (!prefs.isAdsFree()) {
                Intent subscribeIntent = new Intent(this, SubscribeActivity.class);
                startActivity(subscribeIntent);
            }
        }

        setupViewPager();
        setupDrawer();
        createFragments();
        setupAds();

        // Puts every tab into its loading state. onPostExecute or onLoadError takes them out of
        // it.
        reloadAllFragments();

        // The cached data is loaded first, so the current season can be shown before the network
        // answers.
        LeagueData.getInstance().load();
        onDataReceived(LeagueData.getInstance().getCurrentSeason());
        // Requests fresh league data. Its answer comes back through the BaseActivity callbacks.
        loadLeague(4);

        // listener to check if user purchased
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(purchaseReceiver = new BroadcastReceiver(){
            // Registered for the local "intent_bought_subscription" broadcast. A purchase hides
            // the banner at once.
            @Override
            public void onReceive(Context context, Intent intent){
                hideBanner();
            }

        }, new IntentFilter("intent_bought_subscription"));

    }

    @Override
    public void onDestroy() {
        // Set before the timer stops, so nothing that arrives later can schedule again.
        destroyed = true;
        stopRefreshTimer();
        // purchaseReceiver holds the same instance registered in onCreate.
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(purchaseReceiver);
        if (adManager != null) {
            adManager.destroyAll();
        }
        // The manager is static, so clearing it affects every instance. onResume skips its ad
        // calls while it is null.
        adManager = null;
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // get the notification data, if any
        Bundle bundle = intent.getExtras();
        if (bundle != null) {

            // Only the presence of the key matters, not its value. It triggers the same league
            // reload as onCreate.
            if (bundle.containsKey("force_refresh")) {
                loadLeague(4);
            }
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Static flag, set before the interstitial manager is released.
        paused = true;
        if (adManager != null) {
            adManager.release();
        }

    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        drawerToggle.syncState();

    }

    @Override
    protected void onResume() {
        super.onResume();

        if (adManager != null) {
            // After a release the manager may have no interstitials left, so the ids are
            // registered again before it is attached.
            if (adManager.getInterstitialCount() == 0) {
                setInterstitialIds();
            }

            // Reattaches the shared callback with this activity as context.
            adManager.attach(adListener, this);
        }

        paused = false;

        PreferenceStore prefs = PreferenceStore.getInstance();
        long mostRecentLaunchTime = prefs.getLastCheckTime();
        // check the licence at most once a week
        if (System.currentTimeMillis() - mostRecentLaunchTime > 604800000L) {
            initLicence();
            prefs.setLastCheckTime(System.currentTimeMillis());
        }

    }

    @Override
    protected void onStart() {
        super.onStart();

        // Re-requests the banner for users who are not ads-free, only when a previous request
        // failed. Needs setupAds to have found adView first.
        if (!PreferenceStore.getInstance().isAdsFree() && !adView.isShown() && adFailed) {
            loadBanner();
        }
    }

    /**
     * Updates the header text and the picker for currentStage, then pushes that stage's matches,
     * ranking and scorers into the tabs. A missing map gives the tab null data.
     */
    @Override
    public void showCurrentStage() {
        // Stage values of 0 or below show the "no information" label, and the picker is left
        // alone.
        if (currentStage <= 0) {
            stageButton.setText(getResources().getText(R.string.no_information_available));
        } else {
            // Update the stage picker
            stagePicker.setValue(currentStage - 1);

            // Bounds check on the round list. For example, with 5 rounds and currentStage 6, the
            // else branch builds the generic label.
            if (LeagueData.getInstance().getRounds() != null && currentStage - 1 >= 0 && currentStage - 1 < LeagueData.getInstance().getRounds().size()) {
                Stage stage = LeagueData.getInstance().getRounds().get(currentStage - 1);

                // A named stage shows the text of getNumber as its label.
                if (stage != null && stage.hasName()) {
                    // This stage has its own name
                    stageButton.setText(stage.getNumber());
                } else {
                    // The generic label is the stage title, the stage number and the league name
                    // of currentSeasonId.
                    stageButton.setText(getResources().getText(R.string.main_screen_stage_title) + " " + currentStage + " ("
                                    + LeagueData.getInstance().getSeasonById(currentSeasonId).getLeagueName() + ")");
                }

            } else {
                stageButton.setText(getResources().getText(R.string.main_screen_stage_title) + " " + currentStage + " ("
                                + LeagueData.getInstance().getSeasonById(currentSeasonId).getLeagueName() + ")");

            }

        }

        // Show the data of the selected stage
        if (LeagueData.getInstance().getMatchesByRound() != null) {
            // The per-stage maps are keyed by stage number, so each tab gets the entry for
            // currentStage. A stage with no entry gets null.
            matchesFragment.onDataReceived(LeagueData.getInstance().getMatchesByRound().get(currentStage));
        } else {
            matchesFragment.onDataReceived(null);
        }

        if (LeagueData.getInstance().getStandingsByRound() != null) {
            standingsFragment.onDataReceived(LeagueData.getInstance().getStandingsByRound().get(currentStage));
        } else {
            standingsFragment.onDataReceived(null);
        }

        if (LeagueData.getInstance().getScorersByRound() != null) {
            scorersFragment.onDataReceived(LeagueData.getInstance().getScorersByRound().get(currentStage));

        } else {
            scorersFragment.onDataReceived(null);
        }
    }

    /**
     * Only hides the view. No ad request is cancelled.
     */
    public void hideBanner() {

        adView.setVisibility(View.GONE);
    }

    public void loadBanner() {

        AdRequest.Builder builder = new AdRequest.Builder();
        // Emulators are marked as test devices, so they get test ads.
        builder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);

        // Start loading the ad in the background.
        AdRequest adRequest = builder.build();
        // The listener is set just after loadAd starts, before the request can finish on the UI
        // thread.
        adView.loadAd(adRequest);

        // Create an ad listener to show the banner when it's ready
        adView.setAdListener(new AdListener() {

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                // A failure hides the banner and marks it for a retry in the next onStart.
                adView.setVisibility(View.GONE);
                adFailed = true;
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // The banner becomes visible only once an ad has loaded.
                adView.setVisibility(View.VISIBLE);
                adFailed = false;
            }

        });

    }

    public void setupAds() {

        // Each onCreate creates a new manager and replaces the static one.
        adManager = new InterstitialManager(adListener, this);

        try {
            // adView must be found here, because onStart, hideBanner and loadBanner all use it.
            adView = (AdView) findViewById(R.id.adView);

            // Check if user has already bought this app (ads free)
            if (PreferenceStore.getInstance().isAdsFree()) {
                adView.setVisibility(View.GONE);
            } else {
                if (!getResources().getBoolean(R.bool.is_on_amazon)) {
                }

                // Runs the licence check at start, in addition to the weekly check in onResume.
                initLicence();
                loadBanner();
            }

        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

    }

    public void createFragments() {
        // The index given to each fragment matches its tab position: standings 1, scorers 2,
        // matches 0.
        standingsFragment = RankingFragment.newInstance(1);
        scorersFragment = ScorersFragment.newInstance(2);
        matchesFragment = ResultsFragment.newInstance(0);
    }

    public void toggleStageSelector() {
        // isShown is false when the picker or any parent is hidden, so the first toggle opens it.
        if (!stageSelectLayout.isShown()) {
            stageSelectLayout.setVisibility(View.VISIBLE);
            stageSelectLayout.startAnimation(slideInAnimation);
        } else {
            stageSelectLayout.startAnimation(slideOutAnimation);
            // The slide-out starts before the view is set to GONE.
            stageSelectLayout.setVisibility(View.GONE);
        }
    }

    public void populateDrawer() {

        // prepare the list of all records

        drawerGroups = new ArrayList<String>();
        drawerChildren = new HashMap<String, List<Object>>();

        drawerIcons = new HashMap<String, Integer>();

        if (LeagueData.getInstance().getLeague() != null) {
            drawerGroups.add(LeagueData.getInstance().getLeague().getName());
            drawerIcons.put(LeagueData.getInstance().getLeague().getName(), R.drawable.ic_achievement_selector);
        }

        if (LeagueData.getInstance().getTeams() != null) {
            drawerGroups.add(getResources().getString(R.string.drawer_team_title));
            drawerIcons.put(getResources().getString(R.string.drawer_team_title), R.drawable.ic_ball_selector);
        }

        drawerGroups.add(getResources().getString(R.string.welcome_activity_action_send_feedback));
        drawerIcons.put(getResources().getString(R.string.welcome_activity_action_send_feedback), R.drawable.ic_send_selector);

        drawerGroups.add(getResources().getString(R.string.welcome_activity_action_rate));
        drawerIcons.put(getResources().getString(R.string.welcome_activity_action_rate), R.drawable.ic_star_selector);

        drawerGroups.add(getResources().getString(R.string.welcome_activity_action_other_apps));
        drawerIcons.put(getResources().getString(R.string.welcome_activity_action_other_apps), R.drawable.ic_list_selector);

        if (!PreferenceStore.getInstance().isAdsFree()) {
            drawerGroups.add(getResources().getString(R.string.welcome_activity_action_purchase_ads_free));
            drawerIcons.put(getResources().getString(R.string.welcome_activity_action_purchase_ads_free), R.drawable.ic_creditcard_selector);
        }

        // The privacy link listener is set again on every rebuild.
        TextView privacyTextView = (TextView) findViewById(R.id.privacyUrl);
        privacyTextView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://www.publisher.example/privacy/liga1.html"));
                startActivity(intent);

            }
        });

        try {
            // Shows the installed version name from the package manager. If the package is not
            // found, the text is left unchanged.
            String appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            TextView versionName = (TextView) findViewById(R.id.version_name);
            versionName.setText("v. " + appVersion);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Null seasons are skipped, so the drawer never holds a null child.
        if (LeagueData.getInstance().getLeague() != null) {
            List<Object> childList = new ArrayList<Object>();

            if (LeagueData.getInstance().getSeasons() != null) {
                for (int i = 0; i < LeagueData.getInstance().getSeasons().size(); i++) {
                    if (LeagueData.getInstance().getSeasons().get(i) != null)
                        childList.add(LeagueData.getInstance().getSeasons().get(i));
                }
            }

            // Index 0 is the league title here, because it was the first group added.
            drawerChildren.put(drawerGroups.get(0), childList);
        }

        if (LeagueData.getInstance().getTeams() != null) {
            List<Object> childList = new ArrayList<Object>();
            // Null teams are dropped as well.
            for (int i = 0; i < LeagueData.getInstance().getTeams().size(); i++) {
                if (LeagueData.getInstance().getTeams().get(i) != null)
                    childList.add(LeagueData.getInstance().getTeams().get(i));
            }
            drawerChildren.put(drawerGroups.get(1), childList);
        }

        // A new adapter replaces the old one with the rebuilt lists.
        drawerAdapter = new TeamExpandableListAdapter(this, drawerGroups, drawerChildren);

        drawerList.setAdapter(drawerAdapter);

    }

    public void reloadStages() {
        // Reloads the league with the same call used in onCreate, but with argument 2 instead of
        // 4.
        loadLeague(2);
    }

    /**
     * Puts all three tabs into their loading state. The fields are null only before
     * createFragments.
     */
    public void reloadAllFragments() {

        if (standingsFragment != null) {
            standingsFragment.startRefresh();
        }

        if (matchesFragment != null) {
            matchesFragment.startRefresh();
        }

        if (scorersFragment != null) {
            scorersFragment.startRefresh();
        }

    }

    /**
     * Refreshes only the first visible tab, checked in the order standings, matches, scorers.
     */
    public void reloadVisibleFragment() {

        if (standingsFragment != null && standingsFragment.isVisible()) {
            standingsFragment.startRefresh();

        } else if (matchesFragment != null && matchesFragment.isVisible()) {
            matchesFragment.startRefresh();

        } else if (scorersFragment != null && scorersFragment.isVisible()) {
            scorersFragment.startRefresh();

        }

    }

    /**
     * Runs LeagueData's derived-data steps on a worker thread, then updates the activity on the UI
     * thread. It holds the activity and the season it was started for.
     */
    class StageLoadTask extends AsyncTask<Object, Void, Object> {

        private Liga1MainActivity activity;
        private Season season;

        public StageLoadTask(Liga1MainActivity activity, Season season) {
            this.activity = activity;
            this.season = season;
        }

        @Override
        protected Object doInBackground(Object... objects) {
            // All steps run in this order on the worker thread. updateSeason comes last, after the
            // derived data is built.
            LeagueData.getInstance().buildMatchesByRound();
            LeagueData.getInstance().linkGoalsToPlayers();
            LeagueData.getInstance().countTeamsPerGroup();
            LeagueData.getInstance().linkPlayersToTeams();
            LeagueData.getInstance().indexTeamMatches();
            LeagueData.getInstance().buildStandings();
            LeagueData.getInstance().buildScorers();
            LeagueData.getInstance().linkScorersToStandings();
            LeagueData.getInstance().updateSeason(season.getId(), season);
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            // Clears the loading state of all three tabs before the new stage is shown.
            activity.onLoadError(); // remove the loading state

            // The stage shown is the league's current round.
            activity.currentStage = LeagueData.getInstance().getCurrentRoundNumber();
            // A live match among the current stage's matches starts the 30-second reload.
            // Otherwise reloading stops.
            if (LeagueData.getInstance().hasLiveMatch(LeagueData.getInstance().getMatchesByRound().get(activity.currentStage))) {
                activity.startRefreshTimer();
            } else {
                activity.stopRefreshTimer();
            }
            // pendingId gets the same stage number as currentStage.
            activity.pendingId = activity.currentStage;
            activity.currentSeasonId = season.getId();

            // Must follow the currentStage and currentSeasonId updates, because the header label
            // reads both.
            activity.showCurrentStage();

            // The selected season is set after the header has been refreshed.
            LeagueData.getInstance().setSelectedSeason(LeagueData.getInstance().getSeasonById(season.getId()));

            // The drawer and the picker are rebuilt last, once the teams, seasons and rounds for
            // this season are stored.
            activity.populateDrawer();
            activity.setupStagePicker();

        }

    }
}
