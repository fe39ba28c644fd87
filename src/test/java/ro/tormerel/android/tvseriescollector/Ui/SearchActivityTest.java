package ro.tormerel.android.tvseriescollector.Ui;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

import ro.tormerel.android.library.tmdb.classes.ShowSelection;
import ro.tormerel.android.library.tmdb.classes.TvShow;
import ro.tormerel.android.tvseriescollector.AppTestCase;
import ro.tormerel.android.tvseriescollector.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SearchActivityTest extends AppTestCase {

    private static SearchView searchView(SearchActivity activity) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        return (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
    }

    @Test
    public void searchListsMatchesAndATapSavesTheShowOnTheWatchlist() throws Exception {
        final SearchActivity activity = launch(SearchActivity.class);
        searchView(activity).setQuery("lantern", false);
        final RecyclerView list = activity.findViewById(R.id.recycler_view);
        waitFor("results", () -> list.getAdapter().getItemCount() == 1);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        waitFor("the show saved", activity::isFinishing);

        TvShow saved = model().getTvShow(71001);
        assertEquals("The Lantern Keepers", saved.getTitle());
        assertEquals(3, saved.getSeasons().size());
        assertEquals(5, model().getSeasonEpisodes(7100103, 3).size());
        assertEquals(1, model().getTvShows(ShowSelection.ON_WATCHLIST).size());
        assertTrue(model().isSeriesOnWatchList(71001) > 0);
    }
}
