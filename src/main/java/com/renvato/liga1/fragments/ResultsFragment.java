/*
 * Shows a list of matches in a RecyclerView, with an optional native-ad row after the last match.
 * Match data arrives through onDataReceived, which builds a ResultsAdapter and attaches it to the
 * list when the view exists; otherwise onCreateView attaches the adapter built earlier. The
 * adapter draws each match in one of three layouts chosen by status (1, 2, or anything else) and
 * wires taps to the team-matches and match-details screens. When the NativeAdPreloader created in
 * onCreateView reports loaded images, bindNativeAd fills one shared ad holder and calls
 * setAdVisible, which turns on the extra row unless PreferenceStore reports ads-free.
 */
package com.renvato.liga1.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.LinearLayoutManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.ImageLoader;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;
import com.renvato.liga1.Liga1Application;
import com.renvato.liga1.activities.Liga1MainActivity;
import com.renvato.liga1.activities.MatchDetailsDialogActivity;
import com.renvato.liga1.activities.TeamMatchesActivity;
import com.renvato.liga1.advertising.NativeAdListener;
import com.renvato.liga1.advertising.NativeAdPreloader;
import com.renvato.liga1.data.PreferenceStore;
import com.renvato.liga1.helpers.BitmapScaler;
import com.renvato.liga1.model.Match;
import com.renvato.liga1.quota.Quota;
import com.zz.football.league.bra.R;

import java.util.ArrayList;
import java.util.List;

public class ResultsFragment extends BaseRefreshFragment {
    /**
     * Replaced by a new adapter on every data delivery; it may exist before the RecyclerView does,
     * and onCreateView then attaches it.
     */
    private ResultsAdapter adapter;
    private int position;
    /**
     * The adapter is given this same list object, so getMatches and the adapter see the same list.
     */
    private ArrayList<Match> matches;
    private RecyclerView resultsList;
    private Liga1MainActivity activity;
    private int screenWidth;
    private int screenHeight;
    private NativeAdPreloader adLoader;
    /**
     * The only ad holder: bindNativeAd creates it once and refills it for each ad, and
     * onCreateViewHolder hands it out for the ad row. It stays null until the first ad is bound.
     */
    private NativeAdViewHolder adHolder;
    /**
     * Read by every adapter method to decide whether the row at index matches.size() exists;
     * setAdVisible changes it and refreshes the adapter.
     */
    private boolean adVisible = false;

    /**
     * The position travels in the arguments bundle under "position", which onCreate reads back.
     * The framework keeps arguments when it recreates the fragment.
     */
    public static ResultsFragment newInstance(int position) {
        ResultsFragment fragment = new ResultsFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Caches the views of one results card. onBindViewHolder shows only one of the live, result
     * and date layouts at a time, according to the match status.
     */
    public class MatchViewHolder extends RecyclerView.ViewHolder {
        LinearLayout homeTeamLayout;
        LinearLayout awayTeamLayout;
        TextView homeTeamName;
        TextView awayTeamName;

        LinearLayout matchResultLayout;
        LinearLayout matchDateLayout;
        LinearLayout liveMinuteLayout;
        TextView matchDateText;
        TextView pastDateText;
        TextView liveDateText;
        TextView homeScore;
        TextView awayScore;
        TextView homeLiveScore;
        TextView awayLiveScore;
        NetworkImageView homeLogo;
        NetworkImageView awayLogo;
        TextView tvPostText;
        TextView postponedText;
        TextView liveMinuteText;
        ImageView liveAnimation;

        public MatchViewHolder(View v) {
            super(v);

            homeTeamLayout = (LinearLayout) v.findViewById(R.id.homeTeamLayout);
            awayTeamLayout = (LinearLayout) v.findViewById(R.id.awayTeamLayout);
            homeTeamName = (TextView) v.findViewById(R.id.homeTeamName);
            awayTeamName = (TextView) v.findViewById(R.id.awayTeamName);

            matchResultLayout = (LinearLayout) v.findViewById(R.id.matchResultLayout);
            matchDateLayout = (LinearLayout) v.findViewById(R.id.matchDateLayout);
            liveMinuteLayout = (LinearLayout) v.findViewById(R.id.matchLiveMinuteLayout);
            matchDateText = (TextView) v.findViewById(R.id.matchDateTextView);
            pastDateText = (TextView) v.findViewById(R.id.matchPastDateTextView);
            liveDateText = (TextView) v.findViewById(R.id.matchLiveDateTextView);
            homeScore = (TextView) v.findViewById(R.id.homeTeamScore);
            awayScore = (TextView) v.findViewById(R.id.awayTeamScore);
            homeLiveScore = (TextView) v.findViewById(R.id.homeTeamLiveScore);
            awayLiveScore = (TextView) v.findViewById(R.id.awayTeamLiveScore);

            homeLogo = (NetworkImageView) v.findViewById(R.id.homeTeamLogo);
            awayLogo = (NetworkImageView) v.findViewById(R.id.awayTeamLogo);
            tvPostText = (TextView) v.findViewById(R.id.matchTvPostTextView);
            postponedText = (TextView) v.findViewById(R.id.matchPostponedTextView);
            liveMinuteText = (TextView) v.findViewById(R.id.matchLiveMinuteTextView);
            liveAnimation = (ImageView) v.findViewById(R.id.matchLiveAnimation);
        }
    }

    /**
     * adChoicesView is not looked up from the layout; bindNativeAd creates it and adds it to
     * adLayout.
     */
    public class NativeAdViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout layoutMain;
        public ImageView iconView;
        public TextView titleView;
        public TextView bodyView;
        public ImageView mainImageView;
        public Button callButton;
        public AdChoicesView adChoicesView;
        public LinearLayout adLayout;

        public NativeAdViewHolder(View itemView) {
            super(itemView);

            layoutMain = (RelativeLayout) itemView.findViewById(R.id.ad_layout_main);
            iconView = (ImageView) itemView.findViewById(R.id.ad_imageview_icon);
            titleView = (TextView) itemView.findViewById(R.id.ad_textview_title);
            bodyView = (TextView) itemView.findViewById(R.id.ad_textview_content);
            mainImageView = (ImageView) itemView.findViewById(R.id.ad_imageview_main);
            callButton = (Button) itemView.findViewById(R.id.ad_button_call);
            adLayout = (LinearLayout) itemView.findViewById(R.id.ad_layout);
        }
    }

    /**
     * Does nothing when either argument is null. Otherwise it sends an analytics event labelled
     * with both teams joined by " - " (each team's string form), then opens the details dialog
     * with the match as an extra.
     */
    private void openMatchDetails(Activity activity, float pivotX, float pivotY, Match match) {
        if (activity != null && match != null) {
            Liga1Application.getInstance().getDefaultTracker().send(new com.google.android.gms.analytics.HitBuilders.EventBuilder()
                    .setCategory("showResultPopup")
                    .setAction("selected")
                    .setLabel(match.getHomeTeam() + " - " + match.getAwayTeam())
                    .build());

            Intent intent = new Intent(activity, MatchDetailsDialogActivity.class);
            // The cast selects the Parcelable overload of putExtra, so Match must implement
            // Parcelable or this throws ClassCastException.
            intent.putExtra("selected_match", (Parcelable) match);
            activity.startActivity(intent);
        }
    }

    /**
     * Holds a reference to the list it was given. A null list produces zero rows, even when the ad
     * is visible.
     */
    private class ResultsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<Match> matches;

        public ResultsAdapter(List<Match> matches) {
            this.matches = matches;
        }

        // item count; one extra row for the native ad when it is shown
        @Override
        public int getItemCount() {
            // For example, 10 matches with the ad visible gives 11 rows, where index 10 is the ad;
            // the same list without the ad gives 10.
            return adVisible ? (matches != null ? matches.size() + 1 : 0) : (matches != null ? matches.size() : 0);
        }

        // view type; 1 marks the native ad row
        @Override public int getItemViewType(int position) {
            // The ad row index equals matches.size(). Every other row uses the default view type,
            // which is not 1. This dereferences matches, so it relies on getItemCount() having returned 0 for
            // a null list.
            return adVisible && position == matches.size() ? 1 : super.getItemViewType(position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
            // The ad row never inflates a new view; it reuses the single adHolder, so at most one
            // ad row can be on screen. This path relies on bindNativeAd having created adHolder
            // before adVisible became true.
            RecyclerView.ViewHolder holder;
            if (adVisible && viewType == 1) {
                holder = adHolder;
            } else {
                // attachToRoot is false because RecyclerView adds the row itself; the parent is
                // passed only so the layout params of the row root are applied.
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.results_card_list_item, parent, false);
                holder = new MatchViewHolder(view);
            }

            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
            // The ad row is skipped here because bindNativeAd already filled the holder's content.
            if (!adVisible || position != matches.size()) {
                if (viewHolder instanceof MatchViewHolder) {
                    MatchViewHolder holder = (MatchViewHolder)  viewHolder;
                    final Match match;
                    // Scores default to 0, so the name styling below treats a null match as a
                    // draw.
                    int homeGoals = 0;
                    int awayGoals = 0;
                    if (matches != null && position < matches.size()) {

                        match = matches.get(position);
                        if (match != null) {
                            homeGoals = match.getHomeGoals();
                            awayGoals = match.getAwayGoals();

                            // Listeners are set again on every bind because holders are recycled;
                            // each listener keeps the match for this position through the final
                            // variable.
                            holder.homeTeamLayout.setOnClickListener(new View.OnClickListener() {
                                @Override public void onClick(View v) {
                                    Intent intent = new Intent(activity, TeamMatchesActivity.class);
                                    intent.putExtra("extra_team_id", match.getHomeTeam().getId());
                                    // Google Analytics tracking
                                    Liga1Application.getInstance().getDefaultTracker().send(new com.google.android.gms.analytics.HitBuilders.EventBuilder()
                                            .setCategory("team")
                                            .setAction("selected")
                                            .setLabel(match.getHomeTeam().getName())
                                            .build());
                                    // The team screen starts with request code 401, so its result
                                    // comes back to the host activity's onActivityResult. The
                                    // quota is recorded after the screen starts.
                                    activity.startActivityForResult(intent, 401);
                                    Quota.getInstance().recordTeamDetails();
                                }
                            });

                            holder.awayTeamLayout.setOnClickListener(new View.OnClickListener() {
                                @Override public void onClick(View v) {
                                    Intent intent = new Intent(activity, TeamMatchesActivity.class);
                                    intent.putExtra("extra_team_id", match.getAwayTeam().getId());
                                    // Google Analytics tracking
                                    Liga1Application.getInstance().getDefaultTracker().send(new com.google.android.gms.analytics.HitBuilders.EventBuilder()
                                            .setCategory("team")
                                            .setAction("selected")
                                            .setLabel(match.getAwayTeam().getName())
                                            .build());
                                    activity.startActivityForResult(intent, 401);
                                    Quota.getInstance().recordTeamDetails();
                                }
                            });

                            // Both values are captured at bind time. rowY is the row's height
                            // multiplied by its index, so a 120 px row at position 3 gives 360.
                            // Before the row is laid out, getHeight and getWidth return 0, so both
                            // values are 0.
                            final int rowY = holder.matchResultLayout.getHeight() * position;
                            final int halfWidth = holder.matchResultLayout.getWidth() / 2;

                            // View.getPivotX exists only from Honeycomb on. Older devices use
                            // halfWidth, which is measured when the row is bound.
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                                holder.matchResultLayout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        openMatchDetails(activity, v.getPivotX(), rowY, match);
                                    }
                                });

                                holder.liveMinuteLayout.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        openMatchDetails(activity, v.getPivotX(), rowY, match);
                                    }
                                });

                                holder.matchDateLayout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        openMatchDetails(activity, v.getPivotX(), rowY, match);
                                    }
                                });
                            } else {
                                holder.matchResultLayout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        openMatchDetails(activity, halfWidth, rowY, match);
                                    }
                                });

                                holder.liveMinuteLayout.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        openMatchDetails(activity, halfWidth, rowY, match);
                                    }
                                });

                                holder.matchDateLayout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        openMatchDetails(activity, halfWidth, rowY, match);
                                    }
                                });
                            }

                            // The team that won is shown in bold. The typeface is always set, so a
                            // recycled row does not keep bold from an earlier match. For a 2-1
                            // result the home team is bold and the away team normal; in a draw
                            // both are normal.
                            if (match.getHomeTeam() != null) {
                                holder.homeTeamName.setText(match.getHomeTeam().getShortName());
                                if (homeGoals > awayGoals) {
                                    holder.homeTeamName.setTypeface(null, Typeface.BOLD);
                                } else {
                                    holder.homeTeamName.setTypeface(null, Typeface.NORMAL);
                                }
                            }
                            if (match.getAwayTeam() != null) {
                                holder.awayTeamName.setText(match.getAwayTeam().getShortName());

                                if (homeGoals < awayGoals) {
                                    holder.awayTeamName.setTypeface(null, Typeface.BOLD);
                                } else {
                                    holder.awayTeamName.setTypeface(null, Typeface.NORMAL);
                                }
                            }

                            // set match result
                            if (match.getStatus() == 1) {
                                // Status 1 shows only the live layout, with the running score, the
                                // minute and the frame animation.
                                holder.matchResultLayout.setVisibility(View.GONE);
                                holder.matchDateLayout.setVisibility(View.GONE);

                                holder.liveMinuteLayout.setVisibility(View.VISIBLE);
                                holder.liveDateText.setText(match.getDateLabel(activity));
                                if (holder.homeLiveScore != null)
                                    holder.homeLiveScore.setText(String.valueOf(homeGoals));
                                if (holder.awayLiveScore != null)
                                    holder.awayLiveScore.setText(String.valueOf(awayGoals));
                                holder.liveMinuteText.setText(match.getLiveMinute());
                                holder.liveMinuteText.setVisibility(View.VISIBLE);

                                // Get the background, which has been compiled to an AnimationDrawable object.
                                holder.liveAnimation.setBackgroundResource(R.drawable.live_animation);
                                // setBackgroundResource inflates the live_animation drawable, and
                                // getBackground returns it as an AnimationDrawable. The animation
                                // is started again on every bind.
                                AnimationDrawable frameAnimation = (AnimationDrawable) holder.liveAnimation.getBackground();
                                if (frameAnimation != null)
                                    frameAnimation.start();
                            } else if (match.getStatus() == 2) {
                                // Status 2 shows only the final-result layout, with its date and
                                // score.
                                holder.matchResultLayout.setVisibility(View.VISIBLE);
                                holder.matchDateLayout.setVisibility(View.GONE);

                                holder.liveMinuteLayout.setVisibility(View.GONE);
                                holder.pastDateText.setText(match.getDateLabel(activity));
                                if (holder.homeScore != null)
                                    holder.homeScore.setText(String.valueOf(homeGoals));
                                if (holder.awayScore != null)
                                    holder.awayScore.setText(String.valueOf(awayGoals));
                            } else {
                                // Any other status shows the date layout with the date label and
                                // the tv text.
                                holder.matchResultLayout.setVisibility(View.GONE);
                                holder.matchDateLayout.setVisibility(View.VISIBLE);

                                holder.liveMinuteLayout.setVisibility(View.GONE);
                                holder.matchDateText.setText(match.getDateLabel(activity));
                                holder.tvPostText.setText(match.getTvPost());

                                // The live-minute text replaces the date in two cases: the kickoff
                                // timestamp has passed while the status is 3 and the minute is
                                // non-empty, or the display date is null or empty. Both branches
                                // hide postponedText but keep its space in the layout.
                                if (((match.getTimestamp() - System.currentTimeMillis()) < 0
                                        && match.getStatus() == 3
                                        && match.getLiveMinute() != null
                                        && match.getLiveMinute().length() != 0)
                                        || (match.getDisplayDate() == null
                                        || match.getDisplayDate().length() == 0)) {
                                    holder.matchDateText.setText(match.getLiveMinute());

                                    holder.liveMinuteText.setVisibility(View.GONE);
                                    holder.postponedText.setVisibility(View.INVISIBLE);
                                } else {
                                    holder.postponedText.setVisibility(View.INVISIBLE);
                                }
                            }

                            // Logos load through the host activity's Volley ImageLoader. Setting a
                            // new URL on a recycled NetworkImageView replaces the request that
                            // view made before.
                            if (activity != null) {
                                ImageLoader imageLoader = activity.getImageLoader();
                                if (match.getHomeTeam() != null)
                                    holder.homeLogo.setImageUrl(match.getHomeTeam().getLogo(), imageLoader);
                                if (match.getAwayTeam() != null)
                                    holder.awayLogo.setImageUrl(match.getAwayTeam().getLogo(), imageLoader);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs when the preloader reports loaded images. The isAdded guard skips ads that arrive after
     * the fragment is detached, because getResources and getActivity need an attached fragment.
     */
    private void bindNativeAd(NativeAd ad, Bitmap iconBitmap, Bitmap mainBitmap) {
        if (isAdded()) {
            if (adHolder == null) {
                // Inflated with no parent, so the root's layout params from XML are not applied.
                // The holder is built once and reused for every later ad.
                adHolder = new NativeAdViewHolder(
                        LayoutInflater.from(getActivity()).inflate(R.layout.view_native_ad_results, null, false));
            }

            int densityDpi = getResources().getDisplayMetrics().densityDpi;
            // The view's size is read before the bitmap is set. Only on low-density screens does
            // BitmapScaler.scaleToFit use it; the size is 0 if the ad view has not been laid out
            // yet.
            int adImageWidth = adHolder.mainImageView.getWidth();
            int adImageHeight = adHolder.mainImageView.getHeight();
            adHolder.mainImageView.setImageBitmap(mainBitmap);
            if (densityDpi == DisplayMetrics.DENSITY_LOW) {
                BitmapScaler.scaleToFit(adImageWidth, adImageHeight, adHolder.mainImageView);
            }
            adHolder.iconView.setImageBitmap(iconBitmap);
            adHolder.titleView.setText(ad.getAdTitle());
            adHolder.bodyView.setText(ad.getAdBody());
            adHolder.callButton.setText(ad.getAdCallToAction());

            // Hands the ad's click and impression handling for layoutMain to the ad SDK.
            ad.registerViewForInteraction(adHolder.layoutMain);

            // A later ad replaces the earlier ad's AdChoices view, so adLayout holds one, and it
            // belongs to the ad shown.
            if (adHolder.adChoicesView != null) {
                adHolder.adLayout.removeView(adHolder.adChoicesView);
            }
            adHolder.adChoicesView = new AdChoicesView(getActivity(), ad, true);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);

            adHolder.adLayout.addView(adHolder.adChoicesView, params);

            // Shows the ad row unless the user is ads-free, and refreshes the adapter through
            // setAdVisible.
            setAdVisible(!PreferenceStore.getInstance().isAdsFree());
        }
    }

    /**
     * Runs on each data delivery. It does nothing while the fragment is detached, and it ignores
     * data that is neither null nor an ArrayList.
     */
    @Override
    public void onDataReceived(Object data) {
        super.onDataReceived(data);
        if (isAdded()) {
            if (data == null) {
                // A null delivery swaps in an adapter with no list, which empties the screen
                // without changing the matches field.
                adapter = new ResultsAdapter(null);
                if (resultsList != null) {
                    resultsList.setAdapter(adapter);
                }
            } else if (data instanceof ArrayList<?>) {
                // This is an unchecked cast. Elements that are not Match objects only fail later,
                // when the adapter reads them.
                matches = (ArrayList<Match>) data;
                if (resultsList != null) {
                    adapter = new ResultsAdapter(matches);
                    resultsList.setAdapter(adapter);
                } else {
                    // Reached when data arrives before onCreateView, which hands this adapter to
                    // the list.
                    adapter = new ResultsAdapter(matches);
                }
            }
        }
    }

    /**
     * notifyDataSetChanged redraws all rows, so the extra ad row appears or disappears. If there
     * is no adapter yet, the flag is still stored and the first adapter reads it.
     */
    public void setAdVisible(boolean visible) {
        this.adVisible = visible;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public ArrayList<Match> getMatches() {
        return matches;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments is non-null only when the fragment came from newInstance or was recreated
        // with its arguments.
        position = getArguments().getInt("position");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is a field from the base class. It is assigned before super.onCreateView runs.
        rootView = inflater.inflate(R.layout.results_fragment, container, false);
        super.onCreateView(inflater, container, savedInstanceState);

        resultsList = (RecyclerView) rootView.findViewById(R.id.resultsList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        resultsList.setLayoutManager(layoutManager);
        // The adapter is null here if no data has arrived yet; onDataReceived attaches one later.
        // The lines that follow cast the host to Liga1MainActivity, so the fragment must live in
        // that activity or the cast throws.
        resultsList.setAdapter(adapter);

        // get activity
        activity = (Liga1MainActivity) getActivity();

        // get width&height of the screen
        Display display = activity.getWindowManager().getDefaultDisplay();
        // Takes the size of the default display from the host window manager.
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();

        // The ad unit id comes from string resources. The listener sends the loaded ad and both
        // bitmaps to bindNativeAd.
        adLoader = new NativeAdPreloader(
                getActivity(),
                getResources().getString(R.string.facebook_native_ad_results_id),
                new NativeAdListener() {
                    @Override
                    public void onImagesLoaded(NativeAd ad, Bitmap iconBitmap, Bitmap mainBitmap) {
                        bindNativeAd(ad, iconBitmap, mainBitmap);
                    }
                });
        return rootView;
    }

    @Override
    public void onStart() {
        // Only defers to the base class.
        super.onStart();
    }
}
