/*
 * Checks the next-episodes tab: which upcoming episodes it lists, in what order, and how it prints
 * the air date and the days left. Shows are saved through SavedShows, and the tab is opened with
 * TimelineFragmentTest's helpers. The second test shows that the next_episode_interval preference
 * limits how far ahead the list reaches, and that leaving the tab and coming back rebuilds the
 * list.
 */
package ro.tormerel.android.tvseriescollector.Ui.Fragments;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import ro.tormerel.android.tvseriescollector.App;
import ro.tormerel.android.tvseriescollector.AppTestCase;
import ro.tormerel.android.tvseriescollector.R;
import ro.tormerel.android.tvseriescollector.SavedShows;
import ro.tormerel.android.tvseriescollector.Ui.MainNavigation2Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static ro.tormerel.android.tvseriescollector.Ui.Fragments.TimelineFragmentTest.list;
import static ro.tormerel.android.tvseriescollector.Ui.Fragments.TimelineFragmentTest.openTab;
import static ro.tormerel.android.tvseriescollector.Ui.Fragments.TimelineFragmentTest.rowText;

public class CountdownNextFragmentTest extends AppTestCase {

    @Test
    public void upcomingEpisodesAreListedInAirOrderWithDaysLeft() throws Exception {
        SavedShows.save(71001, 71002, 71005);

        MainNavigation2Activity activity = openTab(R.id.navigation_next_episodes);
        RecyclerView list = list(activity);

        // Six rows are expected across the three saved shows, and the empty state stays hidden.
        assertEquals(6, list.getAdapter().getItemCount());
        assertFalse(shown(activity, R.id.empty_state));
        assertEquals("Copper Valley Kitchen", rowText(list, 0, R.id.titleView));
        assertEquals("S02E02", rowText(list, 0, R.id.epNumberView));
        assertEquals("Smoke and Citrus", rowText(list, 0, R.id.textView));
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        // Row 0 airs tomorrow, and its date is shown as weekday, day and month in the device
        // locale.
        assertEquals(new SimpleDateFormat("EEEE, d MMMM", Locale.getDefault()).format(tomorrow.getTime()), rowText(list, 0, R.id.timeView));
        // One day left uses the singular unit string; row 1, two days away, uses the plural.
        assertEquals("1", rowText(list, 0, R.id.lbl_days));
        assertEquals(activity.getString(R.string.day), rowText(list, 0, R.id.lbl_time_unit));
        assertEquals("The Lantern Keepers", rowText(list, 1, R.id.titleView));
        assertEquals("S03E03", rowText(list, 1, R.id.epNumberView));
        assertEquals("2", rowText(list, 1, R.id.lbl_days));
        assertEquals(activity.getString(R.string.days), rowText(list, 1, R.id.lbl_time_unit));
        // The last row is sixteen days away, so the list keeps air order to its end.
        assertEquals("S03E05", rowText(list, 5, R.id.epNumberView));
        assertEquals("16", rowText(list, 5, R.id.lbl_days));
    }

    @Test
    public void theIntervalSettingBoundsTheListAndAnEmptyOneShowsTheEmptyState() throws Exception {
        SavedShows.save(71003);
        // commit writes the value before the tab is opened and reads it.
        App.getSharedPrefs().edit().putString("next_episode_interval", "1").commit();

        MainNavigation2Activity activity = openTab(R.id.navigation_next_episodes);

        // Nothing from this show falls inside the window, so the list is empty and the countdown's
        // empty-state text is shown.
        assertEquals(0, list(activity).getAdapter().getItemCount());
        assertTrue(shown(activity, R.id.empty_state));
        assertEquals(activity.getString(R.string.empty_state_countdown), text(activity, R.id.txt_empty_state));

        App.getSharedPrefs().edit().putString("next_episode_interval", "3").commit();
        // Switching to the timeline and back makes the tab build its list again with the new
        // value.
        BottomNavigationView navigation = activity.findViewById(R.id.navigation);
        navigation.setSelectedItemId(R.id.navigation_timeline);
        idle();
        navigation.setSelectedItemId(R.id.navigation_next_episodes);
        idle();

        RecyclerView list = list(activity);
        // Four rows now, the first forty days away, so the larger value reaches episodes that the
        // value "1" left out.
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("Starfall Freight", rowText(list, 0, R.id.titleView));
        assertEquals("40", rowText(list, 0, R.id.lbl_days));
        assertFalse(shown(activity, R.id.empty_state));
    }
}
