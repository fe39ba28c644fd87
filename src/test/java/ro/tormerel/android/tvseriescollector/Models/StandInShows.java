package ro.tormerel.android.tvseriescollector.Models;

import ro.tormerel.android.library.tmdb.TheMovieDataBase;
import ro.tormerel.android.library.tmdb.classes.Tv;
import ro.tormerel.android.tvseriescollector.App;
import ro.tormerel.android.tvseriescollector.R;

/** Saves a show of the TMDB stand-in the way the app does, without the one-second pauses. */
public final class StandInShows {
    private StandInShows() {}

    public static Tv fetch(int tmdbId) throws Exception {
        App app = App.getInstance();
        TheMovieDataBase tmdb = new TheMovieDataBase(app.getString(R.string.tmdb_api_key));
        Tv tv = tmdb.getParser().jsonToTv(app, tmdb.getTvSeries(tmdbId));
        for (int i = 0; i < tv.getSeasons().size(); i++) {
            int number = tv.getSeasons().get(i).getSeasonNumber();
            tv.getSeasons().set(i, tmdb.getParser().jsonToSeason(tmdb.getTvSeason(tmdbId, number)));
        }
        return tv;
    }

    /** Saves the show and puts it on the watchlist. */
    public static void save(int... tmdbIds) throws Exception {
        TvShowModel model = new TvShowModel(App.getInstance().getDatabase());
        for (int id : tmdbIds) {
            model.insertTvShow(fetch(id));
            model.addShowToWatchList(id, System.currentTimeMillis(), 0, 1);
        }
    }
}
