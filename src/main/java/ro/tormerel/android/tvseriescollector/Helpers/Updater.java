/*
 * Runs data maintenance tasks against the app's database, using the given activity for resources,
 * the network check and the UI thread. updateToDbVersion2 fetches every season of every stored
 * show again from TheMovieDataBase and saves it, reporting progress for each season.
 * updateGenreTable fills the genre table from the service, or from a bundled JSON file when the
 * device is offline. loadBackupModel wraps a database file at any path in a TvShowModel.
 */
package ro.tormerel.android.tvseriescollector.Helpers;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import ro.tormerel.android.library.debug.Logs;
import ro.tormerel.android.library.networking.NetworkHelper;
import ro.tormerel.android.library.tmdb.TheMovieDataBase;
import ro.tormerel.android.library.tmdb.classes.Genre;
import ro.tormerel.android.library.tmdb.classes.Season;
import ro.tormerel.android.library.tmdb.classes.ShowSelection;
import ro.tormerel.android.library.tmdb.classes.TvShow;
import ro.tormerel.android.tvseriescollector.App;
import ro.tormerel.android.tvseriescollector.Models.GenreModel;
import ro.tormerel.android.tvseriescollector.Models.TvShowModel;
import ro.tormerel.android.tvseriescollector.R;

public class Updater {

    private Activity mContext;

    public Updater(Activity context) {
        this.mContext = context;
    }

    /**
     * Receives update progress messages
     */
    public interface OnUpdateListener {
        void onProgress(String text);
    }

    /**
     * Updates database to version 2 as the same time updating some data
     */
    public void updateToDbVersion2(final OnUpdateListener listener) {
        TheMovieDataBase tmdb = new TheMovieDataBase(mContext.getResources().getString(R.string.tmdb_api_key));
        SQLiteDatabase db = App.getInstance().getDatabase();
        TvShowModel tvShowModel = new TvShowModel(db);

        // Each season is requested by its show's tmdb id and its season number, and the parsed
        // result is saved through insertSeason.
        for (TvShow tvShow : tvShowModel.getTvShows(ShowSelection.ALL)) {
            for (Season season : tvShow.getSeasons()) {
                try {
                    Season updatedSeason = tmdb.getParser().jsonToSeason(
                            tmdb.getTvSeason(tvShow.getTmdbId(), season.getSeasonNumber()));

                    // Progress is sent directly on the current thread, unlike reportProgress,
                    // which posts to the UI thread.
                    listener.onProgress("Update: Season " + season.getSeasonNumber() + " of " + tvShow.getTitle());
                    tvShowModel.insertSeason(updatedSeason);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Fills the genre table from the server response, or from the bundled file when offline
     */
    public void updateGenreTable() throws IOException {
        TheMovieDataBase tmdb = new TheMovieDataBase(mContext.getResources().getString(R.string.tmdb_api_key));
        JSONObject response = null;
        // When offline, the raw genres resource is read as UTF-8 into a string in chunks of 1024
        // characters.
        if (!NetworkHelper.isOnline(mContext)) {
            InputStream is = mContext.getResources().openRawResource(R.raw.genres);
            Writer writer = new StringWriter();
            char[] buffer = new char[1024];
            try {
                Reader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                int n;
                while ((n = reader.read(buffer)) != -1) {
                    writer.write(buffer, 0, n);
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                // Returning here, or after a parse failure below, leaves the genre table
                // untouched.
                return;
            } finally {
                // The stream is closed whether reading succeeds or throws; an IOException from
                // reading still propagates to the caller.
                is.close();
            }
            try {
                response = new JSONObject(writer.toString());
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
            Logs.d("tv-series-debug", "Loading from local");
        } else {
            response = tmdb.getTvGenereList();
            Logs.d("tv-series-debug", "Loading online");
        }

        // The response from either source goes through the same parser.
        List<Genre> genres = tmdb.getParser().tvGenreList(response);

        for (int i = 0; i < genres.size(); i++) {
            // Each genre is written separately through GenreModel.insert.
            GenreModel.insert(App.getInstance().getDatabase(), genres.get(i));
        }
    }

    /**
     * Opens (or creates) a SQLiteDatabase from the given file path and returns
     * a TvShowModel based on this database.
     */
    public TvShowModel loadBackupModel(String path) {
        // A missing file is created as an empty database, so a wrong path yields a model with no
        // tables rather than an error.
        SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(new File(path), null);
        return new TvShowModel(database);
    }

    /**
     * Pushes a progress message to the listener on the UI thread.
     */
    private void reportProgress(final OnUpdateListener listener, final String text) {
        // Posting through runOnUiThread lets a listener that touches views be called from a
        // background thread.
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.onProgress(text);
            }
        });
    }
}
