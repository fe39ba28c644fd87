/*
 * Checks the online preview of a show looked up by id: its texts, the add button that saves the
 * show, a saved ended show, and the limit dialog when every slot is taken. preview launches the
 * screen and waits until the collapsing toolbar has a non-empty title, the sign that the details
 * have loaded, so later reads see filled views. Expected years and dates come from SavedShows.year
 * and SavedShows.day, so they follow the day the test runs.
 */
package ro.tormerel.android.tvseriescollector.Ui;

import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.material.appbar.CollapsingToolbarLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Locale;

import ro.tormerel.android.library.tmdb.classes.Tv;
import ro.tormerel.android.library.tmdb.classes.TvShow;
import ro.tormerel.android.tvseriescollector.AppTestCase;
import ro.tormerel.android.tvseriescollector.Classes.AppRewards;
import ro.tormerel.android.tvseriescollector.R;
import ro.tormerel.android.tvseriescollector.SavedShows;
import ro.tormerel.android.tvseriescollector.Ui.Rewards.RewardVideoActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TvShowOnlinePreviewActivityTest extends AppTestCase {

    private static TvShowOnlinePreviewActivity preview(int id) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TvShowOnlinePreviewActivity.class).putExtra("id", id);
        TvShowOnlinePreviewActivity activity = launch(TvShowOnlinePreviewActivity.class, intent);
        CollapsingToolbarLayout title = activity.findViewById(R.id.collapsing_toolbar);
        // A non-empty collapsing title is taken as the sign that the show's details have been
        // applied.
        waitFor("the show's details", () -> title.getTitle().length() > 0);
        return activity;
    }

    @Test
    public void showsTheShowAndTheAddButtonSavesIt() throws Exception {
        TvShowOnlinePreviewActivity activity = preview(71004);
        assertEquals("Maple Ridge Patrol", ((CollapsingToolbarLayout) activity.findViewById(R.id.collapsing_toolbar)).getTitle().toString());
        assertEquals("Two rookie officers keep the peace in a mountain town that hides more than it shows.",
                text(activity, R.id.season_description));
        // A show still airing has no end year, so nothing follows the dash: year(-17), then " -
        // |  ", then the genres.
        assertEquals("Airing  |  " + SavedShows.year(-17) + " -   |  Crime, Drama", text(activity, R.id.quick_info));
        // next_episode uses the default-locale pattern EE, M d y for a date four days ahead.
        assertEquals(new SimpleDateFormat("EE, M d y", Locale.getDefault()).format(SavedShows.day(4)),
                text(activity, R.id.next_episode));
        assertEquals("Northway TV", text(activity, R.id.airing_networks));

        Button add = activity.findViewById(R.id.btn_add_tv_series);
        add.performClick();
        // The save is awaited through the button turning disabled; its label then reads Added.
        waitFor("the show saved", () -> !add.isEnabled());
        assertEquals("Added", add.getText().toString());
        TvShow saved = model().getTvShow(71004);
        // The stored copy holds one season of 5 episodes and is on the watchlist.
        assertEquals(1, saved.getSeasons().size());
        assertEquals(5, saved.getSeasons().get(0).getEpisodes().size());
        assertTrue(saved.isOnWatchList());
    }

    @Test
    public void aSavedEndedShowShowsItsYearsNoNextEpisodeAndCannotBeAddedAgain() throws Exception {
        // Saved before the screen opens, so the button starts as Added and disabled without any
        // click.
        SavedShows.save(71005);
        TvShowOnlinePreviewActivity activity = preview(71005);
        assertEquals("Ended  |  " + SavedShows.year(-1100) + " - " + SavedShows.year(-709) + "  |  Animation, Family",
                text(activity, R.id.quick_info));
        // This ended show reads Unknown for the next episode and lists its own network.
        assertEquals("Unknown", text(activity, R.id.next_episode));
        assertEquals("Channel Meridian", text(activity, R.id.airing_networks));
        Button add = activity.findViewById(R.id.btn_add_tv_series);
        assertEquals("Added", add.getText().toString());
        assertFalse(add.isEnabled());
    }

    @Test
    public void withEverySlotTakenAddOpensTheLimitDialog() throws Exception {
        // Four saved shows plus a hand-built Tv with id 1 and only a title make five stored shows,
        // which matches the limit of 5 that the dialog names.
        SavedShows.save(71002, 71003, 71004, 71005);
        Tv other = new Tv();
        other.setTmdbId(1);
        other.setTitle("Another Show");
        model().insertTvShow(other);

        TvShowOnlinePreviewActivity activity = preview(71001);
        // With the limit reached, the click opens the limit dialog instead of saving.
        activity.findViewById(R.id.btn_add_tv_series).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("You have reached the limit of 5 TV series. Watch a video or go pro to add more.",
                ((TextView) dialog.findViewById(R.id.head_intro)).getText().toString());
        // The reward button must start RewardVideoActivity with REWARD_TV_SLOT's id; the default
        // of -1 makes a missing extra fail.
        dialog.findViewById(R.id.btn_view_reward).performClick();
        Intent reward = shadowOf(activity).getNextStartedActivity();
        assertEquals(RewardVideoActivity.class.getName(), reward.getComponent().getClassName());
        assertEquals(AppRewards.REWARD_TV_SLOT.getId(), reward.getIntExtra(RewardVideoActivity.REWARD_TYPE, -1));
        // After idle the show is still not stored, so the click never saved it.
        idle();
        assertNull(model().getTvShow(71001));
    }
}
