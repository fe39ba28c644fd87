/*
 * Shows two lists of stored TV series, a horizontal strip of those on the watch list and a
 * vertical list of those not on it, and lets the user put a series on the watch list by tapping
 * it. onCreate only builds both recyclers around empty lists. onResume opens the TvShowModel on
 * the app database and fills both lists through updateAllLists. Each tap in the lower list writes
 * the series to the watch list and reloads both lists, so the series leaves the lower list and
 * appears in the strip.
 */
package ro.tormerel.android.tvseriescollector.Ui.Watchlist;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ro.tormerel.android.library.debug.Logs;
import ro.tormerel.android.library.tmdb.classes.ShowSelection;
import ro.tormerel.android.library.tmdb.classes.TvShow;
import ro.tormerel.android.tvseriescollector.App;
import ro.tormerel.android.tvseriescollector.Classes.Views.EmptyRecyclerView;
import ro.tormerel.android.tvseriescollector.Models.TvShowModel;
import ro.tormerel.android.tvseriescollector.R;
import ro.tormerel.android.tvseriescollector.Ui.AppActivity;
import ro.tormerel.android.tvseriescollector.Ui.Fragments.Adapters.TvSeriesSelectionAdapter;

public class AddTVSeriesOnWatchlistActivity extends AppActivity {
	/**
	 * Each list is the same object its adapter was built with, so it has to be refilled in place
	 * rather than replaced.
	 */
	private List<TvShow> watchlistTvSeries, notOnWatchlistTvSeries;
	private WatchListAdapter watchlistAdapter;
	private TvSeriesSelectionAdapter notOnWatchlistAdapter;
	private TvShowModel tvModel;

	/*
	Life cycle methods
	 */

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_tvseries_on_watchlist);

		Toolbar toolbar = findViewById(R.id.toolbar);
		if (toolbar != null) {
			setSupportActionBar(toolbar);
			toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
			toolbar.setNavigationOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});
		}

		setupWatchListRecycler();
		setupTVShowsListRecycler();

		FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
		firebaseAnalytics.setCurrentScreen(this, "Add on Watchlist", null);
	}

	/**
	 * Initialize and load the recyclerview for the watch lists for TV series
	 */
	private void setupWatchListRecycler() {
		RecyclerView recyclerView = findViewById(R.id.linear_list);
		recyclerView.setNestedScrollingEnabled(false);
		recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL,
				false));
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		watchlistTvSeries = new ArrayList<>();
		watchlistAdapter = new WatchListAdapter(this, watchlistTvSeries, new WatchListAdapter.OnClick() {
			@Override
			public void onItemClick(TvShow tvShow) {
			}
		});
		recyclerView.setAdapter(watchlistAdapter);
	}

	private void setupTVShowsListRecycler() {
		EmptyRecyclerView recyclerView = findViewById(R.id.list);
		TextView emptyView = findViewById(R.id.lbl_no_items);
		emptyView.setText("No TV series found");
		recyclerView.setEmptyView(emptyView);
		recyclerView.setNestedScrollingEnabled(false);
		recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
		recyclerView.setItemAnimator(new DefaultItemAnimator());

		notOnWatchlistTvSeries = new ArrayList<>();
		notOnWatchlistAdapter = new TvSeriesSelectionAdapter(this, notOnWatchlistTvSeries,
				new TvSeriesSelectionAdapter.OnListInteraction() {
					@Override
					public void onClick(TvShow tvShow) {
						// The series is stored with the current time in milliseconds and the fixed
						// values 0L and 1 as the remaining arguments.
						tvModel.addShowToWatchList(tvShow.getTmdbId(), new Date().getTime(), 0L, 1);
						Logs.d("tv-series-debug", "Add: " + tvShow.getTitle());
						// Both queries are rerun instead of editing one list by hand, so both
						// views match what the model now stores.
						updateAllLists();
					}
				});
		recyclerView.setAdapter(notOnWatchlistAdapter);
	}

	@Override
	public void onResume() {
		// The model is created on the first resume and reused afterwards; updateAllLists and the
		// tap handler both read it, so it must exist before either runs.
		if (tvModel == null) {
			SQLiteDatabase db = App.getInstance().getDatabase();
			tvModel = new TvShowModel(db);
		}

		// This runs on every resume, so series added or removed on other screens show up when the
		// user comes back.
		updateAllLists();
		super.onResume();
	}

	private void updateAllLists() {
		//update watchlist
		watchlistTvSeries.clear();
		// Each list is cleared and refilled from a fresh query, then its adapter is told the whole
		// data set changed, since no single positions are tracked.
		watchlistTvSeries.addAll(tvModel.getTvShows(ShowSelection.ON_WATCHLIST));
		watchlistAdapter.notifyDataSetChanged();

		// update tv series that are not on watchlist
		notOnWatchlistTvSeries.clear();
		notOnWatchlistTvSeries.addAll(tvModel.getTvShows(ShowSelection.NOT_ON_WATCHLIST));
		notOnWatchlistAdapter.notifyDataSetChanged();
	}
}
