/*
 * Hosts a bottom-navigation screen that swaps four tab fragments into one container and shows a
 * per-fragment header above them. A second back tap on the main console tab leaves the screen and
 * shows an interstitial ad if one has loaded. The navigation listener, state restore and back
 * handling all go through setFragment, which records the shown fragment in currentFragment.
 * onSaveInstanceState stores that fragment's class name so onCreate can reopen the same tab. On
 * each resume the consent form is set up, and an ad is requested only from the consent callback;
 * onPause detaches the form listener that onResume added.
 */
package ro.tormerel.android.tvseriescollector.Ui;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import ro.tormerel.android.library.debug.Logs;
import ro.tormerel.android.library.networking.NetworkHelper;
import ro.tormerel.android.tvseriescollector.App;
import ro.tormerel.android.tvseriescollector.Classes.Upgrades;
import ro.tormerel.android.tvseriescollector.Helpers.BottomNavigationViewHelper;
import ro.tormerel.android.tvseriescollector.Models.FirebaseManager;
import ro.tormerel.android.tvseriescollector.Models.TvShowModel;
import ro.tormerel.android.tvseriescollector.R;
import ro.tormerel.android.tvseriescollector.Ui.Fragments.AppFragment;
import ro.tormerel.android.tvseriescollector.Ui.Fragments.CountdownNextFragment;
import ro.tormerel.android.tvseriescollector.Ui.Fragments.MainConsole.MainConsoleFragment;
import ro.tormerel.android.tvseriescollector.Ui.Fragments.MoreFragment;
import ro.tormerel.android.tvseriescollector.Ui.Fragments.TimelineFragment;
import ro.tormerel.android.tvseriescollector.Ui.Rewards.PurchasesActivity;

public class MainNavigation2Activity extends AppActivity {
    private BottomNavigationView navigation;
    /**
     * The fragment last passed to setFragment, compared by identity to skip a repeated
     * transaction; it is null until onCreate sets the first one.
     */
    private AppFragment currentFragment;
    private RelativeLayout header;
    /**
     * Counts back presses made while the main console tab is showing. The first press shows a
     * toast and raises it to 1, and a press at 1 leaves the screen. It is zeroed in onCreate.
     */
    private int backTaps;
    private TvShowModel tvModel;
    /**
     * Kept so the previous exit hint can be cancelled before a new one is shown, which stops
     * toasts from queueing up.
     */
    private Toast toast;
    /**
     * Null until an ad finishes loading, and set back to null when it is shown or fails to load,
     * so onBackPressed only shows an ad that is loaded and not yet shown.
     */
    private InterstitialAd mInterstitialAd;
    /**
     * Refreshed from the App on every resume and read in the consent callback to decide whether
     * ads are requested.
     */
    private Upgrades upgrades;

    /**
     * Maps each bottom-navigation item to its fragment's getInstance(). Returning true marks the
     * item as selected; any other id returns false and leaves the selection unchanged.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            switch (item.getItemId()) {
                case R.id.navigation_app:
                    setFragment(MainConsoleFragment.getInstance());
                    return true;
                case R.id.navigation_timeline:
                    setFragment(TimelineFragment.getInstance());
                    return true;
                case R.id.navigation_next_episodes:
                    setFragment(CountdownNextFragment.getInstance());
                    return true;
                case R.id.navigation_more:
                    setFragment(MoreFragment.getInstance());
                    return true;
            }
            return false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.app_bar_main2);

        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            ActionBar actionbar = getSupportActionBar();
            if (actionbar != null) {
                actionbar.setIcon(R.drawable.ic_logo);
                actionbar.setTitle("   TVsc");
            }
        }

        header = findViewById(R.id.header_container);
        navigation = findViewById(R.id.navigation);
        // With this listener registered, a later setSelectedItemId call, as in onBackPressed,
        // switches fragments through it.
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        BottomNavigationViewHelper.removeShiftMode(navigation);

        if (tvModel == null) {
            SQLiteDatabase db = App.getInstance().getDatabase();
            tvModel = new TvShowModel(db);
        }

        backTaps = 0;

        // After recreation, restores the tab whose class name onSaveInstanceState stored. A
        // missing key defaults to the main console, and a name matching none of the four sets no
        // fragment.
        if (savedInstanceState != null) {
            Logs.d("tv-series-debug", "savedInstanceState not null");
            String visibleFragment = savedInstanceState.getString("visibleFragment", MainConsoleFragment.class.getName());

            if (visibleFragment.equals(MoreFragment.class.getName())) {
                setFragment(MoreFragment.getInstance());
            } else if (visibleFragment.equals(TimelineFragment.class.getName())) {
                setFragment(TimelineFragment.getInstance());
            } else if (visibleFragment.equals(CountdownNextFragment.class.getName())) {
                setFragment(CountdownNextFragment.getInstance());
            } else if (visibleFragment.equals(MainConsoleFragment.class.getName())) {
                setFragment(MainConsoleFragment.getInstance());
            }

        } else {
            // A fresh start always opens on the main console tab.
            setFragment(MainConsoleFragment.getInstance());
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        upgrades = App.getInstance().getUpgrades();

        FirebaseManager manager = FirebaseManager.getInstance();
        // Added on every resume and paired with removeFormResponseListener in onPause; tapping the
        // ad-free button opens PurchasesActivity.
        manager.addFormResponseListener(new FirebaseManager.OnFormButtonClick() {
            @Override
            public void onAdFreeClick() {
                Intent intent = new Intent(MainNavigation2Activity.this, PurchasesActivity.class);
                startActivity(intent);
            }
        }).initConsentForm(MainNavigation2Activity.this, new FirebaseManager.OnUserConsent() {
            @Override
            public void onConsent(boolean personalized) {
                // The ad is requested only after consent is reported, and only when the upgrades
                // still show ads and the device is online; the personalized flag is only logged.
                if (upgrades.adsVisible() && NetworkHelper.isOnline(MainNavigation2Activity.this)) {
                    Logs.d("tv-series-debug", "Loading add, personalized("+ personalized +")");
                    loadInterstitialAd();
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();

        FirebaseManager.getInstance().removeFormResponseListener();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Nothing is stored before any fragment is set, and onCreate then falls back to the main
        // console.
        if (currentFragment != null) {
            savedInstanceState.putString("visibleFragment", currentFragment.getClass().getName());
        }
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_search) {
            // Opens the search screen under request code SEARCH_ACTIVITY_RESULT; on success
            // SearchActivity returns the chosen show's id in the tmdbId extra.
            startActivityForResult(new Intent(this, SearchActivity.class), SearchActivity.SEARCH_ACTIVITY_RESULT);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back from any tab other than the main console (compared by class name) selects the
        // console item, which routes through the navigation listener to setFragment instead of
        // leaving.
        if (!currentFragment.getClass().getName().equals(MainConsoleFragment.class.getName())) {
            navigation.setSelectedItemId(R.id.navigation_app);
        } else {

            // Example: the first back tap on the console shows the exit toast and backTaps goes
            // from 0 to 1. The second tap calls super.onBackPressed and then shows the loaded ad,
            // if there is one.
            if ( backTaps == 1) {
                super.onBackPressed();
                if (mInterstitialAd != null) {
                    mInterstitialAd.show(this);
                    Logs.d("tv-series-debug", "Show add");
                } else {
                    Logs.d("tv-series-debug", "Interstitial ad not loaded");
                }
            } else {
                if (toast != null) toast.cancel();
                toast = Toast.makeText(this, getString(R.string.taps_for_exit), Toast.LENGTH_SHORT);
                toast.show();
                backTaps++;
            }
        }
    }

    private void setFragment(Fragment visibleFragment) {
        // Passing the instance already shown does nothing, so re-selecting the current tab does
        // not rebuild it.
        if (currentFragment != visibleFragment) {

            getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, visibleFragment).commit();
            // The cast requires every fragment passed here to be an AppFragment; anything else
            // throws ClassCastException.
            currentFragment = (AppFragment) visibleFragment;

            // Hidden first and shown again only when the new fragment has a header and returns a
            // non-null view, so fragments without one leave the container hidden.
            header.setVisibility(View.GONE);

            if (currentFragment.hasHeader()) {
                header.removeAllViews();
                View headerView = currentFragment.getHeaderView(MainNavigation2Activity.this);
                if (headerView != null) {
                    header.addView(headerView);
                    // These params make the header view fill the container.
                    headerView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                    header.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private void loadInterstitialAd() {

        // Loads asynchronously; the outcome arrives in one of the two callbacks below, which set
        // or clear mInterstitialAd.
        InterstitialAd.load(this, "ca-app-pub-3940256099942544/1033173712",
                new AdRequest.Builder().build(),
                new InterstitialAdLoadCallback() {

                        @Override
                        public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                            mInterstitialAd = interstitialAd;

                            mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    Log.d("tv-series-debug", "The ad was dismissed.");
                                }

                                @Override
                                public void onAdFailedToShowFullScreenContent(AdError adError) {
                                    Log.d("tv-series-debug", "The ad failed to show.");
                                }

                                @Override
                                public void onAdShowedFullScreenContent() {
                                    // Clearing the reference once shown keeps the same ad from
                                    // being shown twice.
                                    mInterstitialAd = null;
                                    Log.d("tv-series-debug", "The ad was shown.");
                                }
                            });

                            Log.i("tv-series-debug", "onAdLoaded");
                        }

                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                            Log.i("tv-series-debug", loadAdError.getMessage());
                            mInterstitialAd = null;
                        }
                });
    }
}
