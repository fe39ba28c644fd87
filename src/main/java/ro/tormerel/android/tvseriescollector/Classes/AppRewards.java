/*
 * Fixed set of reward types, each pairing a numeric id with an ad unit string and a description
 * read from resources. The strings are fetched through App.getInstance() when the enum class is
 * first initialised, so the enum must not be used before the App instance exists.
 */
package ro.tormerel.android.tvseriescollector.Classes;

import ro.tormerel.android.tvseriescollector.App;
import ro.tormerel.android.tvseriescollector.R;

public enum AppRewards {
    REMOVE_ADS_5_DAYS (100,
            App.getInstance().getBaseContext().getString(R.string.ad_unit_reward_remove_ads_5days),
            App.getInstance().getBaseContext().getString(R.string.reward_remove_ads_5days_description)),
    REMOVE_ADS_30_DAYS (101,
            App.getInstance().getBaseContext().getString(R.string.ad_unit_reward_remove_ads_30days),
            App.getInstance().getBaseContext().getString(R.string.reward_remove_ads_30days_description)),
    REWARD_TV_SLOT (102,
            App.getInstance().getBaseContext().getString(R.string.ad_unit_reward_one_tv_slot),
            App.getInstance().getBaseContext().getString(R.string.reward_one_tv_slot_description));

    private final int id;
    private final String adUnit;
    private final String description;

    AppRewards(int id, String adUnit, String description) {
        this.id = id;
        this.adUnit = adUnit;
        this.description = description;
    }

    public int getId() {
        return id;
    }
    public String getAdUnit() {
        return adUnit;
    }
    public String getDescription() {
        return description;
    }

    /**
     * Maps a stored numeric id back to its constant; any id other than 100, 101 or 102 yields
     * null, so callers must check the result.
     */
    public static AppRewards fromId(int id) {
        switch (id) {
            case 100: return REMOVE_ADS_5_DAYS;
            case 101: return REMOVE_ADS_30_DAYS;
            case 102: return REWARD_TV_SLOT;
        }

        return null;
    }
}
