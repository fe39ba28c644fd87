/*
 * Checks RewardsModel and Upgrades. It covers how rewards change video slots, ad-free state and
 * backup options, how the record is stored and read back, and how purchases restored through
 * BillingClient become the record. Every read builds a new RewardsModel, so values come from
 * storage rather than from a kept object. The base class clears the billing test purchases before
 * each test.
 */
package ro.tormerel.android.tvseriescollector.Models;

import android.preference.PreferenceManager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import org.junit.Test;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import ro.tormerel.android.tvseriescollector.App;
import ro.tormerel.android.tvseriescollector.AppTestCase;
import ro.tormerel.android.tvseriescollector.Classes.Upgrades;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class RewardsModelTest extends AppTestCase {

    private static final long DAY = TimeUnit.DAYS.toMillis(1);

    private static RewardsModel rewards() {
        return new RewardsModel(App.getInstance());
    }

    /** The stored record, as a later start reads it. */
    private static Upgrades stored() {
        return rewards().getRewardRecord();
    }

    @Test
    public void slotsAreTheBasePlusTheRewardedExtra() {
        // With no rewards, the base is five slots.
        assertEquals(5, App.getInstance().getUpgrades().getVideoSlots());
        // Slot rewards add up across calls: 5 + 1 + 2 = 8.
        rewards().addReward(RewardsModel.RewardType.EMPTY_TV_SLOT, 1);
        rewards().addReward(RewardsModel.RewardType.EMPTY_TV_SLOT, 2);
        assertEquals(8, stored().getVideoSlots());

        // The pro upgrade adds 15 slots on top of earlier rewards, so 8 + 15 = 23. It also turns
        // on ad-free and the Drive backup.
        rewards().addReward(RewardsModel.RewardType.PRO_UPGRADE, 0);
        Upgrades pro = stored();
        assertEquals(23, pro.getVideoSlots());
        assertTrue(pro.isAdFree());
        assertTrue(pro.hasBackup(Upgrades.UPGRADE_GDRIVE_BACKUP));
    }

    @Test
    public void freeDaysMakeTheAppAdFreeUntilThatDay() {
        Upgrades fresh = stored();
        assertFalse(fresh.isAdFree());
        assertTrue(fresh.adsVisible());

        // Five free days set the until date about five days from now, checked within one minute.
        // App's Upgrades reflects this right away.
        rewards().addReward(RewardsModel.RewardType.FREE_ADD_DAY, 5);
        Upgrades upgrades = App.getInstance().getUpgrades();
        assertTrue(upgrades.isAdFree());
        assertFalse(upgrades.adsVisible());
        assertEquals(System.currentTimeMillis() + 5 * DAY, upgrades.getUntilDate().getTime(), 60_000);
    }

    @Test
    public void noAdsLastsForeverOrUntilTheGivenTime() {
        Upgrades upgrades = new Upgrades();
        // true with 0 means permanent: the until date lies more than a hundred years ahead.
        upgrades.setNoAds(true, 0);
        Calendar in100Years = Calendar.getInstance();
        in100Years.add(Calendar.YEAR, 100);
        assertTrue(upgrades.getUntilDate().after(in100Years.getTime()));
        assertTrue(upgrades.isAdFree());
        assertFalse(upgrades.adsVisible());

        long inThreeDays = System.currentTimeMillis() + 3 * DAY;
        // false with a time lasts until that time, and the exact millisecond survives toJson and
        // fromJson.
        upgrades.setNoAds(false, inThreeDays);
        assertEquals(inThreeDays, upgrades.getUntilDate().getTime());
        assertTrue(upgrades.isAdFree());
        assertEquals(inThreeDays, Upgrades.fromJson(upgrades.toJson()).getUntilDate().getTime());

        // A time already past ends the ad-free state.
        upgrades.setNoAds(false, System.currentTimeMillis() - DAY);
        assertFalse(upgrades.isAdFree());
        assertTrue(upgrades.adsVisible());
    }

    @Test
    public void anUnreadableRecordGivesTheDefaults() {
        rewards().addReward(RewardsModel.RewardType.PRO_UPGRADE, 0);
        // Broken JSON in the stored record reads as the defaults (5 slots, ads shown, no Drive
        // backup) rather than throwing, and the pro upgrade stored before is lost.
        PreferenceManager.getDefaultSharedPreferences(App.getInstance()).edit()
                .putString(RewardsModel.LOCAL_UPGRADES_RECORD, "{not json").commit();
        Upgrades upgrades = stored();
        assertEquals(5, upgrades.getVideoSlots());
        assertTrue(upgrades.adsVisible());
        assertFalse(upgrades.hasBackup(Upgrades.UPGRADE_GDRIVE_BACKUP));
    }

    @Test
    public void restoredPurchasesBecomeTheRecordAndPendingOnesAreSkipped() throws Exception {
        // The remove-ads purchase is expected to be skipped. Only the pro upgrade counts, giving 5
        // + 15 = 20 slots and ad-free.
        BillingClient.addTestPurchase(new Purchase(RewardsModel.BILLING_SKU_REMOVE_ADS, 2));
        BillingClient.addTestPurchase(new Purchase(RewardsModel.BILLING_SKU_PRO_UPGRADE, Purchase.PurchaseState.PURCHASED));
        rewards().restorePurchases();
        // Restoring runs asynchronously, and its end shows in the toast.
        waitFor("purchases restored", () -> "All purchases restored".equals(lastToast()));
        Upgrades upgrades = stored();
        assertEquals(20, upgrades.getVideoSlots());
        assertTrue(upgrades.isAdFree());
    }
}
