/*
 * Drives the background sync from end to end. A boot broadcast or the updater alarm schedules
 * work, the recorded work items go to SyncService.onHandleWork, and the tests then read the saved
 * shows, the end broadcast and the last_sync preference. RecordingJobScheduler and
 * FailingSeasonTmdb keep static state that noWork resets before each test, so no test can rely on
 * leftovers. Shows are saved with fewer seasons or episodes than the server has, which gives a
 * sync something new to fetch.
 */
package ro.tormerel.android.tvseriescollector.Services;

import android.app.AlarmManager;
import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowJobScheduler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import ro.tormerel.android.library.tmdb.TheMovieDataBase;
import ro.tormerel.android.library.tmdb.classes.Episode;
import ro.tormerel.android.library.tmdb.classes.Tv;
import ro.tormerel.android.tvseriescollector.App;
import ro.tormerel.android.tvseriescollector.AppTestCase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

/**
 * The recording scheduler shadow applies to every test in the class. FailingSeasonTmdb is named
 * only by the test that needs it.
 */
@Config(shadows = SyncServiceTest.RecordingJobScheduler.class)
public class SyncServiceTest extends AppTestCase {

    /** Keeps the work items the app enqueues; the stock shadow drops them. */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class RecordingJobScheduler extends ShadowJobScheduler.ShadowJobSchedulerImpl {
        /**
         * This list is static, so it outlives a single test and is cleared in noWork. It holds the
         * items in the order they were enqueued.
         */
        static final List<JobWorkItem> work = new ArrayList<>();

        @Implementation
        @Override
        public int enqueue(JobInfo job, JobWorkItem item) {
            work.add(item);
            // The call is still passed on, so the stock shadow keeps its own bookkeeping and
            // return value.
            return super.enqueue(job, item);
        }
    }

    /** The season numbered {@link #failing} comes back as a failed request does. */
    @Implements(TheMovieDataBase.class)
    public static class FailingSeasonTmdb {
        /**
         * Reset to 0 in noWork. fetchShow requests seasons starting from 1.
         */
        static int failing;
        @RealObject
        TheMovieDataBase real;

        @Implementation
        protected JSONObject getTvSeason(long showId, int seasonNumber) throws JSONException {
            if (seasonNumber == failing) {
                // The reply carries only the show id and no season fields. The sync is expected to
                // skip this season and go on.
                return new JSONObject().put("show_tmdb_id", showId);
            }
            // Every other season goes to the real method. directlyOn bypasses this shadow, so the
            // call does not come back here.
            return Shadow.directlyOn(real, TheMovieDataBase.class, "getTvSeason",
                    from(long.class, showId), from(int.class, seasonNumber));
        }
    }

    @Before
    public void noWork() {
        // Both static fields are reset so that nothing carries over from a previous test.
        RecordingJobScheduler.work.clear();
        FailingSeasonTmdb.failing = 0;
    }

    private static Context app() {
        return App.getInstance();
    }

    private static SharedPreferences syncPrefs() {
        // The preference file is named after the package and opened with mode 0 (private). The
        // sync's last_sync key is read from here.
        return app().getSharedPreferences(app().getPackageName(), 0);
    }

    private static void saveShow(int id, int seasons) throws Exception {
        model().insertTvShow(fetchShow(id, seasons));
    }

    /** A stand-in show with only its first {@code seasons} seasons, as TMDB has them. */
    private static Tv fetchShow(int id, int seasons) throws Exception {
        TheMovieDataBase tmdb = new TheMovieDataBase("key");
        Tv tv = tmdb.getParser().jsonToTv(app(), tmdb.getTvSeries(id));
        // Seasons are trimmed from the end so the earliest remain: a show with 3 seasons and
        // seasons = 1 keeps only the first.
        while (tv.getSeasons().size() > seasons) {
            tv.getSeasons().remove(tv.getSeasons().size() - 1);
        }
        for (int i = 0; i < seasons; i++) {
            // Seasons 1 to seasons are fetched by number. This assumes the kept entries are
            // numbered from 1 in order.
            tv.getSeasons().set(i, tmdb.getParser().jsonToSeason(tmdb.getTvSeason(id, i + 1)));
        }
        return tv;
    }

    private static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
    }

    /** Fires the scheduled alarm that goes to the given receiver. */
    private static void fireAlarm(Class<?> receiver) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            // Alarms are matched on the receiver class their PendingIntent targets, and only the
            // first match fires.
            if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(receiver.getName())) {
                alarms().fireAlarm(alarm);
                idle();
                return;
            }
        }
        // The test fails when no scheduled alarm targets the receiver, for example when the boot
        // receiver scheduled nothing.
        throw new AssertionError("no alarm for " + receiver.getSimpleName());
    }

    private static void offline(Context context) {
        // A null active network makes this context's connectivity manager report no connection.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    private static int seasons(int id) {
        return model().getTvShow(id).getSeasons().size();
    }

    private static SyncService service() {
        // A new service is created on each call, so nothing from one run carries into the next.
        return Robolectric.buildService(SyncService.class).create().get();
    }

    /** Runs the queued work as the job system would hand it to the service. */
    private static void runQueuedWork(SyncService service) {
        for (JobWorkItem item : RecordingJobScheduler.work) {
            // Each recorded intent goes straight to onHandleWork in enqueue order, without the job
            // scheduler's own dispatch.
            service.onHandleWork(item.getIntent());
        }
    }

    @Test
    public void theBootAlarmSyncsANewSeasonOfAnAiringShow() throws Exception {
        // The show is saved with only season 1, so the sync has to add season 2 from the server.
        saveShow(71003, 1);
        assertEquals(1, seasons(71003));

        new BootReceiver().onReceive(app(), new Intent(Intent.ACTION_BOOT_COMPLETED));
        fireAlarm(SyncStartReceiver.class);
        // Exactly one work item is expected: the sync-start alarm enqueued the sync once.
        assertEquals(1, RecordingJobScheduler.work.size());
        runQueuedWork(service());

        assertEquals(2, seasons(71003));
        // The sync must announce itself with a broadcast whose action is INTENT_FILTER.
        assertTrue(shadowOf(App.getInstance()).getBroadcastIntents().stream()
                .anyMatch(intent -> SyncService.INTENT_FILTER.equals(intent.getAction())));
        assertEquals(4, model().getTvShow(71003).getSeasons().get(1).getEpisodes().size());
        assertEquals("Relaunch", model().getTvShow(71003).getSeasons().get(1).getEpisodes().get(0).getTitle());
        // When the sync runs online it writes last_sync; offlineTheAlarmsFetchNothing shows that
        // it does not offline.
        assertTrue(syncPrefs().contains("last_sync"));
    }

    @Test
    @Config(instrumentedPackages = "ro.tormerel.android.library.tmdb", shadows = FailingSeasonTmdb.class)
    public void aNewSeasonThatFailsToLoadIsSkippedAndTheSyncGoesOn() throws Exception {
        saveShow(71001, 1);
        FailingSeasonTmdb.failing = 2;

        // The service is called directly with ACTION_SYNC, without any alarm or scheduler.
        service().onHandleWork(new Intent(SyncService.ACTION_SYNC));

        // Two seasons are expected afterwards, the second numbered 3: failing season 2 was skipped
        // and the next season was still saved.
        assertEquals(2, seasons(71001));
        assertEquals(3, model().getTvShow(71001).getSeasons().get(1).getSeasonNumber());
        // last_sync is still written, so one failed season does not fail the whole sync.
        assertTrue(syncPrefs().contains("last_sync"));
    }

    @Test
    public void theHourlySyncRefreshesTheNewestSeasonAndLeavesEndedShowsAlone() throws Exception {
        Tv lantern = fetchShow(71001, 3);
        List<Episode> newest = lantern.getSeasons().get(2).getEpisodes();
        // The newest season is cut to its first two episodes, so the sync has episodes to add to a
        // season it already holds.
        newest.subList(2, newest.size()).clear();
        model().insertTvShow(lantern);
        saveShow(71005, 1);
        assertEquals(2, model().getSeasonEpisodes(7100103, 3).size());

        // The updater alarm is scheduled directly, not through boot, and then fired at once.
        UpdaterAlarmReceiver.setAlarm(app(), 3600);
        fireAlarm(UpdaterAlarmReceiver.class);
        runQueuedWork(service());

        // last_sync holds today as an eight-digit yyyyMMdd string.
        assertEquals(new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()), syncPrefs().getString("last_sync", null));
        assertEquals(3, seasons(71001));
        // The newest season goes from 2 to 5 episodes, and the fifth is Last Watch, so the refresh
        // filled in what was trimmed.
        assertEquals(5, model().getSeasonEpisodes(7100103, 3).size());
        assertEquals("Last Watch", model().getSeasonEpisodes(7100103, 3).get(4).getTitle());
        // The other show keeps its single season.
        assertEquals(1, seasons(71005));
    }

    @Test
    public void offlineTheAlarmsFetchNothing() throws Exception {
        saveShow(71003, 1);
        // The app goes offline before the boot broadcast, so the sync-start alarm enqueues
        // nothing.
        offline(app());
        new BootReceiver().onReceive(app(), new Intent(Intent.ACTION_BOOT_COMPLETED));
        fireAlarm(SyncStartReceiver.class);
        assertTrue(RecordingJobScheduler.work.isEmpty());

        UpdaterAlarmReceiver.setAlarm(app(), 3600);
        fireAlarm(UpdaterAlarmReceiver.class);
        // The updater alarm still enqueues its work while offline, so the service itself must
        // handle the missing network.
        assertEquals(1, RecordingJobScheduler.work.size());
        SyncService service = service();
        // The service is a separate Context, so it is taken offline as well.
        offline(service);
        runQueuedWork(service);
        // Offline, the service still broadcasts its end, but it writes no last_sync and adds no
        // season.
        assertTrue(shadowOf(App.getInstance()).getBroadcastIntents().stream()
                .anyMatch(intent -> SyncService.INTENT_FILTER.equals(intent.getAction())));
        assertFalse(syncPrefs().contains("last_sync"));
        assertEquals(1, seasons(71003));
    }
}
