/*
 * Checks the preview screen of a stored show, the step into one season's episodes, and the menu
 * actions for the watchlist and for deleting. Each test first loads genres, then saves shows and
 * opens preview with the show id as the id extra. Expected dates and years come from
 * SavedShows.day and SavedShows.year and are formatted with DateTimeHelper, so the expected texts
 * follow the day the test runs. laidOut sizes a RecyclerView to 1000 by 4000 so its rows have view
 * holders, and text reads a TextView inside a given row.
 */
package ro.tormerel.android.tvseriescollector.Ui;

import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import ro.tormerel.android.library.tmdb.TheMovieDataBase;
import ro.tormerel.android.library.views.datetime.DateTimeHelper;
import ro.tormerel.android.tvseriescollector.AppTestCase;
import ro.tormerel.android.tvseriescollector.R;
import ro.tormerel.android.tvseriescollector.SavedShows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TvSeriesPreviewActivityTest extends AppTestCase {

    /**
     * Runs before every test so the quick-info line can name genres such as Drama and Animation.
     */
    @Before
    public void loadGenres() {
        SavedShows.loadGenres();
    }

    private static TvSeriesPreviewActivity preview(int id) {
        return launch(TvSeriesPreviewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TvSeriesPreviewActivity.class).putExtra("id", id));
    }

    private static RecyclerView laidOut(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        return list;
    }

    /**
     * Overload that takes a row view instead of an activity, so RecyclerView rows are read the
     * same way as whole screens.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheSavedShowAndASeasonOpensWithItsEpisodes() throws Exception {
        SavedShows.save(71001);
        TvSeriesPreviewActivity activity = preview(71001);
        assertEquals("The Lantern Keepers", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());
        assertEquals("Three siblings inherit a lighthouse whose lamp reveals ships that sank a century ago.",
                text(activity, R.id.season_description));
        assertEquals("3", text(activity, R.id.seasons_count));
        // The next episode is two days ahead in the format dd LLL yyyy; the airing interval joins
        // year(-760) and year(16) with " - ".
        assertEquals(DateTimeHelper.dateToStr(SavedShows.day(2), "dd LLL yyyy"), text(activity, R.id.nextEpisode));
        assertEquals(SavedShows.year(-760) + " - " + SavedShows.year(16), text(activity, R.id.airing_interval));
        // The two spaces on each side of the bar are part of the expected text.
        assertTrue(text(activity, R.id.quick_info2).startsWith("Airing  |  Drama"));

        RecyclerView seasons = laidOut(activity.findViewById(R.id.tv_seasons_list));
        // Three seasons are listed; the third row shows S03, its title and 5 episodes, and a click
        // on it must start SeasonPreviewActivity.
        assertEquals(3, seasons.getAdapter().getItemCount());
        View third = seasons.findViewHolderForAdapterPosition(2).itemView;
        assertEquals("S03", text(third, R.id.short_nr));
        assertEquals("Season 3", text(third, R.id.tvSeries_title));
        assertEquals("5 episodes", text(third, R.id.season_count));
        third.performClick();

        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(SeasonPreviewActivity.class.getName(), opened.getComponent().getClassName());
        // The started intent is launched unchanged, so the season screen gets exactly what the
        // preview passed.
        SeasonPreviewActivity season = launch(SeasonPreviewActivity.class, opened);
        assertEquals("S03", text(season, R.id.season_nr));
        assertEquals("5", text(season, R.id.episodes_count));
        assertEquals("Season 3 of The Lantern Keepers.", text(season, R.id.season_description));
        assertEquals("The Lantern Keepers, Season 3", text(season, R.id.quick_info2));
        RecyclerView episodes = laidOut(season.findViewById(R.id.tv_episodes_list));
        assertEquals(5, episodes.getAdapter().getItemCount());
        View first = episodes.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("The Return", text(first, R.id.title));
        // An episode row joins E01 with a date 12 days back, in a format with a comma, unlike the
        // preview's nextEpisode field.
        assertEquals("E01 / " + DateTimeHelper.dateToStr(SavedShows.day(-12), "dd LLL, yyyy"), text(first, R.id.quick_info));
        assertEquals("Episode 1 of season 3 of The Lantern Keepers.", text(first, R.id.overview));
    }

    @Test
    public void nextEpisodeReadsEndedForAnEndedShowAndUnknownWithoutADate() throws Exception {
        SavedShows.save(71005);
        // An ended show reads Ended in place of a date, while its season count and airing years
        // are still shown.
        TvSeriesPreviewActivity ended = preview(71005);
        assertEquals("Ended", text(ended, R.id.nextEpisode));
        assertEquals("2", text(ended, R.id.seasons_count));
        assertEquals(SavedShows.year(-1100) + " - " + SavedShows.year(-709), text(ended, R.id.airing_interval));
        assertTrue(text(ended, R.id.quick_info2).startsWith("Ended  |  Animation"));

        TheMovieDataBase tmdb = SavedShows.tmdb();
        // This show is stored straight through the parser instead of SavedShows.save and has no
        // next-episode date, which the field shows as Unknown.
        model().insertTvShow(tmdb.getParser().jsonToTv(RuntimeEnvironment.getApplication(), tmdb.getTvSeries(71002)));
        assertEquals("Unknown", text(preview(71002), R.id.nextEpisode));
    }

    @Test
    public void theMenuTogglesTheWatchlistAndDeletesTheShow() throws Exception {
        SavedShows.save(71001);
        TvSeriesPreviewActivity activity = preview(71001);
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        // A saved show starts on the watchlist, so only the remove item is visible.
        assertFalse(menu.findItem(R.id.add_from_playlist).isVisible());

        // performIdentifierAction runs the menu handler as a tap would; each toggle stores the
        // change, shows a toast and swaps which item is visible.
        menu.performIdentifierAction(R.id.remove_from_playlist, 0);
        assertEquals("The Lantern Keepers was removed from your watchlist", lastToast());
        assertEquals(0, model().isSeriesOnWatchList(71001));
        assertTrue(menu.findItem(R.id.add_from_playlist).isVisible());
        assertFalse(menu.findItem(R.id.remove_from_playlist).isVisible());

        menu.performIdentifierAction(R.id.add_from_playlist, 0);
        assertEquals("The Lantern Keepers was added to your watchlist", lastToast());
        assertTrue(model().isSeriesOnWatchList(71001) > 0);
        assertTrue(menu.findItem(R.id.remove_from_playlist).isVisible());

        // Deleting finishes the screen and removes the show, its season episodes and its watchlist
        // entry.
        menu.performIdentifierAction(R.id.delete, 0);
        assertTrue(activity.isFinishing());
        assertNull(model().getTvShow(71001));
        assertEquals(0, model().getSeasonEpisodes(7100103, 3).size());
        assertEquals(0, model().isSeriesOnWatchList(71001));
    }
}
