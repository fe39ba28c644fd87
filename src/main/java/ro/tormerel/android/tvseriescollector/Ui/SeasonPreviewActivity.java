/*
 * Shows one season of a stored show: its poster, overview, episode count and episode list.
 * onCreate builds the views and the empty list adapter. It then reads the show id and season
 * number from saved state after recreation, or otherwise from the launching intent. onResume loads
 * the show from the local database and fills the views, or shows an error toast and closes when
 * there is no valid id or stored show.
 */
package ro.tormerel.android.tvseriescollector.Ui;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import ro.tormerel.android.library.tmdb.TheMovieDataBase;
import ro.tormerel.android.library.tmdb.classes.Episode;
import ro.tormerel.android.library.tmdb.classes.Season;
import ro.tormerel.android.library.tmdb.classes.TvShow;
import ro.tormerel.android.tvseriescollector.App;
import ro.tormerel.android.tvseriescollector.Classes.Views.SquareImageView;
import ro.tormerel.android.tvseriescollector.Models.TvShowModel;
import ro.tormerel.android.tvseriescollector.R;
import ro.tormerel.android.tvseriescollector.Ui.Adapters.EpisodePreviewAdapter;

public class SeasonPreviewActivity extends AppActivity {

    private TextView tvEpisodesCount;
    private TextView tvSeasonNr;
    private TextView seasonDescription;
    private TextView quickInfo;
    private Toolbar toolbar;
    private SquareImageView backgroundBanner;
    /**
     * The same list instance the adapter holds; it is cleared and refilled in place so the adapter
     * sees the changes.
     */
    private List<Episode> episodes;
    private EpisodePreviewAdapter adapter;
    /**
     * Zero means missing, because both default to 0 when the intent lacks the extra.
     */
    int seasonNr, tvShowId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStatusBarColor exists from API 21. Translucent status is cleared and system bar
        // backgrounds are enabled so the colour takes effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark44_ThemeDark));
        }

        setContentView(R.layout.activity_season_preview);

        toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            toolbar.setNavigationIcon(R.drawable.ic_close_white_24dp);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }

        tvEpisodesCount = findViewById(R.id.episodes_count);
        tvSeasonNr = findViewById(R.id.season_nr);
        seasonDescription = findViewById(R.id.season_description);
        quickInfo = findViewById(R.id.quick_info2);
        backgroundBanner = findViewById(R.id.background_banner);

        // The recycler, its list and its adapter must exist before onResume fills the episodes.
        setupTvSeasonsRecycler();

        // Saved state is used when it has the keys that onSaveInstanceState writes; otherwise the
        // intent extras are read, each defaulting to 0.
        if (savedInstanceState == null || !savedInstanceState.containsKey("showId")) {
            Intent intent = getIntent();
            tvShowId = intent.getIntExtra(App.PARAMETER_ID, 0);
            seasonNr = intent.getIntExtra(App.PARAMETER_NR, 0);
        } else {
            tvShowId = savedInstanceState.getInt("showId");
            seasonNr = savedInstanceState.getInt("seasonNr");
        }

        Log.d("tv-series-debug", "ShowId: " + tvShowId + ", season nr: " + seasonNr);

        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mFirebaseAnalytics.setCurrentScreen(this,"Season Preview", null);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("showId", tvShowId);
        outState.putInt("seasonNr", seasonNr);
    }

    @Override
    protected void onResume() {
        super.onResume();

        final SQLiteDatabase db = App.getInstance().getDatabase();
        // Reloaded on every resume, so returning to this screen shows the current database
        // contents.
        TvShow tvShowDb = new TvShowModel(db).getTvShow(tvShowId);

        // Id 0 means no id was passed, and a null show means it is not in the database; either way
        // the screen closes and the rest is skipped.
        if (tvShowId == 0 || tvShowDb == null) {
            Toast.makeText(SeasonPreviewActivity.this, "Show loading error", Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        if (toolbar != null) toolbar.setTitle(tvShowDb.getTitle());
        // Zero-padded to two digits: season 3 shows as S03 and season 12 as S12.
        tvSeasonNr.setText(String.format(Locale.getDefault(), "S%02d", seasonNr));

        Season season = null;
        // Takes the first season with a matching number. If none matches, only the title and
        // season label are set.
        for (Season s : tvShowDb.getSeasons()) {
            if (s.getSeasonNumber() == seasonNr) {
                season = s;
                break;
            }
        }

        if (season != null) {
            // The poster URL is the library's w342 image base joined with the season's poster
            // path.
            Glide.with(this)
                    .load(TheMovieDataBase.IMAGE_BASE_w342_URL + season.getPoster())
                    .into(backgroundBanner);

            episodes.clear();
            episodes.addAll(season.getEpisodes());
            adapter.notifyDataSetChanged();
            tvEpisodesCount.setText(String.valueOf(episodes.size()));
            seasonDescription.setText(season.getOverview());
            // For example, a show titled "Lost" at season 2 reads "Lost, Season 2".
            quickInfo.setText(String.format(Locale.getDefault(), "%s, Season %d", tvShowDb.getTitle(), season.getSeasonNumber()));
        }
    }

    private void setupTvSeasonsRecycler() {
        RecyclerView listEpisodes = findViewById(R.id.tv_episodes_list);
        listEpisodes.setNestedScrollingEnabled(false);
        listEpisodes.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        listEpisodes.setItemAnimator(new DefaultItemAnimator());

        episodes = new ArrayList<>();

        // Episode clicks are accepted but do nothing.
        adapter = new EpisodePreviewAdapter(this, episodes, new EpisodePreviewAdapter.OnListInteraction() {
            @Override
            public void onClick(Episode episode) {

            }
        });

        listEpisodes.setAdapter(adapter);
    }
}
