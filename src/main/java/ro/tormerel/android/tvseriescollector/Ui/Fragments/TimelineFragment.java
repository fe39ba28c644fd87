/*
 * Shows the log of watched episodes as a vertical list and lets the user add or delete entries.
 * onResume creates the TvShowModel on first use and reloads the list from it each time. The
 * adapter, built once per view in setTimelineRecyclerView, holds the same log list that reloadList
 * refills in place. A long press deletes an entry, and the floating button opens the add-episode
 * screen only when the watch list has series.
 */
package ro.tormerel.android.tvseriescollector.Ui.Fragments;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;

import ro.tormerel.android.tvseriescollector.App;
import ro.tormerel.android.tvseriescollector.Classes.EpisodeLogEntry;
import ro.tormerel.android.tvseriescollector.Classes.Views.EmptyRecyclerView;
import ro.tormerel.android.tvseriescollector.Models.TvShowModel;
import ro.tormerel.android.tvseriescollector.R;
import ro.tormerel.android.tvseriescollector.Ui.AddEpisodeToTimelineActivity;
import ro.tormerel.android.tvseriescollector.Ui.Fragments.Adapters.TimelineAdapter;

public class TimelineFragment extends AppFragment {

    /**
     * Single shared instance behind getInstance, created on the first call.
     */
    private static TimelineFragment fragment;
    private TvShowModel tvModel;
    private TimelineAdapter adapterTimeline;
    /**
     * Same list object the adapter holds; reloadList clears and refills it rather than replacing
     * it, so the adapter stays bound.
     */
    private List<EpisodeLogEntry> log;

    public static TimelineFragment getInstance() {
        if (fragment == null) {
            fragment = new TimelineFragment();
        }
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_general_swipe_recycler2, null, false);
        SwipeRefreshLayout swipeView = view.findViewById(R.id.swiperefresh);
        // Pull-to-refresh is off; the list reloads only on resume and after a deletion.
        swipeView.setEnabled(false);

        setTimelineRecyclerView(view);

        FloatingActionButton fab = view.findViewById(R.id.fab);
        fab.setVisibility(View.VISIBLE);
        fab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // With no series on the watch list, adding an episode is refused with a toast
                // instead of opening the screen.
                if (tvModel.countSeriesOnWatchList() > 0) {
                    startActivity(new Intent(getActivity(), AddEpisodeToTimelineActivity.class));
                } else {
                    Toast.makeText(getActivity(), "You do not have any series on watch list.", Toast.LENGTH_LONG).show();
                }
            }
        });

        return view;
    }

    private void setTimelineRecyclerView(View view) {
        EmptyRecyclerView recyclerView = view.findViewById(R.id.recycler_view);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        log = new ArrayList<>();

        adapterTimeline = new TimelineAdapter(getActivity(), log, new TimelineAdapter.OnTouchListener() {
            @Override
            public void onLayoutClick(EpisodeLogEntry entry) {
            }

            @Override
            public void onLayoutLongClick(EpisodeLogEntry entry) {
                Log.d("tv-series-debug", "Selected: " + entry.getTvShowTitle() + " " + entry.getEpisodeTitle());
                // A long press deletes the entry by id at once, with no confirmation, then
                // rebuilds the list from the model.
                tvModel.removeLogEntry(entry.getId());
                reloadList();
            }
        });

        recyclerView.setAdapter(adapterTimeline);
        // The adapter prepares the empty-state view, which the list shows while log has no
        // entries.
        recyclerView.setEmptyView(adapterTimeline.prepareEmptyView(view.findViewById(R.id.empty_state)));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        // The model is created once and kept across later resumes.
        if (tvModel == null) {
            SQLiteDatabase database = App.getInstance().getDatabase();
            tvModel = new TvShowModel(database);
        }
        // Reloading on every resume brings in entries added while another screen was open.
        reloadList();

        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        mFirebaseAnalytics.setCurrentScreen(getActivity(), "Timeline", null);

        super.onResume();
    }

    /**
     * Replaces the whole list with the model's entries and signals a full data change;
     * setTimelineRecyclerView and a non-null tvModel are needed first.
     */
    private void reloadList() {
        log.clear();
        log.addAll(tvModel.getLogEntrys());
        adapterTimeline.notifyDataSetChanged();
    }

    @Override
    public String getTitle() {
        return "Timeline";
    }
}
