/*
 * Drives the More tab of the main navigation screen and checks three things: the row titles, which
 * screen each row opens, and that restoring purchases turns on the ad-free upgrade. openMoreTab
 * clicks the tab and lays out the list. tapRow clicks one row and reports the class of the
 * activity that click started. Each test therefore calls openMoreTab first and then taps rows one
 * at a time.
 */
package ro.tormerel.android.tvseriescollector.Ui.Fragments;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ro.tormerel.android.tvseriescollector.App;
import ro.tormerel.android.tvseriescollector.AppTestCase;
import ro.tormerel.android.tvseriescollector.R;
import ro.tormerel.android.tvseriescollector.Ui.HelpAndAboutActivity;
import ro.tormerel.android.tvseriescollector.Ui.MainNavigation2Activity;
import ro.tormerel.android.tvseriescollector.Ui.Rewards.PurchasesActivity;
import ro.tormerel.android.tvseriescollector.Ui.SettingsActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MoreFragmentTest extends AppTestCase {

    private static RecyclerView openMoreTab(MainNavigation2Activity activity) {
        activity.findViewById(R.id.navigation_more).performClick();
        idle();
        RecyclerView rows = MoreFragment.getInstance().getView().findViewById(R.id.recycler_view);
        // Measuring by hand and laying out 3000 pixels tall gives the RecyclerView real children.
        // Without that, findViewHolderForAdapterPosition would return null for rows the tests
        // read.
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 3000);
        return rows;
    }

    private static String tapRow(MainNavigation2Activity activity, RecyclerView rows, int position) {
        rows.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
        // getNextStartedActivity takes the intent off the shadow's queue, so each call reports
        // only what the latest tap started. Null means the tap started nothing, as for the version
        // row.
        android.content.Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void rowsListTheAppAndPurchaseEntriesAndOpenTheirScreens() {
        MainNavigation2Activity activity = launch(MainNavigation2Activity.class);
        RecyclerView rows = openMoreTab(activity);

        List<String> titles = new ArrayList<>();
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            titles.add(((TextView) rows.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.titleView)).getText().toString());
        }
        assertEquals(Arrays.asList("Application", "Settings", "Send Feedback", "Version 2.3.0",
                "Purchases", "Purchases & Rewards", "Restore Purchases"), titles);

        // Rows 0 and 4 are never tapped; the taps use positions 1, 2, 3, 5 and 6 of the title list
        // above.
        assertEquals(SettingsActivity.class.getName(), tapRow(activity, rows, 1));
        assertEquals(HelpAndAboutActivity.class.getName(), tapRow(activity, rows, 2));
        assertNull(tapRow(activity, rows, 3));
        assertEquals(PurchasesActivity.class.getName(), tapRow(activity, rows, 5));
    }

    @Test
    public void restorePurchasesBringsBackABoughtAdFreeUpgrade() {
        MainNavigation2Activity activity = launch(MainNavigation2Activity.class);
        RecyclerView rows = openMoreTab(activity);
        // The purchase is queued on the billing client before the restore row is tapped. The
        // upgrade must still be off here, so the later true can only come from the restore.
        BillingClient.addTestPurchase(new Purchase("remove_ads", Purchase.PurchaseState.PURCHASED));
        assertFalse(App.getInstance().getUpgrades().isAdFree());

        assertNull(tapRow(activity, rows, 6));

        assertTrue(App.getInstance().getUpgrades().isAdFree());
        assertEquals("All purchases restored", lastToast());
    }
}
