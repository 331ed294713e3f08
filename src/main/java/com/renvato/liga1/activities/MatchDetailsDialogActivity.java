/*
 * Shows one match in a dialog-style screen: the Match parcel from the intent fills the toolbar
 * header, the odds, a list of goal rows and, when the match has a video URL, a link plus a
 * thumbnail. onCreate reads the match first, then calls setupHeader and showScorers, which both
 * read that field, and starts VideoThumbnailTask, whose onPostExecute runs on the main thread and
 * reveals the thumbnail and play icon. Unless the ads-free preference is set, setupNativeAd looks
 * up the ad views and creates a preloader, and the preloader's callback hands the loaded ad and
 * its two bitmaps to showNativeAd.
 */
package com.renvato.liga1.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;
import com.renvato.liga1.BaseActivity;
import com.renvato.liga1.advertising.NativeAdListener;
import com.renvato.liga1.advertising.NativeAdPreloader;
import com.renvato.liga1.data.PreferenceStore;
import com.renvato.liga1.helpers.BitmapScaler;
import com.renvato.liga1.model.Goal;
import com.renvato.liga1.model.Match;
import com.renvato.liga1.quota.Quota;
import com.zz.football.league.bra.R;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MatchDetailsDialogActivity extends BaseActivity {

    private Toolbar toolbar;
    /**
     * Read once in onCreate from the "selected_match" extra. It stays null when the intent has no
     * extras, and then the header, odds and scorers keep their layout defaults.
     */
    private Match match;
    private LinearLayout scorersLayout;
    private NetworkImageView videoThumbnail;
    private ImageView videoPlayIcon;
    private CardView cardAdLayout;
    /**
     * Created in setupNativeAd. Its listener is the only caller of showNativeAd in this class.
     */
    private NativeAdPreloader nativeAdLoader;
    /**
     * Null until the first showNativeAd call, which creates it and adds it to nativeAdLayout.
     * Later calls keep the same view, so the layout never gets a second one.
     */
    private AdChoicesView adChoicesView;
    private Button adButton;
    private RelativeLayout nativeAdLayout;
    private RelativeLayout adDetailsLayout;
    private ImageView adIcon;
    private ImageView adBackground;
    private TextView adTitle;
    private TextView adBody;

    /**
     * Called from the preloader callback once both ad bitmaps are ready. It needs the ad views
     * that setupNativeAd looks up, so it must not run unless that method has run first.
     */
    private void showNativeAd(NativeAd ad, Bitmap iconBitmap, Bitmap imageBitmap) {
        cardAdLayout.setVisibility(View.VISIBLE);
        adDetailsLayout.setVisibility(View.VISIBLE);

        // Width and height are taken before setImageBitmap, so on low-density screens scaleToFit
        // receives the view's bounds as they were before the ad image went in. Other densities
        // skip scaleToFit.
        int density = getResources().getDisplayMetrics().densityDpi;
        int imageWidth = adBackground.getWidth();
        int imageHeight = adBackground.getHeight();
        adBackground.setImageBitmap(imageBitmap);

        if (density == DisplayMetrics.DENSITY_LOW) {
            BitmapScaler.scaleToFit(imageWidth, imageHeight, adBackground);
        }

        adIcon.setImageBitmap(iconBitmap);
        adTitle.setText(ad.getAdTitle());
        adBody.setText(ad.getAdBody());
        adButton.setText(ad.getAdCallToAction());

        // Hands the whole ad card to the ad SDK, so taps anywhere on it are handled as ad
        // interactions.
        ad.registerViewForInteraction(nativeAdLayout);

        if (adChoicesView == null) {
            adChoicesView = new AdChoicesView(this, ad, true);
            nativeAdLayout.addView(adChoicesView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    // Returns the first 11-character group of the url, or "" when there is none
    private String extractYouTubeId(String url) {
        // The leading .* is greedy, so the match settles on the last place a marker fits. For a
        // youtu.be link ending in /abcdefghijk that place is the final slash: groups 1 and 3 hold
        // "/", and group 8 takes the 11 characters after it, which the loop below returns. An id
        // that is not 11 characters long, or a URL that does not match, leaves the result empty.
        String pattern = "^.*((youtu.be\\/)|(\\/)|(v\\/)|(\\/u\\/w\\/)|(embed\\/)|(watch\\?))v?=?([^#\\&\\?]*).*";
        String ret = "";
        Pattern compiledPattern = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
        try {
            Matcher matcher = compiledPattern.matcher(url);
            if (matcher.matches()) {
                int groups = matcher.groupCount();

                // Groups are scanned in order, and the first non-null one of exactly 11 characters
                // wins. Every marker alternative is shorter than 11 characters, so in practice
                // only group 8 can qualify.
                for (int i = 1; i <= groups; i++) {
                    String group = matcher.group(i);
                    if (group != null && group.length() == 11) {
                        ret = group;
                        break;
                    }
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.rezume_popup_layout);

        // match must be set before setupHeader runs, because setupHeader fills the toolbar from
        // it.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            match = bundle.getParcelable("selected_match");
        }

        setupHeader();
        videoThumbnail = (NetworkImageView) findViewById(R.id.videoThumbnail);
        videoPlayIcon = (ImageView) findViewById(R.id.videoPlayIcon);
        scorersLayout = (LinearLayout) findViewById(R.id.scorersListView);

        TextView rezumat = (TextView) findViewById(R.id.rezumatVideo);
        // LinkMovementMethod makes the anchor built below tappable, so tapping it opens the video
        // URL. Tapping the text also marks the shared Quota instance as exhausted; nothing in this
        // class reads that flag back.
        rezumat.setMovementMethod(LinkMovementMethod.getInstance());
        rezumat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Quota.getInstance().setExhausted(true);
            }
        });
        TextView homeOddsTextView = (TextView) findViewById(R.id.homeOddView);
        TextView drawOddsTextView = (TextView) findViewById(R.id.drawOddView);
        TextView awayOddsTextView = (TextView) findViewById(R.id.awayOddView);
        String linkString = getResources().getString(R.string.rezumat_video);

        if (match != null) {
            // Only a non-null, non-empty video URL gets the link and the thumbnail task. The task
            // is started even when extractYouTubeId returns an empty id.
            if (match.getVideoUrl() != null && match.getVideoUrl().compareTo("") != 0) {
                rezumat.setText(Html.fromHtml("<a href=\"" + match.getVideoUrl() + "\">" + linkString + "</a>"));
                String id = extractYouTubeId(match.getVideoUrl());
                new VideoThumbnailTask(id).execute();
            }
            homeOddsTextView.setText(match.getHomeOdd());
            drawOddsTextView.setText(match.getDrawOdd());
            awayOddsTextView.setText(match.getAwayOdd());
            showScorers(match);
        }

        // cardAdLayout is looked up whatever the ads-free setting, but the other ad views exist
        // only after setupNativeAd runs.
        cardAdLayout = (CardView) findViewById(R.id.cardAdLayout);
        if (!PreferenceStore.getInstance().isAdsFree()) {
            setupNativeAd();
        }
    }

    private void setupNativeAd() {
        nativeAdLayout = (RelativeLayout) findViewById(R.id.native_ad_layout);
        adIcon = (ImageView) findViewById(R.id.ad_imageview_icon);
        adTitle = (TextView) findViewById(R.id.ad_textview_title);
        adBody = (TextView) findViewById(R.id.ad_textview_content);
        adButton = (Button) findViewById(R.id.ad_button_ads);
        adDetailsLayout = (RelativeLayout) findViewById(R.id.ad_layout_details);
        adBackground = (ImageView) findViewById(R.id.ad_imageview_background);

        // The details panel starts hidden, and only showNativeAd makes it and the card visible.
        adDetailsLayout.setVisibility(View.GONE);

        nativeAdLoader = new NativeAdPreloader(this, getResources().getString(R.string.facebook_native_ad_placement_id),  new NativeAdListener () {
            @Override
            public void onImagesLoaded (NativeAd nativeAd, Bitmap adIcon, Bitmap adImage) {
                showNativeAd(nativeAd, adIcon, adImage);
            }
        });
    }

    public void showScorers(Match match) {
        List<Goal> scorers = match.getGoals();
        Goal scorer;
        View scorerView = null;

        if (scorers != null) {
            // Each goal inflates its own row without a parent, and the rows are appended to
            // scorersLayout in list order. Nothing is cleared first, so a second call adds a
            // second set of rows.
            LayoutInflater inflater = (LayoutInflater) getApplicationContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            for (int i = 0; i < scorers.size(); i++) {
                scorer = scorers.get(i);
                // A goal counts as home only when its team id equals the home team id. Every other
                // goal, whatever its team id, gets an away row.
                if (scorer.getTeamId() == match.getHomeTeamId()) {
                    scorerView = inflater.inflate(R.layout.rezume_home_scorer_list_item, null);

                    TextView scorerName = (TextView) scorerView.findViewById(R.id.rezumeScorerHomeName);
                    TextView goalMinute = (TextView) scorerView.findViewById(R.id.rezumeGoalHomeMinute);
                    ImageView goalImage = (ImageView) scorerView.findViewById(R.id.rezumeGoalHomeImage);
                    TextView penaltySign = (TextView) scorerView.findViewById(R.id.rezumeGoalHomePenaltySign);

                    if (scorer.getPlayer() != null) {
                        scorerName.setText(scorer.getPlayer().getName());
                    }

                    // The minute is shown with an apostrophe, so minute 45 reads 45'.
                    goalMinute.setText(scorer.getMinute() + "\'");
                    // For an own goal the penalty sign keeps whatever visibility the row layout
                    // gives it; only normal goals set it explicitly.
                    if (scorer.isOwnGoal()) {
                        goalImage.setImageDrawable(getResources().getDrawable(R.drawable.own_goal));
                    } else {
                        if (scorer.isPenaltyShot()) {
                            penaltySign.setVisibility(View.VISIBLE);
                        }
                        else {
                            penaltySign.setVisibility(View.GONE);
                        }
                        goalImage.setImageDrawable(getResources().getDrawable(R.drawable.goal));
                    }
                }
                else {
                    scorerView = inflater.inflate(R.layout.rezume_away_scorer_list_item, null);

                    TextView scorerName = (TextView) scorerView.findViewById(R.id.rezumeScorerAwayName);
                    TextView goalMinute = (TextView) scorerView.findViewById(R.id.rezumeGoalAwayMinute);
                    ImageView goalImage = (ImageView) scorerView.findViewById(R.id.rezumeGoalAwayImage);
                    TextView penaltySign = (TextView) scorerView.findViewById(R.id.rezumeGoalAwayPenaltySign);

                    if (scorer.getPlayer() != null) {
                        scorerName.setText(scorer.getPlayer().getName());
                    }

                    goalMinute.setText(scorer.getMinute() + "\'");
                    if (scorer.isOwnGoal()) {
                        goalImage.setImageDrawable(getResources().getDrawable(R.drawable.own_goal));
                    } else {
                        if (scorer.isPenaltyShot()) {
                            penaltySign.setVisibility(View.VISIBLE);
                        }
                        else {
                            penaltySign.setVisibility(View.GONE);
                        }
                        goalImage.setImageDrawable(getResources().getDrawable(R.drawable.goal));
                    }
                }

                scorersLayout.addView(scorerView);
            }
        }
    }

    public void setupHeader() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        if (toolbar != null) {
            toolbar.setTitleTextColor(Color.WHITE);
            setSupportActionBar(toolbar);

            NetworkImageView homeLogo = (NetworkImageView) toolbar.findViewById(R.id.homeTeamLogo);
            TextView homeName = (TextView) toolbar.findViewById(R.id.homeTeamName);
            TextView homeScore = (TextView) toolbar.findViewById(R.id.homeTeamScore);
            NetworkImageView awayLogo = (NetworkImageView) toolbar.findViewById(R.id.awayTeamLogo);
            TextView awayName = (TextView) toolbar.findViewById(R.id.awayTeamName);
            TextView awayScore = (TextView) toolbar.findViewById(R.id.awayTeamScore);
            TextView dateTextView = (TextView) toolbar.findViewById(R.id.matchPastDateTextView);

            if (match != null) {
                dateTextView.setText(match.getDateLabel(this));
                // A negative goal count leaves the score text as the layout has it, so a value
                // such as -1 shows no number.
                if (match.getHomeGoals() >= 0) {
                    homeScore.setText(String.valueOf(match.getHomeGoals()));
                }

                if (match.getAwayGoals() >=0) {
                    awayScore.setText(String.valueOf(match.getAwayGoals()));
                }

                if (match.getHomeTeam() != null) {
                    homeName.setText(match.getHomeTeam().getName());
                    // The logo URL is loaded into the NetworkImageView through imageLoader, which
                    // is not declared in this class.
                    homeLogo.setImageUrl(match.getHomeTeam().getLogo(), imageLoader);
                }

                if (match.getAwayTeam() != null) {
                    awayName.setText(match.getAwayTeam().getName());
                    awayLogo.setImageUrl(match.getAwayTeam().getLogo(), imageLoader);
                }
            }
        }
    }

    /**
     * Requests the feed entry for the video id off the main thread, then builds the thumbnail on
     * the main thread in onPostExecute.
     */
    private class VideoThumbnailTask extends AsyncTask<Void, Void, Integer> {
        private String videoId;

        VideoThumbnailTask(String videoId) {
            this.videoId = videoId;
        }

        @Override
        protected Integer doInBackground(Void[] params) {
            // Stays 0 when the URL is malformed or the connection fails, so the result is either 0
            // or the HTTP status code.
            Integer ret = 0;

            try {
                URL videoFeedUrl = new URL("http://gdata.youtube.com/feeds/api/videos/" + videoId);
                HttpURLConnection connection = (HttpURLConnection) videoFeedUrl.openConnection();
                connection.setRequestMethod("GET");
                // Only this connection skips redirects; the others in the process still follow them.
                connection.setInstanceFollowRedirects(false);
                connection.connect();

                // Only the status code is read; the connection is closed before any body is read.
                int responseCode = connection.getResponseCode();
                connection.disconnect();
                ret = responseCode;
            }
            catch (MalformedURLException e) {
                e.printStackTrace();
            }
            catch (IOException e) {
                e.printStackTrace();
            }

            return ret;
        }

        @Override
        protected void onPostExecute(Integer result) {
            showThumbnail(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * The response code goes only to super.onPostExecute. The thumbnail, play icon and click
         * listener are set up whatever its value, including 0, and an empty videoId still produces
         * an image request.
         */
        protected void showThumbnail(Integer responseCode) {
            super.onPostExecute(responseCode);
            videoThumbnail.setVisibility(View.VISIBLE);
            String url = "http://img.youtube.com/vi/" + videoId + "/0.jpg";
            videoThumbnail.setImageUrl(url, imageLoader);
            videoThumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the match's full video URL rather than the extracted id, and the
                    // system chooses which app handles it.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(match.getVideoUrl())));
                }
            });
            videoPlayIcon.setVisibility(View.VISIBLE);
        }

    }
}
