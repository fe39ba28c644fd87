/*
 * Image view whose height is its measured width divided by 1.78, ignoring the height spec; a width
 * of 356 px gives 200 px, and a width of 100 px gives 56 px after truncation.
 */
package ro.tormerel.android.tvseriescollector.Classes.Views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class SquareLandImageView extends AppCompatImageView {

    public SquareLandImageView(Context context) {
        super(context);
    }

    public SquareLandImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareLandImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getMeasuredWidth(), (int)(getMeasuredWidth() / 1.78));
    }
}
