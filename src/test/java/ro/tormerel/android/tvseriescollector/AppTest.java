/*
 * Checks that App stores the current version code in shared preferences at start and calls
 * versionUpgraded only when the stored code is lower. NextStart simulates a later process start:
 * it attaches the application context, runs onCreate again and keeps the upgrade callback's
 * arguments, so a null array means no upgrade was announced.
 */
package ro.tormerel.android.tvseriescollector;


import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class AppTest extends AppTestCase {

    private static class NextStart extends App {
        int[] upgraded;

        NextStart() {
            attachBaseContext(RuntimeEnvironment.getApplication());
            onCreate();
        }

        @Override
        public void versionUpgraded(int previousVersionCode, int newVersionCode) {
            upgraded = new int[]{previousVersionCode, newVersionCode};
        }
    }

    @Test
    public void theVersionCodeIsRecordedAndAnUpgradeIsAnnouncedOnce() {
        assertTrue(App.getSharedPrefs().getBoolean("app_initial_init", false));
        assertEquals(BuildConfig.VERSION_CODE, App.getSharedPrefs().getInt("lastVersionCode", 0));
        assertNull(new NextStart().upgraded);

        App.getSharedPrefs().edit().putInt("lastVersionCode", BuildConfig.VERSION_CODE - 1).commit();
        // With the stored code one below current, the callback gets (VERSION_CODE - 1,
        // VERSION_CODE). The code is then rewritten, so the next start announces nothing.
        assertArrayEquals(new int[]{BuildConfig.VERSION_CODE - 1, BuildConfig.VERSION_CODE}, new NextStart().upgraded);
        assertEquals(BuildConfig.VERSION_CODE, App.getSharedPrefs().getInt("lastVersionCode", 0));
        assertNull(new NextStart().upgraded);

        // A missing stored code counts as a first start: no upgrade is announced and the current
        // code is written.
        App.getSharedPrefs().edit().remove("lastVersionCode").commit();
        assertNull(new NextStart().upgraded);
        assertEquals(BuildConfig.VERSION_CODE, App.getSharedPrefs().getInt("lastVersionCode", 0));
    }
}
