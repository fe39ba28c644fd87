/*
 * Application subclass that sets up process-wide state at startup. It records the running build's
 * version code in default shared preferences and calls versionUpgraded when the stored code is
 * older. It then initialises the Firebase manager and the rating model. The constructor publishes
 * the instance through getInstance, but the context and sharedPrefs fields are set only in
 * onCreate, so getUpgrades, getDatabase and getSharedPrefs depend on onCreate having run first.
 */
package ro.tormerel.android.tvseriescollector;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatDelegate;

import ro.tormerel.android.library.debug.Logs;
import ro.tormerel.android.tvseriescollector.Classes.Upgrades;
import ro.tormerel.android.tvseriescollector.Helpers.Database.SQLiteHelper;
import ro.tormerel.android.tvseriescollector.Helpers.Database.DatabaseBuilder;
import ro.tormerel.android.tvseriescollector.Models.AppRatingModel;
import ro.tormerel.android.tvseriescollector.Models.FirebaseManager;
import ro.tormerel.android.tvseriescollector.Models.RewardsModel;

public class App extends Application {

    private Context context;
    private static App app;
    private static SQLiteHelper dbHelper;

    public static int updaterCheckInterval = 60;

    public static final String TAG = "tv-series-debug";

    public static final String PARAMETER_ID = "id";
    public static final String PARAMETER_NR = "nr";

    @Override
    public void onCreate() {

        super.onCreate();
        if (context == null) {
            context = getApplicationContext();
        }
        Logs.setDebugFlag(BuildConfig.DEBUG);

        SharedPreferences.Editor editor;
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sharedPrefs.edit();
        // Three cases: with no init flag this is a first run, so the flag and the current code are
        // stored and no upgrade hook runs; with the flag but no stored code, the code is stored
        // silently; a stored code below VERSION_CODE (e.g. 18 against 19) calls versionUpgraded
        // before the new code is written.
        if (sharedPrefs.contains("app_initial_init")) {
            if (sharedPrefs.contains("lastVersionCode")) {
                int lastVersionCode = sharedPrefs.getInt("lastVersionCode", 0);
                if (lastVersionCode < BuildConfig.VERSION_CODE) {
                    versionUpgraded(lastVersionCode, BuildConfig.VERSION_CODE);
                    editor.putInt("lastVersionCode", BuildConfig.VERSION_CODE);
                    editor.apply();
                }
            } else {
                editor.putInt("lastVersionCode", BuildConfig.VERSION_CODE);
                editor.apply();
            }
        } else {
            editor.putBoolean("app_initial_init", true);
            editor.putInt("lastVersionCode", BuildConfig.VERSION_CODE);
            editor.apply();
        }

        FirebaseManager.getInstance().init(context);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        AppRatingModel appRatingModel = new AppRatingModel(sharedPrefs);

        appRatingModel.appStarted();
    }

    /**
     * Upgrade hook that onCreate calls with the old and new version codes; its body here is empty.
     */
    public void versionUpgraded(int previousVersionCode, int newVersionCode) {}

    public static App getInstance() {
        return app;
    }


    /**
     * Sets the static instance during construction, so getInstance returns this object even before
     * onCreate has run.
     */
    public App () {
        app = this;
    }

    public boolean isFree() {return BuildConfig.isFree; }

    public Upgrades getUpgrades() {
        RewardsModel rewardsModel = new RewardsModel(context);
        return rewardsModel.getRewardRecord();
    }

    private static SharedPreferences sharedPrefs;

    public static SharedPreferences getSharedPrefs() {
        return sharedPrefs;
    }

    /**
     * The helper is created once and shared through a static field. The file name and schema
     * version are DatabaseBuilder's.
     */
    public SQLiteDatabase getDatabase() {
        if(dbHelper == null) {
            dbHelper = new SQLiteHelper(context,
                    DatabaseBuilder.DATABASE_NAME, DatabaseBuilder.DATABASE_VERSION);
        }
        return dbHelper.getRWDatabase();
    }


    /**
     * Reads a string resource and parses it as an int; a value that is not a decimal integer
     * throws NumberFormatException.
     */
    public static int getDefaultInt(Context context, int id){
        String value =  context.getString(id);
        return Integer.valueOf(value);
    }
}
