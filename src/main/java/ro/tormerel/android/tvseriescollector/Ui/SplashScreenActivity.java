/*
 * Runs one-time data upgrades behind a splash screen and then opens the main navigation screen. An
 * UpdaterSink task performs the genre-table update and the version-2 database upgrade on a
 * background thread, passing progress messages through UpdaterInterface to the loading label on
 * the UI thread. When the task completes, an update alarm is scheduled, MainNavigation2Activity is
 * started and the splash finishes itself, while purchase restoration starts alongside the task.
 */
package ro.tormerel.android.tvseriescollector.Ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;

import java.io.IOException;

import ro.tormerel.android.tvseriescollector.App;
import ro.tormerel.android.tvseriescollector.Helpers.Updater;
import ro.tormerel.android.tvseriescollector.Models.RewardsModel;
import ro.tormerel.android.tvseriescollector.R;
import ro.tormerel.android.tvseriescollector.Services.UpdaterAlarmReceiver;

public class SplashScreenActivity extends AppActivity {

    /**
     * Progress values are status strings; the Integer result is always 0 and onPostExecute does
     * not read it.
     */
    public static class UpdaterSink extends AsyncTask<String, String, Integer> {
        private Updater updater;
        private UpdaterInterface listener;

        UpdaterSink(Updater updater, UpdaterInterface listener) {
            this.updater = updater;
            this.listener = listener;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Integer doInBackground(String... args) {
            SharedPreferences prefs = App.getSharedPrefs();
            // Both steps share one try, so an IOException from the genre update skips the
            // version-2 upgrade for this launch, and onPostExecute still runs.
            try {
                // Each upgrade is guarded by a flag in shared prefs. The flag is written after
                // the step runs, so a step that throws or is cut short is retried on a later launch.
                if (!prefs.contains("genre_updated")) {
                    SharedPreferences.Editor editor = App.getSharedPrefs().edit();
                    updater.updateGenreTable();
                    editor.putBoolean("genre_updated", true);
                    editor.apply();
                }
                if (!prefs.contains("db_v2_seasons_updated")) {
                    SharedPreferences.Editor editor = App.getSharedPrefs().edit();

                    updater.updateToDbVersion2(new Updater.OnUpdateListener() {
                        @Override
                        public void onProgress(String message) {
                            // publishProgress hands the message to onProgressUpdate on the UI
                            // thread.
                            publishProgress(message);
                        }
                    });
                    editor.putBoolean("db_v2_seasons_updated", true);
                    editor.apply();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // 0 is returned whether or not a step threw.
            return 0;
        }

        @Override
        protected void onCancelled(){

        }

        @Override
        protected void onProgressUpdate(String... progress)
        {
            // Only the first published string is shown.
            listener.onProgress(progress[0]);
        }


        @Override
        protected  void onPostExecute(Integer result) {
            // Runs on the UI thread after doInBackground returns, unless the task was cancelled.
            listener.onFinish();
        }
    }

    interface UpdaterInterface {
        void onProgress(String status);

        void onFinish();
    }

    /**
     * Label whose text onProgress replaces with each status message.
     */
    public TextView loadingStr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        loadingStr = findViewById(R.id.progress_str);

        UpdaterSink taskRunner = new UpdaterSink(new Updater(this), new UpdaterInterface() {
            @Override
            public void onProgress(String status) {
                // on update progress (in ui)
                loadingStr.setText(status);
            }

            @Override
            public void onFinish() {
                // The interval constant is multiplied by 60 before it is passed to setAlarm.
                UpdaterAlarmReceiver.setAlarm(getApplicationContext(), App.updaterCheckInterval * 60);

                // show main activity
                Intent i = new Intent(SplashScreenActivity.this, MainNavigation2Activity.class);
                startActivity(i);
                // Finishing takes the splash off the back stack, so Back from the main screen does
                // not return here.
                SplashScreenActivity.this.finish();
            }
        });
        // execute starts the background work and returns at once, so restorePurchases below runs
        // while the upgrades proceed.
        taskRunner.execute();

        RewardsModel model = new RewardsModel(this);
        model.restorePurchases();
    }

}
