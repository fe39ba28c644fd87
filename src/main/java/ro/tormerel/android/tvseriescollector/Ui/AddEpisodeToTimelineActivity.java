/*
 * Logs a watched episode to the timeline. The user picks a watchlist show from a grid, a season
 * and an episode from two spinners, and a date and time. The OK button then stores the entry,
 * sends an analytics event and bumps the rating counter before closing. The grid's adapter holds
 * the chosen show, which the OK handler reads back. selectTvSeries rebuilds the season spinner for
 * that show and installs a listener that rebuilds the episode spinner whenever a season is picked.
 */
package ro.tormerel.android.tvseriescollector.Ui;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import ro.tormerel.android.library.tmdb.classes.Season;
import ro.tormerel.android.library.tmdb.classes.ShowSelection;
import ro.tormerel.android.library.tmdb.classes.TvShow;
import ro.tormerel.android.library.views.datetime.DateTimeHelper;
import ro.tormerel.android.library.views.datetime.View.DateViewPicker;
import ro.tormerel.android.library.views.datetime.View.TimeViewPicker;
import ro.tormerel.android.tvseriescollector.App;
import ro.tormerel.android.tvseriescollector.Models.AppRatingModel;
import ro.tormerel.android.tvseriescollector.Models.FirebaseManager;
import ro.tormerel.android.tvseriescollector.Models.TvShowModel;
import ro.tormerel.android.tvseriescollector.R;
import ro.tormerel.android.tvseriescollector.Ui.Fragments.Adapters.DialogTvSeriesSelectionAdapter;

public class AddEpisodeToTimelineActivity extends AppActivity {

    /**
     * This is set in onCreate over the app's shared database and used again later by the OK
     * handler.
     */
    private TvShowModel tvHelper;

    private GridView tvSeriesList;
    private Spinner season;
    private Spinner episode;
    private DateViewPicker editDate;
    private TimeViewPicker editTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_episode_to_watch_list);
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            toolbar.setTitle("");
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
        }

        tvSeriesList = findViewById(R.id.gridView2);
        season = findViewById(R.id.season);
        episode = findViewById(R.id.episode);
        editDate = findViewById(R.id.editDate);
        editTime = findViewById(R.id.editTime);
        Button btnOk = findViewById(R.id.btn_ok);

        // Get all shows and select the first one
        final ArrayList<TvShow> shows = new ArrayList<>();
        SQLiteDatabase db = App.getInstance().getDatabase();
        tvHelper = new TvShowModel(db);
        // Only shows on the watchlist are offered, so a show must be on the watchlist before its
        // episodes can be logged here.
        shows.addAll(tvHelper.getTvShows(ShowSelection.ON_WATCHLIST));

        final DialogTvSeriesSelectionAdapter adapter = new DialogTvSeriesSelectionAdapter(this, shows);
        tvSeriesList.setAdapter(adapter);
        tvSeriesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter records the position for the OK handler, and the tapped item is used
                // to rebuild the spinners.
                adapter.setSelectedShow(position);
                selectTvSeries((TvShow) tvSeriesList.getItemAtPosition(position));

            }
        });

        // This preloads the spinners with the first show's seasons, and they stay empty when there
        // are no shows. setSelectedShow is not called here, so the grid selection is left to the
        // adapter.
        if (shows.size() > 0) {
            selectTvSeries(shows.get(0));
        }


        Date date = new Date();
        // Both pickers start at the current moment, and the hour and minute are combined with the
        // date later, with seconds fixed at 0.
        editDate.setDate(date.getTime());
        editTime.setTime(date.getTime());

        if (btnOk != null) {
            btnOk.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    final TvShow selectedShow = adapter.getSelectedShow();
                    // Without a selected show nothing is saved, and the activity stays open so the
                    // user can choose one.
                    if (selectedShow == null) {
                        Toast.makeText(AddEpisodeToTimelineActivity.this, "Please select a Show from the list", Toast.LENGTH_LONG).show();
                        return;
                    }
                    // A show with no seasons logs nothing, but the activity still closes below.
                    if (selectedShow.getSeasons().size() > 0) {
                        // The season position indexes getSeasons() directly from 0, while the
                        // episode position is made 1-based for getEpisode. For example, season
                        // position 1 and episode position 0 pick the second stored season and its
                        // episode 1.
                        final int s = season.getSelectedItemPosition();
                        final int e = episode.getSelectedItemPosition()+1;

                        // Insert Episode into Timeline
                        tvHelper.addEpisodeToWatchListLog(selectedShow.getTmdbId(),
                                selectedShow.getSeasons().get(s).getTmdbId(),
                                selectedShow.getSeasons().get(s).getEpisode(e).getEpisodeNumber(),
                                selectedShow.getSeasons().get(s).getEpisode(e).getTitle(),
                                DateTimeHelper.getDate(
                                        editDate.getDay(),
                                        editDate.getMonth(),
                                        editDate.getYear(),
                                        editTime.getHour(),
                                        editTime.getMinute(),
                                        0));

                        // Track with Firebase
                        String code = String.format(Locale.US, "S%02dE%02d", selectedShow.getSeasons().get(s).getSeasonNumber(), selectedShow.getSeasons().get(s).getEpisode(e).getEpisodeNumber());
                        // The code uses the stored season and episode numbers, e.g. season 2
                        // episode 5 gives S02E05, and the show title goes with it.
                        FirebaseManager.getInstance().trackAddEpisodeEvent(AddEpisodeToTimelineActivity.this, selectedShow.getTitle(), code);

                        // Update Rate-me Rating
                        AppRatingModel ratingModel = new AppRatingModel(App.getSharedPrefs());
                        // Each logged episode counts toward the rate-me prompt kept in the app's
                        // shared preferences.
                        ratingModel.episodeAdded();
                    }
                    // The activity closes after a save, and also when the show has no seasons.
                    finish();
                }
            });
        }

        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // The screen is reported to analytics under a fixed name, whatever show is chosen.
        firebaseAnalytics.setCurrentScreen(this, "Episode to Timeline", null);
    }

    /**
     * Fills the season spinner for the given show and clears the episode spinner. The episode list
     * is filled only through the season selection listener, from the chosen season's episode
     * count.
     */
    private void selectTvSeries(final TvShow show) {
        String[] seasonNumbers = new String[show.getSeasons().size()];
        for (int i = 0; i < show.getSeasons().size(); i++) {
            // Labels come from the list position, not from the stored season number, so position 0
            // always shows S01.
            seasonNumbers[i] = String.format(Locale.US, "S%02d", i + 1);
        }

        ArrayAdapter<String> adapter;
        adapter = new ArrayAdapter<>(AddEpisodeToTimelineActivity.this, android.R.layout.simple_list_item_1, new String[0]);
        // The episode spinner is emptied first, so episodes of the previously chosen show cannot
        // stay listed.
        episode.setAdapter(adapter);

        adapter = new ArrayAdapter<>(AddEpisodeToTimelineActivity.this, android.R.layout.simple_list_item_1, seasonNumbers);
        season.setAdapter(adapter);

        // A new listener replaces the previous one and captures this show, so later season picks
        // read this show's seasons.
        season.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // The array size is the season's episode count, so a count of 0 leaves the episode
                // spinner empty.
                String[] episodeNumbers = new String[show.getSeasons().get(position).getEpisodesNr()];

                for (int i = 0; i < show.getSeasons().get(position).getEpisodesNr(); i++) {
                    // Like the season labels, episode labels count from 1 by position, e.g. a
                    // count of 3 gives E01, E02 and E03.
                    episodeNumbers[i] = String.format(Locale.US, "E%02d", i + 1);
                }

                ArrayAdapter<String> adapter = new ArrayAdapter<>(AddEpisodeToTimelineActivity.this, android.R.layout.simple_list_item_1, episodeNumbers);
                episode.setAdapter(adapter);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

    }
}
