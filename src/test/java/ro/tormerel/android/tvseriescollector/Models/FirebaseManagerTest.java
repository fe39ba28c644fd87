/*
 * Drives the consent form that appears when MainNavigation2Activity starts, by clicking its
 * buttons and tapping links in its text. It checks which panel is visible, which preferences are
 * stored and whether the form returns on a later start. The form is always the latest dialog
 * shown, and its panels consent0, consent1 and consent2 are switched by visibility. A later start
 * is simulated by nulling FirebaseManager's instance field and launching the activity again.
 */
package ro.tormerel.android.tvseriescollector.Models;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import ro.tormerel.android.tvseriescollector.App;
import ro.tormerel.android.tvseriescollector.AppTestCase;
import ro.tormerel.android.tvseriescollector.R;
import ro.tormerel.android.tvseriescollector.Ui.MainNavigation2Activity;
import ro.tormerel.android.tvseriescollector.Ui.Rewards.PurchasesActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Native graphics, so that the form's texts are laid out as on a device and their links can be tapped. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FirebaseManagerTest extends AppTestCase {

    /** The manager is a process-wide singleton: a new start builds it again from the settings. */
    private static void forgetManager() throws Exception {
        Field instance = FirebaseManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private static Dialog form() {
        // After a relaunch that shows a new dialog, every helper works on that new one.
        return ShadowDialog.getLatestDialog();
    }

    private static void click(int id) {
        form().findViewById(id).performClick();
        // Idles so that work the click posts to the main looper has run before the test asserts.
        idle();
    }

    private static boolean visible(int id) {
        return form().findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static void statistics(boolean on) {
        ((Switch) form().findViewById(R.id.firebase_agree)).setChecked(on);
    }

    private static boolean setting(String key) {
        // Defaults to true, so assertFalse passes only if the key was actually written as false.
        return App.getSharedPrefs().getBoolean(key, true);
    }

    private static int formsShownAtTheNextStart() throws Exception {
        // Counting shown dialogs before and after isolates the ones that this launch showed, so 0
        // means the form did not come back.
        int before = ShadowDialog.getShownDialogs().size();
        forgetManager();
        launch(MainNavigation2Activity.class);
        return ShadowDialog.getShownDialogs().size() - before;
    }

    /** Taps the link of the given href in a text of the form, as a finger would. */
    private static void tapLink(int textId, String href) {
        TextView text = form().findViewById(textId);
        Spanned spanned = (Spanned) text.getText();
        URLSpan link = null;
        // If several spans have the same URL, the last one wins.
        for (URLSpan span : spanned.getSpans(0, spanned.length(), URLSpan.class)) {
            if (span.getURL().equals(href)) {
                link = span;
            }
        }
        // One character into the link, so the touch lands inside its span rather than on its edge.
        int offset = spanned.getSpanStart(link) + 1;
        Layout layout = text.getLayout();
        int line = layout.getLineForOffset(offset);
        // Layout positions are relative to the text area, so the padding is added. The extra pixel
        // puts x past the character's leading edge.
        float x = layout.getPrimaryHorizontal(offset) + 1 + text.getTotalPaddingLeft();
        // Vertically at the middle of the line, shifted by the top padding.
        float y = (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f + text.getTotalPaddingTop();
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart, make a tap the TextView's link handling
        // can act on.
        text.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        text.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    @Test
    public void theFormAsksUntilAnsweredAndTheAnswerIsKept() throws Exception {
        launch(MainNavigation2Activity.class);
        assertTrue(form().isShowing());
        assertTrue(visible(R.id.consent0));

        // With statistics off, Yes stores firebaseAllowed false but dataCollectionAllowed true.
        statistics(false);
        click(R.id.btn_yes);
        assertFalse(form().isShowing());
        assertFalse(setting("firebaseAllowed"));
        assertTrue(setting("dataCollectionAllowed"));

        // The answer is kept: the next start shows no form, and the rebuilt manager reads
        // collectStats as false.
        assertEquals(0, formsShownAtTheNextStart());
        assertFalse(FirebaseManager.getInstance().collectStats());
    }

    @Test
    public void noLeadsToNonPersonalisedAdsAfterAgreeingAndBackReturns() throws Exception {
        launch(MainNavigation2Activity.class);
        // No switches from panel consent0 to consent1, and back returns to consent0.
        click(R.id.btn_no);
        assertFalse(visible(R.id.consent0));
        assertTrue(visible(R.id.consent1));
        click(R.id.btn_back);
        assertTrue(visible(R.id.consent0));
        assertFalse(visible(R.id.consent1));

        // Statistics on, then No and Agree: data collection is refused while statistics stay
        // allowed, and the form is not shown again.
        statistics(true);
        click(R.id.btn_no);
        click(R.id.btn_agree);
        assertFalse(form().isShowing());
        assertFalse(setting("dataCollectionAllowed"));
        assertTrue(setting("firebaseAllowed"));
        assertEquals(0, formsShownAtTheNextStart());
    }

    @Test
    public void adFreeOpensThePurchasesAndTheFormComesBack() throws Exception {
        // The controller is kept so the activity can be paused and resumed later.
        ActivityController<MainNavigation2Activity> main = Robolectric.buildActivity(MainNavigation2Activity.class).setup();
        idle();
        assertTrue(visible(R.id.btn_adfree));
        click(R.id.btn_adfree);
        // The ad-free button closes the form and starts PurchasesActivity.
        assertFalse(form().isShowing());
        Intent started = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(PurchasesActivity.class.getName(), started.getComponent().getClassName());

        Dialog first = form();
        // Resuming after the purchase screen, with no answer given, shows a new dialog instance.
        main.pause().resume();
        idle();
        assertTrue(form() != first && form().isShowing());
    }

    @Test
    public void theLinksShowTheProvidersAndOpenThePrivacyPolicy() throws Exception {
        MainNavigation2Activity main = launch(MainNavigation2Activity.class);
        // The providers link switches to panel consent2, and btn_back2 returns to consent0.
        tapLink(R.id.head_detail_text, "#showProviders");
        assertFalse(visible(R.id.consent0));
        assertTrue(visible(R.id.consent2));
        click(R.id.btn_back2);
        assertTrue(visible(R.id.consent0));
        assertFalse(visible(R.id.consent2));

        // The privacy link starts an ACTION_VIEW intent with the policy address, and the form
        // stays open.
        tapLink(R.id.head_detail_text, "#showAppPrivacyPolicy");
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://privacy.example/privacy-policy/tv-series-collector.html", browser.getDataString());
        assertTrue(form().isShowing());
    }
}
