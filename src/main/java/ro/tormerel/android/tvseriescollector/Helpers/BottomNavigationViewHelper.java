/*
 * Turns off the shifting animation of a Material bottom navigation bar. It writes a private
 * boolean field of the bar's menu view through reflection, then clears the shifting flag on each
 * item view and sets its checked state again so the items redraw. If the field cannot be found or
 * written, the error is logged and the bar keeps its shifting behaviour.
 */
package ro.tormerel.android.tvseriescollector.Helpers;

import android.annotation.SuppressLint;
import android.util.Log;

import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.lang.reflect.Field;

/**
 * Helper to disable the shift mode of the bottom nav bar
 */

public class BottomNavigationViewHelper {

    @SuppressLint("RestrictedApi")
    public static void removeShiftMode(BottomNavigationView view) {
        // The menu view is expected to be the bar's first child; the cast fails otherwise.
        BottomNavigationMenuView menuView = (BottomNavigationMenuView) view.getChildAt(0);
        try {
            Field shiftMode = menuView.getClass().getDeclaredField("mShiftingMode");
            shiftMode.setAccessible(true);
            shiftMode.setBoolean(menuView, false);
            shiftMode.setAccessible(false);
            for (int i = 0; i < menuView.getChildCount(); i++) {
                BottomNavigationItemView item = (BottomNavigationItemView) menuView.getChildAt(i);
                //noinspection RestrictedApi
                item.setShifting(false);
                // set once again checked value, so view will be updated
                //noinspection RestrictedApi
                item.setChecked(item.getItemData().isChecked());
            }
        } catch (NoSuchFieldException e) {
            Log.e("tv-series-debug_NOFIELD", "Unable to get shift mode field");
        } catch (IllegalAccessException e) {
            Log.e("debug_ERROR ILLEGAL ALG", "Unable to change value of shift mode");
        }
    }
}
