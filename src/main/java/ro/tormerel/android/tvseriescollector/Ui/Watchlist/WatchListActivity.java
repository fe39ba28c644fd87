/*
 * Lists the series on the watch list and lets the user remove entries. The list is read from the
 * database once in onCreate and then kept in memory. Each removal deletes the entry through
 * TvShowModel, drops the show from the in-memory list and refreshes the adapter, so the screen and
 * the database stay in step without a reload. Because onResume does no reload, changes made on
 * other screens appear only when this activity is created again.
 */
package ro.tormerel.android.tvseriescollector.Ui.Watchlist;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;

import ro.tormerel.android.library.tmdb.classes.ShowSelection;
import ro.tormerel.android.library.tmdb.classes.TvShow;
import ro.tormerel.android.tvseriescollector.App;
import ro.tormerel.android.tvseriescollector.Models.TvShowModel;
import ro.tormerel.android.tvseriescollector.R;
import ro.tormerel.android.tvseriescollector.Ui.AppActivity;
import ro.tormerel.android.tvseriescollector.Ui.Fragments.Adapters.PlaylistAdapter;

public class WatchListActivity extends AppActivity {
	private TvShowModel tvHelper;

	/*
	Life cycle methods
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_watchlist);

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

		// Setup list view
		ListView listView = findViewById(R.id.listView);
		final ArrayList<TvShow> tvSeries = new ArrayList<>();

		SQLiteDatabase db = App.getInstance().getDatabase();
		tvHelper = new TvShowModel(db);
		// The adapter gets this list itself, so removing from it below changes what the ListView
		// shows once the adapter is notified.
		tvSeries.addAll(tvHelper.getTvShows(ShowSelection.ON_WATCHLIST));
		final PlaylistAdapter adapter = new PlaylistAdapter(this, tvSeries);
		adapter.setOnRemoveCallback(new PlaylistAdapter.IOnRemove() {
			@Override
			public void onRemove(TvShow tvShow) {
				// The removal is written to the database before the local list changes, so the
				// entry stays gone after the screen is rebuilt.
				tvHelper.removeShowFromWatchList(tvShow.getTmdbId());
				Toast.makeText(WatchListActivity.this, tvShow.getTitle() + " is removed from your " +
						"watch list", Toast.LENGTH_LONG).show();
				tvSeries.remove(tvShow);
				adapter.notifyDataSetChanged();
			}
		});
		listView.setAdapter(adapter);

		FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
		firebaseAnalytics.setCurrentScreen(this, "Watchlist entries", null);
	}

	@Override
	public void onResume() {
		super.onResume();
	}
}
