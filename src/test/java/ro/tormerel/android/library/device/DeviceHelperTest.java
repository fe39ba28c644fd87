/*
 * Pins DeviceHelper's screen checks by building a real Activity under Robolectric qualifiers, so
 * size and orientation come from the configuration.
 */
package ro.tormerel.android.library.device;

import android.app.Activity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import ro.tormerel.android.tvseriescollector.AppTestCase;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class DeviceHelperTest extends AppTestCase {

    private static Activity screen(String qualifiers) {
        RuntimeEnvironment.setQualifiers(qualifiers);
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void aTabletHasADiagonalOfAtLeast6Point8Inches() {
        // At 160 dp per inch, 600 by 960 dp is 3.75 by 6 inches, a diagonal of about 7.1; 411 by
        // 731 dp gives about 5.2. A null activity counts as not a tablet.
        assertTrue(DeviceHelper.isTablet(screen("w600dp-h960dp-xhdpi")));
        assertFalse(DeviceHelper.isTablet(screen("w411dp-h731dp-xxhdpi")));
        assertFalse(DeviceHelper.isTablet(null));
    }

    @Test
    public void orientationFollowsTheConfiguration() {
        Activity portrait = screen("w411dp-h731dp-port");
        assertTrue(DeviceHelper.isPortret(portrait));
        assertFalse(DeviceHelper.isLandscape(portrait));
        Activity landscape = screen("w731dp-h411dp-land");
        assertTrue(DeviceHelper.isLandscape(landscape));
        assertFalse(DeviceHelper.isPortret(landscape));
    }
}
