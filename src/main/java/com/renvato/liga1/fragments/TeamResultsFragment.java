/*
 * Reads the team id from the host's intent in onCreateView, fetches that team's list from
 * LeagueData.getAwayMatches() and attaches a MatchListAdapter over it. newInstance and onCreate
 * carry the tab position through the arguments bundle into the inherited tabPosition. Row drawing
 * uses the fragment's teamId and resources, so result styling only happens while the fragment is
 * attached. The callbacks for refresh, received data and connection errors do nothing, so the rows
 * reflect LeagueData only as it was when the view was built.
 */
package com.renvato.liga1.fragments;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renvato.liga1.activities.TeamMatchesActivity;
import com.renvato.liga1.connectivity.BEResponseCode;
import com.renvato.liga1.data.LeagueData;
import com.renvato.liga1.model.Match;
import com.zz.football.league.bra.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment listing the away matches of the team whose id the host activity passes as the
 * "extra_team_id" extra. It must be hosted by TeamMatchesActivity.
 */
public class TeamResultsFragment extends BaseRefreshFragment {

    private TeamMatchesActivity activity;
    private ListView matchesList;
    private View rootView;
    private MatchListAdapter adapter;
    /**
     * The team the rows are judged against. It is -1 if the intent has no such extra, and it keeps
     * the default 0 if the intent carries no extras.
     */
    private int teamId;

    /**
     * The tab position must travel in the arguments, because onCreate reads it from getArguments()
     * and that bundle is null without this factory.
     */
    public static TeamResultsFragment newInstance(int position) {
        TeamResultsFragment fragment = new TeamResultsFragment();
        Bundle argumentsBundle = new Bundle();
        argumentsBundle.putInt("position", position);
        fragment.setArguments(argumentsBundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        // Stores the position in the inherited field. A fragment created without arguments fails
        // here with a NullPointerException.
        tabPosition = arguments.getInt("position");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.team_matches_fragment, container, false);
        matchesList = (ListView) rootView
                .findViewById(R.id.teamMatchesList);

        // The cast requires the host to be TeamMatchesActivity, otherwise a ClassCastException is
        // thrown. The id comes from the intent that started that activity.
        activity = (TeamMatchesActivity) getActivity();

        Bundle extras = activity.getIntent().getExtras();

        if (extras != null) {
            // A missing extra yields -1, which the next check treats as "no team".
            teamId = extras.getInt("extra_team_id", -1);

            // When the id is negative or the away collection is null, no adapter is set and the
            // ListView stays empty. With id 2 and a loaded collection, team 2's list is fetched.
            if (teamId >= 0 && LeagueData.getInstance().getAwayMatches() != null) {
                ArrayList<Match> matches = LeagueData.getInstance().getAwayMatches().get(
                        teamId);
                if (matches != null) {
                    // Never loops: a status cannot be both 2 and 3.
                    for (int i = 0; i < matches.size()
                            && matches.get(i).getStatus() == 2
                            && matches.get(i).getStatus() == 3; i++) {
                    }
                }

                // The adapter is built even if the lookup returned null. getCount then returns 0,
                // so an unknown team shows an empty list.
                adapter = new MatchListAdapter(
                        getActivity(),
                        matches);

                // Guards against a layout without the teamMatchesList view.
                if (matchesList != null) {
                    matchesList.setAdapter(adapter);
                }
            }
        }

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDataReceived(Object model) {
    }

    public void refresh() {
    }

    @Override
    public void showConnectionError(BEResponseCode responseCode) {
    }

    /**
     * Caches the row's child views in its tag, so a recycled row skips the findViewById lookups.
     */
    static class MatchViewHolder {
        TextView positionText;
        TextView homeTeamName;
        TextView awayTeamName;
        LinearLayout resultLayout;
        LinearLayout dateLayout;
        TextView dateText;
        TextView homeScore;
        TextView awayScore;
    }

    /**
     * Adapter that renders each away match, colouring names and badge relative to teamId.
     */
    class MatchListAdapter extends BaseAdapter {

        private List<Match> matches;
        private Context context;
        private LayoutInflater inflater;

        /**
         * Only keeps the list reference, without copying it, and fetches the inflater from the
         * context for later row creation.
         */
        public MatchListAdapter(Context context,
                                List<Match> matches) {
            this.matches = matches;
            this.context = context;
            inflater = ((LayoutInflater) context
                    .getSystemService(context.LAYOUT_INFLATER_SERVICE));
        }

        /**
         * Zero rows when no list was found for the team.
         */
        public int getCount() {
            int itemCount = 0;
            if (matches != null) {
                itemCount = matches.size();
            }

            return itemCount;
        }

        /**
         * Gives null for a null list or an index at or beyond the size. Negative indexes are not
         * checked.
         */
        public Object getItem(int i) {
            Match item = null;
            if (matches != null && i < matches.size()) {
                item = matches.get(i);
            }
            return item;
        }

        public long getItemId(int i) {
            return 0;
        }

        /**
         * A new row is inflated, with its holder tagged, only when ListView passes no view to
         * reuse. A reused view returns its holder through getTag. Because rows are recycled, every
         * text, typeface, colour and background below is set on all branches, so nothing from a
         * previous match remains.
         */
        public View getView(int i, View view, ViewGroup viewGroup) {
            MatchViewHolder viewHolder = null;

            if (view == null) {
                viewHolder = new MatchViewHolder();

                view = inflater.inflate(R.layout.team_matches_list_item, null);
                viewHolder.positionText = (TextView) view.findViewById(R.id.teamMatchPositon);
                viewHolder.homeTeamName = (TextView) view.findViewById(R.id.homeTeamName);
                viewHolder.awayTeamName = (TextView) view.findViewById(R.id.awayTeamName);
                viewHolder.resultLayout = (LinearLayout) view.findViewById(R.id.matchResultLayout);
                viewHolder.dateLayout = (LinearLayout) view.findViewById(R.id.matchDateLayout);
                viewHolder.dateText = (TextView) view.findViewById(R.id.matchDateTextView);
                viewHolder.homeScore = (TextView) view.findViewById(R.id.homeTeamScore);
                viewHolder.awayScore = (TextView) view.findViewById(R.id.awayTeamScore);
                view.setTag(viewHolder);
            } else {
                viewHolder = (MatchViewHolder) view.getTag();
            }

            if (matches != null && i < matches.size()) {

                // Shows i + 1, so the first row is numbered 1.
                viewHolder.positionText.setText(String.valueOf(i + 1));

                Match m = matches.get(i);
                if (m != null) {
                    int homeGoals = m.getHomeGoals();
                    int awayGoals = m.getAwayGoals();

                    // The resource-based styling is skipped while the fragment is detached,
                    // because getResources() throws IllegalStateException then. Date and score
                    // visibility below do not depend on this check.
                    if (isAdded()) {
                        if (m.getHomeTeam() != null) {
                            viewHolder.homeTeamName.setText(m.getHomeTeam().getName());

                            // Only the side that equals teamId is highlighted. With teamId 5 at
                            // home, 2-0 is bold in the winning colour, 0-2 is bold in the losing
                            // colour, and 1-1 is plain dark grey.
                            if (teamId == m.getHomeTeamId()) {
                                if (homeGoals > awayGoals) {
                                    viewHolder.homeTeamName.setTypeface(null, Typeface.BOLD);

                                    viewHolder.homeTeamName.setTextColor(getResources().getColor(
                                            R.color.team_matches_winning_team_color));
                                } else if (homeGoals < awayGoals) {
                                    viewHolder.homeTeamName.setTypeface(null, Typeface.BOLD);
                                    viewHolder.homeTeamName.setTextColor(getResources().getColor(
                                            R.color.team_matches_losing_team_color));
                                } else {
                                    viewHolder.homeTeamName.setTypeface(null, Typeface.NORMAL);
                                    viewHolder.homeTeamName.setTextColor(getResources().getColor(
                                            R.color.custom_dark_grey));
                                }
                            } else {
                                // The home name goes back to normal dark grey when teamId is the
                                // away side, clearing styling from a recycled row.
                                viewHolder.homeTeamName.setTypeface(null, Typeface.NORMAL);
                                viewHolder.homeTeamName.setTextColor(getResources().getColor(
                                        R.color.custom_dark_grey));
                            }
                        }

                        if (m.getAwayTeam() != null) {
                            viewHolder.awayTeamName.setText(m.getAwayTeam().getName());

                            // Same rule for the away side with the comparison reversed. With
                            // teamId 5 away, a 1-3 result is its win.
                            if (teamId == m.getAwayTeamId()) {

                                if (homeGoals < awayGoals) {
                                    viewHolder.awayTeamName.setTypeface(null, Typeface.BOLD);

                                    viewHolder.awayTeamName.setTextColor(getResources().getColor(
                                            R.color.team_matches_winning_team_color));
                                } else if (homeGoals > awayGoals) {
                                    viewHolder.awayTeamName.setTypeface(null, Typeface.BOLD);
                                    viewHolder.awayTeamName.setTextColor(getResources().getColor(
                                            R.color.team_matches_losing_team_color));
                                } else {
                                    viewHolder.awayTeamName
                                            .setTypeface(null,
                                                    Typeface.NORMAL);
                                    viewHolder.awayTeamName.setTextColor(getResources().getColor(
                                            R.color.custom_dark_grey));
                                }
                            } else {
                                // Clears any earlier styling when teamId is not the away side.
                                viewHolder.awayTeamName
                                        .setTypeface(null,
                                                Typeface.NORMAL);
                                viewHolder.awayTeamName.setTextColor(getResources().getColor(
                                        R.color.custom_dark_grey));
                            }
                        }

                        // The two background setters are chosen by API level, because
                        // setBackground only exists from JELLY_BEAN (API 16).
                        int sdk = android.os.Build.VERSION.SDK_INT;
                        // Picks the badge by teamId's outcome: won when its side scored more, lost
                        // when fewer, otherwise plain. With teamId 5 at home and a score of 0-1,
                        // the second branch applies.
                        if ((teamId == m.getHomeTeamId() && homeGoals > awayGoals)
                                || (teamId == m.getAwayTeamId() && homeGoals < awayGoals)) {

                            if (sdk < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                                viewHolder.resultLayout
                                        .setBackgroundDrawable(getResources().getDrawable(
                                                R.drawable.rounded_edges_won_score));
                            } else {
                                viewHolder.resultLayout.setBackground(getResources().getDrawable(
                                        R.drawable.rounded_edges_won_score));
                            }
                        } else if ((teamId == m.getHomeTeamId() && homeGoals < awayGoals)
                                || (teamId == m.getAwayTeamId() && homeGoals > awayGoals)) {

                            if (sdk < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                                viewHolder.resultLayout
                                        .setBackgroundDrawable(getResources().getDrawable(
                                                R.drawable.rounded_edges_lost_score));
                            } else {
                                viewHolder.resultLayout.setBackground(getResources().getDrawable(
                                        R.drawable.rounded_edges_lost_score));
                            }
                        } else {
                            // The plain badge covers draws and matches without teamId, and
                            // overwrites any won or lost badge on a reused row.
                            if (sdk < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                                viewHolder.resultLayout
                                        .setBackgroundDrawable(getResources().getDrawable(
                                                R.drawable.rounded_edges_score));
                            } else {
                                viewHolder.resultLayout.setBackground(getResources().getDrawable(
                                        R.drawable.rounded_edges_score));
                            }
                        }
                    }

                    // For status 0 the row shows the display date in place of the score. For any
                    // other status it shows the two goal counts and hides the date.
                    if (m.getStatus() == 0) {
                        viewHolder.resultLayout.setVisibility(View.GONE);
                        viewHolder.dateLayout.setVisibility(View.VISIBLE);
                        viewHolder.dateText.setText(m.getDisplayDate());
                    } else {
                        viewHolder.resultLayout.setVisibility(View.VISIBLE);
                        viewHolder.dateLayout.setVisibility(View.GONE);

                        // The score views are written only when they exist in the inflated row.
                        if (viewHolder.homeScore != null) {
                            viewHolder.homeScore.setText(String.valueOf(homeGoals));
                        }

                        if (viewHolder.awayScore != null) {
                            viewHolder.awayScore.setText(String.valueOf(awayGoals));
                        }
                    }
                }

                if (isAdded()) {
                    // Alternating stripes: odd indexes get the dashboard background colour and
                    // even ones white. Because this reads resources, it also waits for the
                    // fragment to be attached.
                    if (i % 2 == 1) {
                        view.setBackgroundColor(getResources().getColor(
                                R.color.dashboard_bg_color));
                    } else {
                        view.setBackgroundColor(getResources().getColor(R.color.white));
                    }
                }
            } else {
                view = null;
            }

            return view;
        }
    }
}
