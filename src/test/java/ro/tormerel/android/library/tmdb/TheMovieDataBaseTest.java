/*
 * Drives TheMovieDataBase and its TmdbApiParser together: each request method returns a raw
 * answer, which the matching parser call turns into Tv, TvShow, Season, Episode or Genre objects.
 * The expected ids, titles and paths are those of the answers the client gets for these ids, and
 * dates are compared with day, relative to today. Most tests pass a request's return value
 * straight to the parser; callbacksDeliverOnTheActivity uses the callback forms of a client built
 * with an Activity.
 */
package ro.tormerel.android.library.tmdb;

import android.app.Activity;
import android.content.Context;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import ro.tormerel.android.library.tmdb.classes.Episode;
import ro.tormerel.android.library.tmdb.classes.Genre;
import ro.tormerel.android.library.tmdb.classes.Season;
import ro.tormerel.android.library.tmdb.classes.Tv;
import ro.tormerel.android.library.tmdb.classes.TvShow;
import ro.tormerel.android.library.tmdb.classes.TvStatus;
import ro.tormerel.android.tvseriescollector.AppTestCase;
import ro.tormerel.android.tvseriescollector.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class TheMovieDataBaseTest extends AppTestCase {

    private final Context context = RuntimeEnvironment.getApplication();
    private final TheMovieDataBase tmdb = new TheMovieDataBase(context.getString(R.string.tmdb_api_key));
    private final TmdbApiParser parser = tmdb.getParser();

    private static long day(int days) {
        // day(0) is local midnight today and day(-5) is local midnight five days earlier, the form
        // in which the parser's air dates are expected.
        return LocalDate.now().plusDays(days).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    private static List<Integer> ids(List<? extends Tv> shows) {
        List<Integer> ids = new ArrayList<>();
        for (Tv show : shows) {
            ids.add(show.getTmdbId());
        }
        return ids;
    }

    @Test
    public void searchFindByImdbIdAndPopularGiveTheShows() throws Exception {
        List<TvShow> found = parser.searchCall(tmdb.searchTv("quiet orchard"));
        assertEquals(1, found.size());
        TvShow show = found.get(0);
        assertEquals(71005, show.getTmdbId());
        assertEquals("The Quiet Orchard", show.getTitle());
        assertEquals("/tqoPoster.jpg", show.getCoverFileName());

        // An unknown IMDb id must give an empty list, not null or an exception.
        assertEquals(Arrays.asList(71004), ids(parser.findCall(tmdb.getTvFromImdb("tt7025614"))));
        assertEquals(0, parser.findCall(tmdb.getTvFromImdb("tt0000001")).size());
        // Popular shows keep the order of the answer, not the order of their ids.
        assertEquals(Arrays.asList(71001, 71003, 71002, 71004, 71005),
                ids(parser.popularTvShowsDataCall(tmdb.getPopularTvShows(1))));
    }

    @Test
    public void detailsParseToTheShowWithItsSeasonSkeleton() {
        // Details fill the show's fields and one Season per season, with its episode count and its
        // episodes, so getEpisode(5) already exists, and already carries the season id, without a
        // season request.
        Tv airing = parser.jsonToTv(context, tmdb.getTvSeries(71001));
        assertEquals("The Lantern Keepers", airing.getTitle());
        assertEquals("/lkpBackdrop.jpg", airing.getBackCoverFile());
        assertEquals(TvStatus.STATUS_AIRING, airing.getStatus());
        assertEquals(day(-760), airing.getFirstAirDate());
        assertEquals(day(-5), airing.getLastAriDate());
        assertEquals("Harborline", airing.getNetwork().getName());
        Episode next = airing.getNextEpisode();
        assertEquals("S03E03", next.getTitle());
        assertEquals(day(2), next.getAiringDate());
        assertEquals("Mystery", airing.getGenres().get(1).getName());
        Season third = airing.getSeasons().get(2);
        assertEquals(7100103, third.getTmdbId());
        assertEquals(71001, third.getShowTmdbId());
        assertEquals(5, third.getEpisodesNr());
        assertEquals(7100103, third.getEpisode(5).getSeasonTmdbId());

        // An ended show has no next episode, and its first listed season has number 1.
        Tv ended = parser.jsonToTv(context, tmdb.getTvSeries(71005));
        assertEquals(TvStatus.STATUS_ENDED, ended.getStatus());
        assertNull(ended.getNextEpisode());
        assertEquals(2, ended.getSeasons().size());
        assertEquals(1, ended.getSeasons().get(0).getSeasonNumber());
    }

    @Test
    public void aSeasonParsesWithItsEpisodes() throws Exception {
        // A season request also fills the poster and each episode's title, air date and cover.
        Season season = parser.jsonToSeason(tmdb.getTvSeason(71001L, 3));
        assertEquals(7100103, season.getTmdbId());
        assertEquals(3, season.getSeasonNumber());
        assertEquals(71001, season.getShowTmdbId());
        assertEquals("/lkpS03.jpg", season.getPoster());
        assertEquals(5, season.getEpisodesNr());
        Episode aired = season.getEpisode(1);
        assertEquals("The Return", aired.getTitle());
        assertEquals(day(-12), aired.getAiringDate());
        assertEquals("/lkpS03E01.jpg", aired.getCover());
        assertEquals(7100103, aired.getSeasonTmdbId());
        // An episode without a cover keeps null rather than an empty path.
        assertNull(season.getEpisode(3).getCover());
    }

    @Test
    public void genresAndSeasonChangesParse() {
        List<Genre> genres = parser.tvGenreList(tmdb.getTvGenereList());
        assertEquals(16, genres.size());
        assertEquals(10759, genres.get(0).getTmdbId());
        assertEquals("Action & Adventure", genres.get(0).getName());

        // Ranges are ISO dates built from today, so each call asks about the last 70 or 1300 days.
        String today = LocalDate.now().toString();
        assertEquals(Arrays.asList(3), parser.tvSeriesChangesCall(
                tmdb.getTvSeriesChanges(71001, LocalDate.now().minusDays(70).toString(), today)));
        assertEquals(Arrays.asList(0, 1, 2), parser.tvSeriesChangesCall(
                tmdb.getTvSeriesChanges(71005, LocalDate.now().minusDays(1300).toString(), today)));
        // Null dates and a date that is not in ISO form must give the same list, [2].
        assertEquals(Arrays.asList(2), parser.tvSeriesChangesCall(tmdb.getTvSeriesChanges(71003, null, null)));
        assertEquals(Arrays.asList(2), parser.tvSeriesChangesCall(
                tmdb.getTvSeriesChanges(71003, "1.1.2020", today)));
    }

    @Test
    public void callbacksDeliverOnTheActivity() throws Exception {
        // The four requests all start before the single wait, and each AtomicReference lets a
        // callback publish its answer to the wait condition.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TheMovieDataBase client = new TheMovieDataBase(activity, activity.getString(R.string.tmdb_api_key));
        AtomicReference<List<Tv>> airing = new AtomicReference<>();
        AtomicReference<List<Tv>> airingWithCanada = new AtomicReference<>();
        AtomicReference<Tv> details = new AtomicReference<>();
        AtomicReference<Season> specials = new AtomicReference<>();
        client.getAiringTvShows(null, airing::set);
        // Passing "CA" adds show 71004 to the airing list that null gives.
        client.getAiringTvShows("CA", airingWithCanada::set);
        client.getTvDetailes(71003, details::set);
        client.getTvSeason(71005, 0, specials::set);
        waitFor("every answer", () -> airing.get() != null && airingWithCanada.get() != null
                && details.get() != null && specials.get() != null);

        assertEquals(Arrays.asList(71001, 71002), ids(airing.get()));
        assertEquals(Arrays.asList(71001, 71002, 71004), ids(airingWithCanada.get()));
        assertEquals("Starfall Freight", details.get().getTitle());
        assertEquals(7100500, specials.get().getTmdbId());
        assertEquals("Winter Special", specials.get().getEpisode(1).getTitle());
        assertEquals(day(-745), specials.get().getEpisode(1).getAiringDate());
    }

    @Test
    public void errorAnswersGiveEmptyResultsNotThePreviousAnswer() throws Exception {
        Tv found = parser.jsonToTv(context, tmdb.getTvSeries(71001));
        assertEquals(71001, found.getTmdbId());

        Tv missing = parser.jsonToTv(context, tmdb.getTvSeries(99999));
        // After a failed request the last response is empty, so a parse can't pick up the answer
        // left from show 71001.
        assertEquals(0, tmdb.getLastResponse().length());
        // jsonToTv still returns a Tv for a missing show, with id 0 and a null title, while
        // jsonToSeason returns null for a missing season.
        assertEquals(0, missing.getTmdbId());
        assertNull(missing.getTitle());
        assertNull(parser.jsonToSeason(tmdb.getTvSeason(71001L, 9)));

        TheMovieDataBase noKey = new TheMovieDataBase("");
        // A client whose key is the empty string must answer search and find with empty lists
        // rather than throwing.
        assertEquals(0, noKey.getParser().searchCall(noKey.searchTv("lantern")).size());
        assertEquals(0, noKey.getParser().findCall(noKey.getTvFromImdb("tt4710231")).size());
    }
}
