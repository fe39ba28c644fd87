package ro.tormerel;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import ro.tormerel.android.library.debug.Logs;

/**
 * Base activity for the app's screens; this build only logs, with no licence check.
 */
public class LicensedBaseActivity extends AppCompatActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logs.d("tv-series-debug", "free version - skip licence check");
    }
}
