/*
 * Shows one stored TV show as a watchlist preview, with its title, overview text, a cover image
 * fitted to the header, the date of its next episode, and a button that adds the show to the
 * watchlist or removes it. Callers open it through the static starter with an id. onCreate wires
 * the views and listeners once. onResume re-reads the show by that id every time the screen comes
 * back, so the shared tvShow and tvHelper fields stay null until the first resume. A banner ad is
 * requested only for users without the ad-free upgrade who are online.
 */
package ro.tormerel.android.tvseriescollector.Ui.Watchlist;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Date;

import ro.tormerel.android.library.file.AppFiles;
import ro.tormerel.android.library.networking.NetworkHelper;
import ro.tormerel.android.library.tmdb.classes.TvShow;
import ro.tormerel.android.library.views.datetime.DateTimeHelper;
import ro.tormerel.android.tvseriescollector.App;
import ro.tormerel.android.tvseriescollector.Classes.EpisodeLogEntry;
import ro.tormerel.android.tvseriescollector.Models.FirebaseManager;
import ro.tormerel.android.tvseriescollector.Models.TvShowModel;
import ro.tormerel.android.tvseriescollector.R;
import ro.tormerel.android.tvseriescollector.Ui.AppActivity;

public class WatchlistEntryPreviewActivity extends AppActivity {

    private View headerLayout;
    private TextView txtDateTop;
    private TextView txtDateBottom;
    private TextView txtDescription;
    private Toolbar toolbar;
    private TvShow tvShow;
    private TvShowModel tvHelper;

    private Button watchListToggle;

    /**
     * Does nothing when the context is null. The id travels in the extras under App.PARAMETER_ID,
     * which is the key onResume reads it back from.
     */
    public static void startActivity(Context c, int tmdbId) {
        if (c != null) {
            Intent i = new Intent(c, WatchlistEntryPreviewActivity.class);
            Bundle b = new Bundle();
            b.putInt(App.PARAMETER_ID, tmdbId);
            i.putExtras(b);
            c.startActivity(i);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        makeStatusBarTransparent();
        setContentView(R.layout.activity_watchlist_entry_preview);

        toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }

        headerLayout = findViewById(R.id.header_container);

        watchListToggle = findViewById(R.id.btn_watchlist_toggle);
        watchListToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks made before onResume has loaded the show are ignored, because both fields
                // start out null.
                if (tvHelper != null && tvShow != null) {
                    if (tvShow.isOnWatchList()) {// Remove from watchlist
                        // The in-memory flag is flipped together with the database call, so the
                        // next click takes the opposite branch without reloading the show.
                        tvShow.setOnWatchList(false);
                        tvHelper.removeShowFromWatchList(tvShow.getTmdbId());
                        watchListToggle.setText(R.string.added_to_watchlist_negate);
                        Toast.makeText(WatchlistEntryPreviewActivity.this,
                                String.format(
                                    getString(R.string.toast_removed_from_watchlist),
                                    tvShow.getTitle()
                                ),
                                Toast.LENGTH_LONG).show();

                    } else {// Add to watchlist
                        tvShow.setOnWatchList(true);
                        // The add time is stored as the current time in epoch milliseconds.
                        tvHelper.addShowToWatchList(tvShow.getTmdbId(),
                                new Date().getTime(),
                                0,
                                1);
                        watchListToggle.setText(R.string.added_to_watchlist);
                        Toast.makeText(WatchlistEntryPreviewActivity.this,
                                String.format(
                                    getString(R.string.toast_added_from_watchlist),
                                    tvShow.getTitle()
                                ),
                                Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        txtDescription = findViewById(R.id.txt_description);

        txtDateTop = findViewById(R.id.txt_date_top);
        txtDateBottom = findViewById(R.id.txt_date_bottom);

        // The banner is placed into the adViewLocation container, using this screen's ad unit
        // string.
        if (!App.getInstance().getUpgrades().isAdFree()
                && NetworkHelper.isOnline(this)) {
            LinearLayout adViewLocation = findViewById(R.id.adViewLocation);
            FirebaseManager.getInstance().getBannerAd(this,
                    adViewLocation,
                    getString(R.string.ad_unit_watchlist_preview));
        }

        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // Reports this screen to Analytics under a fixed name. Passing null for the class override
        // keeps the default class name.
        firebaseAnalytics.setCurrentScreen(this,
                "Watchlist Item Preview",
                null);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The id is read as an int and widened to long. A missing extra gives the default 0, which
        // counts as nothing to show and closes the screen.
        long tmdbId = getIntent().getIntExtra(App.PARAMETER_ID, 0);
        if (tmdbId == 0) {// Nothing to show here
            finish();
        } else {
            SQLiteDatabase database = App.getInstance().getDatabase();
            tvHelper = new TvShowModel(database);
            // The show is reloaded on every resume, so watchlist changes made on other screens
            // appear when the user returns.
            tvShow = tvHelper.getTvShow(tmdbId);

            if (toolbar != null) {
                toolbar.setTitle(tvShow.getTitle());
            }

            setHeaderLayoutBackground();

            // The button label is taken from the stored watchlist flag, so it matches what the
            // toggle will do next.
            watchListToggle.setText(tvShow.isOnWatchList() ? R.string.added_to_watchlist : R.string.added_to_watchlist_negate);

            txtDescription.setText(tvShow.getOverview());

            setNextEpisodeDate();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void setHeaderLayoutBackground() {
        // Runs on the header's message queue, after layout, so its measured width and height are
        // known. Before layout they would be zero and no usable thumbnail size could be computed.
        headerLayout.post(new Runnable() {
            @Override
            public void run() {
                CustomTarget<Drawable> viewTarget = new CustomTarget<Drawable>() {
                    @Override
                    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                        Log.d("tv-series-debug", "resource received: " + resource);
                        Log.d("tv-series-debug_WEPA", "Height: " + headerLayout.getHeight() + ", Width: " + headerLayout.getWidth());
                        // Scales and center-crops the cover to exactly the header's size. For
                        // example, a 500x750 cover for a 1080x600 header is scaled by 2.16 to
                        // 1080x1620, and then the middle 600 rows are kept. The cast requires
                        // Glide to deliver a BitmapDrawable.
                        Bitmap thumbnailImage = ThumbnailUtils.extractThumbnail(((BitmapDrawable)resource).getBitmap(), headerLayout.getMeasuredWidth(), headerLayout.getMeasuredHeight());
                        BitmapDrawable d = new BitmapDrawable(headerLayout.getContext().getResources(), thumbnailImage);
                        d.setGravity(Gravity.CENTER_VERTICAL);
                        headerLayout.setBackground(d);
                    }

                    // When Glide clears the load, nothing is done, so the last background stays in
                    // place.
                    @Override
                    public void onLoadCleared(Drawable placeholder) {
                    }
                };

                Glide
                        .with(WatchlistEntryPreviewActivity.this)
                        .load("file://" + AppFiles.getAppFolder(WatchlistEntryPreviewActivity.this) + "/covers/" + tvShow.getCoverFileName())
                        .into(viewTarget);
            }});
    }

    /** Date formats used:
     * dd LLL - day of month and abbreviated month name
     * yyyy - four digit year
     */
    private void setNextEpisodeDate() {
        // The next episode is looked up by the show's id. If none is found, the top line is
        // blanked and the bottom line shows the unknown text. Otherwise both lines are formatted
        // from the episode's watch time.
        EpisodeLogEntry episode = tvHelper.getNextEpisode(tvShow.getTmdbId());
        if (episode == null) {// Date not known
            txtDateTop.setText("");
            txtDateBottom.setText(getString(R.string.str_unknown));
        } else {
            txtDateTop.setText(DateTimeHelper.dateToStr(episode.getWatchTime(), "dd LLL"));
            txtDateBottom.setText(DateTimeHelper.dateToStr(episode.getWatchTime(), "yyyy"));
        }
    }
}
