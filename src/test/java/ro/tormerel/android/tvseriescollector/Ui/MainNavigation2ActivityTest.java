/*
 * Checks the bottom navigation of the main screen. Each of four tabs puts its own fragment in the
 * frame container, and the chosen one survives recreating the activity. The search icon starts the
 * search screen, and back steps from a tab to the overview before exiting. shownTab reads
 * whichever fragment sits in the container. tap clicks a tab item and idles, so the fragment
 * change has been applied before shownTab is read.
 */
package ro.tormerel.android.tvseriescollector.Ui;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import ro.tormerel.android.tvseriescollector.AppTestCase;
import ro.tormerel.android.tvseriescollector.R;
import ro.tormerel.android.tvseriescollector.Ui.Fragments.CountdownNextFragment;
import ro.tormerel.android.tvseriescollector.Ui.Fragments.MainConsole.MainConsoleFragment;
import ro.tormerel.android.tvseriescollector.Ui.Fragments.MoreFragment;
import ro.tormerel.android.tvseriescollector.Ui.Fragments.TimelineFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainNavigation2ActivityTest extends AppTestCase {

    private static Fragment shownTab(MainNavigation2Activity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    private static void tap(MainNavigation2Activity activity, int tab) {
        activity.findViewById(tab).performClick();
        idle();
    }

    @Test
    public void theFourTabsSwitchAndTheChosenOneSurvivesRecreation() {
        // An ActivityController is kept here, rather than using launch, so the same activity can
        // be recreated later in the test.
        ActivityController<MainNavigation2Activity> controller = Robolectric.buildActivity(MainNavigation2Activity.class).setup();
        idle();
        MainNavigation2Activity activity = controller.get();
        assertTrue(shownTab(activity) instanceof MainConsoleFragment);

        tap(activity, R.id.navigation_timeline);
        assertTrue(shownTab(activity) instanceof TimelineFragment);
        tap(activity, R.id.navigation_next_episodes);
        assertTrue(shownTab(activity) instanceof CountdownNextFragment);
        tap(activity, R.id.navigation_more);
        assertTrue(shownTab(activity) instanceof MoreFragment);

        // recreate hands back a new activity instance, so the variable is replaced before the
        // restored tab is checked.
        activity = controller.recreate().get();
        idle();
        assertTrue(shownTab(activity) instanceof MoreFragment);
    }

    @Test
    public void theSearchIconOpensTheSearchScreen() {
        MainNavigation2Activity activity = launch(MainNavigation2Activity.class);

        shadowOf(activity).clickMenuItem(R.id.action_search);

        // The search screen is started for a result, so it is read from the for-result queue
        // rather than the plain one.
        Intent search = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
    }

    @Test
    public void backReturnsToOverviewThenExitsOnTheSecondPressWithoutAnAdToShow() {
        ConsentInformation.getInstance(RuntimeEnvironment.getApplication()).setConsentStatus(ConsentStatus.PERSONALIZED, "test");
        MainNavigation2Activity activity = launch(MainNavigation2Activity.class);
        tap(activity, R.id.navigation_timeline);

        // From a tab other than the overview, three presses are needed. The first returns to the
        // overview tab and selects its item. The second only shows the taps_for_exit toast. The
        // third finishes the activity.
        activity.onBackPressed();
        idle();
        assertTrue(shownTab(activity) instanceof MainConsoleFragment);
        assertEquals(R.id.navigation_app, ((BottomNavigationView) activity.findViewById(R.id.navigation)).getSelectedItemId());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        assertEquals(activity.getString(R.string.taps_for_exit), lastToast());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
