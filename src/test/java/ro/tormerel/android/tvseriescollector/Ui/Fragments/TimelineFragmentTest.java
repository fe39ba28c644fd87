/*
 * Exercises the timeline tab. Watched episodes logged through the model appear newest day first,
 * each day under a header row, and a long-press menu removes one entry. An empty log shows its
 * empty state, and its add button needs a show on the watch list. openTab, list, laidOut and
 * rowText open a tab, lay out its RecyclerView and read one text view of a row. at builds the
 * timestamps written to the log, and day gives the header text expected for them.
 */
package ro.tormerel.android.tvseriescollector.Ui.Fragments;

import android.app.Activity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import ro.tormerel.android.library.views.datetime.DateTimeHelper;
import ro.tormerel.android.tvseriescollector.AppTestCase;
import ro.tormerel.android.tvseriescollector.R;
import ro.tormerel.android.tvseriescollector.SavedShows;
import ro.tormerel.android.tvseriescollector.Ui.AddEpisodeToTimelineActivity;
import ro.tormerel.android.tvseriescollector.Ui.MainNavigation2Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TimelineFragmentTest extends AppTestCase {

    static MainNavigation2Activity openTab(int tab) {
        MainNavigation2Activity activity = launch(MainNavigation2Activity.class);
        ((BottomNavigationView) activity.findViewById(R.id.navigation)).setSelectedItemId(tab);
        idle();
        return activity;
    }

    static RecyclerView list(Activity activity) {
        return laidOut(activity.findViewById(R.id.recycler_view));
    }

    static RecyclerView laidOut(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        return list;
    }

    static String rowText(RecyclerView list, int position, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    /**
     * Takes the current time moved by days, keeps only its day, month and year, and passes them
     * with the given hour and minute. So at(-1, 20, 30) is yesterday at 20:30, whatever time the
     * test runs.
     */
    private static long at(int days, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        return DateTimeHelper.getDate(c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.MONTH), c.get(Calendar.YEAR), hour, minute, 0);
    }

    /**
     * Uses the same pattern and default locale as the expected header rows; the tests pass at(d,
     * 0, 0) to get the header text for day d.
     */
    private static String day(long millis) {
        return new SimpleDateFormat("EEEE, dd LLL yyyy", Locale.getDefault()).format(millis);
    }

    /**
     * Searches the view tree depth first and returns the first ListView found, or null when there
     * is none.
     */
    private static ListView listIn(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = listIn(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void watchedEpisodesShowNewestFirstUnderDayHeadersAndRemoveDeletesOne() throws Exception {
        SavedShows.save(71001);
        model().addEpisodeToWatchListLog(71001, 7100103, 1, "The Return", at(-1, 20, 30));
        model().addEpisodeToWatchListLog(71001, 7100103, 2, "Brass and Glass", at(0, 9, 5));

        MainNavigation2Activity activity = openTab(R.id.navigation_timeline);
        RecyclerView list = list(activity);

        // Four rows: today's header, the 09:05 episode, yesterday's header, then the 20:30
        // episode. The newer entry comes first even though it was logged second.
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals(day(at(0, 0, 0)), rowText(list, 0, R.id.timeView));
        assertEquals("The Lantern Keepers", rowText(list, 1, R.id.titleView));
        assertEquals("S03E02 Brass and Glass", rowText(list, 1, R.id.textView));
        assertEquals("09:05", rowText(list, 1, R.id.timeView).trim());
        assertEquals(day(at(-1, 0, 0)), rowText(list, 2, R.id.timeView));
        assertEquals("S03E01 The Return", rowText(list, 3, R.id.textView));
        assertFalse(shown(activity, R.id.empty_state));

        assertTrue(list.findViewHolderForAdapterPosition(1).itemView.performLongClick());
        // The long press opens a popup window rather than a dialog, so the menu list is dug out of
        // the latest popup's content view.
        ListView menu = listIn(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        assertEquals("Remove entry", ((MenuItem) menu.getAdapter().getItem(0)).getTitle().toString());
        menu.performItemClick(null, 0, 0);
        idle();
        // The list is laid out again because removal changes the adapter, and the holders read
        // below must be bound to the new rows.
        laidOut(list);

        // With its only entry gone, today's header disappears too, leaving yesterday's header and
        // the remaining episode.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("S03E01 The Return", rowText(list, 1, R.id.textView));
        assertEquals(2, model().getLogEntrys().size());
        assertEquals("The Return", model().getLogEntrys().get(1).getEpisodeTitle());
    }

    @Test
    public void emptyTimelineShowsItsEmptyStateAndTheButtonNeedsAShowOnTheWatchlist() throws Exception {
        MainNavigation2Activity activity = openTab(R.id.navigation_timeline);

        assertTrue(shown(activity, R.id.empty_state));
        assertEquals(activity.getString(R.string.empty_state_timeline), text(activity, R.id.txt_empty_state));

        // With no saved show the button only toasts and starts no activity. Once a show is saved,
        // the same button opens the add-episode screen.
        activity.findViewById(R.id.fab).performClick();
        assertEquals("You do not have any series on watch list.", lastToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        SavedShows.save(71001);
        activity.findViewById(R.id.fab).performClick();
        assertEquals(AddEpisodeToTimelineActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
