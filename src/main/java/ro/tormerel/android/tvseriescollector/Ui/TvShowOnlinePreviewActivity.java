/*
 * Previews a TV show fetched from TMDb before it is saved. onResume reads the id from the intent,
 * requests the details and renders them in refreshUi, and disables the add button when the show is
 * already stored locally. The add button first compares saved shows against the user's slot limit,
 * offering purchases or a reward video when the limit is reached. Otherwise, if the show is not
 * already saved, it downloads it through TvShowModel behind a progress dialog that the download
 * callback closes. The activity field is cleared in onDestroy, and refreshUi and onDownload skip
 * UI work once it is null.
 */
package ro.tormerel.android.tvseriescollector.Ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import ro.tormerel.android.library.networking.NetworkHelper;
import ro.tormerel.android.library.tmdb.OnTvResponseListener;
import ro.tormerel.android.library.tmdb.TheMovieDataBase;
import ro.tormerel.android.library.tmdb.classes.Genre;
import ro.tormerel.android.library.tmdb.classes.Tv;
import ro.tormerel.android.library.tmdb.classes.TvStatus;
import ro.tormerel.android.library.views.datetime.DateTimeHelper;
import ro.tormerel.android.library.views.loadingDialog.LoadingDialog;
import ro.tormerel.android.tvseriescollector.App;
import ro.tormerel.android.tvseriescollector.Classes.AppRewards;
import ro.tormerel.android.tvseriescollector.Classes.Upgrades;
import ro.tormerel.android.tvseriescollector.Helpers.StringJoiner;
import ro.tormerel.android.tvseriescollector.Models.FirebaseManager;
import ro.tormerel.android.tvseriescollector.Models.OnDownloadListener;
import ro.tormerel.android.tvseriescollector.Models.TvShowModel;
import ro.tormerel.android.tvseriescollector.R;
import ro.tormerel.android.tvseriescollector.Ui.Dialog.VideoLimitDialog;
import ro.tormerel.android.tvseriescollector.Ui.Rewards.PurchasesActivity;
import ro.tormerel.android.tvseriescollector.Ui.Rewards.RewardVideoActivity;

public class TvShowOnlinePreviewActivity extends AppActivity {

    /**
     * Refreshed on each resume; it supplies the ad-free flag and the number of allowed show slots.
     */
    private Upgrades upgrades;

    /**
     * Held as a long, although the intent carries an int.
     */
    private long tvShowId;

    /**
     * Set in onCreate and nulled in onDestroy, serving as the "screen still alive" flag for async
     * callbacks.
     */
    private Activity activity;

    /**
     * Created per download in onStarted; dismissed by onDownload or by onDestroy.
     */
    private LoadingDialog progress;

    private ImageView backgroundBanner;

    private Toolbar toolbar;
    private CollapsingToolbarLayout collapsingToolbarLayout;

    private TextView showDescription;

    private TextView quickInfo;
    private TextView nextEpisode;
    private TextView airingNetworks;

    private Button btnAddShow;

    private TvShowModel tvModel;


    /**
     * A null context is ignored. The id goes under App.PARAMETER_ID, which is the key onResume
     * reads.
     */
    public static void startActivity(Context context, int idSeries) {

        if (context != null) {

            Intent activity = new Intent(context, TvShowOnlinePreviewActivity.class);

            Bundle b = new Bundle();
            b.putInt(App.PARAMETER_ID, idSeries);
            activity.putExtras(b);

            context.startActivity(activity);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        makeStatusBarTransparent();

        setContentView(R.layout.activity_tv_show_online_preview);

        this.activity = this;

        toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {

            setSupportActionBar(toolbar);
            toolbar.setTitle("");

            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    onBackPressed();
                }
            });
        }

        // The title stays empty until details arrive. refreshUi writes to this layout when it
        // exists, and to the toolbar otherwise.
        collapsingToolbarLayout = findViewById(R.id.collapsing_toolbar);
        if (collapsingToolbarLayout != null) {

            collapsingToolbarLayout.setTitle("");
        }

        quickInfo = findViewById(R.id.quick_info);
        nextEpisode = findViewById(R.id.next_episode);
        airingNetworks = findViewById(R.id.airing_networks);
        showDescription = findViewById(R.id.season_description);

        backgroundBanner = findViewById(R.id.background_banner);

        btnAddShow = findViewById(R.id.btn_add_tv_series);
        btnAddShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The limit is checked before anything else. For example, with 5 slots and 5 saved
                // shows, 5 >= 5 opens the dialog and returns, while with 4 saved the add
                // continues. tvModel and upgrades are set in onResume.
                if (tvModel.countTvSeries() >= upgrades.getVideoSlots()) {

                    //build the dialog
                    VideoLimitDialog.Builder videoLimitDialog = new VideoLimitDialog.Builder(TvShowOnlinePreviewActivity.this);
                    videoLimitDialog.setVideoLimit(upgrades.getVideoSlots());
                    videoLimitDialog.setActionListener(new VideoLimitDialog.OnDialogClick() {

                        @Override
                        public void onGoPro() {

                            // The "go pro" choice opens the purchases screen.
                            startActivity(new Intent(TvShowOnlinePreviewActivity.this, PurchasesActivity.class));
                        }

                        @Override
                        public void onReward() {

                            // The reward choice starts a reward video tied to the extra-TV-slot
                            // reward id.
                            RewardVideoActivity.startActivity(TvShowOnlinePreviewActivity.this, AppRewards.REWARD_TV_SLOT.getId());
                        }
                    });

                    videoLimitDialog.build().show();
                    return;
                }

                // A show already stored under this id only gets a toast and is not downloaded
                // again.
                if (tvModel.getTvShow(tvShowId) != null) {

                    Toast.makeText(TvShowOnlinePreviewActivity.this, "Tv show already saved", Toast.LENGTH_LONG).show();
                } else {

                    tvModel.getTvSeriesData(TvShowOnlinePreviewActivity.this, tvShowId, new OnDownloadListener() {
                        @Override
                        public void onStarted() {

                            // The dialog is not cancelable, so it stays up until onDownload or
                            // onDestroy dismisses it.
                            progress = new LoadingDialog.Builder(TvShowOnlinePreviewActivity.this)
                                    .setText(getString(R.string.progress_get_tv_text))
                                    .setCancelable(false)
                                    .build();
                            progress.show();
                        }

                        // Any progress callback, whatever its id, closes the dialog and marks
                        // the show as added.
                        @Override
                        public void onDownload(int tmdbId) {

                            // Skips UI work after onDestroy has cleared the field. progress must
                            // already have been created by onStarted.
                            if (TvShowOnlinePreviewActivity.this.activity != null) {

                                if (progress.isShowing()) {
                                    progress.dismiss();
                                }
                                // Same label and disabled state that onResume applies to shows
                                // that are already saved.
                                btnAddShow.setText(R.string.lbl_btn_show_added);
                                btnAddShow.setEnabled(false);
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        upgrades = App.getInstance().getUpgrades();

        // Read again on every resume. 0 is the getIntExtra default and means no id was passed.
        tvShowId = this.getIntent().getIntExtra(App.PARAMETER_ID, 0);
        if (tvShowId == 0) {

            finish();
            return;
        }

        tvModel = new TvShowModel(App.getInstance().getDatabase());

        // A new client is built with the API key from resources, and the details are fetched again
        // on every resume.
        TheMovieDataBase theMovie = new TheMovieDataBase(this, getResources().getString(R.string.tmdb_api_key));
        theMovie.getTvDetailes(tvShowId, new OnTvResponseListener() {
            @Override
            public void onResponse(Tv tv) {

                refreshUi(tv);

                //show already saved
                if (tvModel.getTvShow(tv.getTmdbId()) != null) {

                    btnAddShow.setText(R.string.lbl_btn_show_added);
                    btnAddShow.setEnabled(false);
                }
            }
        });

        // The same ad rule as the saved-show screen: only without the ad-free upgrade and only
        // when online.
        if (!upgrades.isAdFree() && NetworkHelper.isOnline(this)) {

            LinearLayout mMediationBannerLayout = findViewById(R.id.adViewLocation);
            FirebaseManager.getInstance().getBannerAd(this, mMediationBannerLayout, getString(R.string.ad_unit_online_preview));
        }
    }

    @Override
    protected void onDestroy() {

        // Cleared first so that any callback arriving during or after teardown sees null and
        // leaves the views alone.
        activity = null;

        // Dismissed here so that the loading dialog does not outlive the activity's window.
        if (progress != null) {

            progress.dismiss();
            progress = null;
        }

        super.onDestroy();
    }

    private void refreshUi(Tv tvShow) {

        // Returns early when the activity has been destroyed before the TMDb response arrived.
        if (activity == null) {

            return;
        }

        //load tv cover
        Glide.with(activity)
                .load(TheMovieDataBase.IMAGE_BASE_w342_URL + tvShow.getCoverFileName())
                .fitCenter()
                .into(backgroundBanner);

        // The collapsing layout owns the visible title when it is present, and the plain toolbar
        // is only the fallback.
        if (collapsingToolbarLayout != null) {

            collapsingToolbarLayout.setTitle(tvShow.getTitle());
            Log.d("tv-series-debug", "title: " + tvShow.getTitle());
        } else {

            if (toolbar != null) {

                toolbar.setTitle(tvShow.getTitle());
                Log.d("tv-series-debug", "title: " + tvShow.getTitle());
            }
        }

        //show info
        showDescription.setText(tvShow.getOverview());

        //quick info
        final StringBuilder quickInfoBuilder = new StringBuilder();

        //show status
        if (tvShow.getStatus() == TvStatus.STATUS_AIRING) {

            quickInfoBuilder.append("Airing");
        } else {

            quickInfoBuilder.append("Ended");
        }

        // The text reads "Airing  |  <first year> - " or "Ended  |  <first year> - <last year>",
        // followed by a separator and the genres.
        quickInfoBuilder.append("  |  ");

        //show interval
        quickInfoBuilder.append(DateTimeHelper.dateToStr(tvShow.getFirstAirDate(), "yyyy"));
        quickInfoBuilder.append(" - ");
        // Only STATUS_ENDED adds a closing year. A non-airing show with another status is labelled
        // "Ended" but keeps an open range.
        if (tvShow.getStatus() == TvStatus.STATUS_ENDED) {

            quickInfoBuilder.append(DateTimeHelper.dateToStr(tvShow.getLastAriDate(), "yyyy"));
        }

        quickInfoBuilder.append("  |  ");

        //show genres
        if (tvShow.getGenres().size() > 0) {

            StringJoiner genresJoiner = new StringJoiner(", ");
            for (Genre genre : tvShow.getGenres()) {

                genresJoiner.add(genre.getName());
            }

            quickInfoBuilder.append(genresJoiner.toString());
        }

        //show quick info
        quickInfo.setText(quickInfoBuilder.toString());

        //next ep date
        if (tvShow.getNextEpisode() != null) {

            // The pattern gives a short weekday name, then the numeric month, the day and the
            // year.
            nextEpisode.setText(DateTimeHelper.dateToStr(tvShow.getNextEpisode().getAiringDate(), "EE, M d y"));
        } else {

            nextEpisode.setText("Unknown");
        }

        //network
        if (tvShow.getNetwork() != null) {
            // The network text is left untouched when the show has no network.
            airingNetworks.setText(tvShow.getNetwork().getName());
        }
    }
}
