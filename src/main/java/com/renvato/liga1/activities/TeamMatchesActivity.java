/*
 * Shows one team's matches and scorers on four swipeable tabs, with the team's name and logo in
 * the toolbar and, when given, its league position and points. onCreate reads the team id,
 * position and points from the intent extras, then fills the header, loads or hides the banner ad,
 * builds the ViewPager with its sliding tabs, and last creates fragment instances.
 * TeamPagerAdapter keeps the four fragment fields pointing at the fragments the pager actually
 * shows, so selecting one of the first three tabs calls refresh on the fragment on screen. A
 * position extra of 0 means no rank: the score header is hidden and the toolbar gets a shorter
 * height.
 */
package com.renvato.liga1.activities;

import android.annotation.TargetApi;
import android.app.Fragment;
import android.app.FragmentManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.renvato.liga1.BaseActivity;
import com.renvato.liga1.data.LeagueData;
import com.renvato.liga1.data.PreferenceStore;
import com.renvato.liga1.fragments.TeamMatchesFragment;
import com.renvato.liga1.fragments.TeamResultsFragment;
import com.renvato.liga1.fragments.TeamScorersFragment;
import com.renvato.liga1.fragments.TeamUpcomingMatchesFragment;
import com.renvato.liga1.model.CurrentTeam;
import com.renvato.liga1.model.Team;
import com.renvato.liga1.ui.SlidingTabLayout;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.zz.football.league.bra.R;

public class TeamMatchesActivity extends BaseActivity {

    private ViewPager pager;
    private TeamPagerAdapter pagerAdapter;
    private SlidingTabLayout tabLayout;

    /**
     * These four fields track the fragments on tabs 0 to 3 in order.
     */
    private TeamUpcomingMatchesFragment homeMatchesFragment;
    private TeamResultsFragment awayMatchesFragment;
    private TeamMatchesFragment allMatchesFragment;
    private TeamScorersFragment scorersFragment;

    private AdView adView;

    /**
     * -1 when the "extra_team_id" extra is missing, which skips the team lookup in setupHeader.
     */
    private int teamId;
    /**
     * Kept so setupHeader can read position and points again.
     */
    private Bundle extras;

    private Toolbar toolbar;
    TextView teamName;
    TextView teamPosition;
    TextView teamPoints;
    TextView rankText;
    TextView pointsText;
    NetworkImageView teamIcon;
    /**
     * Created in onCreate before setupHeader, which stores the looked-up team in it even when that
     * team is null.
     */
    CurrentTeam currentTeam;

    private void setupHeader() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        if (toolbar != null) {
            toolbar.setTitleTextColor(Color.WHITE);
            setSupportActionBar(toolbar);

            teamIcon = (NetworkImageView) toolbar.findViewById(R.id.teamIcon);
            teamName = (TextView) toolbar.findViewById(R.id.teamName);
            // Position and points views are found on the whole activity, not inside the toolbar.
            teamPosition = (TextView) findViewById(R.id.teamPositon);
            teamPoints = (TextView) findViewById(R.id.teamNrPoints);

            if (teamId != -1) {
                Team team = LeagueData.getInstance().getTeam(teamId);
                currentTeam.setTeam(team);
                if (team != null) {
                    teamName.setText(team.getName());
                    teamIcon.setImageUrl(team.getLogo(), imageLoader);

                    // A position of 0 means no rank; the labels then stay invisible and the
                    // toolbar is shortened to the no-rank height instead.
                    if (extras.getInt("extra_team_position", 0) != 0) {
                        rankText.setVisibility(View.VISIBLE);
                        pointsText.setVisibility(View.VISIBLE);
                        teamPosition.setText(String.valueOf(extras.getInt("extra_team_position", 0)));
                        teamPoints.setText(String.valueOf(extras.getInt("extra_team_points", 0)));
                    } else {
                        toolbar.getLayoutParams().height = (int) getResources().getDimension(R.dimen.toolbar_team_height_no_rank);
                    }
                }
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.team_matches_layout);
        currentTeam = new CurrentTeam();
        seasonHandler = this;


        rankText = (TextView) findViewById(R.id.rankText);
        pointsText = (TextView) findViewById(R.id.ptsText);

        // INVISIBLE rather than GONE keeps their space; setupHeader makes them visible only when a
        // rank is passed.
        rankText.setVisibility(View.INVISIBLE);
        pointsText.setVisibility(View.INVISIBLE);

        extras = getIntent().getExtras();

        if (extras != null) {
            teamId = extras.getInt("extra_team_id", -1);
            // With no position, the whole score header is removed from the layout.
            if (extras.getInt("extra_team_position", 0) == 0) {
                LinearLayout header = (LinearLayout) findViewById(R.id.teamScoreHeaderLayout);
                header.setVisibility(View.GONE);
            } else {
                TextView teamPosition = (TextView) findViewById(R.id.teamPositon);
                teamPosition.setText(String.valueOf(extras.getInt("extra_team_position", 0)));

                TextView teamNrPoints = (TextView) findViewById(R.id.teamNrPoints);
                teamNrPoints.setText(String.valueOf(extras.getInt("extra_team_points", 0)));
            }
        }

        // Runs after extras, rankText and pointsText are set, since setupHeader reads all three.
        setupHeader();

        loadBanner();

        setupPager();

        createFragments();

    }

    @Override
    public void onDestroy() {
        // The ad view is destroyed before super, and it is paused and resumed around super in the
        // same way as on the scorer screen.
        adView.destroy();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        adView.pause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        adView.resume();
    }

    public void loadBanner() {
        try {
            adView = (AdView) findViewById(R.id.adView);

            // Ads-free users get the banner set to GONE; otherwise a request is made with the
            // emulator flagged as a test device.
            if (PreferenceStore.getInstance().isAdsFree()) {
                adView.setVisibility(View.GONE);
            } else {
                AdRequest adRequest = new AdRequest.Builder()
                        .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                        .build();
                adView.loadAd(adRequest);
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the ViewPager and tabs; the adapter has to be set before
     * setViewPager so the tab strip can read the titles.
     */
    public void setupPager() {
        pagerAdapter = new TeamPagerAdapter(getFragmentManager());

        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(pagerAdapter);

        tabLayout = (SlidingTabLayout) findViewById(R.id.tabs);

        tabLayout.setDistributeEvenly(true);

        tabLayout.setViewPager(pager);

        // 4dp converted to pixels for this screen's density, for example 8px at density 2.0.
        int marginBetweenTabs = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
                .getDisplayMetrics());

        pager.setPageMargin(marginBetweenTabs);

        // The first tab is selected explicitly.
        pager.setCurrentItem(0);

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                System.out.println("onClick onPageSelected " + position);
                // Only tabs 0 to 2 are refreshed when selected; the scorers tab at position 3 is
                // not.
                if (position == 0 && homeMatchesFragment != null) {
                    homeMatchesFragment.refresh();
                } else if (position == 1 && awayMatchesFragment != null) {
                    awayMatchesFragment.refresh();
                } else if (position == 2 && allMatchesFragment != null) {
                    allMatchesFragment.refresh();
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

        });

    }

    /**
     * Runs after the pager is set up; instantiateItem replaces these fresh instances with the
     * fragments the pager shows.
     */
    public void createFragments() {
        homeMatchesFragment = TeamUpcomingMatchesFragment.newInstance(0);
        awayMatchesFragment = TeamResultsFragment.newInstance(1);
        allMatchesFragment = TeamMatchesFragment.newInstance(2);
        scorersFragment = TeamScorersFragment.newInstance(3);
    }

    public class TeamPagerAdapter extends TabsPagerAdapter {

        /**
         * The four titles set the tab count; the last one reuses the main screen's third tab
         * title.
         */
        private final String[] tabTitles = new String[]{
                TeamMatchesActivity.this.getResources().getString(R.string.team_screen_tab1_title),
                TeamMatchesActivity.this.getResources().getString(R.string.team_screen_tab2_title),
                TeamMatchesActivity.this.getResources().getString(R.string.team_screen_tab3_title),
                TeamMatchesActivity.this.getResources().getString(R.string.main_screen_tab3_title)};

        public TeamPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Each new instance gets its position as an argument and is stored in the matching
            // field.
            if (position == 0) {
                homeMatchesFragment = TeamUpcomingMatchesFragment.newInstance(position);
                return homeMatchesFragment;
            } else if (position == 1) {
                awayMatchesFragment = TeamResultsFragment.newInstance(position);
                return awayMatchesFragment;
            } else if (position == 2) {
                allMatchesFragment = TeamMatchesFragment.newInstance(position);
                return allMatchesFragment;
            } else {
                scorersFragment = TeamScorersFragment.newInstance(position);
                return scorersFragment;
            }

        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Indexes tabTitles directly, so positions must stay within 0 to 3.
            return tabTitles[position];
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The superclass may return a restored fragment, which is what is shown; the fields
            // are set to that displayed fragment, so tab selection refreshes the shown page.
            Fragment f = (Fragment) super.instantiateItem(container, position);

            // Any position above 2 is treated as the scorers tab.
            if (position == 0) {
                homeMatchesFragment = (TeamUpcomingMatchesFragment) f;
            } else if (position == 1) {
                awayMatchesFragment = (TeamResultsFragment) f;
            } else if (position == 2) {
                allMatchesFragment = (TeamMatchesFragment) f;
            } else {
                scorersFragment = (TeamScorersFragment) f;
            }


            return f;
        }

    }

}
