/*
 * Keeps usage counters and a first-run timestamp in the given SharedPreferences and uses them to
 * decide when to ask the user for a rating. appStarted, seriesAdded and episodeAdded each bump a
 * counter, and showRating reads those counters back and compares them with fixed thresholds.
 * openGooglePlayPage opens the store listing and then turns the prompt off through
 * setShowRating(false). Every write uses commit, so a showRating call made right after sees the
 * new counts.
 */
package ro.tormerel.android.tvseriescollector.Models;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public class AppRatingModel {
    private final String PREFS_ACTIVATION_DATE = "pref_activation_date";
    private final String PREFS_APP_STARTED = "pref_app_started";
    private final String PREFS_SERIES_ADDED = "pref_series_added";
    private final String PREFS_EPISODE_ADDED = "pref_episode_added";
    private final String PREFS_SHOW_RATING = "pref_show_rating";
    private SharedPreferences sharedPrefs;

    public AppRatingModel(SharedPreferences sharedPrefs) {
        this.sharedPrefs = sharedPrefs;
    }

    public AppRatingModel appStarted() {
        // The activation date is written only once, so later launches never restart the ten-day
        // wait.
        if (!sharedPrefs.contains(PREFS_ACTIVATION_DATE)) {
            SharedPreferences.Editor sp = sharedPrefs.edit();
            sp.putLong(PREFS_ACTIVATION_DATE, (new Date()).getTime());
            sp.commit();
        }

        incrementFlag(PREFS_APP_STARTED);

        // Returns this so a caller can chain showRating() straight after counting the launch.
        return this;
    }

    public void seriesAdded() {
        incrementFlag(PREFS_SERIES_ADDED);
    }

    public void episodeAdded() {
        incrementFlag(PREFS_EPISODE_ADDED);
    }

    public boolean showRating() {
        boolean showRatingFlag = sharedPrefs.getBoolean(PREFS_SHOW_RATING, true);
        int series_added = sharedPrefs.getInt(PREFS_SERIES_ADDED, 0);
        int episode_added = sharedPrefs.getInt(PREFS_EPISODE_ADDED, 0);
        int app_started = sharedPrefs.getInt(PREFS_APP_STARTED, 0);

        Date today = new Date();
        // If no activation date is stored, today is used as the default, which gives a difference
        // of 0 and keeps the prompt hidden; Math.abs keeps the value positive if the clock was set
        // back.
        long timeDifference = Math.abs(today.getTime() - sharedPrefs.getLong(PREFS_ACTIVATION_DATE, today.getTime()));
        // The conversion truncates: 9 days and 23 hours count as 9, so the prompt needs ten full
        // days.
        long daysDifference = TimeUnit.DAYS.convert(timeDifference, TimeUnit.MILLISECONDS);

        // Example: 5 launches, 10 days since the first run and 1 series added gives true, unless
        // the flag was set to false.
        return showRatingFlag && app_started >= 5 && daysDifference >= 10 && (series_added > 0);
    }

    public void setShowRating(boolean showRating) {
        sharedPrefs.edit().putBoolean(PREFS_SHOW_RATING, showRating).commit();
    }

    public void openGooglePlayPage(Activity context) {
        if (context == null) {
            return;
        }

        Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
        Intent googlePlayIntent = new Intent(Intent.ACTION_VIEW, uri);
        googlePlayIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT
                | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            context.startActivity(googlePlayIntent);
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName())));
        }
        // Called after either branch, so the prompt stays off once the store page has been
        // launched.
        setShowRating(false);
    }

    private void incrementFlag(String prefKey) {
        SharedPreferences.Editor spEditor = sharedPrefs.edit();
        // A key that is missing starts at 1; an existing key is read and raised by one, so 4
        // becomes 5.
        int count = 1;
        if (sharedPrefs.contains(prefKey)) {
            count = sharedPrefs.getInt(prefKey, 0);
            count++;
        }

        spEditor.putInt(prefKey, count);
        spEditor.commit();
    }
}
