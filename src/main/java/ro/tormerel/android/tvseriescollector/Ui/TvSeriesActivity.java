/*
 * Lists every stored TV show in a grid and opens a show's preview when it is tapped. onCreate sets
 * up the toolbar, the grid layout and the empty-state views. onResume rebuilds the TvShowModel
 * over the app database and reloads the list each time the screen comes back, so changes made
 * elsewhere show up. reloadList refills one shared list, toggles the empty-state image and label,
 * and attaches a fresh adapter whose clicks go to onShowClick.
 */
package ro.tormerel.android.tvseriescollector.Ui;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;

import ro.tormerel.android.library.tmdb.classes.ShowSelection;
import ro.tormerel.android.library.tmdb.classes.TvShow;
import ro.tormerel.android.tvseriescollector.App;
import ro.tormerel.android.tvseriescollector.Classes.Views.EmptyRecyclerView;
import ro.tormerel.android.tvseriescollector.Models.TvShowModel;
import ro.tormerel.android.tvseriescollector.R;
import ro.tormerel.android.tvseriescollector.Ui.Fragments.Adapters.TvSeriesAdapter;

public class TvSeriesActivity extends AppActivity {

    /**
     * Reused across reloads; each new adapter is given this same instance.
     */
    private List<TvShow> tvSeries;
    private TvShowModel tvHelper;
    private EmptyRecyclerView  tvSeriesList;
    private ImageView emptyStateImg;
    private TextView emptyStateLabel;

    private FirebaseAnalytics firebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tv_series);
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


        tvSeriesList = findViewById(R.id.recycler_view);
        // Three columns when isTabled is set, two otherwise.
        int numberOfColumns = AppActivity.isTabled ? 3 : 2;
        tvSeriesList.setLayoutManager(new GridLayoutManager(this, numberOfColumns));
        tvSeriesList.setItemAnimator(new DefaultItemAnimator());

        emptyStateImg = findViewById(R.id.empty_state_img);
        emptyStateLabel = findViewById(R.id.empty_state_label);

        // The screen is reported here and again on every resume.
        FirebaseAnalytics.getInstance(this).setCurrentScreen(this, "Tv Series", null);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The model is recreated on each resume over the database held by App.
        SQLiteDatabase database = App.getInstance().getDatabase();
        tvHelper = new TvShowModel(database);

        reloadList();

        // Fetched on the first resume and reused afterwards.
        if (firebaseAnalytics == null)
            firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        firebaseAnalytics.setCurrentScreen(this, "Tv Series", null);
    }

    /**
     * Add data to the recycler view list
     */
    private void reloadList() {
        // Cleared rather than replaced, so the same list object is kept between reloads.
        if (tvSeries == null)
            tvSeries = new ArrayList<>();
        else
            tvSeries.clear();

        tvSeries.addAll(tvHelper.getTvShows(ShowSelection.ALL));

        // An empty list shows the image and label; INVISIBLE hides them while keeping their space
        // in the layout.
        if (tvSeries.size() == 0) {
            emptyStateImg.setVisibility(View.VISIBLE);
            emptyStateLabel.setVisibility(View.VISIBLE);
        } else {
            emptyStateImg.setVisibility(View.INVISIBLE);
            emptyStateLabel.setVisibility(View.INVISIBLE);
        }

        // A new adapter on every reload replaces the old one, so the grid redraws from the
        // refreshed list.
        TvSeriesAdapter adapter = new TvSeriesAdapter(this, tvSeries, new TvSeriesAdapter.OnListInteraction() {
            @Override
            public void onClick(TvShow show) {
                onShowClick(show);
            }
        });
        tvSeriesList.setAdapter(adapter);
    }

    /**
     * on show click, send intent to open the show preview
    * @param show The clicked show
    */
    private void onShowClick(TvShow show) {
        // A null show is ignored and no screen opens.
        if (show == null) return;

        Intent i = new Intent(this, TvSeriesPreviewActivity.class);
        Bundle b = new Bundle();
        // Only the show's TMDB id is passed, under the key App.PARAMETER_ID.
        b.putInt(App.PARAMETER_ID, show.getTmdbId());
        i.putExtras(b);

        startActivity(i);
    }
}
