package ro.tormerel.android.tvseriescollector.Ui.Fragments;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;

import ro.tormerel.android.tvseriescollector.App;
import ro.tormerel.android.tvseriescollector.Classes.EpisodeLogEntry;
import ro.tormerel.android.tvseriescollector.Classes.Views.EmptyRecyclerView;
import ro.tormerel.android.tvseriescollector.Models.TvShowModel;
import ro.tormerel.android.tvseriescollector.R;
import ro.tormerel.android.tvseriescollector.Ui.Fragments.Adapters.NextEpisodesAdapter;

/**
 * Lists upcoming episodes from the local database. The list is reloaded on every resume.
 */
public class CountdownNextFragment extends AppFragment {
    private static CountdownNextFragment fragment;
    private List<EpisodeLogEntry> nextEps;
    private NextEpisodesAdapter adapterNextEpisodes;
    private TvShowModel tvModel;

    /**
     * One shared instance lives in a static field. The first call creates it, and every later call
     * returns that same object.
     */
    public static CountdownNextFragment getInstance() {
        if (fragment == null) {
            fragment = new CountdownNextFragment();
        }
        return fragment;
    }

    /**
     * Empty public constructor, so the framework can recreate the fragment when restoring it.
     */
    public CountdownNextFragment() {
    }


    /**
     * Called to have the fragment instantiate its user interface view.
     * This is optional, and non-graphical fragments can return null. This will be called between
     * {@link #onCreate(Bundle)} and {@link #onActivityCreated(Bundle)}.
     * <p>
     * It is recommended to <strong>only</strong> inflate the layout in this method and move
     * logic that operates on the returned View to {@link #onViewCreated(View, Bundle)}.
     *
     * @param inflater           The LayoutInflater object that can be used to inflate
     *                           any views in the fragment,
     * @param container          If non-null, this is the parent view that the fragment's
     *                           UI should be attached to.  The fragment should not add the view itself,
     *                           but this can be used to generate the LayoutParams of the view.
     * @param savedInstanceState If non-null, this fragment is being re-constructed
     *                           from a previous saved state as given here.
     * @return Return the View for the fragment's UI, or null.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the root element's XML layout params are not applied here.
        View root = inflater.inflate(R.layout.fragment_general_swipe_recycler2, null, false);
        final SwipeRefreshLayout swipelayout = (SwipeRefreshLayout)root.findViewById(R.id.swiperefresh);
        // Swipe-to-refresh is turned off; the list only reloads in onResume.
        swipelayout.setEnabled(false);

        final EmptyRecyclerView recyclerView = root.findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(recyclerView.getContext(), layoutManager.getOrientation()));


        // The adapter receives this exact list. onResume must therefore refill it in place, not
        // replace it.
        nextEps = new ArrayList<>();

        // Row taps are accepted but do nothing.
        adapterNextEpisodes = new NextEpisodesAdapter(getActivity(), nextEps, new NextEpisodesAdapter.OnTouchListener() {
           @Override
           public void onLayoutClick(EpisodeLogEntry entry) {
           }
        });

        recyclerView.setAdapter(adapterNextEpisodes);
        // The adapter prepares the empty-state view, which the list shows while it has no rows.
        recyclerView.setEmptyView(adapterNextEpisodes.prepareEmptyView(root.findViewById(R.id.empty_state)));
        return root;
    }

    @Override
    public String getTitle() {
        return "Next Episodes";
    }

     /**
     * Called to ask the fragment to save its current dynamic state, so it can later be reconstructed in a
     * new instance if its process is restarted. If a new instance of the fragment later needs to be
     * created, the data you place in the Bundle here will be available in the Bundle given to
     * {@link #onCreate(Bundle)} and
     * {@link #onActivityCreated(Bundle)}.
     * <p>
     * <p>This corresponds to {@link Activity#onSaveInstanceState(Bundle)}
     * and most of the discussion there applies
     * here as well.  Note however: <em>this method may be called at any time before
     * {@link #onDestroy()} </em>.  There are many situations where a fragment
     * may be mostly torn down (such as when placed on the back stack with no UI showing), but
     * its state will not be saved until its owning activity actually needs to save its state.
     *
     * @param outState Bundle in which to place your saved state.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        // The model is created on the first resume and reused on later ones.
        if (tvModel == null) {
            SQLiteDatabase db = App.getInstance().getDatabase();
            tvModel = new TvShowModel(db);
        }
        // Clearing and refilling before a single notify gives the adapter one consistent change.
        nextEps.clear();
        // The interval setting is stored as a string with "12" as its default. A value that is not
        // a whole number makes Integer.valueOf throw NumberFormatException.
        nextEps.addAll(tvModel.getNextEpisodes(Integer.valueOf(App.getSharedPrefs().getString("next_episode_interval", "12"))));
        adapterNextEpisodes.notifyDataSetChanged();
        FragmentActivity activity = getActivity();
        // Analytics is skipped while the fragment is not attached to an activity.
        if (activity != null) {
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
            mFirebaseAnalytics.setCurrentScreen(activity, "Countdown", null /* class override */);
        }
        super.onResume();
    }

}
