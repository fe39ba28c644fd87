/*
 * Checks the feedback screen. A subject picked from the spinner and a typed message go out as a
 * mail through a chooser. An empty message is refused with a toast, and a menu item opens the
 * app's store page.
 */
package ro.tormerel.android.tvseriescollector.Ui;

import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;

import ro.tormerel.android.tvseriescollector.AppTestCase;
import ro.tormerel.android.tvseriescollector.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class HelpAndAboutActivityTest extends AppTestCase {

    @Test
    public void theChosenSubjectAndMessageGoOutAsAMail() {
        HelpAndAboutActivity activity = launch(HelpAndAboutActivity.class);
        ((Spinner) activity.findViewById(R.id.spinnerTitle)).setSelection(2);
        ((EditText) activity.findViewById(R.id.edit_message)).setText("It crashes on start");

        activity.findViewById(R.id.fbtn_newEntry).performClick();

        // The mail intent is wrapped in a chooser, so it is read back from the chooser's
        // EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("feedback@example.com", mail.getData().getSchemeSpecificPart());
        assertEquals("TV Series Collector feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The body is the subject chosen at spinner position 2, then a space, a line feed, a
        // carriage return and another space, then the typed message.
        assertEquals("Question \n\r It crashes on start", mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void anEmptyMessageIsRefusedWithAToast() {
        HelpAndAboutActivity activity = launch(HelpAndAboutActivity.class);

        activity.findViewById(R.id.fbtn_newEntry).performClick();

        // With no message, no intent of any kind is started, not even the chooser.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("Please add a message", lastToast());
    }

    @Test
    public void theMenuItemOpensTheStorePage() {
        HelpAndAboutActivity activity = launch(HelpAndAboutActivity.class);

        shadowOf(activity).clickMenuItem(R.id.action_google_play_check);

        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The page is opened with a market: URI holding the details path for the id ending in
        // .light, not with an http link.
        assertEquals("market://details?id=ro.tormerel.android.tvseriescollector.light", store.getDataString());
    }
}
