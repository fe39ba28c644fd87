/*
 * Covers the purchases and rewards screen. Its header shows the slot count and whether ads are
 * shown, and its list offers one row per reward still available. A buy button starts the reward
 * video, whose result updates the header. list lays out the purchases RecyclerView so its row
 * holders exist, and rowTitle reads one row's title. After a pause and resume the tests call list
 * again before reading rows.
 */
package ro.tormerel.android.tvseriescollector.Ui.Rewards;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import ro.tormerel.android.tvseriescollector.App;
import ro.tormerel.android.tvseriescollector.AppTestCase;
import ro.tormerel.android.tvseriescollector.Models.RewardsModel;
import ro.tormerel.android.tvseriescollector.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class PurchasesActivityTest extends AppTestCase {

    private static RecyclerView list(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.purchases_list);
        list.measure(0, 0);
        // Measuring and laying out by hand gives the RecyclerView bound children; without it,
        // findViewHolderForAdapterPosition returns null.
        list.layout(0, 0, 1000, 2000);
        return list;
    }

    private static String rowTitle(RecyclerView list, int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.titleView))
                .getText().toString();
    }

    @Test
    public void offersTheRewardsAndAReceivedRewardUpdatesTheHeader() throws Exception {
        PurchasesActivity activity = launch(PurchasesActivity.class);
        assertEquals("Purchases & Rewards", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());
        assertEquals("5", text(activity, R.id.lbl_slots));
        assertEquals("Yes", text(activity, R.id.lbl_ads));
        RecyclerView list = list(activity);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("One more TV series slot", rowTitle(list, 0));
        assertEquals("Remove ads for 5 days", rowTitle(list, 1));

        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_buy).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(RewardVideoActivity.class.getName(), started.getComponent().getClassName());
        // Row 0, the slot reward, starts the video with reward type 102. Row 1, the ad removal,
        // uses 100, as the cancelled test shows.
        assertEquals(102, started.getIntExtra(RewardVideoActivity.REWARD_TYPE, 0));

        // The test writes the reward itself because the video activity, which stores rewards, is
        // not running here. The result only makes this screen toast and re-read the slot count,
        // taking it from 5 to 6.
        new RewardsModel(App.getInstance()).addReward(RewardsModel.RewardType.EMPTY_TV_SLOT, 1);
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK,
                new Intent().putExtra("rewarded", true).putExtra(RewardVideoActivity.REWARD_TYPE, 102));
        assertEquals("Reward received, thank you!", lastToast());
        assertEquals("6", text(activity, R.id.lbl_slots));
    }

    @Test
    public void anAdFreeUserSeesNoAdsAndNoAdRemovalRewardAlsoAfterAResume() throws Exception {
        new RewardsModel(App.getInstance()).addReward(RewardsModel.RewardType.NO_ADS, 0);
        ActivityController<PurchasesActivity> controller = Robolectric.buildActivity(PurchasesActivity.class).setup();
        idle();
        PurchasesActivity activity = controller.get();
        assertEquals("No", text(activity, R.id.lbl_ads));
        // With ads already removed, the ad-removal row is left out, so one row remains and the
        // header says No.
        assertEquals(1, list(activity).getAdapter().getItemCount());

        // After a pause and a resume the list is read afresh, and it must still hold only the slot
        // row.
        controller.pause().resume();
        idle();
        RecyclerView list = list(activity);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("One more TV series slot", rowTitle(list, 0));
        assertFalse(shown(activity, R.id.empty_state));
    }

    @Test
    public void aCancelledRewardVideoChangesNothing() throws Exception {
        PurchasesActivity activity = launch(PurchasesActivity.class);
        RecyclerView list = list(activity);
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.btn_buy).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(100, started.getIntExtra(RewardVideoActivity.REWARD_TYPE, 0));
        // A toast may already exist before the result arrives, so the check compares against it
        // rather than expecting none.
        String toastBefore = lastToast();

        shadowOf(activity).receiveResult(started, Activity.RESULT_CANCELED, null);
        assertEquals(toastBefore, lastToast());
        assertEquals("Yes", text(activity, R.id.lbl_ads));
    }
}
