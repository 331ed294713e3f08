/*
 * Shows a league standings table in a RecyclerView, built from the list of team groups passed to
 * onDataReceived. A RankingLoadTask turns those groups into one flat list of rows on a background
 * thread: a header row before each group, the group's teams, then one penalty footer per penalized
 * team. The labels and layout depend on the knockout-stage flags and group sizes held by
 * LeagueData. When the task finishes, updateZoneCounts sets how many rows get each colored rank
 * badge and a new RankingAdapter binds the rows, while getRankPosition and getFlatIndex map a flat
 * row index back to a rank within its group.
 */
package com.renvato.liga1.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.renvato.liga1.Liga1Application;
import com.renvato.liga1.activities.Liga1MainActivity;
import com.renvato.liga1.activities.TeamMatchesActivity;
import com.renvato.liga1.data.LeagueData;
import com.renvato.liga1.model.CurrentTeam;
import com.renvato.liga1.model.Season;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.zz.football.league.bra.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RankingFragment extends BaseRefreshFragment {

	private RecyclerView rankingList;
	private RankingAdapter adapter;
	/**
	 * Flat row list the adapter shows: headers, teams, then penalty rows; set to null when the
	 * list view did not exist as a load finished.
	 */
	private ArrayList<CurrentTeam> rows;
	private ArrayList<List<CurrentTeam>> groups;
	/**
	 * Penalty footer rows of the current build; their count is subtracted when placing the bottom
	 * zones.
	 */
	private ArrayList<CurrentTeam> uniqueTeams;
	private Liga1MainActivity activity;
	private int position;

	/**
	 * Zone sizes in rows, set by updateZoneCounts; onBindViewHolder reads them as cumulative
	 * ranges from the top (champions, qualifiers, europa) and from the bottom (relegation, then
	 * pre-relegation above it).
	 */
	private int championsCount;
	private int qualifiersCount;
	private int europaCount;
	private int relegationCount;
	private int preRelegationCount;
	private Season season;
	
	private ArrayList<CurrentTeam> headerRows;

	/**
	 * The position stored here is read back in onCreate, so instances must come from this factory
	 * to have arguments.
	 */
	public static RankingFragment newInstance(int position) {

		RankingFragment rankingFragmentInstance = new RankingFragment();

		Bundle bundle = new Bundle();
		bundle.putInt("position", position);

		rankingFragmentInstance.setArguments(bundle);

		return rankingFragmentInstance;
	}

	@Override
	public void onDataReceived(Object data) {
		super.onDataReceived(data);
		
		// Only an ArrayList starts a load; the task treats it as a list of CurrentTeam lists
		// without checking element types.
		if (data != null && data instanceof ArrayList){
			
			startRefresh();
			new RankingLoadTask(data).execute();
		}
	}
	
	/**
	 * Builds rows, groups and uniqueTeams into the task's own fields on a background thread, then
	 * hands them to the fragment, sets the zone counts and installs a new adapter on the UI thread,
	 * so the table on screen keeps reading its own rows meanwhile. headerRows and season are
	 * written from the background thread.
	 */
	class RankingLoadTask extends AsyncTask{

		private Object rankingData;
		private ArrayList<CurrentTeam> rows;
		private ArrayList<List<CurrentTeam>> groups;
		private ArrayList<CurrentTeam> uniqueTeams;
		/**
		 * Carried from doInBackground to onPostExecute for updateZoneCounts.
		 */
		private int roundNumber;
		
		RankingLoadTask(Object data){
			this.rankingData = data;
		}
		
		@Override
		protected Object doInBackground(Object... arg0) {
			
			rows = new ArrayList<CurrentTeam>();

			groups = (ArrayList<List<CurrentTeam>>) rankingData;
			
			// With no data, rows stays empty and uniqueTeams null, so onPostExecute skips
			// updateZoneCounts and installs an empty adapter.
			if (groups == null || groups.size() == 0){
				return null;
			}
			
			int seasonId = LeagueData.getInstance()
					.getCurrentSeasonId();

			
			season = LeagueData.getInstance()
					.getSeasonById(seasonId);
			roundNumber = LeagueData.getInstance().getCurrentRoundNumber();

			
			headerRows = new ArrayList<CurrentTeam>();

			// Play-off layout: knockout seasons whose current round has reached the regular round
			// count get fixed play-off headers.
			if (LeagueData.getInstance().isKnockoutStage()
					&& roundNumber >= season.getRegularRounds()) {

				addGroupedRows(groups, rows);

			} else {

				HashMap<Integer, Integer> groupSizes = LeagueData.getInstance()
						.getGroupSizes();
				
				// Two or more reported group sizes get one titled header per reported group; zero
				// or one fall through to the single-header layout below.
				if (groupSizes != null && groupSizes.size() != 0 && groupSizes.size() != 1) {

					int groupCount = groupSizes.size();
					int currIndex = 0;

					for (currIndex = 0; currIndex < groupCount; currIndex++) {

						CurrentTeam groupHeaderRow = new CurrentTeam();
						groupHeaderRow.setHeader(true);

						// getResources throws on a fragment that is not attached, so a detached
						// fragment leaves header notes unset rather than failing the load.
						if (isAdded()){
							
							if (LeagueData.getInstance().hasEastWestGroups()){
								
								// East/west titles go by index: the first group is east and every
								// later group is west.
								if (currIndex == 0){
									
									groupHeaderRow
									.setNote(getResources().getString(
											R.string.group_east_title));
									
								}else{
									
									groupHeaderRow
									.setNote(getResources().getString(
											R.string.group_west_title));
								}
								
							}else{
								
								LeagueData.getInstance().loadGroupTitles(getActivity());
								
								if (LeagueData.getInstance().getGroupTitles() != null){
									
									groupHeaderRow
									.setNote(LeagueData
											.getInstance().getGroupTitles().get(currIndex));
									
								}
							}
							
						}

						headerRows.add(groupHeaderRow);

						rows.add(groupHeaderRow);

						// groupSizes may report more groups than the data holds; the extra groups
						// then get a header with no teams.
						if (currIndex < groups.size()) {

							List<CurrentTeam> group = groups
									.get(currIndex);
							rows.addAll(group);
						}

					}

				} else {

					CurrentTeam headerRow = new CurrentTeam();
					headerRow.setHeader(true);

					if (isAdded()){
						
						headerRow.setNote(getResources().getString(
								R.string.ranking_table_column_team));
						
					}

					// The same header object is added before every group, so all groups share one
					// note.
					for (int i = 0; i < groups.size(); i++){
						
						headerRows.add(headerRow);
						
						rows.add(headerRow);
						
						List<CurrentTeam> group = groups.get(i);
						
						rows.addAll(group);
					}
					
				}

			}
			// One penalty footer row per team with penalty points
			uniqueTeams = new ArrayList<CurrentTeam>();
			// Teams are matched by id, so a team listed in several groups still gets a single
			// footer, in order of first appearance.
			for (CurrentTeam team : rows) {

				if (!team.isHeader() && team.getTeam() != null
						&& team.getTeam().getPenaltyTotal() != 0) {

					CurrentTeam penaltyTeam = new CurrentTeam();
					penaltyTeam.setPenaltyRow(true);
					penaltyTeam.setTeam(team.getTeam());

					if (uniqueTeams.size() == 0) {

						uniqueTeams.add(penaltyTeam);
						continue;
					}

					boolean existsTeam = false;

					for (CurrentTeam existingTeam : uniqueTeams) {

						if (existingTeam.getTeam().getId() == penaltyTeam
								.getTeam().getId()) {

							existsTeam = true;
							break;
						}
					}

					if (!existsTeam){
						
						uniqueTeams.add(penaltyTeam);						
					}
					

				}
			}

			// Footers go after every group, which is why onBindViewHolder subtracts their count
			// when measuring the bottom zones.
			rows.addAll(uniqueTeams);
			
			
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Object result) {
			
			// Publishing on the UI thread swaps all three lists together, so the adapter and
			// getRankPosition see one consistent build.
			RankingFragment.this.rows = rows;
			RankingFragment.this.groups = groups;
			RankingFragment.this.uniqueTeams = uniqueTeams;
			// Runs once rows are complete (uniqueTeams is set then); the adapter reads the counts
			// while binding.
			if (uniqueTeams != null) {
				updateZoneCounts(roundNumber);
			}
			// An adapter is built even when the list is missing; rows is then set to null, which
			// makes the row click handler skip adding extras.
			adapter = new RankingAdapter(rows);

			if (rankingList != null) {

				rankingList.setAdapter(adapter);

			} else {

				RankingFragment.this.rows = null;
			}
			
			stopRefresh();
		}
		
	}

	

	/**
	 * Labels groups by index only: 0 is Play-Off I, 1 is Play-Off II Group A, 2 is Group B, and
	 * index 3 and above all share the relegation label. Appends to headerRows, so it relies on
	 * doInBackground having created that list first.
	 */
	public void addGroupedRows(ArrayList<List<CurrentTeam>> groupTeams, ArrayList<CurrentTeam> rows) {

		for (int groupIndex = 0; groupIndex < groupTeams.size(); groupIndex++) {
			CurrentTeam header = new CurrentTeam();
			header.setHeader(true);
			
			if (groupIndex == 0){
				
				header.setNote("Play-Off I");
				
			}else if (groupIndex == 1){
				
				header.setNote("Play-Off II Group A");
				
			} else if (groupIndex == 2){
				
				header.setNote("Play-Off II Group B");
				
			} else {
				
				header.setNote("Play-Off III (Relegation)");
			}

			headerRows.add(header);

			rows.add(header);

			rows.addAll(groupTeams.get(groupIndex));
		}

	}

	/**
	 * Turns a flat adapter index into the team's rank inside its group, assuming exactly one
	 * header before each group's teams. Group 0 needs no change because its header sits at index
	 * 0, so index 1 is rank 1. Example with group sizes 4 and 3: group 1's header is at
	 * getFlatIndex(1) = 5 and its teams at 6 to 8, so index 7 gives 7 - 5 = 2. Indexes past the
	 * last group, such as penalty rows, come back unchanged.
	 */
	public int getRankPosition(int position) {

		int pos = position;

		if (rows == null || groups.size() == 1) {

			return pos;
		}

		for (int i = 1; i < groups.size(); i++) {

			int start = getFlatIndex(i);
			int end = start + groups.get(i).size();

			if ((pos > start) && (pos <= end)) {

				pos = pos - start;

				break;
			}
		}

		return pos;
	}

	/**
	 * Flat index of a group's header: the teams of all earlier groups plus one header for each of
	 * them; for example, sizes 4, 3 and 5 give 0, 5 and 9 for groups 0 to 2.
	 */
	public int getFlatIndex(int groupIndex) {
		int sum = 0;
		if (groupIndex > 0) {
			for (int i = 0; i < groupIndex; i++) {
				sum += groups.get(i).size();
			}
		}
		return sum + groupIndex;
	}

	public ArrayList<CurrentTeam> getRows() {
		return rows;
	}

	private class RankingAdapter extends
			RecyclerView.Adapter<RecyclerView.ViewHolder> {

		private List<CurrentTeam> items;

		public RankingAdapter(List<CurrentTeam> items) {
			this.items = items;
		}

		@Override
		public int getItemCount() {
			return items == null ? 0 : items.size();
		}
		
		/**
		 * 0 is a team row, 1 a penalty footer, 2 a group header and -1 an index outside the list.
		 */
		@Override
		public int getItemViewType(int position) {
			
			if (items != null && position < items.size()) {

				CurrentTeam row = items.get(position);

				if (row.isPenaltyRow()) {

					return 1;
					
				}else if ( row.isHeader()){
					
					return 2;
				}

				return 0;
			}

			return -1;
		}
		
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = null;
			RecyclerView.ViewHolder vh = null;
			
			// Type 1 and the out-of-range type -1 both fall to the else branch and get the penalty
			// layout, which reuses RankingViewHolder.
			if (viewType == 2) {

				view = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.ranking_list_header_item, parent, false);
				
				vh = new HeaderViewHolder(view);
				
			} else if (viewType == 0) {

				view = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.ranking_list_item, parent, false);

				vh = new RankingViewHolder(view);
				
			} else {

				view = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.ranking_list_penalty_item, parent, false);

				vh = new RankingViewHolder(view);
			}
		
			return vh;
		}
		
		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder viewHolder,
				final int position) {
			
			ImageLoader imageLoader;
			
			int viewType = getItemViewType(position);
			
			// Binding reads the adapter's own item list, while the click listener below reads the
			// fragment's rows.
			final CurrentTeam row = items.get(position);
			
			if (viewType == 2) {

				((HeaderViewHolder) viewHolder).titleText.setText(row.getNote());
							
			} else if (viewType == 0) {

				RankingViewHolder vh = (RankingViewHolder) viewHolder;
				
				
				// Shows the in-group rank, while the zone colors below are chosen from the raw
				// flat index.
				vh.positionText.setText(String.valueOf(getRankPosition(position)));
				vh.positionLayout.setVisibility(View.VISIBLE);
				
				int uniqueCount = 0;
				
				if (uniqueTeams != null && uniqueTeams.size() > 0){
					
					uniqueCount = uniqueTeams.size();
				}

				if (isAdded()){
					
					// Top zones count flat indexes from 1, with the header at 0: with champions 4,
					// qualifiers 2 and europa 2, indexes 1-4, 5-6 and 7-8 get those badges. Bottom
					// zones count back from the end after the penalty rows: 20 teams plus a header
					// and 2 footers give 23 items, so relegation 3 marks indexes 18-20 and
					// pre-relegation 2 marks 16-17.
					if (position <= championsCount) {
						vh.positionLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_rank_pos_champ_league));
					}else if ((position > championsCount) && position <= championsCount+qualifiersCount) {
						vh.positionLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_rank_pos_champ_league_qualifications));
					}else if (position > championsCount+qualifiersCount && position <= championsCount+qualifiersCount + europaCount) {
						vh.positionLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_rank_pos_europa_league));				
					} else if (position >= items.size() - uniqueCount - relegationCount) {
						vh.positionLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_rank_pos_last_teams));
					}else if (position >= items.size() - uniqueCount - relegationCount - preRelegationCount) {
						vh.positionLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_rank_pos_pre_last_teams));
					} else {
						vh.positionLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_rank_pos_default));
					}
				}

				if (activity != null) {

					imageLoader = activity.getImageLoader();
					
					vh.teamLogo.setImageUrl(row.getTeam().getLogo(), imageLoader);	
				}
				
				
				// The asterisk ties the team to its penalty footer row at the bottom of the table.
				if (row.getTeam().getPenaltyTotal() != 0){
					vh.teamNameText.setText(row
							.getTeam().getName() + "*");					
				}else{
					vh.teamNameText.setText(row
							.getTeam().getName());
				}
				
				vh.matchesText.setText(String.valueOf(row
						.getPlayed()));
				vh.winsText.setText(String.valueOf(row
						.getWins()));
				vh.drawsText.setText(String.valueOf(row
						.getDraws()));
				vh.lossesText.setText(String.valueOf(row
						.getLosses()));
				vh.goalsText.setText(row.getGoalsFor()
						+ " - " + row.getGoalsAgainst());
				vh.pointsText.setText(String.valueOf(row.getPoints()));
				
				vh.goalDiffText.setText("("
						+ String.valueOf(row.getGoalsFor()
								- row.getGoalsAgainst())
						+ ")");

				int currentapiVersion = android.os.Build.VERSION.SDK_INT;

				if (isAdded()){
					
					// View.setBackground only exists from Jelly Bean, so older releases use the
					// deprecated setBackgroundDrawable.
					if (currentapiVersion < android.os.Build.VERSION_CODES.JELLY_BEAN) {

						if (position % 2 == 1) {

							vh.rowLayout.setBackgroundDrawable(getResources()
									.getDrawable(
											R.drawable.custom_list_item_selector));

						} else {
							vh.rowLayout
									.setBackgroundDrawable(getResources()
											.getDrawable(
													R.drawable.custom_list_item_pare_selector));
						}

					} else {

						if (position % 2 == 1) {

							vh.rowLayout.setBackground(getResources()
									.getDrawable(
											R.drawable.custom_list_item_selector));
						} else {
							vh.rowLayout.setBackground(getResources()
									.getDrawable(
											R.drawable.custom_list_item_pare_selector));
						}
					}
				}

				vh.rowLayout
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {

								Intent i = new Intent(activity,
										TeamMatchesActivity.class);

								// Reads the fragment's rows at the bound position; the guard keeps
								// headers, penalty footers and a nulled rows list from adding team
								// extras.
								if (rows != null
										&& (!rows.get(position)
												.isPenaltyRow()&& !rows.get(position)
												.isHeader())
										&& rows.get(position)
												.getTeam() != null) {

									i.putExtra("extra_team_id",
											rows.get(
													position)
													.getTeam().getId());
									i.putExtra(
											"extra_team_position",
											getRankPosition(position));
									
									i.putExtra(
											"extra_team_matches",
											rows.get(position)
									.getPlayed());
									
									i.putExtra(
											"extra_team_victories",
											rows.get(position)
									.getWins());
									
									i.putExtra(
											"extra_team_loses",
											rows.get(position)
									.getLosses());
									
									i.putExtra(
											"extra_team_draws",
											rows.get(position)
									.getDraws());
									
									i.putExtra(
											"extra_team_scored_goals",
											rows.get(position)
									.getGoalsFor());
									
									i.putExtra(
											"extra_team_rec_goals",
											rows.get(position)
									.getGoalsAgainst());
									
									i.putExtra(
											"extra_team_points",
											rows.get(position)
									.getPoints());
									
									i.putExtra(
											"extra_team_truth",
											rows.get(position)
									.getExtraPoints());
									
									// Logs the team selection as an analytics event labelled with
									// the team name.
									Liga1Application application = Liga1Application.getInstance();
									// get analytics tracker
									Tracker mTracker = application.getDefaultTracker();
									mTracker.send(new HitBuilders.EventBuilder()
											.setCategory("team")
											.setAction("selected")
											.setLabel(rows.get(position)
													.getTeam().getName())
											.build());
								}

								activity
										.startActivityForResult(
												i,
												244);
							}
						});

				// Odd and even rows alternate between the dashboard color and white; this call
				// runs after the drawable backgrounds above and replaces them.
				if (position % 2 == 1) {
					vh.rowLayout.setBackgroundColor(getResources().getColor(R.color.dashboard_bg_color));
				} else {
					vh.rowLayout.setBackgroundColor(getResources().getColor(R.color.white));
				}

			} else {

				RankingViewHolder vh = (RankingViewHolder) viewHolder;
								
				// Penalty footers hide the rank badge and show the penalty total after the name;
				// for example, a total of 3 reads as an asterisk, the name, spaces, then 3p.
				vh.positionLayout.setVisibility(View.GONE);
				
				
				
				vh.teamNameText.setText("*"
						+ row.getTeam().getName()
								+ "      "
						+ row.getTeam().getPenaltyTotal()
						+ "p");

				if (isAdded()){
					
					vh.rowLayout
					.setBackgroundColor(getResources()
							.getColor(
									R.color.ranking_footer_bg_color));
				}

			}
			
		}
		
		public class HeaderViewHolder extends
		RecyclerView.ViewHolder {

	TextView titleText;
	
	
		public HeaderViewHolder(View view) {
		super(view);

		// The header layout reuses the rankingTeamName id for its title.
		titleText = (TextView) view
				.findViewById(R.id.rankingTeamName);
		
	}
}

		public class RankingViewHolder extends
				RecyclerView.ViewHolder {

			LinearLayout rowLayout;
			TextView positionText;
			LinearLayout positionLayout;
			NetworkImageView teamLogo;
			TextView teamNameText;
			TextView matchesText;
			TextView winsText;
			TextView drawsText;
			TextView lossesText;
			TextView goalsText;
			TextView pointsText;
			TextView goalDiffText;

			public RankingViewHolder(View view) {
				super(view);

				rowLayout = (LinearLayout) view
						.findViewById(R.id.mainLayout);
				positionText = (TextView) view
						.findViewById(R.id.rankingPositon);
				positionLayout= (LinearLayout) view
						.findViewById(R.id.rankingPositonLayout);
				teamLogo = (NetworkImageView) view
						.findViewById(R.id.rankingTeamLogo);
				teamNameText = (TextView) view
						.findViewById(R.id.rankingTeamName);
				matchesText = (TextView) view
						.findViewById(R.id.rankingTeamNrOfMatches);
				winsText = (TextView) view
						.findViewById(R.id.rankingMatchesWon);
				drawsText = (TextView) view
						.findViewById(R.id.rankingTeamMatchesEqual);
				lossesText = (TextView) view
						.findViewById(R.id.rankingTeamMatchesLost);
				goalsText = (TextView) view
						.findViewById(R.id.rankingTeamGoals);
				goalDiffText = (TextView) view
						.findViewById(R.id.rankingTeamGoalsDif);
				pointsText = (TextView) view
						.findViewById(R.id.rankingTeamNrPoints);
				
			}
		}
	}

	/**
	 * Knockout seasons get fixed counts (6 champions, 8 europa, 2 pre-relegation) only while
	 * currentRound is before the regular rounds; later, or with zero regular rounds, the previous
	 * counts stay. Other seasons compare LeagueData's active round instead: during the regular
	 * rounds the top getPlayoffTeams rows are qualifiers and the rest are pre-relegation,
	 * otherwise the season's own zone sizes apply. Needs season, which doInBackground sets before
	 * onPostExecute calls this.
	 */
	public void updateZoneCounts(int currentRound) {

		if (LeagueData.getInstance().isKnockoutStage()) {

			if (season.getRegularRounds() != 0 && currentRound < season.getRegularRounds()) {

				championsCount = 6;

				qualifiersCount = 0;

				europaCount = 8;

				preRelegationCount = 2;

				relegationCount = 0;

			}

		} else {

			if (season.getRegularRounds() != 0 && LeagueData.getInstance().getActiveRoundNumber() < season.getRegularRounds()) {

				championsCount = 0;

				qualifiersCount = season.getPlayoffTeams();

				europaCount = 0;

				relegationCount = 0;

				if (season.getTeams() != null){
					
					// Example: 16 teams with 8 play-off places marks ranks 9 to 16; without a team
					// list the previous value stays.
					preRelegationCount = season.getTeams().size() - season.getPlayoffTeams();
				}
				
				

			} else {

				championsCount = season.getChampionsLeague();
				qualifiersCount = season.getPreliminaries();
				europaCount = season.getEuropaLeague();
				preRelegationCount = season.getDowngradePlayoff();
				relegationCount = season.getDowngrade();
			}

		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		
		System.out.println("DEBUG onAttach");
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// getArguments is null unless newInstance set it, so other construction fails here.
		position = getArguments().getInt("position");

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// rootView must be inflated before super.onCreateView, which looks up the shared views
		// inside it.
		rootView = inflater.inflate(R.layout.ranking_fragment, container,
				false);

		super.onCreateView(inflater, container, savedInstanceState);

		rankingList = (RecyclerView) rootView.findViewById(R.id.rankingsList);
		LinearLayoutManager llm = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
		rankingList.setLayoutManager(llm);
		// The adapter uses activity for image loading and for launching TeamMatchesActivity.
		activity = (Liga1MainActivity) getActivity();

		return rootView;
	}

	@Override
	public void onStart() {

		super.onStart();
	}

}
