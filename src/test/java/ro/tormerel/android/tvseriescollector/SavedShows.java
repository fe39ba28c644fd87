/*
 * Helpers that put the app's database into a chosen state the way the app itself would. Genres
 * come from the TMDB genre list, and shows are fetched in full, season by season, then written
 * through TvShowModel and put on the watch list. Each call builds a new TheMovieDataBase with the
 * key from the app's resources, so calls share no client state. year and day turn an offset in
 * days from today into values that tests compare with screen text and stored times.
 */
package ro.tormerel.android.tvseriescollector;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONException;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.time.ZoneId;

import ro.tormerel.android.library.tmdb.TheMovieDataBase;
import ro.tormerel.android.library.tmdb.classes.Genre;
import ro.tormerel.android.library.tmdb.classes.Tv;
import ro.tormerel.android.tvseriescollector.Models.GenreModel;
import ro.tormerel.android.tvseriescollector.Models.TvShowModel;

/** Brings the app's database to a known state through its own model and TMDB client. */
public final class SavedShows {
    private SavedShows() {}

    /** Fills the genre table from TMDB, as the app's first start does. */
    public static void loadGenres() {
        SQLiteDatabase db = App.getInstance().getDatabase();
        TheMovieDataBase tmdb = tmdb();
        // The parser turns the raw genre response into Genre objects, and each one is inserted on
        // its own into the app's database.
        for (Genre genre : tmdb.getParser().tvGenreList(tmdb.getTvGenereList())) {
            GenreModel.insert(db, genre);
        }
    }

    public static TheMovieDataBase tmdb() {
        // A new client is built on every call, using the key from the app's string resources.
        return new TheMovieDataBase(RuntimeEnvironment.getApplication().getString(R.string.tmdb_api_key));
    }

    /** Saves stand-in shows as TvShowModel.getTvSeriesData does, without its pause between seasons. */
    public static void save(int... ids) throws JSONException {
        Context context = RuntimeEnvironment.getApplication();
        TheMovieDataBase tmdb = tmdb();
        TvShowModel model = new TvShowModel(App.getInstance().getDatabase());
        for (int id : ids) {
            Tv tv = tmdb.getParser().jsonToTv(context, tmdb.getTvSeries(id));
            // Each season entry is replaced in place by the season fetched on its own. The lookup
            // uses the number the entry carries, not its index, so a list that starts at season 0
            // still fetches the right seasons.
            for (int i = 0; i < tv.getSeasons().size(); i++) {
                int number = tv.getSeasons().get(i).getSeasonNumber();
                tv.getSeasons().set(i, tmdb.getParser().jsonToSeason(tmdb.getTvSeason(id, number)));
            }
            model.insertTvShow(tv);
            // The watch-list entry is added only after insertTvShow has stored the show, and it is
            // stamped with the current time.
            model.addShowToWatchList(id, System.currentTimeMillis(), 0, 1);
        }
    }

    /** The year, as the screens print it, of the day that lies the given number of days from today. */
    public static String year(int days) {
        // An offset that crosses a year end moves the year too: five days from the second-last day
        // of a year gives the next year's number.
        return String.valueOf(LocalDate.now().plusDays(days).getYear());
    }

    /** Midnight, in the device time zone, of the day that lies the given number of days from today. */
    public static long day(int days) {
        // This uses the system default zone, so the value is local midnight. With days = 0 it is
        // the start of today, not the current instant.
        return LocalDate.now().plusDays(days).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }
}
