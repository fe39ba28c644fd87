/*
 * Acts as a TextView movement method that turns taps on link spans into callbacks carrying the
 * link's URL, so the caller decides what each link does. Touch coordinates are mapped to a
 * character offset in the text layout, and the spans at that offset decide whether the touch is
 * consumed. Key, trackball and generic motion events are all declined, and arbitrary selection is
 * off.
 */
package com.google.ads.consent;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.MovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Detect Android TextView links clicked.
 */
public class LinkInterceptor implements MovementMethod {

    private OnLinkClick listener;

    public LinkInterceptor(OnLinkClick listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();

        // Both down and up are consumed over a link so the TextView does not act on the press
        // itself, but only the up event fires the callback.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            // Converts view coordinates to layout coordinates: a touch at x=50 with left padding
            // 10 and scrollX 0 maps to x=40.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            // Zero-width range at the tapped offset returns every clickable span covering that
            // character.
            ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);

            if (link.length != 0) {
                if (action == MotionEvent.ACTION_UP) {
                    URLSpan pp = (URLSpan) link[0];
                    // Only the first span found is reported, passing its raw URL string such as
                    // "#showProviders".
                    listener.onClick(pp.getURL());
                }
                return true;
            } else {
                // Touches outside any link clear any text selection and fall through to return
                // false.
                Selection.removeSelection(buffer);
            }
        }

        return false;
    }

    @Override
    public void initialize(TextView widget, Spannable text) {
    }

    @Override
    public boolean onKeyDown(TextView widget, Spannable text, int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onKeyUp(TextView widget, Spannable text, int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onKeyOther(TextView widget, Spannable text, KeyEvent event) {
        return false;
    }

    @Override
    public void onTakeFocus(TextView widget, Spannable text, int direction) {
    }

    @Override
    public boolean onGenericMotionEvent(TextView widget, Spannable text, MotionEvent event) {
        return false;
    }

    @Override
    public boolean onTrackballEvent(TextView widget, Spannable text, MotionEvent event) {
        return false;
    }

    @Override
    public boolean canSelectArbitrarily() {
        return false;
    }

    public interface OnLinkClick {
        void onClick(String link);
    }
}
