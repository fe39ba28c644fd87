/*
 * Shows the app's settings screen: the activity sets up a toolbar with a back arrow and hosts one
 * shared SettingsFragment, which loads the preference layout and wires handlers for clearing the
 * stored TV shows, regenerating posters on a worker thread, reopening the privacy and ads consent
 * form, and watching the analytics switch. The clear and regenerate actions log a settings_options
 * event only when FirebaseManager reports that stats collection is allowed. Results from other
 * activities are passed on to the same fragment instance.
 */
package ro.tormerel.android.tvseriescollector.Ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.google.firebase.analytics.FirebaseAnalytics;

import ro.tormerel.android.library.views.loadingDialog.LoadingDialog;
import ro.tormerel.android.tvseriescollector.App;
import ro.tormerel.android.tvseriescollector.Models.FirebaseManager;
import ro.tormerel.android.tvseriescollector.Models.OnDownloadListener;
import ro.tormerel.android.tvseriescollector.Models.TvShowModel;
import ro.tormerel.android.tvseriescollector.R;

public class SettingsActivity extends AppActivity {

    public static class SettingsFragment extends PreferenceFragment {
        /**
         * Held statically so getInstance and the activity's result forwarding reach the same
         * object for the life of the process.
         */
        private static SettingsFragment fragment;

        private FirebaseAnalytics firebaseAnalytics;

        /**
         * Creates the instance on the first call and returns that same object on every later call.
         */
        public static SettingsFragment getInstance() {
            if (fragment == null)
                fragment = new SettingsFragment();
            return fragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Preferences must be loaded from the XML before any findPreference lookup below;
            // otherwise each lookup returns null and its listener is skipped.
            addPreferencesFromResource(R.xml.pref_settings);

            // Stored in a field because the click listeners below log through it later.
            firebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());


            // Each preference is looked up by its key and only wired when it exists in the loaded
            // layout.
            Preference btnClearDb = findPreference("btnClearDb");
            if (btnClearDb != null) {
                btnClearDb.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        // Runs on the UI thread, so the click waits until clearDatabase returns
                        // and the toast appears afterwards.
                        TvShowModel model = new TvShowModel(App.getInstance().getDatabase());
                        model.clearDatabase();
                        if (FirebaseManager.getInstance().collectStats()) {
                            Bundle selection = new Bundle();
                            selection.putString("select_item", "clear_db");
                            firebaseAnalytics.logEvent("settings_options", selection);
                        }
                        Toast.makeText(getActivity(), "All TV Shows removed", Toast.LENGTH_LONG).show();
                        // Returning true reports the click as handled.
                        return true;
                    }
                });
            }

            Preference btnRegeneratePosters = findPreference("btnRegeneratePosters");
            if (btnRegeneratePosters != null) {
                btnRegeneratePosters.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        // Captured here on the UI thread because getActivity can return null once
                        // the fragment is detached, while the worker thread and the callback need
                        // the activity later.
                        final Activity parentActivity = getActivity();
                        final LoadingDialog progress = new LoadingDialog.Builder(getActivity()).setText("Loading ...").build();
                        // The regeneration runs off the UI thread, so the dialog is shown and
                        // dismissed through runOnUiThread, since views may only be touched on the
                        // UI thread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // With no activity the dialog is neither shown nor dismissed, but
                                // the regeneration still runs.
                                if (parentActivity != null)
                                    parentActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            progress.show();
                                        }
                                    });

                                TvShowModel model = new TvShowModel(App.getInstance().getDatabase());
                                // Of the two listener callbacks, only onDownload does anything: it
                                // waits, then reports and closes the dialog.
                                model.regenerateShowsCovers(parentActivity, new OnDownloadListener() {
                                    @Override
                                    public void onStarted() {

                                    }

                                    @Override
                                    public void onDownload(int tmdbId) {
                                        try {
                                            // Sleeps the calling thread for four seconds before
                                            // the toast and dismissal; an interrupt cuts the wait
                                            // short and only prints the stack trace.
                                            Thread.sleep(4000);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                        if (parentActivity != null)
                                            parentActivity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Toast.makeText(parentActivity, "TV Shows posters regenerated", Toast.LENGTH_LONG).show();
                                                    progress.dismiss();
                                                }
                                            });
                                    }
                                });
                            }
                        }).start();


                        // Logged right after the thread starts, so the event is recorded whether
                        // or not the regeneration finishes.
                        if (FirebaseManager.getInstance().collectStats()) {
                            Bundle selection = new Bundle();
                            selection.putString("select_item", "regenerate_posters");
                            firebaseAnalytics.logEvent("settings_options", selection);
                        }

                        return true;
                    }
                });
            }

            Preference btnPrivacyAds = findPreference("btnPrivacyAds");
            if (btnPrivacyAds != null) {
                btnPrivacyAds.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        // The last argument is true only when the user does not have the ad-free
                        // upgrade.
                        FirebaseManager.getInstance().showConsentForm(getActivity(), new FirebaseManager.OnUserConsent() {
                            @Override
                            public void onConsent(boolean statsConsent) {
                                // After the form reports back, the switch is resynced with the
                                // stored "firebaseAllowed" value, read as true when the key is
                                // absent, so the screen matches what is saved.
                                SwitchPreference firebaseAllowed = (SwitchPreference) findPreference("firebaseAllowed");
                                firebaseAllowed.setChecked(App.getSharedPrefs().getBoolean( "firebaseAllowed",true) );
                            }
                        }, !App.getInstance().getUpgrades().isAdFree());
                        return true;
                    }
                });
            }

            SwitchPreference firebaseAllowed = (SwitchPreference) findPreference("firebaseAllowed");
            if (firebaseAllowed != null) {
                firebaseAllowed.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        // Returning true lets the preference store the new value; this listener
                        // only logs it.
                        Log.d("tv-series-debug", "new value: " + newValue);
                        return true;
                    }
                });
            }


        }

        @Override
        public void onResume() {
            super.onResume();
        }

        @Override
        public void onPause() {
            super.onPause();
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Default handling only; the activity forwards its results here.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to supply the toolbar and the fragment_container used below.
        setContentView(R.layout.activity_settings);
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            // The back arrow behaves like the system Back key.
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }

        // On recreation the FragmentManager restores the fragment itself, so adding it again would
        // put a second copy in the container.
        if (savedInstanceState == null) {
            setFragment(SettingsFragment.getInstance());
        }
        // With readAgain false, defaults from pref_settings are written only the first time,
        // leaving values the user already chose untouched.
        PreferenceManager.setDefaultValues(this, R.xml.pref_settings, false);

        // Reports this screen to analytics under the name "Settings".
        FirebaseAnalytics.getInstance(this).setCurrentScreen(this, "Settings", null);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // Forwards to the shared instance, which is the one placed by setFragment.
            SettingsFragment.getInstance().onActivityResult(requestCode, resultCode, data);
        }

    private void setFragment(Fragment _fragment) {
            // replace removes any fragment already in the container before adding the new one.
            getFragmentManager().beginTransaction().replace(R.id.fragment_container, _fragment).commit();
        }

}
