/*
 * Checks that SquareLinearLayout, measured at 300 by 200, sets its layout height to its width. It
 * also checks that measuring repeatedly leaves no extra pre-draw listeners on the view tree
 * observer, counting them through the observer's private list by reflection.
 */
package ro.tormerel.android.tvseriescollector.Classes.Views;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import ro.tormerel.android.tvseriescollector.AppTestCase;

import static org.junit.Assert.assertEquals;

public class SquareLinearLayoutTest extends AppTestCase {

    private static int preDrawListeners(ViewTreeObserver observer) {
        // The private list is null until a listener has been added, and that case counts as zero.
        Object listeners = ReflectionHelpers.getField(observer, "mOnPreDrawListeners");
        return listeners == null ? 0 : (Integer) ReflectionHelpers.callInstanceMethod(listeners, "size");
    }

    @Test
    public void theLayoutTurnsSquareAndMeasuringLeavesNoListenersBehind() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SquareLinearLayout square = new SquareLinearLayout(activity);
        activity.setContentView(square, new ViewGroup.LayoutParams(300, 200));
        square.layout(0, 0, 300, 200);
        ViewTreeObserver observer = square.getViewTreeObserver();
        // The baseline is taken after attaching, since the window may have registered listeners of
        // its own.
        int before = preDrawListeners(observer);

        // Five measures: if each one added a listener that never removed itself, the count would
        // stay above the baseline after the dispatch below.
        for (int i = 0; i < 5; i++) {
            square.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        }
        // Runs the pre-draw pass so the listeners apply the height and can remove themselves.
        observer.dispatchOnPreDraw();

        // The width 300 becomes the height, replacing the 200 given.
        assertEquals(300, square.getLayoutParams().height);
        assertEquals(before, preDrawListeners(observer));
    }
}
