/*
 * Searches TMDB for TV shows by free text or by an IMDb-style id and lets the user add a picked
 * show to the local collection, within a slot limit. searchTvSeries refills the shared tvSeries
 * list on a background thread and posts the results to the UI thread, where the adapter built in
 * onResume renders them. showEmptyState switches the empty-state panel between the no-connection
 * and no-results messages. A click on a show either opens the slot-limit dialog or asks
 * TvShowModel to download it, and the wrapper from setDownloadListener shows a loading dialog for
 * that download. onCreateView must run before onResume and before any search, since it creates
 * tvSeries and tvModel.
 */
package ro.tormerel.android.tvseriescollector.Ui.Fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import ro.tormerel.android.library.device.DeviceHelper;
import ro.tormerel.android.library.networking.NetworkHelper;
import ro.tormerel.android.library.tmdb.TheMovieDataBase;
import ro.tormerel.android.library.tmdb.classes.TvShow;
import ro.tormerel.android.library.views.loadingDialog.LoadingDialog;
import ro.tormerel.android.tvseriescollector.App;
import ro.tormerel.android.tvseriescollector.Classes.AppRewards;
import ro.tormerel.android.tvseriescollector.Classes.Upgrades;
import ro.tormerel.android.tvseriescollector.Classes.Views.EmptyRecyclerView;
import ro.tormerel.android.tvseriescollector.Models.AppRatingModel;
import ro.tormerel.android.tvseriescollector.Models.FirebaseManager;
import ro.tormerel.android.tvseriescollector.Models.OnDownloadListener;
import ro.tormerel.android.tvseriescollector.Models.TvShowModel;
import ro.tormerel.android.tvseriescollector.R;
import ro.tormerel.android.tvseriescollector.Ui.Dialog.VideoLimitDialog;
import ro.tormerel.android.tvseriescollector.Ui.Fragments.Adapters.TvSeriesAdapter;
import ro.tormerel.android.tvseriescollector.Ui.Rewards.PurchasesActivity;
import ro.tormerel.android.tvseriescollector.Ui.Rewards.RewardVideoActivity;

public class SearchTvSeriesFragment extends Fragment {

    /**
     * Single shared instance behind getInstance; the first call creates it and every later call
     * returns that same object.
     */
    private static SearchTvSeriesFragment fragment;
    private EmptyRecyclerView tvSeriesList;
    private TextView emptyText;
    private LinearLayout statesLayout;
    private List<TvShow> tvSeries;
    private TvSeriesAdapter adapter;
    private TvShowModel tvModel;
    /**
     * Column count: stays 2 unless updateRelativeGrid finds a tablet, where it becomes 3 in
     * portrait or 4 in landscape.
     */
    private int gridSpan = 2;
    private LoadingDialog progress;
    /**
     * Stays null until setDownloadListener is called; onItemClick passes whatever is stored here
     * to getTvSeriesData.
     */
    private OnDownloadListener listener = null;
    /**
     * Query of the most recent search; a background result for any other query is dropped.
     */
    private String lastQuery;

    public static SearchTvSeriesFragment getInstance() {
        if (fragment == null) {
            fragment = new SearchTvSeriesFragment();
        }
        return fragment;
    }

    /**
     * Wraps callback so the fragment shows a non-cancelable loading dialog when a download starts
     * and dismisses it when the download finishes, then forwards each event; with a null callback
     * only the dialog is handled. Only clicks made after this call use the wrapper.
     */
    public void setDownloadListener(final OnDownloadListener callback) {
        listener = new OnDownloadListener() {
            @Override
            public void onStarted() {
                // Each start builds a new dialog and overwrites progress, so only the latest
                // dialog can be dismissed later.
                progress = new LoadingDialog.Builder(getActivity())
                        .setText(getString(R.string.progress_get_tv_text))
                        .setCancelable(false)
                        .build();
                progress.show();
                if (callback != null) {
                    callback.onStarted();
                }
            }

            @Override
            public void onDownload(int tmdbId) {
                if (progress != null) {
                    progress.dismiss();
                }
                if (callback != null) {
                    callback.onDownload(tmdbId);
                }
            }
        };
    }

    /**
     * Must run after onResume, which creates the adapter. The list is cleared and the adapter
     * notified before the online check; only the latest query's background result is shown.
     */
    public void searchTvSeries(final String query) {
        lastQuery = query;
        tvSeries.clear();
        adapter.notifyDataSetChanged();
        if (getActivity() != null && NetworkHelper.isOnline(getActivity())) {
            Thread task = new Thread(new Runnable() {
                @Override
                public void run() {
                    TheMovieDataBase tmdb = new TheMovieDataBase(getActivity().getResources().getString(R.string.tmdb_api_key));
                    List<TvShow> returnedShows = new ArrayList<>();
                    // IMDb-style ids, "tt" followed by 5 to 7 digits, go to the
                    // find-by-external-id call: "tt1234567" matches, while "tt123" or "the office"
                    // fall through to the text search.
                    if (query.matches("tt\\d{5,7}")) {
                        returnedShows = tmdb.getParser().findCall(tmdb.getTvFromImdb(query));
                    } else {
                        // If encoding the query fails, the trace is printed and returnedShows
                        // stays empty, so the UI ends in the no-results state.
                        try {
                            returnedShows = tmdb.getParser().searchCall(tmdb.searchTv(query));
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }

                    final List<TvShow> finalReturnedShows = returnedShows;

                    // Checked again because the fragment may have been detached while the request
                    // ran; in that case the result is discarded.
                    Activity a = getActivity();
                    if (a != null) {
                        a.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A newer search has already changed lastQuery if they differ, so
                                // a slow earlier response cannot overwrite newer results.
                                if (query.equals(lastQuery)) {
                                    tvSeries.clear();
                                    tvSeries.addAll(finalReturnedShows);
                                    showEmptyState(tvSeries.size(), NetworkHelper.isOnline(getActivity()));
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        });
                    }
                }
            });
            task.start();
        } else if (getActivity() != null) {
            showEmptyState(tvSeries.size(), false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_tv_series, null, false);
        // tvSeriesList is still null here, so updateRelativeGrid only sets the span, which the
        // layout manager below picks up.
        updateRelativeGrid();
        tvSeriesList = view.findViewById(R.id.recycler_view);
        tvSeriesList.setLayoutManager(new GridLayoutManager(getActivity(), gridSpan));

        tvSeriesList.setItemAnimator(new DefaultItemAnimator());

        statesLayout = view.findViewById(R.id.empty_state);
        statesLayout.setVisibility(View.INVISIBLE);

        emptyText = view.findViewById(R.id.empty_state_label);

        // One list per view, shared with the adapter; searches change it in place instead of
        // replacing it, so the adapter keeps showing it.
        tvSeries = new ArrayList<>();
        tvModel = new TvShowModel(App.getInstance().getDatabase());

        return view;
    }

    @Override
    public void onResume() {
        // Applies the empty state for the current contents before the adapter is built; being
        // offline always wins over the count.
        showEmptyState(tvSeries.size(), NetworkHelper.isOnline(getActivity()));
        // A new adapter over the same tvSeries list replaces the old one on every resume.
        adapter = new TvSeriesAdapter(getActivity(), tvSeries, new TvSeriesAdapter.OnListInteraction() {
            @Override
            public void onClick(TvShow show) {
                onItemClick(show);
            }
        });
        tvSeriesList.setAdapter(adapter);

        super.onResume();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateRelativeGrid();
    }

    /**
     * Offline takes priority: 5 results while offline still show the no-connection panel; online,
     * the panel shows only for 0 results. INVISIBLE keeps the panel's space in the layout.
     */
    private void showEmptyState(int count, boolean online) {
        if (!online) {
            statesLayout.setVisibility(View.VISIBLE);
            emptyText.setText(getString(R.string.no_connection));
        } else {
            if (count == 0) {
                statesLayout.setVisibility(View.VISIBLE);
                emptyText.setText(getString(R.string.empty_state_no_tv_shows));
            } else {
                statesLayout.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void onItemClick(TvShow show) {
        Upgrades upgrades = App.getInstance().getUpgrades();
        // Saved series are counted against the available slots: 10 saved with 10 slots counts as
        // full and opens the limit dialog.
        int currentSlots = tvModel.countTvSeries();

        if (currentSlots >= upgrades.getVideoSlots()) {
            VideoLimitDialog videoLimitDialog = new VideoLimitDialog.Builder(getActivity())
                    .setVideoLimit(upgrades.getVideoSlots())
                    .setActionListener(new VideoLimitDialog.OnDialogClick() {
                        @Override
                        public void onGoPro() {
                            Intent i = new Intent(getActivity(), PurchasesActivity.class);
                            startActivity(i);
                        }

                        @Override
                        public void onReward() {
                            RewardVideoActivity.startActivity(getActivity(), AppRewards.REWARD_TV_SLOT.getId());
                        }
                    })
                    .build();

            videoLimitDialog.show();
        } else {
            // Dismisses any dialog left over from an earlier download before another may start.
            if (progress != null) {
                progress.dismiss();
            }
            // A show already saved under the same TMDB id is only reported with a toast and not
            // downloaded again.
            if (tvModel.getTvShow(show.getTmdbId()) != null) {
                String message = String.format(getString(R.string.toast_show_already_saved), show.getTitle());
                Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
            } else {
                FragmentActivity activity = getActivity();
                // The download, the analytics event and the rating counter all run only while the
                // fragment is attached.
                if (activity != null) {
                    tvModel.getTvSeriesData(activity, show.getTmdbId(), listener);
                    FirebaseManager.getInstance().trackAddSeriesEvent(activity, show.getTitle());
                    new AppRatingModel(App.getSharedPrefs()).seriesAdded();
                }
            }
        }
    }

    /**
     * Only tablets change the span; other devices keep the current gridSpan, 2 by default. Once
     * the list exists, a new layout manager applies the span at once, which is how
     * onConfigurationChanged relays rotation to the grid.
     */
    private void updateRelativeGrid() {
        if (DeviceHelper.isTablet(getActivity())) {
            if (DeviceHelper.isLandscape(getActivity())) {
                gridSpan = 4;
            } else {
                gridSpan = 3;
            }

            if (tvSeriesList != null) {
                tvSeriesList.setLayoutManager(new GridLayoutManager(getActivity(), gridSpan));
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Dismisses a loading dialog that is still showing when the fragment is destroyed.
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }
    }
}
