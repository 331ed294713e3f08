/*
 * Shows the goals of one player: onCreate reads the player id from the launching intent, looks the
 * player up in the shared LeagueData, counts that player's non-own goals in each match that
 * getGoalMatches returns, and stores each count on the Player through recordGoals. The matches
 * that end up as keys of the player's goals-by-match map are sorted and handed to GoalsAdapter.
 * The adapter draws one row per match with the player's goal count, the stage number, both teams
 * and the score, styled by whether the player's team won, lost or drew. A banner ad and analytics
 * hits are sent along the way, and the ad view follows the activity's pause, resume and destroy.
 */
package com.renvato.liga1.activities;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.renvato.liga1.BaseActivity;
import com.renvato.liga1.Liga1Application;
import com.renvato.liga1.data.LeagueData;
import com.renvato.liga1.data.PreferenceStore;
import com.renvato.liga1.helpers.BitmapLruCache;
import com.renvato.liga1.model.Goal;
import com.renvato.liga1.model.Match;
import com.renvato.liga1.model.Player;
import com.renvato.liga1.model.Team;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.zz.football.league.bra.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ScorerDetailsActivity extends BaseActivity {
    /**
     * Player id from the "extra_scorer_id" extra; -1 when that extra is missing, which skips the
     * player lookup and leaves the list without an adapter.
     */
    private int scorerId;
    /**
     * Set in onCreate from LeagueData and read by setupHeader, the analytics event and every
     * adapter row.
     */
    private Player player;
    private Toolbar toolbar;

    private ListView goalsList;

    /**
     * Built in onCreate on imageRequestQueue with its own BitmapLruCache; used here only for the
     * team logo in the toolbar.
     */
    private ImageLoader logoLoader;
    /**
     * Created in onCreate and stopped in onDestroy.
     */
    private RequestQueue imageRequestQueue;
    private GoalsAdapter goalsAdapter;

    /**
     * Found in onCreate; onPause, onResume and onDestroy pass their lifecycle calls on to it.
     */
    private AdView adView;

    /**
     * Fills only the toolbar with the player's name and the team's name and
     * logo; it must run after onCreate has set player and logoLoader, or the header stays empty.
     */
    private void setupHeader() {

        toolbar = (Toolbar) findViewById(R.id.toolbar);

        if (toolbar != null) {
            toolbar.setTitleTextColor(Color.WHITE);
            setSupportActionBar(toolbar);

            NetworkImageView teamIcon = (NetworkImageView) toolbar.findViewById(R.id.teamIcon);
            TextView teamName = (TextView) toolbar.findViewById(R.id.teamName);

            if (player != null) {
                // The name view is looked up on the whole activity, while the team icon and name
                // are looked up inside the toolbar.
                TextView scorerName = (TextView) findViewById(R.id.titleButton);
                scorerName.setText(player.getName());
                // The team comes from the player's team id; when LeagueData has no such team, the
                // team name and logo stay unset.
                Team team = LeagueData.getInstance().getTeam(player.getTeamId());
                if (team != null) {
                    teamName.setText(team.getName());
                    // Uses logoLoader, so this method has to be called after the loader is built
                    // in onCreate.
                    teamIcon.setImageUrl(team.getLogo(), logoLoader);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scorer_details_activity);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // If the intent has no extras at all, scorerId keeps the int default 0, not -1, so the
            // lookup below still runs with id 0.
            scorerId = extras.getInt("extra_scorer_id", -1);
        }

        Tracker t = Liga1Application.getInstance().getDefaultTracker();

        // A screen-view hit is sent every time onCreate runs.
        t.setScreenName("scorer details");
        t.send(new HitBuilders.ScreenViewBuilder().build());

        // An IllegalStateException from the ad view is only logged, so the rest of the screen is
        // still built.
        try {
            adView = (AdView) findViewById(R.id.adView);

            // Ads-free users get the banner set to GONE, so it takes no space in the layout.
            if (PreferenceStore.getInstance().isAdsFree()) {
                adView.setVisibility(View.GONE);
            } else {
                // Requests made from the emulator are flagged as test requests.
                AdRequest adRequest = new AdRequest.Builder()
                        .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                        .build();
                adView.loadAd(adRequest);
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

        if (imageRequestQueue == null) {
            imageRequestQueue = Volley.newRequestQueue(this);
        }

        // Each activity gets its own cache and loader, so logos cached here are not shared through
        // this loader with other screens.
        ImageLoader.ImageCache imageCache = new BitmapLruCache();
        logoLoader = new ImageLoader(imageRequestQueue, imageCache);

        goalsList = (ListView) findViewById(R.id.scorerGoalsInMatchesList);

        if (scorerId != -1) {
            player = LeagueData.getInstance().getPlayer(scorerId);
            if (player != null) {
                List<Match> goalMatchesList = LeagueData.getInstance().getGoalMatches(player);

                // Count the player's goals in each match, own goals excluded
                for (Match m : goalMatchesList) {
                    // Example: two goals by this player and one own goal by him in the same match
                    // give goalsCount 2.
                    int goalsCount = 0;
                    for (Goal goal : m.getGoals()) {
                        if (!goal.isOwnGoal() && player.getId() == goal.getPlayerId()) {
                            goalsCount++;
                        }
                    }

                    // The count is stored against the match; rows read it back through
                    // getGoalsByMatch.
                    player.recordGoals(m, goalsCount);
                }

                // The list is only built when team matches are loaded; otherwise goalsAdapter
                // stays null and the list shows nothing.
                if (LeagueData.getInstance().getTeamMatches() != null) {
                    // Rows are the keys of the player's goals-by-match map, copied into a new list
                    // so they can be sorted.
                    ArrayList<Match> matches = new ArrayList<Match>(player.getGoalsByMatch().keySet());
                    // Uses Match's natural ordering.
                    Collections.sort(matches);
                    goalsAdapter = new GoalsAdapter(ScorerDetailsActivity.this, matches);
                    if (goalsList != null) {
                        goalsList.setAdapter(goalsAdapter);
                    }
                }
            }

        }

        // Called after the player lookup, so the toolbar can show the player; with no player only
        // the toolbar itself is set up.
        setupHeader();

        if (player != null) {
            // The event is labelled with the player's name and is only sent when a player was
            // found.
            t.send(
                new HitBuilders.EventBuilder()
                        .setCategory("player")
                        .setAction("selected")
                        .setLabel(player.getName())
                        .build());
        }
    }

    @Override
    public void onDestroy() {
        adView.destroy();
        // Stops the queue created in onCreate, so its dispatcher threads end with the activity.
        imageRequestQueue.stop();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // The ad is paused before super, and on resume it is resumed after super.
        adView.pause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        adView.resume();
    }

    /**
     * Holds a row's child views in the row's tag, so recycled rows skip findViewById.
     */
    static class ViewHolder {
        TextView goalsCount;
        TextView gameWeek;
        TextView homeTeamName;
        TextView awayTeamName;
        LinearLayout resultLayout;
        TextView homeScore;
        TextView awayScore;
    }

    /**
     * Lists, in the order given, the matches the player scored in, reading goal counts from the
     * activity's player field.
     */
    class GoalsAdapter extends BaseAdapter {

        private List<Match> matches;
        private Context context;
        private LayoutInflater inflater;

        public GoalsAdapter(Context ctx, List<Match> matches) {
            this.matches = matches;
            this.context = ctx;
            inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        }

        @Override
        public int getCount() {
            return matches == null ? -1 : matches.size();
        }

        @Override
        public Object getItem(int position) {
            // A position at or past the end gives null instead of throwing.
            return matches != null && position < matches.size() ? matches.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View rowView = null;
            ViewHolder holder = null;

            // A new row is inflated without a parent, and its child views are cached in a
            // ViewHolder set as the tag; a recycled row takes the holder back from its tag.
            if (convertView == null) {
                holder = new ViewHolder();
                rowView = inflater.inflate(R.layout.scorer_goals_list_item, null);

                holder.goalsCount = (TextView) rowView.findViewById(R.id.scorerNumberOfGoals);
                holder.gameWeek = (TextView) rowView.findViewById(R.id.gameWeekNumber);
                holder.homeTeamName = (TextView) rowView.findViewById(R.id.homeTeamName);
                holder.awayTeamName = (TextView) rowView.findViewById(R.id.awayTeamName);
                holder.resultLayout = (LinearLayout) rowView.findViewById(R.id.matchResultLayout);
                holder.homeScore = (TextView) rowView.findViewById(R.id.homeTeamScore);
                holder.awayScore = (TextView) rowView.findViewById(R.id.awayTeamScore);

                rowView.setTag(holder);
            } else {
                rowView = convertView;
                holder = (ViewHolder) rowView.getTag();
            }

            if (matches != null && position < matches.size()) {

                final Match match = matches.get(position);

                if (match != null) {

                    // Both scores are read once and compared below to decide a win, loss or draw
                    // from the side of the player's team.
                    final int homeScore = match.getHomeGoals();
                    final int awayScore = match.getAwayGoals();

                    if (player != null && player.getGoalsByMatch() != null) {

                        // Only matches present in the map get a count written.
                        if (player.getGoalsByMatch().containsKey(match)) {
                            holder.goalsCount.setText(String.valueOf(player.getGoalsByMatch().get(match)));
                        }
                    }

                    if (match.getStage() != null) {
                        // The stage number is shown in the game-week view.
                        holder.gameWeek.setText(String.valueOf(match.getStage().getNumber()));
                    }

                    if (match.getHomeTeam() != null) {
                        holder.homeTeamName.setText(match.getHomeTeam().getShortName());
                        holder.homeScore.setText(String.valueOf(match.getHomeGoals()));

                        // Example: the player's team is at home and it ends 2-1, so the home name
                        // turns bold in the winning colour and the score box gets the won
                        // background; at 1-1 the name is normal dark grey and the box gets the
                        // plain background.
                        if (player.getTeam().getId() == match.getHomeTeamId()) {
                            if (homeScore > awayScore) {
                                holder.homeTeamName.setTypeface(null, Typeface.BOLD);
                                holder.homeTeamName.setTextColor(getResources().getColor(R.color.team_matches_winning_team_color));
                                holder.resultLayout.setBackground(getResources().getDrawable(R.drawable.rounded_edges_won_score));
                            } else if (homeScore < awayScore) {
                                holder.homeTeamName.setTypeface(null, Typeface.BOLD);
                                holder.homeTeamName.setTextColor(getResources().getColor(R.color.team_matches_losing_team_color));
                                holder.resultLayout.setBackground(getResources().getDrawable(R.drawable.rounded_edges_lost_score));
                            } else {
                                holder.homeTeamName.setTypeface(null, Typeface.NORMAL);
                                holder.homeTeamName.setTextColor(getResources().getColor(R.color.custom_dark_grey));
                                holder.resultLayout.setBackground(getResources().getDrawable(R.drawable.rounded_edges_score));
                            }
                        } else {
                            // When the player's team is not at home, only the home name is reset
                            // here; the score background is set in the away branch.
                            holder.homeTeamName.setTypeface(null, Typeface.NORMAL);
                            holder.homeTeamName.setTextColor(getResources().getColor(R.color.custom_dark_grey));
                        }
                    }

                    if (match.getAwayTeam() != null) {
                        holder.awayTeamName.setText(match.getAwayTeam().getShortName());
                        holder.awayScore.setText(String.valueOf(match.getAwayGoals()));

                        // This mirrors the home case with the comparison flipped: 0-3 with the
                        // player's team away counts as a win.
                        if (player.getTeam().getId() == match.getAwayTeamId()) {
                            if (homeScore < awayScore) {
                                holder.awayTeamName.setTypeface(null, Typeface.BOLD);
                                holder.awayTeamName.setTextColor(getResources().getColor(R.color.team_matches_winning_team_color));
                                holder.resultLayout.setBackground(getResources().getDrawable(R.drawable.rounded_edges_won_score));
                            } else if (homeScore > awayScore) {
                                holder.awayTeamName.setTypeface(null, Typeface.BOLD);
                                holder.awayTeamName.setTextColor(getResources().getColor(R.color.team_matches_losing_team_color));
                                holder.resultLayout.setBackground(getResources().getDrawable(R.drawable.rounded_edges_lost_score));
                            } else {
                                holder.awayTeamName.setTypeface(null, Typeface.NORMAL);
                                holder.awayTeamName.setTextColor(getResources().getColor(R.color.custom_dark_grey));
                                holder.resultLayout.setBackground(getResources().getDrawable(R.drawable.rounded_edges_score));
                            }
                        } else {
                            // When the player's team is not away, only the away name is reset to
                            // normal dark grey.
                            holder.awayTeamName.setTypeface(null, Typeface.NORMAL);
                            holder.awayTeamName.setTextColor(getResources().getColor(R.color.custom_dark_grey));
                        }
                    }

                }

                // Odd positions get the dashboard colour and even ones white, which stripes the
                // list; recycled rows are recoloured each time.
                if (position % 2 == 1) {
                    rowView.setBackgroundColor(getResources().getColor(R.color.dashboard_bg_color));
                } else {
                    rowView.setBackgroundColor(getResources().getColor(R.color.white));
                }
            } else {
                rowView = null;
            }

            return rowView;
        }

    }
}
