package ro.tormerel.android.tvseriescollector.Ui.Fragments;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;

import ro.tormerel.android.library.debug.Logs;
import ro.tormerel.android.library.networking.NetworkHelper;
import ro.tormerel.android.tvseriescollector.App;
import ro.tormerel.android.tvseriescollector.BuildConfig;
import ro.tormerel.android.tvseriescollector.Classes.Upgrades;
import ro.tormerel.android.tvseriescollector.Classes.Views.EmptyRecyclerView;
import ro.tormerel.android.tvseriescollector.Models.RewardsModel;
import ro.tormerel.android.tvseriescollector.R;
import ro.tormerel.android.tvseriescollector.Ui.Fragments.Adapters.MoreFeaturesAdapter;
import ro.tormerel.android.tvseriescollector.Ui.HelpAndAboutActivity;
import ro.tormerel.android.tvseriescollector.Ui.Rewards.PurchasesActivity;
import ro.tormerel.android.tvseriescollector.Ui.SettingsActivity;

/**
 * Menu screen listing heading, info and action rows. The rows are rebuilt in onResume.
 */
public class MoreFragment extends AppFragment {

    private static MoreFragment fragment;
    private List<MoreFeaturesAdapter.MoreItem> items;
    private MoreFeaturesAdapter adapterMoreFeatures;
    private AlertDialog aboutVersionDialog;
    private Upgrades upgrades;

    /**
     * One shared instance lives in a static field. The first call creates it, and every later call
     * returns that same object.
     */
    public static MoreFragment getInstance() {
        if (fragment == null) {
            fragment = new MoreFragment();
        }
        return fragment;
    }

    /**
     * Empty public constructor, so the framework can recreate the fragment when restoring it.
     */
    public MoreFragment() {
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
        // Swipe-to-refresh is turned off; this list has nothing to refresh.
        swipelayout.setEnabled(false);

        EmptyRecyclerView recyclerView = (EmptyRecyclerView)root.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setItemAnimator(new DefaultItemAnimator());


        items = new ArrayList<>();
        adapterMoreFeatures = new MoreFeaturesAdapter(items);
        // The empty-state view is hidden for good and never registered with the list. The rows are
        // filled on every resume.
        root.findViewById(R.id.empty_state).setVisibility(View.GONE);
        recyclerView.setAdapter(adapterMoreFeatures);

        return root;
    }

    @Override
    public boolean hasHeader() {
        return false;
    }


    @Override
    public String getTitle() {
        return "More";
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
        // Read again from the App instance on each resume instead of being kept from the first
        // one.
        upgrades = App.getInstance().getUpgrades();
        // Cleared first so repeated resumes do not duplicate rows. The order of the add calls
        // below is the order shown.
        items.clear();
        items.add(new MoreFeaturesAdapter.MoreItem(MoreFeaturesAdapter.MoreItem.TYPE_HEADER, "Application", 0, null));
        items.add(new MoreFeaturesAdapter.MoreItem(MoreFeaturesAdapter.MoreItem.TYPE_ENTRY, "Settings",
                R.drawable.ic_settings_white_24dp,  new MoreFeaturesAdapter.OnTouchListener() {

            @Override
            public void onLayoutClick(MoreFeaturesAdapter.MoreItem item) {
                startActivity(new Intent(getActivity(), SettingsActivity.class));
            }
        }));
        items.add(new MoreFeaturesAdapter.MoreItem(MoreFeaturesAdapter.MoreItem.TYPE_ENTRY, "Send Feedback",
                R.drawable.ic_feedback_white_24dp,  new MoreFeaturesAdapter.OnTouchListener() {

            @Override
            public void onLayoutClick(MoreFeaturesAdapter.MoreItem item) {
                startActivity(new Intent(getActivity(), HelpAndAboutActivity.class));
            }
        }));

        // The version text is passed through String.format, so app_version must hold a string
        // specifier.
        String about = String.format(getString(R.string.app_version), BuildConfig.VERSION_NAME);
        // The two-argument constructor makes a plain info row with no icon and no click action.
        items.add(new MoreFeaturesAdapter.MoreItem(MoreFeaturesAdapter.MoreItem.TYPE_TEXT, about));

        items.add(new MoreFeaturesAdapter.MoreItem(MoreFeaturesAdapter.MoreItem.TYPE_HEADER, "Purchases", 0, null));
        items.add(new MoreFeaturesAdapter.MoreItem(MoreFeaturesAdapter.MoreItem.TYPE_ENTRY, "Purchases & Rewards",
                R.drawable.ic_shopping_cart_white_24dp,  new MoreFeaturesAdapter.OnTouchListener() {

            @Override
            public void onLayoutClick(MoreFeaturesAdapter.MoreItem item) {
                startActivity(new Intent(getActivity(), PurchasesActivity.class));
            }
        }));

        items.add(new MoreFeaturesAdapter.MoreItem(MoreFeaturesAdapter.MoreItem.TYPE_ENTRY, "Restore Purchases",
                R.drawable.ic_settings_backup_restore_white_24dp,  new MoreFeaturesAdapter.OnTouchListener() {

            @Override
            public void onLayoutClick(MoreFeaturesAdapter.MoreItem item) {
                // Each tap creates a new RewardsModel bound to the current activity.
                new RewardsModel(getActivity()).restorePurchases();
            }
        }));

        // One notify, sent only after the whole list is rebuilt.
        adapterMoreFeatures.notifyDataSetChanged();
        FragmentActivity activity = getActivity();
        // Analytics is skipped while the fragment is not attached to an activity.
        if (activity != null) {
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
            mFirebaseAnalytics.setCurrentScreen(activity, "More", null /* class override */);
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }



    /**
     * Receive the result from a previous call to
     * {@link #startActivityForResult(Intent, int)}.  This follows the
     * related Activity API as described there in
     * {@link Activity#onActivityResult(int, int, Intent)}.
     *
     * @param requestCode The integer request code originally supplied to
     *                    startActivityForResult(), allowing you to identify who this
     *                    result came from.
     * @param resultCode  The integer result code returned by the child activity
     *                    through its setResult().
     * @param data        An Intent, which can return result data to the caller
     *                    (various data can be attached to Intent "extras").
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results go to super first, then a log line is written; nothing else is done with them.
        Logs.i("tv-series-debug", "OnActivityResult");
    }

    /**
     * Returns true when the device is offline, after showing a long toast. A caller should stop
     * its network action on true.
     */
    private boolean checkNoConnection() {
        if (!NetworkHelper.isOnline(getActivity())) {
            Toast.makeText(getActivity(), "No internet connection found", Toast.LENGTH_LONG).show();
            return true;
        }
        return false;
    }
}
