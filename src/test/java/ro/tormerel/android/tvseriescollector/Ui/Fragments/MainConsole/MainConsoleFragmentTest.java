/*
 * Checks the overview tab of the main screen: the watch list, saved shows, suggestions, action
 * card, rating card and ad banner, whose visibility follows what the database and preferences
 * hold. save writes a show through the model without fetching seasons and can also put it on the
 * watch list. Navigation is checked by reading the activity the shadow recorded as started, and
 * the popup menus are driven by clicking their list items.
 */
package ro.tormerel.android.tvseriescollector.Ui.Fragments.MainConsole;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

import ro.tormerel.android.library.tmdb.TheMovieDataBase;
import ro.tormerel.android.tvseriescollector.App;
import ro.tormerel.android.tvseriescollector.AppTestCase;
import ro.tormerel.android.tvseriescollector.Models.AppRatingModel;
import ro.tormerel.android.tvseriescollector.Models.RewardsModel;
import ro.tormerel.android.tvseriescollector.R;
import ro.tormerel.android.tvseriescollector.SavedShows;
import ro.tormerel.android.tvseriescollector.Ui.AddEpisodeToTimelineActivity;
import ro.tormerel.android.tvseriescollector.Ui.MainNavigation2Activity;
import ro.tormerel.android.tvseriescollector.Ui.TvSeriesActivity;
import ro.tormerel.android.tvseriescollector.Ui.TvShowOnlinePreviewActivity;
import ro.tormerel.android.tvseriescollector.Ui.Watchlist.AddTVSeriesOnWatchlistActivity;
import ro.tormerel.android.tvseriescollector.Ui.Watchlist.WatchListActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainConsoleFragmentTest extends AppTestCase {

    private static void save(int id, boolean onWatchlist) {
        TheMovieDataBase tmdb = new TheMovieDataBase("key");
        // Only the series response is parsed; no seasons are fetched.
        model().insertTvShow(tmdb.getParser().jsonToTv(RuntimeEnvironment.getApplication(), tmdb.getTvSeries(id)));
        if (onWatchlist) {
            // Only shows saved with true get a watch-list entry, stamped with the current time.
            model().addShowToWatchList(id, System.currentTimeMillis(), 0, 1);
        }
    }

    private static RecyclerView list(Activity activity, int id) {
        RecyclerView list = activity.findViewById(id);
        // Measuring and laying out in a fixed 1000 by 2000 area makes the RecyclerView bind its
        // rows, so view holders can be looked up.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list;
    }

    private static String started(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Returns null when no activity was started. Each call takes the next recorded intent, so
        // it has to follow each click in turn.
        return next == null ? null : next.getComponent().getClassName();
    }

    private static void pickFromPopup(Activity activity, int anchor, int position) {
        activity.findViewById(anchor).performClick();
        idle();
        // The app's latest popup window is the one the anchor click just opened. Its content is a
        // ListView, and clicking a freshly built row fires the menu's item listener.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView items = (ListView) popup.getContentView();
        items.performItemClick(items.getAdapter().getView(position, null, items), position, position);
        idle();
    }

    @Test
    public void overviewShowsWatchlistSavedShowsSuggestionsAndBanner() throws Exception {
        save(71001, true);
        save(71002, false);
        save(71003, false);
        save(71004, false);
        MainNavigation2Activity activity = launch(MainNavigation2Activity.class);
        RecyclerView suggested = activity.findViewById(R.id.suggested_list);
        // The test waits for the two suggestions before making any check.
        waitFor("suggestions", () -> suggested.getAdapter().getItemCount() == 2);

        // Four shows are saved and one is on the watch list. The watch-list card holds that one,
        // and the saved-shows list holds the other 4 - 1 = 3.
        assertEquals(1, list(activity, R.id.linear_list).getAdapter().getItemCount());
        assertEquals(3, list(activity, R.id.tv_shows_list).getAdapter().getItemCount());
        assertTrue(shown(activity, R.id.card_watchlist));
        assertTrue(shown(activity, R.id.card_saved_tv_shows));
        assertTrue(shown(activity, R.id.card_actions));
        assertFalse(shown(activity, R.id.hint));
        // With shows saved, suggestions are not in a grid;
        // withNothingSavedTheHintShowsAndAddingAnEpisodeIsRefused expects a two-column grid when
        // nothing is saved.
        assertFalse(suggested.getLayoutManager() instanceof GridLayoutManager);
        assertTrue(((ViewGroup) activity.findViewById(R.id.adViewLocation)).getChildAt(0) instanceof AdView);

        RecyclerView.ViewHolder first = list(activity, R.id.suggested_list).findViewHolderForAdapterPosition(0);
        assertEquals("The Lantern Keepers", ((TextView) first.itemView.findViewById(R.id.tvSeries_title)).getText().toString());
        // Clicking a suggestion's poster opens the online preview, with the show's id in the extra
        // "id".
        first.itemView.findViewById(R.id.episode_poster).performClick();
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(TvShowOnlinePreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(71001, preview.getIntExtra("id", 0));

        activity.findViewById(R.id.btn_add_new_episode).performClick();
        assertEquals(AddEpisodeToTimelineActivity.class.getName(), started(activity));
    }

    @Test
    public void withNothingSavedTheHintShowsAndAddingAnEpisodeIsRefused() throws Exception {
        MainNavigation2Activity activity = launch(MainNavigation2Activity.class);
        RecyclerView suggested = activity.findViewById(R.id.suggested_list);
        waitFor("suggestions", () -> suggested.getAdapter().getItemCount() == 2);

        // With nothing saved, only the hint shows; the watch-list, saved-shows and action cards
        // stay hidden.
        assertTrue(shown(activity, R.id.hint));
        assertFalse(shown(activity, R.id.card_watchlist));
        assertFalse(shown(activity, R.id.card_saved_tv_shows));
        assertFalse(shown(activity, R.id.card_actions));
        assertEquals(2, ((GridLayoutManager) suggested.getLayoutManager()).getSpanCount());

        activity.findViewById(R.id.btn_add_new_episode).performClick();
        // No activity starts, and a toast asks for a watch-list show instead.
        assertNull(started(activity));
        assertEquals("Add a TV series to your watchlist first", lastToast());
    }

    @Test
    public void theTwoPopupMenusOpenTheWatchlistAndShowScreens() throws Exception {
        save(71001, true);
        MainNavigation2Activity activity = launch(MainNavigation2Activity.class);

        // In the watch-list menu, item 0 opens the watch list and item 1 opens the add screen; in
        // the shows menu, item 0 opens the saved shows.
        pickFromPopup(activity, R.id.watchList_menu, 0);
        assertEquals(WatchListActivity.class.getName(), started(activity));
        pickFromPopup(activity, R.id.watchList_menu, 1);
        assertEquals(AddTVSeriesOnWatchlistActivity.class.getName(), started(activity));
        pickFromPopup(activity, R.id.btn_tv_shows_menu, 0);
        assertEquals(TvSeriesActivity.class.getName(), started(activity));
    }

    private static void ratingDue() {
        // These values meet the rating card's conditions, as the card being shown in the tests
        // below confirms: five starts, one series added and activation ten days ago.
        App.getSharedPrefs().edit()
                .putInt("pref_app_started", 5)
                .putInt("pref_series_added", 1)
                .putLong("pref_activation_date", System.currentTimeMillis() - TimeUnit.DAYS.toMillis(10))
                .commit();
    }

    @Test
    public void ratingCardAsksTwiceThenOpensTheStorePageAndStaysAway() throws Exception {
        ratingDue();
        MainNavigation2Activity activity = launch(MainNavigation2Activity.class);
        assertTrue(shown(activity, R.id.app_rating));

        // The first yes only changes the question and button text; nothing starts and the card
        // stays.
        activity.findViewById(R.id.btn_rating_yes).performClick();
        assertEquals(activity.getString(R.string.rating_question2), text(activity, R.id.lbl_rating_question));
        assertEquals(activity.getString(R.string.rating_yes2), text(activity, R.id.btn_rating_yes));
        assertTrue(shown(activity, R.id.app_rating));
        assertNull(started(activity));

        // The second yes opens this package's store page through a market URI, hides the card and
        // turns showRating off from then on.
        activity.findViewById(R.id.btn_rating_yes).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + activity.getPackageName(), store.getDataString());
        assertFalse(shown(activity, R.id.app_rating));
        assertFalse(new AppRatingModel(App.getSharedPrefs()).showRating());
    }

    @Test
    public void decliningTheRatingHidesTheCardForGood() throws Exception {
        ratingDue();
        MainNavigation2Activity activity = launch(MainNavigation2Activity.class);

        // A no hides the card, starts nothing and also turns showRating off.
        activity.findViewById(R.id.btn_rating_no).performClick();

        assertFalse(shown(activity, R.id.app_rating));
        assertNull(started(activity));
        assertFalse(new AppRatingModel(App.getSharedPrefs()).showRating());
    }

    @Test
    public void anAdFreeUserGetsNoBanner() throws Exception {
        // With a NO_ADS reward stored, the banner container stays empty.
        new RewardsModel(RuntimeEnvironment.getApplication()).addReward(RewardsModel.RewardType.NO_ADS, 0);

        MainNavigation2Activity activity = launch(MainNavigation2Activity.class);

        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.adViewLocation)).getChildCount());
    }
}
