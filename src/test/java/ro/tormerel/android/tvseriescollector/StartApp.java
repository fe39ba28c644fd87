/*
 * Starts the activity that the manifest marks as launcher and waits until it starts another
 * activity. It then starts that activity too and saves a PNG of each window. The server is started
 * in a static block, so the API URL is set before the test builds any activity.
 */
package ro.tormerel.android.tvseriescollector;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a user does, from the manifest's launcher activity, with the TMDB stand-in
 * server running, and pictures each activity it reaches in target/screens/. README names the
 * command; it is left out of the ordinary test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    static {
        // This runs once when the class loads, before the test method creates any activity.
        TmdbServer.ensureStarted();
    }

    @Test
    public void startFromLauncher() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The launcher activity is resolved through the package manager, so a change of launcher
        // in the manifest is picked up. The first match is used.
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0);
        assertTrue("no launcher activity in the manifest", !found.isEmpty());
        Class<? extends Activity> start = Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);

        // setup() takes the activity through create, start, resume and visible, so its window is
        // laid out and can be drawn.
        Activity splash = Robolectric.buildActivity(start, launcher).setup().get();
        picture(splash);

        Intent next = null;
        // The loop polls up to 600 times with 50 ms sleeps, about 30 seconds in all, and runs the
        // main looper each time. The sleep gives work on other threads real time to finish before
        // the hand-over is checked.
        for (int i = 0; i < 600 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(splash).getNextStartedActivity();
            if (next == null) {
                Thread.sleep(50);
            }
        }
        assertNotNull("the splash screen handed over to no activity", next);
        Activity main = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        // Forty rounds of idling and 50 ms sleeps, about 2 seconds, give the second screen time to
        // load before it is pictured.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        picture(main);
        System.out.println("Started " + start.getSimpleName() + ", handed over to " + main.getClass().getSimpleName());
    }

    private static void picture(Activity activity) throws Exception {
        View view = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size. A window that was never laid out would
        // have zero width, and createBitmap rejects that.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        // There is one file per activity class name, so a rerun overwrites the earlier picture.
        File file = new File(dir, activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + file);
    }
}
