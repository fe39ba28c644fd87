/*
 * Holds a user's paid or rewarded features: an ad-free end date, a base and an extra count of
 * watchlist video slots, and a Google Drive backup flag. Instances start from defaults and
 * fromJson fills them from a JSON object. toJson writes the same four keys back, so a round trip
 * restores every field, with the date kept as epoch millis. Feature checks compare the stored end
 * date with the clock on each call.
 */
package ro.tormerel.android.tvseriescollector.Classes;

import android.util.Log;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import ro.tormerel.android.library.views.datetime.DateTimeHelper;
import ro.tormerel.android.tvseriescollector.App;

public class Upgrades {

    public static final String UPGRADE_NO_ADS = "no_ads_until";
    public static final String UPGRADE_WATCHLIST_VIDEO_LIMIT = "watchlist_video_limit";
    public static final String UPGRADE_WATCHLIST_VIDEO_LIMIT_EXTRA = "watchlist_video_limit_extra";
    public static final String UPGRADE_GDRIVE_BACKUP = "google_drive_backup";

    private Date noAdsUntil;
    private int watchlistVideoLimit;
    private int watchlistVideoExtra;
    private boolean googleDriveBackup =  false;

    /**
     * Defaults are five base slots, no extra slots and no backup, with an end date five days in
     * the past, so ads show until a later date is set.
     */
    public Upgrades () {
        this.watchlistVideoLimit = 5;
        Calendar thresholdCalendar = Calendar.getInstance();
        thresholdCalendar.add(Calendar.DATE, -5);
        this.noAdsUntil = thresholdCalendar.getTime();
    }

    /**
     * Only the Google Drive key is recognised; any other string gives false, and a null feature
     * throws NullPointerException.
     */
    public boolean hasBackup(String feature) {
        if (feature.equals(UPGRADE_GDRIVE_BACKUP)) {
            return googleDriveBackup;
        }
        return false;
    }

    public void setBackup(String feature, boolean hasFeature) {
        if (feature.equals(UPGRADE_GDRIVE_BACKUP)) {
            this.googleDriveBackup = hasFeature;
        }
    }

    /**
     * Base plus extra; for example, a limit of 5 with two rewards of 1 gives 7.
     */
    public int getVideoSlots() {
        return this.watchlistVideoLimit + this.watchlistVideoExtra;
    }

    public void setVideoLimit(int limit) {
        this.watchlistVideoLimit = limit;
    }

    /**
     * Adds to the extra count only, which setVideoLimit leaves untouched.
     */
    public void increaseVideoLimit(int watchlistVideoIncrease) {
        this.watchlistVideoExtra += watchlistVideoIncrease;
    }

    /**
     * True pushes the end date 200 years ahead; false makes noAdsUntilMillis (epoch millis) the end date.
     */
    public void setNoAds(boolean hasNoAdsPrivilege, long noAdsUntilMillis) {
        if (hasNoAdsPrivilege) {
            Calendar thresholdCalendar = Calendar.getInstance();
            thresholdCalendar.add(Calendar.YEAR, 200);
            this.noAdsUntil = thresholdCalendar.getTime();
        } else {
            this.noAdsUntil = new Date(noAdsUntilMillis);
        }
    }

    /**
     * True only while the end date is strictly after now; the log line just prints today's date.
     */
    public boolean isAdFree() {
        Calendar today = Calendar.getInstance();
        Log.d(App.TAG, "Threshold date: " + DateTimeHelper.dateToStr(today.getTime(), "dd-MM-yyyy"));
        return this.noAdsUntil.after(today.getTime());
    }

    /**
     * True only when the end date is strictly before now, so at the exact instant both this method
     * and isAdFree return false.
     */
    public boolean adsVisible() {
        return this.noAdsUntil.before(new Date());
    }

    public Date getUntilDate() {
        return noAdsUntil;
    }

    /**
     * Absent keys keep the constructor defaults, except the extra count, which is set to 0. A null
     * json returns plain defaults, and a JSONException partway through leaves set the fields read
     * before it.
     */
    public static Upgrades fromJson(JSONObject json) {
        Upgrades upgrades = new Upgrades();

        if (json != null) {
            try {
                if (json.has(UPGRADE_NO_ADS)) {
                    upgrades.noAdsUntil = new Date (json.getLong(UPGRADE_NO_ADS));
                }

                if (json.has(UPGRADE_WATCHLIST_VIDEO_LIMIT)) {
                    upgrades.watchlistVideoLimit = json.getInt(UPGRADE_WATCHLIST_VIDEO_LIMIT);
                }

                if (json.has(UPGRADE_WATCHLIST_VIDEO_LIMIT_EXTRA)) {
                    upgrades.watchlistVideoExtra = json.getInt(UPGRADE_WATCHLIST_VIDEO_LIMIT_EXTRA);
                } else {
                    upgrades.watchlistVideoExtra = 0;
                }

                if (json.has(UPGRADE_GDRIVE_BACKUP)) {
                    upgrades.googleDriveBackup = json.getBoolean(UPGRADE_GDRIVE_BACKUP);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return upgrades;
    }

    public JSONObject toJson() {

        JSONObject json = new JSONObject();

        try {
            json.put(UPGRADE_NO_ADS, noAdsUntil.getTime());
            json.put(UPGRADE_WATCHLIST_VIDEO_LIMIT, watchlistVideoLimit);
            json.put(UPGRADE_GDRIVE_BACKUP, googleDriveBackup);
            json.put(UPGRADE_WATCHLIST_VIDEO_LIMIT_EXTRA, watchlistVideoExtra);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
