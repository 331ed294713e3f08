/*
 * Builds a team's list from LeagueData.getHomeMatches() in onCreateView and shows it through
 * MatchListAdapter. On the way it records the index of the first match whose status is neither 2
 * nor 3. The tab position travels from newInstance through the arguments into the inherited
 * tabPosition in onCreate. Unlike the sibling tabs, the adapter does all per-row work except the
 * position number only while the fragment is attached, including date and score visibility and the
 * row stripe, and it also resets both score colours to dark grey. The refresh and error callbacks
 * are empty.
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
 * Fragment listing the home matches of the team given by the host activity's "extra_team_id"
 * extra. It must be hosted by TeamMatchesActivity.
 */
public class TeamUpcomingMatchesFragment extends BaseRefreshFragment {

    private TeamMatchesActivity activity;
    private ListView matchesList;
    private View rootView;
    private MatchListAdapter adapter;
    /**
     * Id the rows are styled against. It is -1 when the extra is missing, and it keeps the default
     * 0 when the intent has no extras.
     */
    private int teamId;
    /**
     * Index of the first match whose status is neither 2 nor 3, found in onCreateView. It stays 0
     * when every match has one of those statuses, when the list is null or when no lookup happens.
     */
    private int firstPendingIndex;

    /**
     * Keeps the tab position in the arguments bundle, which onCreate reads. Without this factory
     * getArguments() would be null.
     */
    public static TeamUpcomingMatchesFragment newInstance(int position) {
        TeamUpcomingMatchesFragment fragment = new TeamUpcomingMatchesFragment();
        Bundle argumentsBundle = new Bundle();
        argumentsBundle.putInt("position", position);
        fragment.setArguments(argumentsBundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        // Copies the position into the inherited field. A fragment made without arguments throws a
        // NullPointerException here.
        tabPosition = arguments.getInt("position");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.team_matches_fragment, container, false);
        matchesList = (ListView) rootView
                .findViewById(R.id.teamMatchesList);

        // Throws ClassCastException if any activity other than TeamMatchesActivity hosts the
        // fragment. The team id is read from its intent.
        activity = (TeamMatchesActivity) getActivity();

        Bundle extras = activity.getIntent().getExtras();

        if (extras != null) {
            // A missing extra gives -1, which the check below rejects.
            teamId = extras.getInt("extra_team_id", -1);

            // No adapter is attached, and the list stays blank, unless the id is non-negative and
            // the home collection is loaded.
            if (teamId >= 0 && LeagueData.getInstance().getHomeMatches() != null) {
                ArrayList<Match> matches = LeagueData.getInstance().getHomeMatches().get(
                        teamId);

                if (matches != null) {
                    // Stops at the first match with a status other than 2 or 3. For statuses [2,
                    // 3, 0, 2] the result is 2, and for [2, 3] the field keeps 0.
                    for (int i = 0; i < matches.size(); ++i) {
                        if (matches.get(i).getStatus() != 2
                                && matches.get(i).getStatus() != 3) {
                            firstPendingIndex = i;
                            break;
                        }
                    }
                }

                // The adapter is created even for a null lookup, in which case it reports no rows.
                adapter = new MatchListAdapter(
                        getActivity(),
                        matches);

                // Only attaches the adapter if the layout actually contained the list view.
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
     * Caches the row's child views in the row tag, so recycled rows skip the findViewById calls.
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
     * Adapter that renders the home matches, styling names and badge relative to teamId.
     */
    class MatchListAdapter extends BaseAdapter {

        private List<Match> matches;
        private Context context;
        private LayoutInflater inflater;

        public MatchListAdapter(Context context,
                                List<Match> matches) {
            this.matches = matches;
            this.context = context;
            inflater = ((LayoutInflater) context
                    .getSystemService(context.LAYOUT_INFLATER_SERVICE));
        }

        /**
         * A null list yields zero rows.
         */
        public int getCount() {
            int itemCount = 0;
            if (matches != null) {
                itemCount = matches.size();
            }

            return itemCount;
        }

        /**
         * Returns null for a null list or an index past the end. Only the upper bound is tested.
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
         * Inflates a row and stores its holder in the tag when no recycled view is given, and
         * otherwise reuses the tagged holder. Every style is set on all branches, because a reused
         * row keeps whatever the previous match left on it.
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

                // The position number is written even while detached, and it is 1-based: i=0 shows
                // "1".
                viewHolder.positionText.setText(String.valueOf(i + 1));

                Match m = matches.get(i);
                // While the fragment is detached, getResources() throws IllegalStateException.
                // This check therefore covers names, badge, date and score visibility and the
                // stripe, and only the number is updated.
                if (isAdded()) {
                    if (m != null) {
                        int homeGoals = m.getHomeGoals();
                        int awayGoals = m.getAwayGoals();

                        // Both score texts are reset to dark grey on each bind, so a reused row
                        // does not keep another colour.
                        viewHolder.homeScore.setTextColor(getResources().getColor(
                                R.color.custom_dark_grey));
                        viewHolder.awayScore.setTextColor(getResources().getColor(
                                R.color.custom_dark_grey));

                        if (m.getHomeTeam() != null) {
                            viewHolder.homeTeamName.setText(m.getHomeTeam().getName());

                            // Result styling applies only to teamId's own side. With teamId 3 at
                            // home, 4-1 is bold in the winning colour, 0-1 is bold in the losing
                            // colour, and 0-0 is normal dark grey.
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
                                    viewHolder.homeTeamName.setTypeface(null,
                                            Typeface.NORMAL);
                                    viewHolder.homeTeamName.setTextColor(getResources().getColor(
                                            R.color.custom_dark_grey));
                                }
                            } else {
                                // Restores normal dark grey on the home name when it is not
                                // teamId's side.
                                viewHolder.homeTeamName.setTypeface(null, Typeface.NORMAL);
                                viewHolder.homeTeamName.setTextColor(getResources().getColor(
                                        R.color.custom_dark_grey));
                            }
                        }

                        if (m.getAwayTeam() != null) {
                            viewHolder.awayTeamName.setText(m.getAwayTeam().getName());

                            // Mirrors the home rule. With teamId 3 away and a 2-3 result, teamId
                            // has won.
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
                                    viewHolder.awayTeamName.setTypeface(null, Typeface.NORMAL);
                                    viewHolder.awayTeamName.setTextColor(getResources().getColor(
                                            R.color.custom_dark_grey));
                                }
                            } else {
                                // Resets the away name's styling when teamId is not the away side.
                                viewHolder.awayTeamName.setTypeface(null, Typeface.NORMAL);
                                viewHolder.awayTeamName.setTextColor(getResources().getColor(
                                        R.color.custom_dark_grey));
                            }
                        }

                        // From API 16 (JELLY_BEAN) setBackground is used, and earlier versions
                        // fall back to setBackgroundDrawable.
                        int sdk = android.os.Build.VERSION.SDK_INT;

                        // Won badge when teamId's side scored more, lost badge when it scored
                        // fewer, and the plain badge for a draw or a match without teamId. With
                        // teamId 3 at home and 1-2, the lost drawable is shown.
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
                            if (sdk < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                                viewHolder.resultLayout
                                        .setBackgroundDrawable(getResources().getDrawable(
                                                R.drawable.rounded_edges_score));
                            } else {
                                viewHolder.resultLayout.setBackground(getResources().getDrawable(
                                        R.drawable.rounded_edges_score));
                            }
                        }

                        // Status 0 shows the display date in place of the badge. Any other status
                        // shows the goal counts.
                        if (m.getStatus() == 0) {
                            viewHolder.resultLayout.setVisibility(View.GONE);
                            viewHolder.dateLayout.setVisibility(View.VISIBLE);
                            viewHolder.dateText.setText(m.getDisplayDate());
                        } else {
                            viewHolder.resultLayout.setVisibility(View.VISIBLE);
                            viewHolder.dateLayout.setVisibility(View.GONE);

                            // The score views are only written if they were found in the row
                            // layout.
                            if (viewHolder.homeScore != null) {
                                viewHolder.homeScore.setText(String.valueOf(homeGoals));
                            }

                            if (viewHolder.awayScore != null) {
                                viewHolder.awayScore.setText(String.valueOf(awayGoals));
                            }
                        }
                    }

                    // Stripes by index: odd rows get the dashboard background colour and even rows
                    // white, so the second row (i=1) is tinted.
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
