/*
 * Tests the reward video screen. It loads a rewarded ad for the reward type passed in its intent,
 * stores the reward the user earns and returns it as the activity result. The Config line
 * instruments the rewarded ad package and installs FillingRewardedAd as the shadow of RewardedAd,
 * so every ad load in these tests goes through it. Each test sets the shadow's static fields
 * before launching the screen. noAdNetwork resets them before every test, so one test's ad never
 * fills another's request.
 */
package ro.tormerel.android.tvseriescollector.Ui.Rewards;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

import java.util.concurrent.TimeUnit;

import ro.tormerel.android.tvseriescollector.App;
import ro.tormerel.android.tvseriescollector.AppTestCase;
import ro.tormerel.android.tvseriescollector.Classes.Upgrades;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

@Config(instrumentedPackages = "com.google.android.gms.ads.rewarded", shadows = RewardVideoActivityTest.FillingRewardedAd.class)
public class RewardVideoActivityTest extends AppTestCase {

    /**
     * Once {@link #reward} is set, every request is filled with an ad paying it, or, with
     * {@link #closedEarly}, with an ad the user closes first. {@link #loads} counts the requests.
     */
    @Implements(RewardedAd.class)
    public static class FillingRewardedAd {
        static RewardItem reward;
        static boolean closedEarly;
        static int loads;

        @Implementation
        protected static void load(Context context, String adUnitId, AdRequest request,
                                   final RewardedAdLoadCallback callback) {
            // With no reward set, the call goes on to the real RewardedAd.load, which fills
            // nothing in these tests, so the screen sees no ad.
            if (reward == null) {
                Shadow.directlyOn(RewardedAd.class, "load", from(Context.class, context),
                        from(String.class, adUnitId), from(AdRequest.class, request),
                        from(RewardedAdLoadCallback.class, callback));
                return;
            }
            // Only filled requests are counted, which lets a test show that resuming after an
            // early close asked for no second ad.
            loads++;
            // The loaded ad is posted to the main looper instead of being handed over at once. So
            // onAdLoaded runs after load has returned, as it would after a network load.
            new Handler(Looper.getMainLooper()).post(() -> callback.onAdLoaded(new RewardedAd() {
                FullScreenContentCallback content;

                @Override
                public void setFullScreenContentCallback(FullScreenContentCallback contentCallback) {
                    content = contentCallback;
                }

                @Override
                public void show(Activity activity, OnUserEarnedRewardListener listener) {
                    // show answers synchronously. An early close fires only the dismiss callback
                    // and pays nothing; otherwise the reward is paid at once and no dismiss
                    // callback follows.
                    if (closedEarly) {
                        content.onAdDismissedFullScreenContent();
                    } else {
                        listener.onUserEarnedReward(reward);
                    }
                }
            }));
        }
    }

    @Before
    public void noAdNetwork() {
        FillingRewardedAd.reward = null;
        FillingRewardedAd.closedEarly = false;
        FillingRewardedAd.loads = 0;
    }

    private static RewardItem reward(final String type, final int amount) {
        return new RewardItem() {
            public String getType() {
                return type;
            }

            public int getAmount() {
                return amount;
            }
        };
    }

    /**
     * The reward id travels as the REWARD_TYPE extra; watch launches the screen with it.
     */
    private static Intent video(int rewardId) {
        return new Intent(App.getInstance(), RewardVideoActivity.class)
                .putExtra(RewardVideoActivity.REWARD_TYPE, rewardId);
    }

    private static RewardVideoActivity watch(int rewardId) {
        return launch(RewardVideoActivity.class, video(rewardId));
    }

    /**
     * Reads what the activity passed to setResult; Android leaves it at RESULT_CANCELED when none
     * was set.
     */
    private static int result(Activity activity) {
        return shadowOf(activity).getResultCode();
    }

    private static Intent resultData(Activity activity) {
        return shadowOf(activity).getResultIntent();
    }

    @Test
    public void withNoAdTheVideoEndsCancelledAndNothingIsRewarded() throws Exception {
        RewardVideoActivity video = watch(102);
        assertTrue(video.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, result(video));
        assertEquals(5, App.getInstance().getUpgrades().getVideoSlots());
    }

    @Test
    public void aWatchedVideoStoresTheRewardAndReturnsIt() throws Exception {
        FillingRewardedAd.reward = reward("free_ads_days", 5);
        RewardVideoActivity video = watch(100);
        assertEquals(Activity.RESULT_OK, result(video));
        assertTrue(resultData(video).getBooleanExtra("rewarded", false));
        assertEquals(100, resultData(video).getIntExtra(RewardVideoActivity.REWARD_TYPE, 0));
        Upgrades upgrades = App.getInstance().getUpgrades();
        assertTrue(upgrades.isAdFree());
        // toHours truncates, and a little time passes between storing and reading, so a five-day
        // expiry reads as 119 or 120 hours. The delta of 1 accepts both against 5 * 24 = 120.
        long days = TimeUnit.MILLISECONDS.toHours(upgrades.getUntilDate().getTime() - System.currentTimeMillis());
        assertEquals(5 * 24, days, 1);

        FillingRewardedAd.reward = reward("tv_slots", 1);
        video = watch(102);
        assertEquals(Activity.RESULT_OK, result(video));
        assertEquals(102, resultData(video).getIntExtra(RewardVideoActivity.REWARD_TYPE, 0));
        assertEquals(6, App.getInstance().getUpgrades().getVideoSlots());
    }

    @Test
    public void closingTheAdBeforeTheRewardEndsCancelledAndLoadsNoOtherAd() throws Exception {
        FillingRewardedAd.reward = reward("tv_slots", 1);
        FillingRewardedAd.closedEarly = true;
        ActivityController<RewardVideoActivity> video = Robolectric.buildActivity(RewardVideoActivity.class, video(102)).setup();
        idle();
        // The pause and resume come after the dismissal; loads staying at 1 shows that resuming
        // requests no new ad.
        video.pause().resume();
        idle();
        assertEquals(1, FillingRewardedAd.loads);
        assertTrue(video.get().isFinishing());
        assertEquals(Activity.RESULT_CANCELED, result(video.get()));
        assertEquals(5, App.getInstance().getUpgrades().getVideoSlots());
    }

    @Test
    public void unknownRewardsAreNeitherStoredNorReturned() throws Exception {
        FillingRewardedAd.reward = reward("coins", 50);
        RewardVideoActivity video = watch(102);
        // A reward type the screen does not know, paid on a known id, is ignored: nothing is
        // stored and the screen stays open.
        assertFalse(video.isFinishing());
        assertEquals(5, App.getInstance().getUpgrades().getVideoSlots());

        // An id used by no other test ends the screen cancelled and leaves the five slots
        // unchanged.
        video = watch(7);
        assertTrue(video.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, result(video));
        assertEquals(5, App.getInstance().getUpgrades().getVideoSlots());
    }
}
