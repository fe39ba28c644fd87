/*
 * Shows a TV series that is already saved in the local database. onCreate wires the views, the
 * seasons list and the optional ad banner, and resolves the show id from saved state or the
 * launching intent. Each onResume reloads the show by that id and fills in the title, description,
 * season count, next-episode date, airing years, cover, status/genre line and seasons list. The
 * options menu deletes the show or toggles its watch list membership through TvShowModel, then
 * flips which of the two watch list items is visible. Tapping a season opens
 * SeasonPreviewActivity, and a local sync receiver is registered in onResume and unregistered in
 * onPause.
 */
package ro.tormerel.android.tvseriescollector.Ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ro.tormerel.android.library.debug.Logs;
import ro.tormerel.android.library.file.AppFiles;
import ro.tormerel.android.library.networking.NetworkHelper;
import ro.tormerel.android.library.tmdb.classes.Genre;
import ro.tormerel.android.library.tmdb.classes.Season;
import ro.tormerel.android.library.tmdb.classes.TvShow;
import ro.tormerel.android.library.tmdb.classes.TvStatus;
import ro.tormerel.android.library.views.datetime.DateTimeHelper;
import ro.tormerel.android.tvseriescollector.App;
import ro.tormerel.android.tvseriescollector.Classes.EpisodeLogEntry;
import ro.tormerel.android.tvseriescollector.Helpers.StringJoiner;
import ro.tormerel.android.tvseriescollector.Models.FirebaseManager;
import ro.tormerel.android.tvseriescollector.Models.TvShowModel;
import ro.tormerel.android.tvseriescollector.R;
import ro.tormerel.android.tvseriescollector.Services.SyncService;
import ro.tormerel.android.tvseriescollector.Ui.Fragments.Adapters.TvSeasonsAdapter;

public class TvSeriesPreviewActivity extends AppActivity {

    private TextView nextEpisode;
    private ImageView backgroundBanner;

    private TvShowModel tvHelper;
    private TvShow tvShow;
    private int tvShowId;

    private List<Season> listTvSeasons;
    private TvSeasonsAdapter tvSeasonsAdapter;

    private Toolbar toolbar;
    private TextView showDescription;
    private TextView seasonsCount;

    private TextView quickInfo;
    private TextView airingInterval;

    private MenuItem menuWatchlistAdd;
    private MenuItem menuWatchlistRemove;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        makeStatusBarTransparent();

        setContentView(R.layout.activity_tvshow_preview);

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

        backgroundBanner = findViewById(R.id.background_banner);
        showDescription = findViewById(R.id.season_description);
        seasonsCount = findViewById(R.id.seasons_count);
        nextEpisode = findViewById(R.id.nextEpisode);
        airingInterval = findViewById(R.id.airing_interval);

        quickInfo = findViewById(R.id.quick_info2);

        setupTvSeasonsRecycler();

        // A boxed Integer is Serializable, so this check passes whenever onSaveInstanceState
        // stored an id. Otherwise the intent extra is used, and its default of 0 makes onResume
        // close the screen.
        if (savedInstanceState != null && savedInstanceState.getSerializable("showId") != null) {
            tvShowId = savedInstanceState.getInt("showId");
        } else {
            tvShowId = this.getIntent().getIntExtra(App.PARAMETER_ID, 0);
        }

        // The banner is requested only when the user has not bought the ad-free upgrade and the
        // device is online, and it is placed into the adViewLocation layout.
        if (!App.getInstance().getUpgrades().isAdFree() && NetworkHelper.isOnline(this)) {

            LinearLayout mMediationBannerLayout = findViewById(R.id.adViewLocation);
            FirebaseManager.getInstance().getBannerAd(this, mMediationBannerLayout, getString(R.string.ad_unit_series_preview));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the same "showId" key that onCreate checks, so a recreated activity reloads
        // the same show.
        outState.putInt("showId", tvShowId);
    }


    @Override
    protected void onResume() {
        super.onResume();

        // 0 is the getIntExtra default used in onCreate, so it means no show id was supplied and
        // there is nothing to display.
        if (tvShowId == 0) {

            finish();
            return;
        }

        // The show is read again on every resume, so the screen reflects the database state after
        // returning from another screen. The menu handlers use tvHelper and tvShow as set here.
        tvHelper = new TvShowModel(App.getInstance().getDatabase());
        tvShow = tvHelper.getTvShow(tvShowId);
        // No row for this id, for example after the show was deleted, so the screen closes instead
        // of dereferencing null below.
        if (tvShow == null) {

            finish();
            return;
        }

        if (toolbar != null) {
            toolbar.setTitle(tvShow.getTitle());
        }
        showDescription.setText(tvShow.getOverview());
        seasonsCount.setText(String.valueOf(tvShow.getSeasons().size()));

        // A next-episode lookup is made only for airing shows. Any other status shows the "ended"
        // string.
        if (tvShow.getStatus() == TvStatus.STATUS_AIRING) {

            EpisodeLogEntry nextAirDate = tvHelper.getNextEpisode(tvShowId);
            if (nextAirDate == null) {

                this.nextEpisode.setText(getString(R.string.str_unknown));
            } else {

                // The pattern gives a two-digit day, an abbreviated standalone month name and a
                // four-digit year.
                this.nextEpisode.setText(DateTimeHelper.dateToStr(nextAirDate.getWatchTime(), "dd LLL yyyy"));
            }
        } else {
            this.nextEpisode.setText(getString(R.string.str_ended));
        }

        // The bundle holds "first" and "last" timestamps for the show. Bundle.getLong yields 0 for
        // a missing key, and epoch 0 formats as year 1970, so that year is shown as "?". For
        // example, a first value of 0 gives "? - <last year>".
        Bundle interval = tvHelper.getTvShowInterval(tvShow.getTmdbId());
        String firstAir = DateTimeHelper.dateToStr(interval.getLong("first"), "yyyy");
        if (firstAir.equals("1970")) {

            firstAir = "?";
        }
        String lastAir = DateTimeHelper.dateToStr(interval.getLong("last"), "yyyy");
        if (lastAir.equals("1970")) {

            lastAir = "?";
        }
        airingInterval.setText(String.format("%s - %s", firstAir, lastAir));

        //load tv cover
        Glide.with(this)
                .load("file://" + AppFiles.getAppFolder(this) + "/covers/" + tvShow.getCoverFileName())
                .error(ContextCompat.getDrawable(TvSeriesPreviewActivity.this, R.drawable.ic_default_image_36dp))
                .into(backgroundBanner);


        //get quick info
        String sQuickInfo = getQuickInfo(tvShow);
        quickInfo.setText(sQuickInfo);

        //update the list of seasons
        listTvSeasons.clear();
        // The adapter was built around this exact list instance, so it is refilled in place rather
        // than replaced, and notifyDataSetChanged then redraws all rows.
        listTvSeasons.addAll(tvShow.getSeasons());
        tvSeasonsAdapter.notifyDataSetChanged();

        // Paired with the unregister in onPause, so at most one registration is active while the
        // screen is in the foreground.
        LocalBroadcastManager.getInstance(this).
                registerReceiver(syncMessageReceiver, new IntentFilter(SyncService.INTENT_FILTER));
    }

    /**
     * Does nothing until onCreateOptionsMenu has cached both items. true shows "add" and hides
     * "remove", so exactly one of them is visible.
     */
    private void showMenuItemAddToWatchlist(boolean visible) {

        if (menuWatchlistAdd != null && menuWatchlistRemove != null) {

            menuWatchlistAdd.setVisible(visible);
            menuWatchlistRemove.setVisible(!visible);
        }
    }

    @Override
    protected void onPause() {
        // Unregisters before calling super so that no sync message is delivered to a paused
        // screen.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(syncMessageReceiver);
        super.onPause();
    }

    /**
     * Only logs the "message" extra of each sync broadcast; nothing on screen changes.
     */
    private final BroadcastReceiver syncMessageReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {


            String message = intent.getStringExtra("message");

            Logs.d("tv-series-debug", "Receiver: Got message: " + message);
        }
    };


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_tv_series_preview, menu);

        // The items are cached so that showMenuItemAddToWatchlist can toggle them after each menu
        // action.
        menuWatchlistAdd = menu.findItem(R.id.add_from_playlist);
        menuWatchlistRemove = menu.findItem(R.id.remove_from_playlist);

        // Reads tvShow, so it depends on onResume having loaded the show.
        showMenuItemAddToWatchlist(!tvShow.isOnWatchList());

        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        switch (id) {

            case R.id.delete:

                // Removes the show and closes the screen; the visibility toggle after the switch
                // still runs on the in-memory object.
                tvHelper.removeTvShow(tvShow);

                finish();
                break;

            case R.id.add_from_playlist:

                // The current time in epoch milliseconds is stored as the moment the show joined
                // the watch list.
                long timeNow = (new Date()).getTime();

                tvHelper.addShowToWatchList(tvShow.getTmdbId(), timeNow, 0, 1);
                // Updates the in-memory flag so the toggle after the switch shows the new state
                // without a reload.
                tvShow.setOnWatchList(true);

                //show toast
                Toast.makeText(this, String.format(getString(R.string.toast_added_from_watchlist), tvShow.getTitle()),
                        Toast.LENGTH_LONG).show();

                break;

            case R.id.remove_from_playlist:

                tvHelper.removeShowFromWatchList(tvShow.getTmdbId());
                // Mirrors the add case: the database row is removed, then the in-memory flag is
                // cleared for the menu toggle.
                tvShow.setOnWatchList(false);

                //show toast
                Toast.makeText(this, String.format(getString(R.string.toast_removed_from_watchlist), tvShow.getTitle()),
                        Toast.LENGTH_LONG).show();

                break;
        }


        // Runs for every item, including unhandled ones, and keeps the menu in line with tvShow's
        // watch list flag.
        showMenuItemAddToWatchlist(!tvShow.isOnWatchList());
        return super.onOptionsItemSelected(item);
    }


    /**
     * Builds, for example, "Airing  |  Drama, Comedy". Any status other than STATUS_AIRING reads
     * "Ended", and with no genres the text ends with the separator, as in "Ended  |  ".
     */
    private String getQuickInfo(TvShow tvShow) {

        final StringBuilder quickInfo = new StringBuilder();

        //show status
        if (tvShow.getStatus() == TvStatus.STATUS_AIRING) {

            quickInfo.append("Airing");
        } else {

            quickInfo.append("Ended");
        }

        quickInfo.append("  |  ");

        //show genres
        if (tvShow.getGenres().size() > 0) {

            StringJoiner genresJoiner = new StringJoiner(", ");
            for (Genre genre : tvShow.getGenres()) {

                genresJoiner.add(genre.getName());
            }

            quickInfo.append(genresJoiner.toString());
        }

        return quickInfo.toString();
    }


    private void setupTvSeasonsRecycler() {

        RecyclerView tvSeasonsList = findViewById(R.id.tv_seasons_list);

        // Turns off nested scrolling for the list so that it does not scroll on its own inside its
        // parent layout.
        tvSeasonsList.setNestedScrollingEnabled(false);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        tvSeasonsList.setLayoutManager(layoutManager);

        RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
        tvSeasonsList.setItemAnimator(itemAnimator);

        // This is the list that onResume clears and refills. It must exist before onResume runs,
        // which is why this setup is called from onCreate.
        listTvSeasons = new ArrayList<>();
        tvSeasonsAdapter = new TvSeasonsAdapter(listTvSeasons, new TvSeasonsAdapter.OnListInteraction() {
            @Override
            public void onClick(Season season) {

                // The season screen receives the show's local id and the tapped season's number
                // under the shared App parameter keys.
                Intent seasonPreviewActivity = new Intent(TvSeriesPreviewActivity.this, SeasonPreviewActivity.class);

                Bundle b = new Bundle();
                b.putInt(App.PARAMETER_ID, tvShowId);
                b.putInt(App.PARAMETER_NR, season.getSeasonNumber());
                seasonPreviewActivity.putExtras(b);

                TvSeriesPreviewActivity.this.startActivity(seasonPreviewActivity);
            }
        });
        tvSeasonsList.setAdapter(tvSeasonsAdapter);
    }
}
