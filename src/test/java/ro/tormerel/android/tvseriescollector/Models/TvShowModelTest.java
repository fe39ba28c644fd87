/*
 * Checks TvShowModel queries over a database filled by SavedShows.save with fixture shows known by
 * TMDB id. It covers the watchlist selection, the watch log grouped by day, upcoming episodes
 * within a window of months, removal of a show with everything tied to it, and refusal to log an
 * episode of a show off the watchlist. Helpers reduce results to titles or "id SxxEyy" codes for
 * compact comparison, and count rows with raw SQL. Times come from the local calendar through
 * DateTimeHelper.
 */
package ro.tormerel.android.tvseriescollector.Models;

import android.database.Cursor;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import ro.tormerel.android.library.tmdb.classes.Episode;
import ro.tormerel.android.library.tmdb.classes.ShowSelection;
import ro.tormerel.android.library.tmdb.classes.TvShow;
import ro.tormerel.android.library.views.datetime.DateTimeHelper;
import ro.tormerel.android.tvseriescollector.App;
import ro.tormerel.android.tvseriescollector.AppTestCase;
import ro.tormerel.android.tvseriescollector.Classes.EpisodeLogEntry;
import ro.tormerel.android.tvseriescollector.SavedShows;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class TvShowModelTest extends AppTestCase {

    /**
     * Season id used with show 71001. Log entries and episodes made with it report season 3.
     */
    private static final int LANTERN_S3 = 7100103;

    private static List<String> titles(List<TvShow> shows) {
        List<String> titles = new ArrayList<>();
        for (TvShow show : shows) {
            titles.add(show.getTitle());
        }
        return titles;
    }

    private static List<String> codes(List<EpisodeLogEntry> entries) {
        List<String> codes = new ArrayList<>();
        for (EpisodeLogEntry e : entries) {
            // Locale.US keeps the digits ASCII whatever the default locale is.
            codes.add(String.format(Locale.US, "%d S%02dE%02d", e.getTvShowTmdbId(), e.getSeasonNumber(), e.getEpisodeNumber()));
        }
        return codes;
    }

    /** Local time: days from today at the given hour. */
    private static long at(int days, int hour) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        // Month is Calendar's own value, passed unchanged. For example, at(-1, 12) is noon
        // yesterday.
        return DateTimeHelper.getDate(c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.MONTH), c.get(Calendar.YEAR), hour, 0, 0);
    }

    private static void addEpisode(int seasonTmdbId, int number, long airingDate) {
        Episode episode = new Episode(number, 0).setTitle("Extra " + number).setAiringDate(airingDate);
        episode.setSeasonTmdbId(seasonTmdbId);
        model().insertEpisode(episode);
    }

    private static int count(String table, String where) {
        // where is raw SQL, so "1" counts every row of the table.
        Cursor c = App.getInstance().getDatabase().rawQuery("SELECT count(*) FROM " + table + " WHERE " + where, null);
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        return n;
    }

    @Test
    public void showSelectionSplitsShowsByActiveWatchlistEntry() throws Exception {
        SavedShows.save(71001, 71002, 71003);
        TvShowModel model = model();
        // Removing 71003 leaves it saved but off the watchlist. All three lists below come in
        // title order.
        model.removeShowFromWatchList(71003);

        assertEquals(asList("Copper Valley Kitchen", "The Lantern Keepers"), titles(model.getTvShows(ShowSelection.ON_WATCHLIST)));
        assertEquals(asList("Starfall Freight"), titles(model.getTvShows(ShowSelection.NOT_ON_WATCHLIST)));
        assertEquals(asList("Copper Valley Kitchen", "Starfall Freight", "The Lantern Keepers"), titles(model.getTvShows(ShowSelection.ALL)));
        assertEquals(2, model.countSeriesOnWatchList());

        // Adding 71003 again creates a second entry, and the old inactive one is kept, which gives
        // two entries. isSeriesOnWatchList returns the new entry's id, and adding again while
        // active returns that same id.
        long again = model.addShowToWatchList(71003, System.currentTimeMillis(), 0, 1);
        assertEquals(again, model.isSeriesOnWatchList(71003));
        assertEquals(3, model.getTvShows(ShowSelection.ON_WATCHLIST).size());
        assertEquals(2, model.getWatchlistEntrys(71003).size());
        assertEquals(again, model.addShowToWatchList(71003, System.currentTimeMillis(), 0, 1));
    }

    @Test
    public void logEntriesComeNewestFirstUnderOneHeaderPerDay() throws Exception {
        SavedShows.save(71001);
        TvShowModel model = model();
        // Inserted out of time order, so that the sort by watch time shows.
        model.addEpisodeToWatchListLog(71001, LANTERN_S3, 1, "The Return", at(-3, 12));
        model.addEpisodeToWatchListLog(71001, LANTERN_S3, 3, "Undertow", at(0, 9));
        model.addEpisodeToWatchListLog(71001, LANTERN_S3, 2, "Brass and Glass", at(-1, 12));
        model.addEpisodeToWatchListLog(71001, LANTERN_S3, 4, "The Drowned Bell", at(0, 21));

        List<EpisodeLogEntry> log = model.getLogEntrys();

        List<Integer> types = new ArrayList<>();
        for (EpisodeLogEntry e : log) {
            types.add(e.entryType);
        }
        // Header rows (0, 2, 3) sit at positions 0, 3 and 5, each followed by that day's episodes
        // of type 1.
        assertEquals(asList(0, 1, 1, 2, 1, 3, 1), types);
        // Each header carries its day's midnight.
        assertEquals(at(0, 0), log.get(0).getWatchTime());
        assertEquals(at(-1, 0), log.get(3).getWatchTime());
        assertEquals(at(-3, 0), log.get(5).getWatchTime());
        assertEquals(asList("The Drowned Bell", "Undertow", "Brass and Glass", "The Return"),
                asList(log.get(1).getEpisodeTitle(), log.get(2).getEpisodeTitle(), log.get(4).getEpisodeTitle(), log.get(6).getEpisodeTitle()));
        EpisodeLogEntry newest = log.get(1);
        assertEquals("The Lantern Keepers", newest.getTvShowTitle());
        assertEquals(at(0, 21), newest.getWatchTime());
        assertEquals("71001 S03E04", codes(asList(newest)).get(0));
    }

    @Test
    public void nextEpisodesAreThoseOfShowsNotEndedFromTodayToTheEndOfTheWindow() throws Exception {
        SavedShows.save(71001, 71003, 71005);
        // The window ends one month from today. Episode 7, at that day's midnight, is included,
        // while episode 8, one millisecond later, is not. Episode 6 at today's midnight is
        // included, and the 71005 episode three days out is expected to be absent.
        Calendar end = Calendar.getInstance();
        end.add(Calendar.MONTH, 1);
        addEpisode(LANTERN_S3, 6, at(0, 0));
        addEpisode(LANTERN_S3, 7, DateTimeHelper.resetDate(end.getTimeInMillis()));
        addEpisode(LANTERN_S3, 8, DateTimeHelper.resetDate(end.getTimeInMillis()) + 1);
        addEpisode(7100502, 5, at(3, 0));

        List<EpisodeLogEntry> month = model().getNextEpisodes(1);
        // Ordered by airing date: the new episode 6 first, then fixture episodes 3 to 5, then
        // episode 7.
        assertEquals(asList("71001 S03E06", "71001 S03E03", "71001 S03E04", "71001 S03E05", "71001 S03E07"), codes(month));
        assertEquals("The Lantern Keepers", month.get(1).getTvShowTitle());
        assertEquals("Undertow", month.get(1).getEpisodeTitle());
        assertEquals(at(2, 0), month.get(1).getWatchTime());

        List<String> year = codes(model().getNextEpisodes(12));
        assertEquals(10, year.size());
        assertTrue(year.containsAll(asList("71001 S03E08", "71003 S02E01", "71003 S02E04")));
        // 0 months gives the same list as 12.
        assertEquals(year, codes(model().getNextEpisodes(0)));
    }

    @Test
    public void removingAShowTakesItsSeasonsEpisodesWatchlistAndLogWithIt() throws Exception {
        SavedShows.save(71001, 71002);
        TvShowModel model = model();
        // Both shows get a log entry, and 71001 is removed and re-added, so it has two watchlist
        // entries before it is deleted.
        model.addEpisodeToWatchListLog(71001, LANTERN_S3, 1, "The Return", at(-1, 20));
        model.addEpisodeToWatchListLog(71002, 7100202, 1, "Back to the Pass", at(-1, 21));
        model.removeShowFromWatchList(71001);
        model.addShowToWatchList(71001, System.currentTimeMillis(), 0, 1);

        model.removeTvShow(model.getTvShow(71001));

        assertNull(model.getTvShow(71001));
        assertFalse(model.seasonIsOnDatabase(7100101));
        assertEquals(0, count("tvseries_seasons", "show_tmdb_id = 71001"));
        assertEquals(0, count("tvseries_episodes", "season_tmdb_id IN (7100101, 7100102, 7100103)"));
        assertEquals(0, model.getWatchlistEntrys(71001).size());
        assertEquals(0, count("watch_list_log", "season_tmdb_id = " + LANTERN_S3));
        // Only 71002's entry and its day header remain.
        assertEquals(asList("71002 S02E01"), codes(model.getLogEntrys().subList(1, 2)));
        assertEquals(2, model.getLogEntrys().size());
        // The other show's seasons, episodes and watchlist entry are left untouched.
        assertEquals(2, model.getTvShow(71002).getSeasons().size());
        assertEquals(4, model.getSeasonEpisodes(7100202, 2).size());
        assertEquals(1, model.countSeriesOnWatchList());
    }

    @Test
    public void anEpisodeOfAShowOffTheWatchlistIsNotLogged() throws Exception {
        SavedShows.save(71001);
        TvShowModel model = model();
        model.removeShowFromWatchList(71001);

        // Logging for a show off the watchlist returns 0 and writes no row.
        assertEquals(0, model.addEpisodeToWatchListLog(71001, LANTERN_S3, 1, "The Return", at(0, 8)));
        assertEquals(0, count("watch_list_log", "1"));
        // An unknown id gives null.
        assertNull(model.getTvShow(0));
    }
}
