/*
 * Checks what the splash screen does before it hands over to the main screen: one-time database
 * steps guarded by shared-preference flags, the hourly sync alarm, the season refresh of saved
 * shows and the restore of purchases. start launches the activity and waits until it is finishing,
 * so each assertion sees all the work done before the hand-over. genreCount reads the movies_genre
 * table directly, and saveSkeletonOfShow stores a parsed show before the splash runs. The flags
 * genre_updated and db_v2_seasons_updated decide which steps run: a step is skipped when its flag
 * is set and runs on the next start when its flag is absent.
 */
package ro.tormerel.android.tvseriescollector.Ui;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.IOException;
import java.util.Calendar;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import ro.tormerel.android.library.tmdb.TheMovieDataBase;
import ro.tormerel.android.tvseriescollector.App;
import ro.tormerel.android.tvseriescollector.AppTestCase;
import ro.tormerel.android.tvseriescollector.Helpers.Updater;
import ro.tormerel.android.tvseriescollector.R;
import ro.tormerel.android.tvseriescollector.Services.SyncService;
import ro.tormerel.android.tvseriescollector.Services.UpdaterAlarmReceiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SplashScreenActivityTest extends AppTestCase {

    /**
     * isFinishing is the completion signal, so the test goes on only once the splash has called
     * finish.
     */
    private static SplashScreenActivity start() throws Exception {
        SplashScreenActivity splash = launch(SplashScreenActivity.class);
        waitFor("the hand-over", splash::isFinishing);
        return splash;
    }

    private static int genreCount() {
        // try-with-resources closes the cursor even if a read throws; count(*) always yields one
        // row, so the result of moveToFirst needs no check.
        try (Cursor c = App.getInstance().getDatabase().rawQuery("SELECT count(*) FROM movies_genre", null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    /**
     * Stores the show as the parser builds it, before any season refresh; the tests see this state
     * as the episode title S03E01.
     */
    private static void saveSkeletonOfShow(int id) {
        TheMovieDataBase tmdb = new TheMovieDataBase("key");
        model().insertTvShow(tmdb.getParser().jsonToTv(RuntimeEnvironment.getApplication(), tmdb.getTvSeries(id)));
    }

    @Test
    public void startFillsGenresSetsTheHourlyAlarmAndOpensTheMainScreen() throws Exception {
        SplashScreenActivity splash = start();

        // Sixteen genres in the table and both flags set show that the one-time steps ran and were
        // recorded.
        assertEquals(16, genreCount());
        assertTrue(App.getSharedPrefs().getBoolean("genre_updated", false));
        assertTrue(App.getSharedPrefs().getBoolean("db_v2_seasons_updated", false));

        ShadowAlarmManager alarms = shadowOf((AlarmManager) splash.getSystemService(Context.ALARM_SERVICE));
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC, alarm.getType());
        // A repeating RTC alarm every 3600 * 1000 ms, which is one hour.
        assertEquals(3600 * 1000L, alarm.getIntervalMs());
        // The expected trigger is the start of the current hour: at 14:37:12.500 it is
        // 14:00:00.000 on the same day.
        Calendar hour = Calendar.getInstance();
        hour.set(Calendar.MINUTE, 0);
        hour.set(Calendar.SECOND, 0);
        hour.set(Calendar.MILLISECOND, 0);
        assertEquals(hour.getTimeInMillis(), alarm.getTriggerAtMs());
        // The saved intent of the alarm's PendingIntent must name UpdaterAlarmReceiver and carry
        // SyncService.ACTION_SYNC.
        Intent sync = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(UpdaterAlarmReceiver.class.getName(), sync.getComponent().getClassName());
        assertEquals(SyncService.ACTION_SYNC, sync.getAction());

        assertEquals(MainNavigation2Activity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void offlineTheGenresComeFromTheBundledFile() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With a null active network the device has no connection, so all 16 genres must come from
        // the bundled file.
        shadowOf(cm).setActiveNetworkInfo(null);

        start();

        assertEquals(16, genreCount());
    }

    @Test
    public void savedShowsGetTheirSeasonsRefreshedOnceFromTmdb() throws Exception {
        saveSkeletonOfShow(71001);
        // Before start, the first season-3 episode is titled S03E01; after the refresh it must
        // read The Return, and the progress text names the season that was updated.
        assertEquals("S03E01", model().getSeasonEpisodes(7100103, 3).get(0).getTitle());

        SplashScreenActivity splash = start();

        assertEquals("The Return", model().getSeasonEpisodes(7100103, 3).get(0).getTitle());
        assertEquals("Update: Season 3 of The Lantern Keepers", text(splash, R.id.progress_str));
    }

    @Test
    public void aStepThatFailsRunsAgainOnTheNextStart() throws Exception {
        // An Updater whose updateGenreTable throws IOException, built on a bare Activity, reaches
        // the failure path without starting the splash.
        Updater failing = new Updater(Robolectric.buildActivity(android.app.Activity.class).get()) {
            @Override
            public void updateGenreTable() throws IOException {
                throw new IOException("the genre file could not be read");
            }
        };
        // Running UpdaterSink's background step directly with the failing Updater must leave
        // genre_updated unset, so the failed step is not marked as done.
        new SplashScreenActivity.UpdaterSink(failing, null).doInBackground();
        assertFalse(App.getSharedPrefs().contains("genre_updated"));

        // A real start then finds the flag missing and fills all 16 genres.
        start();

        assertEquals(16, genreCount());
    }

    @Test
    public void laterStartsSkipTheOneTimeSteps() throws Exception {
        // commit writes synchronously, so both flags are in place before the splash reads them.
        App.getSharedPrefs().edit().putBoolean("genre_updated", true).putBoolean("db_v2_seasons_updated", true).commit();
        saveSkeletonOfShow(71001);

        start();

        // Zero genres and the unchanged S03E01 title show that both flagged steps were skipped.
        assertEquals(0, genreCount());
        assertEquals("S03E01", model().getSeasonEpisodes(7100103, 3).get(0).getTitle());
    }

    @Test
    public void startRestoresABoughtAdFreeUpgrade() throws Exception {
        assertFalse(App.getInstance().getUpgrades().isAdFree());
        // A purchased remove_ads item is added through BillingClient.addTestPurchase before start;
        // the splash's restore must switch on ad-free and report it with a toast.
        BillingClient.addTestPurchase(new Purchase("remove_ads", Purchase.PurchaseState.PURCHASED));

        start();

        assertTrue(App.getInstance().getUpgrades().isAdFree());
        assertEquals("All purchases restored", lastToast());
    }
}
