/*
 * Shows one team's scorer table inside TeamMatchesActivity. onCreateView reads the team id from
 * the host activity's intent and finds that team in the current round's flat standings. It takes
 * that team's scorer list, adds up the summary counts into fields, and gives the list to
 * ScorersAdapter. The adapter adds two rows after the scorers, own goals and then the total, and
 * reads their numbers from those fields. Tapping a scorer row opens ScorerDetailsActivity. The
 * newInstance argument is read back in onCreate.
 */
package com.renvato.liga1.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renvato.liga1.activities.ScorerDetailsActivity;
import com.renvato.liga1.activities.TeamMatchesActivity;
import com.renvato.liga1.data.LeagueData;
import com.renvato.liga1.model.CurrentTeam;
import com.renvato.liga1.model.Scorer;
import com.zz.football.league.bra.R;

import java.util.ArrayList;
import java.util.List;

public class TeamScorersFragment extends BaseRefreshFragment {
    /**
     * The values getItemViewType returns. EXTRA_ROW_COUNT is the number of summary rows placed
     * after the scorer rows, and getCount and getView use it too.
     */
    private static final int ITEM_TYPE_SCORER = 0;
    private static final int ITEM_TYPE_OWN_SCORES = 1;
    private static final int ITEM_TYPE_TOTAL = 2;
    private static final int EXTRA_ROW_COUNT = 2;

    private ListView scorersListView;
    private View rootView;
    private TeamMatchesActivity teamActivity;
    /**
     * The section number passed to newInstance and restored from the arguments in onCreate.
     */
    private int position;
    private ArrayList<Scorer> scorers;
    private ScorersAdapter adapter;
    private ScorerClickListener itemClickListener;
    /**
     * The summary counts are filled in onCreateView, and the adapter reads them when it draws the
     * own-goals and total rows.
     */
    private int totalGoals;
    private int penaltyGoals;
    private int ownGoals;
    /**
     * Set to -1 when the intent has no team id extra, and the lookup in onCreateView then skips
     * that case.
     */
    private int teamId;

    /**
     * Stores the number in the arguments bundle, which the fragment keeps when it is recreated, so
     * onCreate can read it back.
     */
    public static TeamScorersFragment newInstance(int sectionNumber) {
        TeamScorersFragment fragment = new TeamScorersFragment();
        Bundle args = new Bundle();

        args.putInt("position", sectionNumber);

        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // This relies on the fragment having been created through newInstance, because
        // getArguments returns null when no arguments were set.
        position = args.getInt("position");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.team_scorers_fragment, container, false);

        itemClickListener = new ScorerClickListener();
        scorersListView = (ListView) rootView.findViewById(R.id.scorersList);
        scorersListView.setOnItemClickListener(itemClickListener);

        // The host must be a TeamMatchesActivity. Its intent supplies the team id, and it is later
        // used to start the details screen.
        teamActivity = (TeamMatchesActivity) getActivity();
        Bundle extras = teamActivity.getIntent().getExtras();
        if (extras != null) {
            teamId = extras.getInt("extra_team_id",-1);

            // A null players-by-team map is taken to mean the data is not loaded. In that case no
            // adapter is set and the list stays empty.
            if (teamId >= 0 && LeagueData.getInstance().getPlayersByTeam() != null) {
                List<CurrentTeam> standingList = LeagueData.getInstance().getFlatStandings(LeagueData.getInstance().getCurrentRoundNumber());
                // The first standings entry whose team id matches is used. If none matches,
                // scorers stays null and no adapter is set.
                for (CurrentTeam team : standingList) {
                    if (team.getTeam().getId() == teamId) {
                        scorers = team.getScorers();
                        break;
                    }
                }

                if (scorers != null) {
                    adapter = new ScorersAdapter(getActivity(), scorers);

                    //get total, penalty and own goals
                    totalGoals = 0;
                    penaltyGoals = 0;
                    ownGoals = 0;
                    for (Scorer scorer : scorers) {
                        if (scorer.getGoals() != null) {
                            totalGoals += scorer.getGoals().size();
                        }
                        if (scorer.getAssists() != null) {
                            penaltyGoals += scorer.getAssists().size();
                        }
                        if (scorer.getOwnGoals() != null) {
                            ownGoals += scorer.getOwnGoals().size();
                            totalGoals += scorer.getOwnGoals().size();
                        }

                    }

                    if (scorersListView != null) {
                        scorersListView.setAdapter(adapter);
                    }

                }
            }
        }

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * A tapped row's position equals the scorer's index, because the two summary rows come after
     * all scorer rows.
     */
    class ScorerClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
            Intent intent = new Intent(teamActivity, ScorerDetailsActivity.class);

            // the last two rows (own goals, total) have no scorer behind them, so a tap on them
            // opens nothing
            if (scorers != null && position < scorers.size()) {
                // A scorer with no player still opens the details screen, just without the
                // extra_scorer_id extra.
                if (scorers.get(position).getPlayer() != null) {
                    intent.putExtra("extra_scorer_id", scorers.get(position).getPlayer().getId());
                }

                teamActivity.startActivity(intent);
            }
        }
    }

    /**
     * Stored as the row view's tag, so recycled rows reach their text views without calling
     * findViewById again.
     */
    static class ScorerViewHolder
    {
        TextView nameView;
        TextView goalsView;
        TextView penaltyView;
    }

    /**
     * With n scorers, rows 0 to n-1 are scorers, row n is own goals and row n+1 is the total. For
     * example, 3 scorers give rows 0 to 2, own goals at 3, the total at 4, and a count of 5.
     */
    class ScorersAdapter extends BaseAdapter {
        private List<Scorer> scorerList;
        private LayoutInflater inflater;
        private Context context;

        public ScorersAdapter(Context context, List<Scorer> scorers) {
            scorerList = scorers;
            this.context = context;

            // The inflater is fetched here when a context is given, and getView fetches it again
            // if it is still missing.
            if (context != null) {
                inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            }
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ScorerViewHolder viewHolder;
            View view = null;

            final int itemType = getItemViewType(position);

            if (inflater == null) {
                inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            }

            // A new row is inflated only when there is no view to recycle. Otherwise the holder
            // comes back from the view's tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.team_scorer_list_item, parent, false);

                // cache view fields into the holder
                viewHolder = new ScorerViewHolder();
                viewHolder.nameView = (TextView) convertView.findViewById(R.id.playersName);
                viewHolder.goalsView = (TextView) convertView.findViewById(R.id.playersNumberOfGoals);
                viewHolder.penaltyView = (TextView) convertView.findViewById(R.id.playersNumberOfPenaltyGoals);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ScorerViewHolder) convertView.getTag();
            }

            if (scorerList != null && position < scorerList.size() + EXTRA_ROW_COUNT) {
                if (itemType == ITEM_TYPE_OWN_SCORES) {
                    // The own-goals row hides the penalty column and greys the label. Resources
                    // are touched only while isAdded, because a fragment that is not attached
                    // cannot reach them.
                    viewHolder.penaltyView.setVisibility(View.INVISIBLE);
                    if (isAdded()) {
                        viewHolder.nameView.setTextColor(getResources().getColor(R.color.custom_light_grey));
                        viewHolder.nameView.setText(getResources().getText(R.string.scorers_table_own_goals));
                    }
                    viewHolder.goalsView.setText(String.valueOf(ownGoals));
                } else if (itemType == ITEM_TYPE_TOTAL) {
                    viewHolder.penaltyView.setVisibility(View.VISIBLE);
                    if (isAdded()) {
                        viewHolder.nameView.setTextColor(getResources().getColor(R.color.custom_dark_grey));
                        viewHolder.nameView.setText(getResources().getText(R.string.scorers_table_total_goals));
                    }
                    viewHolder.penaltyView.setText(String.valueOf(penaltyGoals));
                    viewHolder.goalsView.setText(String.valueOf(totalGoals));
                } else {
                    // A recycled view may come from the own-goals row, so the penalty column is
                    // shown again and the label color reset before scorer data is written.
                    viewHolder.penaltyView.setVisibility(View.VISIBLE);
                    // Null getGoals, getAssists or getPlayer leave whatever text the recycled
                    // view held before.
                    Scorer scorer = scorerList.get(position);
                    if (scorer != null) {
                        if (isAdded()) {
                            viewHolder.nameView.setTextColor(getResources().getColor(R.color.custom_dark_grey));
                        }
                        // Set the data in the views
                        if (scorer.getGoals() != null) {
                            viewHolder.goalsView.setText(String.valueOf(scorer.getGoals().size()));
                        }
                        if (scorer.getAssists() != null) {
                            viewHolder.penaltyView.setText(String.valueOf(scorer.getAssists().size()));
                        }
                        if (scorer.getPlayer() != null) {
                            viewHolder.nameView.setText(scorer.getPlayer().getName());
                        }
                    }
                }

                // The total row always gets the highlight color. All other rows alternate by
                // position, so the own-goals row is striped like the scorer rows.
                if (isAdded()) {
                    if (itemType == ITEM_TYPE_TOTAL) {
                        convertView.setBackgroundColor(getResources().getColor(R.color.gradient_blue));
                    } else if (position % 2 == 1) {
                        //alternate row colors
                        convertView.setBackgroundColor(getResources().getColor(R.color.dashboard_bg_color));
                    } else {
                        convertView.setBackgroundColor(getResources().getColor(R.color.white));
                    }

                }
                view = convertView;
            }

            return view;
        }

        @Override
        public int getCount() {
            int itemCount = -1;
            if (scorerList != null) {
                // With n scorers the list has n + 2 rows. getItemViewType and getView rely on the
                // same layout.
                itemCount = scorerList.size() + EXTRA_ROW_COUNT; //2 additional rows for total goals and own goals
            }

            return itemCount;
        }

        @Override
        public Object getItem(int position) {
            Object item = null;
            // Only scorer rows return an item. The two summary rows return null.
            if (scorerList != null && position < scorerList.size()) {
                item = scorerList.get(position);
            }
            return item;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getItemViewType(int position) {
            int type = -1;
            if (scorerList != null && position < scorerList.size() + EXTRA_ROW_COUNT) {
                // This mirrors the row layout used in getView. Any change here must stay in step
                // with getCount and EXTRA_ROW_COUNT.
                if (position == scorerList.size()) {
                    type = ITEM_TYPE_OWN_SCORES;
                } else if (position == scorerList.size() + 1) {
                    type = ITEM_TYPE_TOTAL;
                } else {
                    type = ITEM_TYPE_SCORER;
                }
            }
            return type;
        }
    }
}
