/*
 * Checks the thresholds of AppRatingModel.showRating: at least five starts, one saved show and ten
 * days since activation. It also checks that setShowRating(false) turns the prompt off. Each case
 * rewrites the "rating" preference file and builds a fresh model on it.
 */
package ro.tormerel.android.tvseriescollector.Models;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

import ro.tormerel.android.tvseriescollector.AppTestCase;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class AppRatingModelTest extends AppTestCase {

    private static AppRatingModel after(int starts, int shows, int days) {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("rating", Context.MODE_PRIVATE);
        // clear() first, so keys from an earlier case, such as a declined flag, cannot carry over.
        // The activation date is set the given number of days before now.
        prefs.edit().clear()
                .putInt("pref_app_started", starts)
                .putInt("pref_series_added", shows)
                .putLong("pref_activation_date", System.currentTimeMillis() - TimeUnit.DAYS.toMillis(days))
                .commit();
        return new AppRatingModel(prefs);
    }

    @Test
    public void ratingIsAskedFromFiveStartsTenDaysAndOneSavedShowUntilTurnedOff() {
        assertTrue(after(5, 1, 10).showRating());
        // Each case is one below a single threshold with the other two met, so every threshold is
        // shown to be needed on its own.
        assertFalse(after(4, 1, 10).showRating());
        assertFalse(after(5, 0, 10).showRating());
        assertFalse(after(5, 1, 9).showRating());

        AppRatingModel declined = after(5, 1, 10);
        declined.setShowRating(false);
        assertFalse(declined.showRating());
    }
}
