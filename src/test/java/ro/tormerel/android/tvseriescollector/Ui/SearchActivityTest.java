/*
 * Drives the search screen. Typing in the toolbar SearchView fills the results list, and tapping a
 * result saves that show, with its seasons and episodes, onto the watch list. The tests also cover
 * id lookups, short queries, stale responses, no connection, duplicates and the show-count limit.
 * searchFor sets a query and waits until the list holds the expected count before laying it out,
 * so taps and row reads happen after the answer arrives. RequestLog routes plain HTTP through a
 * local proxy so a test can see which request paths the screen sent.
 */
package ro.tormerel.android.tvseriescollector.Ui;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import ro.tormerel.android.library.tmdb.classes.ShowSelection;
import ro.tormerel.android.library.tmdb.classes.TvShow;
import ro.tormerel.android.tvseriescollector.AppTestCase;
import ro.tormerel.android.tvseriescollector.Models.RewardsModel;
import ro.tormerel.android.tvseriescollector.R;
import ro.tormerel.android.tvseriescollector.SavedShows;
import ro.tormerel.android.tvseriescollector.Ui.Rewards.PurchasesActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SearchActivityTest extends AppTestCase {

    /**
     * The toast names the show the lantern query returns, which is id 71001, the id several tests
     * save beforehand.
     */
    private static final String ALREADY_SAVED = "The Lantern Keepers is already in your collection";

    private static SearchView searchView(SearchActivity activity) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        return (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
    }

    /**
     * setQuery with submit false acts like typing. Results come back later, so the count is polled
     * through waitFor rather than read straight away.
     */
    private static RecyclerView searchFor(SearchActivity activity, String text, int results) throws Exception {
        searchView(activity).setQuery(text, false);
        final RecyclerView list = activity.findViewById(R.id.recycler_view);
        waitFor(results + " results for " + text, () -> list.getAdapter().getItemCount() == results);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list;
    }

    private static void tapFirst(RecyclerView list) {
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
    }

    @Test
    public void searchListsMatchesAndATapSavesTheShowOnTheWatchlist() throws Exception {
        final SearchActivity activity = launch(SearchActivity.class);
        tapFirst(searchFor(activity, "lantern", 1));
        // The screen finishes once the show is saved, so the model is read only after isFinishing
        // turns true.
        waitFor("the show saved", activity::isFinishing);

        TvShow saved = model().getTvShow(71001);
        assertEquals("The Lantern Keepers", saved.getTitle());
        assertEquals(3, saved.getSeasons().size());
        assertEquals(5, model().getSeasonEpisodes(7100103, 3).size());
        assertEquals(1, model().getTvShows(ShowSelection.ON_WATCHLIST).size());
        assertTrue(model().isSeriesOnWatchList(71001) > 0);
    }

    @Test
    public void onlyTtWithFiveToSevenDigitsIsLookedUpAsAnImdbId() throws Exception {
        try (RequestLog log = new RequestLog()) {
            SearchActivity activity = launch(SearchActivity.class);
            RecyclerView list = searchFor(activity, "tt4710231", 1);
            assertEquals("The Lantern Keepers", ((TextView) list.findViewHolderForAdapterPosition(0)
                    .itemView.findViewById(R.id.tvSeries_title)).getText().toString());
            // tt12345 has five digits and is looked up by id. tt123 with three digits and
            // tt12345678 with eight fall back to a plain TV search. Each query waits for exactly
            // one new logged path, so each maps to one entry of the expected list.
            for (String text : new String[]{"tt12345", "tt123", "tt12345678"}) {
                int before = log.paths.size();
                searchView(activity).setQuery(text, false);
                waitFor("the request for " + text, () -> log.paths.size() == before + 1);
            }
            assertEquals(Arrays.asList("/3/find/tt4710231", "/3/find/tt12345", "/3/search/tv", "/3/search/tv"),
                    log.paths);
        }
    }

    @Test
    public void typingSearchesFromTheFourthCharacterAndSubmitSearchesShorterText() throws Exception {
        SearchActivity activity = launch(SearchActivity.class);
        RecyclerView list = searchFor(activity, "lantern", 1);
        // Three typed characters start no search, so the earlier single result stays. Submitting
        // the same text clears the list at once and then searches.
        searchView(activity).setQuery("lan", false);
        assertEquals(1, list.getAdapter().getItemCount());
        searchView(activity).setQuery("lan", true);
        assertEquals(0, list.getAdapter().getItemCount());
        waitFor("the submitted search", () -> list.getAdapter().getItemCount() == 1);
    }

    @Test
    public void noMatchShowsTheEmptyState() throws Exception {
        SearchActivity activity = launch(SearchActivity.class);
        searchFor(activity, "lantern", 1);
        assertFalse(shown(activity, R.id.empty_state));
        searchFor(activity, "zzzz", 0);
        waitFor("the empty state", () -> shown(activity, R.id.empty_state));
        assertEquals("No TV series found", text(activity, R.id.empty_state_label));
    }

    @Test
    public void onlyTheLatestSearchShowsItsResults() throws Exception {
        SearchActivity activity = launch(SearchActivity.class);
        searchView(activity).setQuery("lantern", false);
        RecyclerView list = searchFor(activity, "copper", 1);
        // The half-second pause gives the earlier lantern response time to come back; the list
        // must still hold only the copper result.
        Thread.sleep(500);
        idle();
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Copper Valley Kitchen", ((TextView) list.findViewHolderForAdapterPosition(0)
                .itemView.findViewById(R.id.tvSeries_title)).getText().toString());
    }

    @Test
    public void offlineASearchDropsTheEarlierResultsAndShowsNoConnection() throws Exception {
        SearchActivity activity = launch(SearchActivity.class);
        searchFor(activity, "lantern", 1);
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        searchView(activity).setQuery("copper", false);
        // Checked without waiting: with no network, the empty state and its label replace the
        // earlier results as soon as the query changes.
        assertTrue(shown(activity, R.id.empty_state));
        assertEquals("No internet connection", text(activity, R.id.empty_state_label));
    }

    @Test
    public void withoutAConnectionTheNoConnectionStateShows() {
        ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class).create();
        ConnectivityManager connectivity = (ConnectivityManager) controller.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is removed between create and start, so the screen is already offline when
        // it starts and resumes.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        controller.start().resume().visible();
        idle();
        assertTrue(shown(controller.get(), R.id.empty_state));
        assertEquals("No internet connection", text(controller.get(), R.id.empty_state_label));
    }

    @Test
    public void aSavedShowIsNotSavedAgain() throws Exception {
        SavedShows.save(71001);
        SearchActivity activity = launch(SearchActivity.class);
        tapFirst(searchFor(activity, "lantern", 1));

        assertEquals(ALREADY_SAVED, lastToast());
        // The screen stays open and the count stays at 1, so a second save of the same id is
        // refused rather than added.
        assertFalse(activity.isFinishing());
        assertEquals(1, model().countTvSeries());
    }

    @Test
    public void withEverySlotTakenTheLimitDialogOffersMoreSlots() throws Exception {
        // Five saved shows fill every slot, and 71001, the show the search returns, is among them.
        SavedShows.save(71001, 71002, 71003, 71004, 71005);
        SearchActivity activity = launch(SearchActivity.class);
        RecyclerView list = searchFor(activity, "lantern", 1);
        tapFirst(list);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("You have reached the limit of 5 TV series. Watch a video or go pro to add more.",
                ((TextView) dialog.findViewById(R.id.head_intro)).getText().toString());
        dialog.findViewById(R.id.btn_go_pro).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(PurchasesActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // One extra slot is granted. The second tap then opens no new dialog but hits the
        // duplicate check, since 71001 is already saved, so the count stays at 5.
        new RewardsModel(activity).addReward(RewardsModel.RewardType.EMPTY_TV_SLOT, 1);
        tapFirst(list);
        assertEquals(dialog, ShadowDialog.getLatestDialog());
        assertEquals(ALREADY_SAVED, lastToast());
        assertEquals(5, model().countTvSeries());
    }

    /** Routes the app's plain-HTTP requests through a local proxy that notes each path and passes it on. */
    private static final class RequestLog implements AutoCloseable {
        /**
         * The proxy's handler thread fills this list while the test thread reads it, hence a
         * copy-on-write list.
         */
        final List<String> paths = new CopyOnWriteArrayList<>();
        /**
         * The selector that was in place before this log; close puts it back.
         */
        private final ProxySelector system = ProxySelector.getDefault();
        private final HttpServer proxy;

        RequestLog() throws IOException {
            // Port 0 on the loopback address lets the system pick a free port, which getAddress
            // reads back.
            proxy = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            proxy.createContext("/", exchange -> {
                // A proxied request carries the full target URI, so its path is logged and the
                // same URI is opened directly. NO_PROXY keeps that call from looping back into
                // this proxy.
                paths.add(exchange.getRequestURI().getPath());
                HttpURLConnection tmdb = (HttpURLConnection) exchange.getRequestURI().toURL().openConnection(Proxy.NO_PROXY);
                int status = tmdb.getResponseCode();
                // For status codes of 400 and above HttpURLConnection gives no input stream, so
                // the error stream is copied instead. The status and body are passed back
                // unchanged.
                try (InputStream in = status < 400 ? tmdb.getInputStream() : tmdb.getErrorStream()) {
                    byte[] body = in.readAllBytes();
                    exchange.sendResponseHeaders(status, body.length);
                    exchange.getResponseBody().write(body);
                }
                exchange.close();
            });
            proxy.start();
            final Proxy via = new Proxy(Proxy.Type.HTTP, proxy.getAddress());
            ProxySelector.setDefault(new ProxySelector() {
                @Override
                public List<Proxy> select(URI uri) {
                    // Only plain http to a port other than the proxy's own goes through the proxy;
                    // https and requests to the proxy itself connect directly.
                    boolean tmdb = "http".equals(uri.getScheme()) && uri.getPort() != proxy.getAddress().getPort();
                    return Collections.singletonList(tmdb ? via : Proxy.NO_PROXY);
                }

                @Override
                public void connectFailed(URI uri, SocketAddress address, IOException e) {
                }
            });
        }

        @Override
        public void close() {
            // ProxySelector.setDefault is process-wide, so the old selector must come back. The
            // try-with-resources in the test runs this even when an assertion fails.
            ProxySelector.setDefault(system);
            proxy.stop(0);
        }
    }
}
