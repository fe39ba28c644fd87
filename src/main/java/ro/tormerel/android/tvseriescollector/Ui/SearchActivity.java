/*
 * Lets the user search for TV series and returns the chosen series to the caller. The shared
 * SearchTvSeriesFragment does the searching, and the toolbar search view feeds it queries. Its
 * download listener either shows a toast for a failed download or finishes with RESULT_OK and the
 * series id in the tmdbId extra. The close icon runs the normal back behaviour, which sets no
 * result here.
 */
package ro.tormerel.android.tvseriescollector.Ui;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.google.firebase.analytics.FirebaseAnalytics;

import ro.tormerel.android.library.debug.Logs;
import ro.tormerel.android.tvseriescollector.Models.OnDownloadListener;
import ro.tormerel.android.tvseriescollector.R;
import ro.tormerel.android.tvseriescollector.Ui.Fragments.SearchTvSeriesFragment;

public class SearchActivity extends AppActivity {

    /**
     * Request code the caller passes to startActivityForResult for this screen.
     */
    public static final int SEARCH_ACTIVITY_RESULT = 4535;
    private SearchView searchView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            toolbar.setNavigationIcon(R.drawable.ic_close_white_24dp);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }

        getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, SearchTvSeriesFragment.getInstance()).commit();

        // The listener goes on the same getInstance() object that the transaction above places and
        // that the query listener below searches with.
        SearchTvSeriesFragment.getInstance().setDownloadListener(new OnDownloadListener() {
            @Override
            public void onStarted() {

            }

            @Override
            public void onDownload(int id) {
                // An id of -1 means the download failed, and the screen stays open with a toast.
                // Any other id, for example 1399, is returned as tmdbId and the screen closes.
                if (id == -1) {
                    Toast.makeText(SearchActivity.this, getString(R.string.toast_download_failed), Toast.LENGTH_LONG).show();
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("tmdbId", id);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });

        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mFirebaseAnalytics.setCurrentScreen(this, "Search", null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.main_search, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

        if (searchItem != null) {
            searchView = (SearchView) searchItem.getActionView();
            // Expanded right away so the search field is open as soon as the menu is built.
            searchView.onActionViewExpanded();
        }

        // A separate check because the menu may lack the item; searchView then stays null and
        // setup is skipped.
        if (searchView != null) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            searchView.setQueryHint(getString(R.string.search_hint));

            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Returning false lets the SearchView run its default submit handling after
                    // the fragment search.
                    SearchTvSeriesFragment.getInstance().searchTvSeries(query);
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // Live search starts only after three characters: "got" (3) is ignored, and
                    // "lost" (4) triggers a search.
                    if (newText.length() > 3) {
                        SearchTvSeriesFragment.getInstance().searchTvSeries(newText);
                    }
                    Logs.d("tv-series-debug", newText);
                    return false;
                }
            });
        }

        return true;
    }
}
