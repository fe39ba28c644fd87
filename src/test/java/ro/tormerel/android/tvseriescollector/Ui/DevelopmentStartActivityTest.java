/*
 * Launches the development start screen and checks that the first child of the root view in its
 * content area shows the app title. This confirms that its layout was inflated.
 */
package ro.tormerel.android.tvseriescollector.Ui;

import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;

import ro.tormerel.android.tvseriescollector.AppTestCase;

import static org.junit.Assert.assertEquals;

public class DevelopmentStartActivityTest extends AppTestCase {

    @Test
    public void opensItsLayout() {
        DevelopmentStartActivity activity = launch(DevelopmentStartActivity.class);

        ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("TV Series Collector", ((TextView) root.getChildAt(0)).getText().toString());
    }
}
