package ro.tormerel.android.library.device;

import android.app.Activity;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

public class DeviceHelper {

    public static boolean isTablet(Activity activity) {

        if (activity == null)
            return false;

        WindowManager windowManager = (WindowManager) activity.getSystemService(Activity.WINDOW_SERVICE);
        if (windowManager != null) {

            Display display = windowManager.getDefaultDisplay();
            DisplayMetrics displayMetrics = new DisplayMetrics();
            display.getMetrics(displayMetrics);

            // Diagonal in inches is sqrt((w/dpi)² + (h/dpi)²). For example, 1200x1920 at 320 dpi
            // gives 3.75 and 6.0, so about 7.08, which counts as a tablet. densityDpi is the
            // density bucket, not the exact panel density.
            double x = Math.pow((double) displayMetrics.widthPixels / displayMetrics.densityDpi, 2);
            double y = Math.pow((double) displayMetrics.heightPixels / displayMetrics.densityDpi, 2);
            double screenInches = Math.sqrt(x + y);

            return screenInches >= 6.8;
        }

        return false;
    }

    public static boolean isPortret(Activity activity) {
        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    public static boolean isLandscape(Activity activity) {
        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}
