package ro.tormerel.android.tvseriescollector.Services;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import ro.tormerel.android.library.debug.Logs;
import ro.tormerel.android.library.networking.NetworkHelper;
import ro.tormerel.android.library.tmdb.TheMovieDataBase;
import ro.tormerel.android.library.tmdb.classes.Season;
import ro.tormerel.android.library.tmdb.classes.Tv;
import ro.tormerel.android.tvseriescollector.Classes.TvShowStats;
import ro.tormerel.android.tvseriescollector.Helpers.Database.SQLiteHelper;
import ro.tormerel.android.tvseriescollector.Helpers.Database.DatabaseBuilder;
import ro.tormerel.android.tvseriescollector.Models.TvShowModel;
import ro.tormerel.android.tvseriescollector.R;

public class SyncService extends JobIntentService {
	/**
	 * JobIntentService needs the same job id on every enqueue for this class.
	 */
	private static final int JOB_ID = 1000;
	public static final String INTENT_FILTER = SyncService.class.getName() + "_intent_filter";
	public static final String ACTION_SYNC = "ro.tormerel.android.tvseriescollector.Services.sync";

	public static void enqueueWork(Context context, Intent work) {
		enqueueWork(context, SyncService.class, JOB_ID, work);
	}

	@Override
	public void onDestroy() {
		Logs.d("tv-series-debug", "Service stopped");
		super.onDestroy();
	}

	@Override
	protected void onHandleWork(@NonNull Intent intent) {
		// Intents without ACTION_SYNC are ignored, so callers must set that action for any sync to
		// run.
		if (ACTION_SYNC.equals(intent.getAction())) {
			actionSync(intent);
		}
	}

	/**
	 * Call this function to check if shows have new episodes
	 *
	 * @param intent - if has extra tmdb_id, it will check only for that show, otherwise it will check all shows
	 */
	private void actionSync(Intent intent) {
		Logs.d("tv-series-debug", "Service started");
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(INTENT_FILTER);

		// While offline nothing is fetched and last_sync keeps its old value; only the broadcast
		// goes out.
		if (NetworkHelper.isOnline(this)) {
			TheMovieDataBase tmdbWrapper = new TheMovieDataBase(getResources().getString(R.string.tmdb_api_key));
			// Network and database work run here, on the service's work thread, so queued syncs run
			// one after another and the broadcast below follows the work.
			SQLiteHelper dbHelper = new SQLiteHelper(this, DatabaseBuilder.DATABASE_NAME, DatabaseBuilder.DATABASE_VERSION);
			SQLiteDatabase db = dbHelper.getRWDatabase();
			TvShowModel helper = new TvShowModel(db);

			Logs.d("tv-series-debug", "Get airing shows");
			List<TvShowStats> airingTvShows = new ArrayList<>();
			// A tmdb_id extra of zero or below leaves the list empty, so no show is
			// checked but last_sync is still written.
			if (intent.hasExtra("tmdb_id")) {
				int tmdbId = intent.getIntExtra("tmdb_id", 0);
				if (tmdbId > 0) {
					airingTvShows = helper.getAiringTvShows(tmdbId);
				}
			} else {
				// 0 is passed when no id is given, which the doc comment above treats as
				// all shows.
				airingTvShows = helper.getAiringTvShows(0);
			}

			for (int i = 0; i < airingTvShows.size(); i++) {
				Logs.d("tv-series-debug", "checking show: " + airingTvShows.get(i).getTmdbId());
				JSONObject newShow = tmdbWrapper.getTvSeries(airingTvShows.get(i).getTmdbId());

				Tv tvShow = tmdbWrapper.getParser().jsonToTv(this, newShow);
				if (tvShow != null) {
					// Seasons are compared by count only. With 3 stored and 5 remote,
					// seasons 4 and 5 are fetched; if the remote count is lower, the loop
					// below does not run.
					if (tvShow.getSeasons().size() != airingTvShows.get(i).getSeasons().size()) {
						//add new seasons
						for (int season = airingTvShows.get(i).getSeasons().size() + 1;
						     season <= tvShow.getSeasons().size(); season++) {
							// A failed season is skipped, and the loop goes on
							// with the next number. An interrupt during the sleep is
							// caught here too, so it does not stop the loop.
							try {
								Season newSeason = tmdbWrapper.getParser().jsonToSeason(
										tmdbWrapper.getTvSeason(tvShow.getTmdbId(), season));
								if (newSeason != null) {
									Logs.d("tv-series-debug", "-Insert season " + newSeason.getSeasonNumber() + " for " + tvShow.getTitle());
									helper.insertSeason(newSeason);
								}
								// One-second pause after each inserted season, so adding
								// five seasons takes at least five seconds.
								Thread.sleep(1000);
							} catch (JSONException | InterruptedException e) {
								Logs.e("tv-series-debug", e.getLocalizedMessage());
							}
						}
					} else {
						//check the last season for episodes updates
						int season = tvShow.getSeasons().size();
						// With equal counts, only the last season is fetched again,
						// numbered by the count, and passed to insertSeason.
						try {
							// update season if new episodes have been added
							Season s = tmdbWrapper.getParser().jsonToSeason(
									tmdbWrapper.getTvSeason(tvShow.getTmdbId(), season));

							if (s != null) {
								Logs.d("tv-series-debug", "Insert season " + s.getSeasonNumber() + " for " + tvShow.getTitle());
								helper.insertSeason(s);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}

			// Written once the whole list has been processed, even if some shows or
			// seasons failed.
			setLastSync(this);
		}

		// Sent once the sync has finished, or at once when offline.
		sendBroadcast(broadcastIntent);
	}

	public static void clearLastSync(Context context) {
		// The file is named after the package and is shared with setLastSync.
		SharedPreferences.Editor settingsEditor = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit();
		settingsEditor.remove("last_sync");
		settingsEditor.apply();
	}

	private void setLastSync(Context context) {
		SharedPreferences.Editor settingsEditor = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit();
		settingsEditor.putString("last_sync", getToday());
		settingsEditor.apply();
	}

	@SuppressLint("SimpleDateFormat")
	private static String getToday() {
		// Eight digits for year, month and day, in the default time zone. Locale.US keeps the
		// digits ASCII.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.US);

		Date date = new Date();
		return sdf.format(date);
	}

	/**
	 * This method will set a daily repeating alarm at 18:45 that
	 * notifies the SyncStartReceiver
	 *
	 * @param context - the app context
	 */
	public static void startServiceAlarm(Context context) {
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		// FLAG_CANCEL_CURRENT cancels any earlier pending intent for this receiver before a new
		// one is made.
		Intent receiverIntent = new Intent(context, SyncStartReceiver.class);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
				0,
				receiverIntent,
				PendingIntent.FLAG_CANCEL_CURRENT);

		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		// Only hour and minute are set. Seconds and milliseconds keep their current values, and
		// the date stays today.
		calendar.set(Calendar.HOUR_OF_DAY, 18);
		calendar.set(Calendar.MINUTE, 45);

		// RTC_WAKEUP wakes the device at the trigger time. From API 19, repeating alarms are
		// inexact.
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
				calendar.getTimeInMillis(),
				AlarmManager.INTERVAL_DAY,
				pendingIntent);

		Logs.d("tv-series-debug", "Scheduling service");
	}
}
