/*
 * Drives the settings screen through its preference list and checks what each action leaves behind
 * in the database, dialogs, toasts and shared preferences. tap finds a preference row by key in
 * the activity's android.R.id.list adapter, clicks it and then calls idle, and it fails the test
 * when no row carries that key. Some tests store data before launch, such as the show that
 * clearAllShowsEmptiesTheCollection removes. statisticsSwitch and consentStatus read back the two
 * places that hold the statistics and consent choice.
 */
package ro.tormerel.android.tvseriescollector.Ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.preference.Preference;
import android.preference.SwitchPreference;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;


import ro.tormerel.android.library.tmdb.TheMovieDataBase;
import ro.tormerel.android.library.views.loadingDialog.LoadingDialog;
import ro.tormerel.android.tvseriescollector.App;
import ro.tormerel.android.tvseriescollector.AppTestCase;
import ro.tormerel.android.tvseriescollector.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class SettingsActivityTest extends AppTestCase {

    /**
     * Scans the adapter rows and clicks through ListView.performItemClick, so the click takes the
     * same list path as a user's tap. The instanceof check skips rows that are not preferences. It
     * returns after the first match, so with a duplicate key only the earliest row is clicked.
     */
    private static void tap(SettingsActivity activity, String key) {
        ListView list = activity.findViewById(android.R.id.list);
        ListAdapter rows = list.getAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            if (rows.getItem(i) instanceof Preference && key.equals(((Preference) rows.getItem(i)).getKey())) {
                // getView with a null convertView builds a fresh row view to hand to
                // performItemClick as the clicked child.
                list.performItemClick(rows.getView(i, null, list), i, rows.getItemId(i));
                idle();
                return;
            }
        }
        // Reached only when no row matched, so a renamed key fails the test instead of silently
        // skipping the action.
        fail("no preference " + key);
    }

    /**
     * Goes through the fragment's static getInstance, so it works only after launch has created
     * the settings fragment; the cast assumes the key firebaseAllowed belongs to a
     * SwitchPreference.
     */
    private static SwitchPreference statisticsSwitch() {
        return (SwitchPreference) SettingsActivity.SettingsFragment.getInstance().findPreference("firebaseAllowed");
    }

    @Test
    public void clearAllShowsEmptiesTheCollection() {
        // Stores one show, built by the parser from getTvSeries(71001), before launch, so the
        // clear action has exactly one row to remove.
        TheMovieDataBase tmdb = new TheMovieDataBase("key");
        model().insertTvShow(tmdb.getParser().jsonToTv(RuntimeEnvironment.getApplication(), tmdb.getTvSeries(71001)));
        assertEquals(1, model().countTvSeries());
        SettingsActivity activity = launch(SettingsActivity.class);

        tap(activity, "btnClearDb");

        // Both checks are needed: the count falling from 1 to 0 proves the delete, and the toast
        // proves it was reported.
        assertEquals(0, model().countTvSeries());
        assertEquals("All TV Shows removed", lastToast());
    }

    @Test
    public void regeneratingPostersShowsProgressUntilDone() throws Exception {
        SettingsActivity activity = launch(SettingsActivity.class);

        tap(activity, "btnRegeneratePosters");
        // The dialog is awaited rather than read at once, since it need not exist yet when tap
        // returns.
        waitFor("the progress dialog", () -> ShadowDialog.getLatestDialog() instanceof LoadingDialog);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());

        // The toast marks the end of the run; isShowing is checked after it to prove the dialog
        // was dismissed and not left on screen.
        waitFor("the posters", () -> "TV Shows posters regenerated".equals(lastToast()));
        assertFalse(progress.isShowing());
    }

    @Test
    public void regeneratingPostersEndsAfterTheScreenIsLeft() throws Exception {
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        tap(controller.get(), "btnRegeneratePosters");
        waitFor("the progress dialog", () -> ShadowDialog.getLatestDialog() instanceof LoadingDialog);

        // The activity is destroyed while the work is still running, and the work must still reach
        // its completion toast.
        controller.pause().stop().destroy();

        waitFor("the posters", () -> "TV Shows posters regenerated".equals(lastToast()));
    }

    @Test
    public void theConsentFormAndTheStatisticsSwitchStoreTheStatisticsChoice() {
        SettingsActivity activity = launch(SettingsActivity.class);
        // The switch starts checked, so the later assertFalse proves the consent form changed it.
        assertTrue(statisticsSwitch().isChecked());

        tap(activity, "btnPrivacyAds");
        Dialog form = ShadowDialog.getLatestDialog();
        assertTrue(form.isShowing());
        assertTrue(form.findViewById(R.id.btn_adfree).isShown());
        // Choosing yes must close the form, store PERSONALIZED consent and write false for
        // firebaseAllowed to both the preference and the switch.
        form.findViewById(R.id.btn_yes).performClick();
        idle();

        assertFalse(form.isShowing());
        assertEquals(ConsentStatus.PERSONALIZED, consentStatus());
        // The default is true here, so only a stored false passes; the later read defaults to
        // false, so only a stored true passes.
        assertFalse(App.getSharedPrefs().getBoolean("firebaseAllowed", true));
        assertFalse(statisticsSwitch().isChecked());

        tap(activity, "firebaseAllowed");
        assertTrue(App.getSharedPrefs().getBoolean("firebaseAllowed", false));
    }

    /**
     * Asks ConsentInformation for the current status and keeps it in a one-element array, because
     * the anonymous listener can only write into an effectively final holder. If the update fails,
     * status[0] stays null and the caller's assertEquals fails.
     */
    private static ConsentStatus consentStatus() {
        final ConsentStatus[] status = new ConsentStatus[1];
        ConsentInformation.getInstance(RuntimeEnvironment.getApplication()).requestConsentInfoUpdate(new String[0],
                new com.google.ads.consent.ConsentInfoUpdateListener() {
                    @Override
                    public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                        status[0] = consentStatus;
                    }

                    @Override
                    public void onFailedToUpdateConsentInfo(String reason) {
                    }
                });
        // idle runs before the array is read, so the listener's answer is in place.
        idle();
        return status[0];
    }

    @Test
    public void theNextEpisodeIntervalDefaultsToTwelveMonthsAndCanBeChanged() {
        SettingsActivity activity = launch(SettingsActivity.class);
        // "12" is already stored right after launch, before the user makes any choice.
        assertEquals("12", App.getSharedPrefs().getString("next_episode_interval", null));

        tap(activity, "next_episode_interval");
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        ListView months = choice.getListView();
        // Clicks position 2 of the month list, passing 2 as the item id too; that entry stores
        // "6".
        months.performItemClick(months.getAdapter().getView(2, null, months), 2, 2);
        idle();

        assertEquals("6", App.getSharedPrefs().getString("next_episode_interval", null));
    }
}
