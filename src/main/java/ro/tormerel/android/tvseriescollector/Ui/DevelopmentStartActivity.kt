/*
 * Shows a screen made only of the activity_development_start layout, with no added behavior.
 */
package ro.tormerel.android.tvseriescollector.Ui

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import ro.tormerel.android.tvseriescollector.R

class DevelopmentStartActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // Must run before setContentView so the base activity is initialized.
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_development_start)
    }
}
