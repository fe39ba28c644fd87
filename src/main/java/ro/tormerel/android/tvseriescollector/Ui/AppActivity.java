/*
 * Adds two pieces of state to LicensedBaseActivity for its subclasses: the static isTabled, shared
 * by all instances and rewritten in each onCreate, and a per-instance running flag kept by
 * onResume and onPause. makeStatusBarTransparent is an opt-in helper that changes only this
 * activity's window.
 */
package ro.tormerel.android.tvseriescollector.Ui;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import ro.tormerel.LicensedBaseActivity;
import ro.tormerel.android.library.device.DeviceHelper;

/**
 * Base of the app's screens. It records whether the device is a tablet and whether the screen is
 * in the foreground, and can make the status bar transparent.
 */
public class AppActivity extends LicensedBaseActivity {
    /**
     * Set in every onCreate from DeviceHelper.isTablet, so it holds the value of the last screen
     * created. It stays false until the first screen is created.
     */
    public static boolean isTabled = false;

    private boolean running = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isTabled = DeviceHelper.isTablet(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        running = true;
    }

    @Override
    protected void onPause() {
        // The flag is cleared before super.onPause, so code that runs during the pause already
        // sees the screen as not running.
        running = false;
        super.onPause();
    }

    /**
     * True from onResume until onPause, so a dialog shown while it is true has a window to go to.
     */
    public boolean isRunning() {
        return running;
    }

    /**
     * Lets the content draw under a transparent status bar. Call it before setContentView. The
     * app's minimum is API 21, where setStatusBarColor is available.
     */
    protected void makeStatusBarTransparent() {
        Window window = getWindow();
        // A translucent status flag would override the color set below, and
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is required for setStatusBarColor to take effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // ORing with the current flags keeps the ones already set; LAYOUT_FULLSCREEN lays content
        // out under the status bar, and LAYOUT_STABLE keeps the insets steady.
        window.getDecorView().setSystemUiVisibility(window.getDecorView().getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        window.setStatusBarColor(Color.TRANSPARENT);
    }
}
