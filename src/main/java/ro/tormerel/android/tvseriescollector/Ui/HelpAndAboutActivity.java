/*
 * Shows help and a feedback form, and offers a menu link to an app store page. The floating button
 * turns the chosen feedback title and the typed message into an email, which the user sends
 * through an app picked from a chooser. The title spinner is filled in onResume, not onCreate, so
 * it gets its adapter each time the screen returns.
 */
package ro.tormerel.android.tvseriescollector.Ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Locale;

import ro.tormerel.android.tvseriescollector.R;

public class HelpAndAboutActivity extends AppActivity {

    /**
     * This is read only when sending, so it must already have an adapter by then, which onResume
     * provides.
     */
    private Spinner spinerTitle;
    private EditText editMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_and_about);
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
        }
        spinerTitle = findViewById(R.id.spinnerTitle);

        editMessage = findViewById(R.id.edit_message);
        FloatingActionButton btn = findViewById(R.id.fbtn_newEntry);
        if (btn != null) {
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty message stops the send with a toast, and no chooser opens.
                    if (editMessage.getText().length() == 0) {
                        Toast.makeText(HelpAndAboutActivity.this, "Please add a message", Toast.LENGTH_LONG).show();
                        return;
                    }
                    // A mailto URI with ACTION_SENDTO limits the handlers to mail apps. The
                    // address comes from string resources.
                    Uri uri = Uri.fromParts("mailto", getString(R.string.feedbackEmail), null);
                    final Intent emailIntent = new Intent(android.content.Intent.ACTION_SENDTO, uri);
                    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " " + getString(R.string.send_feedback_subject));
                    // The body is the selected title, then a newline and carriage return, then the
                    // message text, e.g. "Bug \n\r The app crashed".
                    emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, String.format(Locale.US, "%s \n\r %s", spinerTitle.getSelectedItem(), editMessage.getText().toString()));

                    // The chooser makes the user pick a mail app every time, even when one is set
                    // as default.
                    startActivity(Intent.createChooser(emailIntent, getString(R.string.send_feedback_title)));
                }
            });
        }

        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        firebaseAnalytics.setCurrentScreen(this, "Help", null);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Setting a new adapter on each resume resets the spinner to the first title, so a title
        // picked before leaving the screen is not kept.
        String[] spinerText = getResources().getStringArray(R.array.feedback_titles);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, spinerText);
        spinerTitle.setAdapter(adapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_help, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The market URI opens the store page of a separate package. Without a handler,
        // startActivity throws, which the catch turns into a toast.
        if (item.getItemId() == R.id.action_google_play_check) {
            Intent viewIntent =
                    new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=ro.tormerel.android.tvseriescollector.light"));
            try {
                startActivity(viewIntent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, "Google Play not installed on your device", Toast.LENGTH_LONG).show();
            }
        }
        // Even the handled store item passes to the superclass, which decides the return value.
        return super.onOptionsItemSelected(item);
    }

}
