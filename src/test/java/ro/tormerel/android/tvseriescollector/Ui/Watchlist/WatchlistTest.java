/*
 * Checks the watchlist screens: taking a show off through its row's delete icon, adding shows from
 * the off-list list while both lists refresh, the entry preview's toggle button, and an entry
 * opened without a show id. laidOut sizes a RecyclerView to 1000 by 3000 so its positions have
 * view holders, and rowText reads one TextView from a laid-out row. After a change, the lists are
 * laid out again before rows are read, because view holders follow the last layout pass.
 */
package ro.tormerel.android.tvseriescollector.Ui.Watchlist;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import ro.tormerel.android.library.tmdb.classes.ShowSelection;
import ro.tormerel.android.tvseriescollector.AppTestCase;
import ro.tormerel.android.tvseriescollector.R;
import ro.tormerel.android.tvseriescollector.SavedShows;
import ro.tormerel.android.tvseriescollector.Ui.MainNavigation2Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WatchlistTest extends AppTestCase {

    private static RecyclerView laidOut(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        return list;
    }

    private static String rowText(RecyclerView list, int position, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void theDeleteIconTakesAShowOffTheWatchlist() throws Exception {
        SavedShows.save(71001, 71002);
        WatchListActivity activity = launch(WatchListActivity.class);
        ListView list = activity.findViewById(R.id.listView);
        assertEquals(2, list.getAdapter().getCount());

        // getView builds row 0 directly, and its delete icon is clicked as a tap would be.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Copper Valley Kitchen", ((TextView) row.findViewById(R.id.tvSeries_title)).getText().toString());
        row.findViewById(R.id.delete).performClick();

        // Removal changes the watchlist only: the show stays stored, the adapter drops to one row
        // and one show is left on the watchlist.
        assertEquals("Copper Valley Kitchen is removed from your watch list", lastToast());
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(0, model().isSeriesOnWatchList(71002));
        assertNotNull(model().getTvShow(71002));
        assertEquals(1, model().getTvShows(ShowSelection.ON_WATCHLIST).size());
    }

    @Test
    public void tappingAShowOffTheWatchlistAddsItAndRefreshesBothLists() throws Exception {
        SavedShows.save(71001, 71002, 71003);
        // Two shows are taken off first, which leaves one on the watchlist strip and two in the
        // other list.
        model().removeShowFromWatchList(71002);
        model().removeShowFromWatchList(71003);
        AddTVSeriesOnWatchlistActivity activity = launch(AddTVSeriesOnWatchlistActivity.class);
        RecyclerView strip = laidOut(activity.findViewById(R.id.linear_list));
        RecyclerView others = laidOut(activity.findViewById(R.id.list));

        assertEquals(1, strip.getAdapter().getItemCount());
        assertEquals("The Lantern Keepers", rowText(strip, 0, R.id.tvSeries_title));
        assertEquals(2, others.getAdapter().getItemCount());
        assertEquals("Copper Valley Kitchen", rowText(others, 0, R.id.tvSeries_title));
        // Rows in the other list show a season count, 2 seasons for Copper Valley Kitchen.
        assertEquals("2 seasons", rowText(others, 0, R.id.season_count));

        // A click adds the show; both lists are then laid out again so their new rows get view
        // holders.
        others.findViewHolderForAdapterPosition(0).itemView.performClick();
        laidOut(strip);
        laidOut(others);

        // The added show appears at position 0 of the strip and leaves the other list, where
        // Starfall Freight moves up to position 0.
        assertTrue(model().isSeriesOnWatchList(71002) > 0);
        assertEquals(2, strip.getAdapter().getItemCount());
        assertEquals("Copper Valley Kitchen", rowText(strip, 0, R.id.tvSeries_title));
        assertEquals(1, others.getAdapter().getItemCount());
        assertEquals("Starfall Freight", rowText(others, 0, R.id.tvSeries_title));
        assertFalse(shown(activity, R.id.lbl_no_items));

        // Adding the last show empties the other list and brings up the no-items label; only
        // adapter counts are read, so no new layout is needed.
        others.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(3, strip.getAdapter().getItemCount());
        assertEquals(0, others.getAdapter().getItemCount());
        assertTrue(shown(activity, R.id.lbl_no_items));
    }

    @Test
    public void anEntryShowsItsShowAndTheButtonTogglesItsWatchlistMembership() throws Exception {
        SavedShows.save(71005);
        // The entry preview is reached the way a user reaches it: a tap on the poster in the main
        // screen's strip, whose started intent is then launched.
        MainNavigation2Activity main = launch(MainNavigation2Activity.class);
        laidOut(main.findViewById(R.id.linear_list)).findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.episode_poster).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        ActivityController<WatchlistEntryPreviewActivity> controller =
                Robolectric.buildActivity(WatchlistEntryPreviewActivity.class, intent).setup();
        // idle runs after setup so work queued while the screen was created is done before the
        // texts are read.
        idle();
        WatchlistEntryPreviewActivity activity = controller.get();

        assertEquals("The Quiet Orchard", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());
        assertEquals("A hedgehog and a field mouse look after an old orchard through the turning seasons.",
                text(activity, R.id.txt_description));
        // With no dates known, the top date field is empty and the bottom one reads Unknown.
        assertEquals("", text(activity, R.id.txt_date_top));
        assertEquals("Unknown", text(activity, R.id.txt_date_bottom));
        assertEquals("On watchlist", text(activity, R.id.btn_watchlist_toggle));

        activity.findViewById(R.id.btn_watchlist_toggle).performClick();
        assertEquals("Add to watchlist", text(activity, R.id.btn_watchlist_toggle));
        assertEquals("The Quiet Orchard was removed from your watchlist", lastToast());
        assertEquals(0, model().isSeriesOnWatchList(71005));
        // A pause and a resume must keep the label in step with the stored watchlist state.
        controller.pause().resume();
        assertEquals("Add to watchlist", text(activity, R.id.btn_watchlist_toggle));

        activity.findViewById(R.id.btn_watchlist_toggle).performClick();
        assertEquals("On watchlist", text(activity, R.id.btn_watchlist_toggle));
        assertEquals("The Quiet Orchard was added to your watchlist", lastToast());
        assertTrue(model().isSeriesOnWatchList(71005) > 0);
    }

    @Test
    public void anEntryWithoutAShowIdCloses() {
        // Launched with no intent extras, the screen has no show id and must finish at once.
        WatchlistEntryPreviewActivity activity = launch(WatchlistEntryPreviewActivity.class);

        assertTrue(activity.isFinishing());
    }
}
