/*
 * Every test class extends this base so that it runs under Robolectric and starts from the state
 * of a new process. The static block runs once when the class is initialized. Before each test,
 * freshProcess clears the billing test purchases and nulls static fields by reflection, so lazily
 * built singletons are built again. The helpers drive the main looper, launch activities, and read
 * views and toasts.
 */
package ro.tormerel.android.tvseriescollector;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import ro.tormerel.android.tvseriescollector.Models.TvShowModel;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: the TMDB stand-in runs and the tmdb.api.url setting points at it; the
 * app's static singletons (database helper and its connections, FirebaseManager, tab fragments)
 * start fresh for every test, as they do in a new process, and the billing stand-in holds no
 * test purchases.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    static {
        // Runs in the class initializer, before any test method or @Before of a subclass.
        TmdbServer.ensureStarted();
    }

    @Before
    public void freshProcess() throws Exception {
        BillingClient.clearTestPurchases();
        // Goes by exact field names. If the app renames a field, getDeclaredField throws
        // NoSuchFieldException and every test fails in setup. Without this, a database or fragment
        // from the previous test would carry over.
        clearStatic(App.class, "dbHelper");
        clearStatic(ro.tormerel.android.tvseriescollector.Models.FirebaseManager.class, "instance");
        // The read and write connections are cleared with dbHelper, so no connection to the
        // previous test's database is reused.
        clearStatic(ro.tormerel.android.tvseriescollector.Helpers.Database.SQLiteHelper.class, "rDb");
        clearStatic(ro.tormerel.android.tvseriescollector.Helpers.Database.SQLiteHelper.class, "wrDb");
        clearStatic(ro.tormerel.android.tvseriescollector.Ui.Fragments.MainConsole.MainConsoleFragment.class, "fragment");
        clearStatic(ro.tormerel.android.tvseriescollector.Ui.Fragments.TimelineFragment.class, "fragment");
        clearStatic(ro.tormerel.android.tvseriescollector.Ui.Fragments.CountdownNextFragment.class, "fragment");
        clearStatic(ro.tormerel.android.tvseriescollector.Ui.Fragments.MoreFragment.class, "fragment");
        clearStatic(ro.tormerel.android.tvseriescollector.Ui.Fragments.SearchTvSeriesFragment.class, "fragment");
        clearStatic(ro.tormerel.android.tvseriescollector.Ui.SettingsActivity.SettingsFragment.class, "fragment");
    }

    /**
     * Field.set with a null target works only for static fields. For an instance field it throws
     * NullPointerException, and for a static final field it throws IllegalAccessException.
     */
    private static void clearStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /**
     * Builds a new model on every call over the current App database, so it sees the database
     * created after freshProcess.
     */
    protected static TvShowModel model() {
        return new TvShowModel(App.getInstance().getDatabase());
    }

    /** Runs the main looper until the condition holds, letting background threads work. */
    protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // 1200 tries with a 25 ms sleep give about 30 seconds, plus the time spent idling and
        // checking, before failing.
        for (int i = 0; i < 1200; i++) {
            // Runs tasks posted to the main looper, so callbacks from background threads are
            // delivered before the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(25);
        }
        fail("timed out waiting for " + what);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start, resume and visible. idle() then runs
        // whatever was posted during those steps.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    protected static <T extends Activity> T launch(Class<T> type) {
        return launch(type, null);
    }

    protected static String text(Activity activity, int id) {
        // Throws ClassCastException if the view is not a TextView and NullPointerException if the
        // id is not found in the activity.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    protected static String lastToast() {
        // Returns null if no toast was shown.
        return ShadowToast.getTextOfLatestToast();
    }
}
