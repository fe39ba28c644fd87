/*
 * Checks the screen for logging a watched episode by hand, reached the way a user reaches it: the
 * timeline tab, then the floating button. The first test walks through the show grid, the season
 * and episode spinners and the date and time dialogs, then reads the saved log entry. The second
 * test presses OK with nothing chosen.
 */
package ro.tormerel.android.tvseriescollector.Ui;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.GridView;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.List;

import ro.tormerel.android.tvseriescollector.AppTestCase;
import ro.tormerel.android.tvseriescollector.Classes.EpisodeLogEntry;
import ro.tormerel.android.tvseriescollector.R;
import ro.tormerel.android.tvseriescollector.SavedShows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AddEpisodeToTimelineActivityTest extends AppTestCase {

    private static AddEpisodeToTimelineActivity openFromTimeline() {
        // The timeline tab is selected first, and its fab is expected to start this activity. The
        // recorded intent is then launched, so the activity receives the same extras.
        MainNavigation2Activity main = launch(MainNavigation2Activity.class);
        main.<com.google.android.material.bottomnavigation.BottomNavigationView>findViewById(R.id.navigation)
                .setSelectedItemId(R.id.navigation_timeline);
        idle();
        main.findViewById(R.id.fab).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        return launch(AddEpisodeToTimelineActivity.class, intent);
    }

    private static void select(Spinner spinner, int position) {
        spinner.setSelection(position);
        // Measuring and laying out the spinner with fixed bounds makes it act on the new selection
        // and call its selection listener, which is what fills the dependent spinner.
        spinner.measure(0, 0);
        spinner.layout(0, 0, 500, 100);
        idle();
    }

    @Test
    public void thePickedEpisodeIsLoggedAtThePickedDateAndTime() throws Exception {
        // Two shows are saved, so the grid holds two entries.
        SavedShows.save(71001, 71002);
        AddEpisodeToTimelineActivity activity = openFromTimeline();

        GridView shows = activity.findViewById(R.id.gridView2);
        assertEquals(2, shows.getAdapter().getCount());
        // This picks the second grid entry; the assertions on the log show it is The Lantern
        // Keepers.
        shows.performItemClick(null, 1, 1);
        idle();
        Spinner season = activity.findViewById(R.id.season);
        Spinner episode = activity.findViewById(R.id.episode);
        // The show has three seasons, and position 2 is the third, which gives the season number 3
        // checked below.
        assertEquals(3, season.getAdapter().getCount());
        select(season, 2);
        assertEquals(5, episode.getAdapter().getCount());
        // Position 1 is the second episode, hence episode number 2.
        select(episode, 1);

        Calendar picked = Calendar.getInstance();
        // Three days back, so the entry lies in the past.
        picked.add(Calendar.DAY_OF_MONTH, -3);
        activity.findViewById(R.id.editDate).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(picked.get(Calendar.YEAR), picked.get(Calendar.MONTH), picked.get(Calendar.DAY_OF_MONTH));
        // The positive button is what passes the chosen date to the activity's date listener.
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        activity.findViewById(R.id.editTime).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(21, 40);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        activity.findViewById(R.id.btn_ok).performClick();

        assertTrue(activity.isFinishing());
        List<EpisodeLogEntry> log = model().getLogEntrys();
        assertEquals(2, log.size());
        // The log is expected to hold two entries, with the picked one second.
        EpisodeLogEntry entry = log.get(1);
        assertEquals("The Lantern Keepers", entry.getTvShowTitle());
        assertEquals(3, entry.getSeasonNumber());
        assertEquals(2, entry.getEpisodeNumber());
        assertEquals("Brass and Glass", entry.getEpisodeTitle());
        // The expected time is the picked day at 21:40:00.000 local time. Seconds and milliseconds
        // are zeroed because the dialogs set only the hour and minute.
        picked.set(Calendar.HOUR_OF_DAY, 21);
        picked.set(Calendar.MINUTE, 40);
        picked.set(Calendar.SECOND, 0);
        picked.set(Calendar.MILLISECOND, 0);
        assertEquals(picked.getTimeInMillis(), entry.getWatchTime());
    }

    @Test
    public void withNoShowToPickOkOnlyAsksForOne() {
        // The activity is launched directly, with no extras and nothing saved, so the grid is
        // empty.
        AddEpisodeToTimelineActivity activity = launch(AddEpisodeToTimelineActivity.class);

        activity.findViewById(R.id.btn_ok).performClick();

        assertEquals("Please select a Show from the list", lastToast());
        // The activity stays open and nothing is logged.
        assertFalse(activity.isFinishing());
        assertTrue(model().getLogEntrys().isEmpty());
    }
}
