/*
 * Shows a goal-scorer table in a ListView, with two summary rows after the players: one for own
 * goals and one for totals. onDataReceived takes a list of Scorer, adds up goal, assist and
 * own-goal counts into fields, and attaches a new ScorersAdapter when the list view already
 * exists. The adapter reads those totals to draw its two extra rows. Tapping a player row opens
 * the scorer details screen with that player's id.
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

import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.ImageLoader;
import com.renvato.liga1.activities.Liga1MainActivity;
import com.renvato.liga1.activities.ScorerDetailsActivity;
import com.renvato.liga1.model.Scorer;
import com.zz.football.league.bra.R;

import java.util.ArrayList;
import java.util.List;

public class ScorersFragment extends BaseRefreshFragment {
    private ScorersAdapter adapter;
    private int position;
    private ArrayList<Scorer> scorers;
    private ScorerClickListener itemClickListener;
    private ListView listView;

    private Liga1MainActivity activity;
    /**
     * Filled by onDataReceived. totalGoals includes own goals, and totalPenaltyGoals is the total
     * of the assist list sizes.
     */
    private int totalGoals;
    private int totalPenaltyGoals;
    private int totalOwnGoals;

    /**
     * Returns a new instance of this fragment for the given position.
     */
    public static ScorersFragment newInstance(int position) {
        ScorersFragment fragment = new ScorersFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        fragment.setArguments(args);
        return fragment;
    }

    static class ScorerViewHolder {
        NetworkImageView teamLogo;
        TextView teamName;
        TextView playerName;
        TextView goals;
        TextView penaltyGoals;
    }

    class ScorersAdapter extends BaseAdapter {
        private List<Scorer> scorers;
        private LayoutInflater inflater;
        private Context context;

        /**
         * With a null context the inflater stays null; getView then fetches it, which also needs a
         * non-null context.
         */
        public ScorersAdapter(Context context, List<Scorer> scorers) {
            this.scorers = scorers;
            this.context = context;
            if (context != null) {
                inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            }
        }

        // two extra rows: own goals and totals
        @Override
        public int getCount() {
            // For example, 5 scorers give 7 rows: indices 0 to 4 are players, 5 is the own-goals
            // row and 6 is the totals row. A null list returns -1.
            return scorers == null ? -1 : scorers.size() + 2;
        }

        @Override
        public Object getItem(int position) {
            // The two summary rows have no Scorer, so getItem returns null for them.
            return (scorers != null && position < scorers.size() ? scorers.get(position) : null);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getItemViewType(int position) {
            // Row types: 0 is a player, 1 is own goals at index size, 2 is totals at index size +
            // 1, and -1 means no list or out of range. With 5 scorers, position 5 gives 1 and
            // position 6 gives 2.
            return (scorers == null || position >= scorers.size() + 2 ? -1 :
                    position == scorers.size() ? 1 :
                            position == scorers.size() + 1 ? 2 : 0);
        }

        @Override
        public View getView(int position, View v, ViewGroup parent) {
            ScorerViewHolder viewHolder;
            Scorer scorer;

            int type = getItemViewType(position);

            if (inflater == null) {
                inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            }

            // All row types share one layout, so a reused view can carry text, color and
            // visibility from another type; each branch below sets the ones it shows.
            if (v == null) {
                v = inflater.inflate(R.layout.scorer_list_item, parent, false);

                viewHolder = new ScorerViewHolder();
                viewHolder.teamLogo = (NetworkImageView) v.findViewById(R.id.playersTeamLogo);
                viewHolder.teamName = (TextView) v.findViewById(R.id.playersTeamName);
                viewHolder.playerName = (TextView) v.findViewById(R.id.playersName);
                viewHolder.goals = (TextView) v.findViewById(R.id.playersNumberOfGoals);
                viewHolder.penaltyGoals = (TextView) v.findViewById(R.id.playersNumberOfPenaltyGoals);
                v.setTag(viewHolder);
            } else {
                viewHolder = (ScorerViewHolder) v.getTag();
            }

            // bind data
            if (scorers != null && position < scorers.size() + 2) {
                // The own-goals row hides the penalty column and the logo, and shows totalOwnGoals
                // as its goal count. Text from resources is set only while the fragment is
                // attached.
                if (type == 1) {
                    if (isAdded()) {
                        viewHolder.playerName.setTextColor(getResources().getColor(R.color.custom_light_grey));
                        viewHolder.playerName.setText(getResources().getText(R.string.scorers_table_own_goals));
                    }
                    viewHolder.penaltyGoals.setVisibility(View.INVISIBLE);
                    viewHolder.goals.setText(String.valueOf(totalOwnGoals));
                    viewHolder.teamName.setText("");
                    viewHolder.teamLogo.setVisibility(View.INVISIBLE);
                } else if (type == 2) {
                    // The totals row shows the assist total in the penalty column and totalGoals,
                    // own goals included, in the goals column.
                    viewHolder.penaltyGoals.setVisibility(View.VISIBLE);
                    if (isAdded()) {
                        viewHolder.playerName.setTextColor(getResources().getColor(R.color.custom_dark_grey));
                        viewHolder.playerName.setText(getResources().getText(R.string.scorers_table_total_goals));
                    }
                    viewHolder.penaltyGoals.setText(String.valueOf(totalPenaltyGoals));
                    viewHolder.goals.setText(String.valueOf(totalGoals));
                    viewHolder.teamName.setText("");
                    viewHolder.teamLogo.setVisibility(View.INVISIBLE);
                }
                else {
                    viewHolder.penaltyGoals.setVisibility(View.VISIBLE);

                    scorer = scorers.get(position);
                    if (scorer != null) {
                        if (isAdded())
                            viewHolder.playerName.setTextColor(getResources().getColor(R.color.custom_dark_grey));

                        if (scorer.getGoals() != null) {
                            // The goals column is the size of the scorer's goals list, and the
                            // penalty column is the size of the assists list. A null list leaves
                            // the text the view had before.
                            viewHolder.goals.setText(String.valueOf(scorer.getGoals().size()));
                        }
                        if (scorer.getAssists() != null) {
                            viewHolder.penaltyGoals.setText(String.valueOf(scorer.getAssists().size()));
                        }
                        if (scorer.getPlayer() != null) {
                            viewHolder.playerName.setText(scorer.getPlayer().getName());
                        }
                        if (activity != null) {
                            ImageLoader imageLoader = activity.getImageLoader();
                            if (scorer.getPlayer() != null && scorer.getPlayer().getTeam() != null) {
                                viewHolder.teamLogo.setVisibility(View.VISIBLE);
                                String teamLogoUrl = scorer.getPlayer().getTeam().getLogo();
                                // A null or empty logo URL removes the logo entirely instead of
                                // leaving a blank space.
                                if (teamLogoUrl != null && !teamLogoUrl.equals("")) {
                                    viewHolder.teamLogo.setVisibility(View.VISIBLE);
                                    viewHolder.teamLogo.setImageUrl(teamLogoUrl, imageLoader);
                                } else {
                                    viewHolder.teamLogo.setVisibility(View.GONE);
                                }
                            }
                        }
                        if (scorer.getPlayer() != null && scorer.getPlayer().getTeam() != null) {
                            viewHolder.teamName.setText(scorer.getPlayer().getTeam().getShortName());
                        }
                    }
                }
                // The totals row is always gradient blue. Other rows alternate by position: odd
                // positions use the dashboard color and even ones white, so position 3 is tinted
                // and position 4 is white.
                if (isAdded()) {
                    if (type == 2) {
                        v.setBackgroundColor(getResources().getColor(R.color.gradient_blue));
                    } else if (position % 2 == 1) {
                        v.setBackgroundColor(getResources().getColor(R.color.dashboard_bg_color));
                    } else {
                        v.setBackgroundColor(getResources().getColor(R.color.white));
                    }
                }
            }
            else {
                // Positions outside the range, or a missing list, return no view.
                v = null;
            }
            return v;
        }
    }

    /**
     * Only player rows react, because the summary rows sit at indices size and size + 1. A scorer
     * with no player opens the details screen with no id extra.
     */
    class ScorerClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> l, View v, int position, long id) {
            if (scorers != null && position < scorers.size()) {
                Intent intent = new Intent(activity, ScorerDetailsActivity.class);
                if (scorers.get(position).getPlayer() != null) {
                    intent.putExtra("extra_scorer_id", scorers.get(position).getPlayer().getId());
                }
                activity.startActivity(intent);
            }
        }
    }

    @Override
    public void onDataReceived(Object data) {
        super.onDataReceived(data);
        // instanceof is already false for null; any non-list data is ignored.
        if (data != null && data instanceof ArrayList<?>) {
            scorers = (ArrayList<Scorer>) data;
            adapter = new ScorersAdapter(getActivity(), scorers);

            totalGoals = 0;
            totalPenaltyGoals = 0;
            totalOwnGoals = 0;
            // The loop recomputes the totals from zero for each delivery. Each element must be
            // non-null.
            for (Scorer scorer : scorers) {
                if (scorer.getGoals() != null) {
                    totalGoals += scorer.getGoals().size();
                }
                if (scorer.getAssists() != null) {
                    totalPenaltyGoals += scorer.getAssists().size();
                }
                if (scorer.getOwnGoals() != null) {
                    totalOwnGoals += scorer.getOwnGoals().size();
                    // Own goals count toward the overall total as well. A scorer with 3 goals and
                    // 1 own goal adds 4 to totalGoals and 1 to totalOwnGoals.
                    totalGoals += scorer.getOwnGoals().size();
                }
            }

            if (listView != null) {
                listView.setAdapter(adapter);
            } else {
                // Without a list view the scorers field goes back to null, so getScorers returns
                // null, while the new adapter keeps its own reference to the list.
                scorers = null;
            }
        }
    }

    public ArrayList<Scorer> getScorers() {
        return scorers;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The position comes from the arguments that newInstance set.
        position = getArguments().getInt("position");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.scorers_fragment, container, false);
        super.onCreateView(inflater, container, savedInstanceState);

        itemClickListener = new ScorerClickListener();

        listView = (ListView) rootView.findViewById(R.id.scorersList);
        // The click listener is set before any adapter exists. The next lines cast the host to
        // Liga1MainActivity, and that activity is used for image loading and for starting the
        // details screen.
        listView.setOnItemClickListener(itemClickListener);
        // get activity
        activity = (Liga1MainActivity) getActivity();

        return rootView;
    }

    @Override
    public void onStart() {
        // Only defers to the base class.
        super.onStart();
    }
}
