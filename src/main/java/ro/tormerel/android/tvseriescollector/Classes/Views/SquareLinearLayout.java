/*
 * LinearLayout that ends up square by growing its shorter side to match its longer one.
 * Measurement is left to LinearLayout except in the layout editor. At runtime, each measure pass
 * registers a one-shot pre-draw listener. The listener compares the laid-out width and height and,
 * when they differ, rewrites the layout params and requests another layout.
 */
package ro.tormerel.android.tvseriescollector.Classes.Views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

public class SquareLinearLayout extends LinearLayout {

    public SquareLinearLayout(Context context) {
        super(context);
    }

    public SquareLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SquareLinearLayout(Context context, AttributeSet attrs, int defStyleAttr,
                              int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // In edit mode the view is measured again with both axes using whichever raw spec has the
        // larger absolute value, giving a square preview.
        if (isInEditMode())
            if (Math.abs(heightMeasureSpec) > Math.abs(widthMeasureSpec))
                super.onMeasure(heightMeasureSpec, heightMeasureSpec);
            else
                super.onMeasure(widthMeasureSpec, widthMeasureSpec);

        // At runtime the square comes from the pre-draw listener, not from measurement. A new
        // listener is added on every measure pass and removes itself on the next pre-draw.
        init();
    }

    private void init() {
        ViewTreeObserver vto = this.getViewTreeObserver();
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                // Removed first so that it fires once; the next measure pass adds a fresh one.
                SquareLinearLayout.this.getViewTreeObserver().removeOnPreDrawListener(this);
                // For example, 300 by 200 sets both params to 300; returning false cancels this
                // frame, so the mismatched size is not drawn before the relayout.
                if (SquareLinearLayout.this.getWidth() != SquareLinearLayout.this.getHeight()) {
                    int dimension = Math.max(SquareLinearLayout.this.getWidth(),
                            SquareLinearLayout.this.getHeight());

                    ViewGroup.LayoutParams params = SquareLinearLayout.this.getLayoutParams();
                    params.width = dimension;
                    params.height = dimension;

                    SquareLinearLayout.this.requestLayout();
                    return false;
                }
                return true;
            }
        });
    }
}
