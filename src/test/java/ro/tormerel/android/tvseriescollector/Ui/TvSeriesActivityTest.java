/*
 * Checks the saved-shows screen: stored shows fill a RecyclerView grid whose tap opens the show's
 * preview with its id, and an empty store shows the empty-state image and label with no items. The
 * grid is measured and laid out by hand to 1000 by 2000 because only laid-out positions have view
 * holders. title reads a row's title through findViewHolderForAdapterPosition.
 */
package ro.tormerel.android.tvseriescollector.Ui;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

import ro.tormerel.android.tvseriescollector.AppTestCase;
import ro.tormerel.android.tvseriescollector.R;
import ro.tormerel.android.tvseriescollector.SavedShows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TvSeriesActivityTest extends AppTestCase {

    @Test
    public void savedShowsFillThePosterGridAndATapOpensTheShow() throws Exception {
        SavedShows.save(71001, 71002);
        TvSeriesActivity activity = launch(TvSeriesActivity.class);
        assertFalse(shown(activity, R.id.empty_state_label));

        RecyclerView grid = activity.findViewById(R.id.recycler_view);
        grid.measure(0, 0);
        grid.layout(0, 0, 1000, 2000);
        // Both saved shows are listed, and position 1 holds The Lantern Keepers, which the click
        // below expects to carry id 71001.
        assertEquals(2, grid.getAdapter().getItemCount());
        assertEquals("Copper Valley Kitchen", title(grid, 0));
        assertEquals("The Lantern Keepers", title(grid, 1));

        // The click must start TvSeriesPreviewActivity with the extra id 71001; a missing extra
        // would read as the default 0.
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(TvSeriesPreviewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(71001, opened.getIntExtra("id", 0));
    }

    @Test
    public void anEmptyCollectionShowsTheEmptyState() {
        TvSeriesActivity activity = launch(TvSeriesActivity.class);
        assertTrue(shown(activity, R.id.empty_state_img));
        assertTrue(shown(activity, R.id.empty_state_label));
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }

    /**
     * findViewHolderForAdapterPosition returns null for a position that has not been laid out, so
     * callers lay out the grid first.
     */
    private static String title(RecyclerView grid, int position) {
        return ((TextView) grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tvSeries_title))
                .getText().toString();
    }
}
