/*
 * Produces tinted copies of images. A drawable resource is rendered into a bitmap at its intrinsic
 * size and then recoloured by tintImage, which redraws it through a SRC_IN colour filter. Failures
 * while rendering are reported as an analytics event instead of being thrown.
 */
package ro.tormerel.android.tvseriescollector.Helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import com.google.firebase.analytics.FirebaseAnalytics;

public class DrawableHelper {

    /**
     * Converts a drawable to bitmap and then tints it with the given color
     */
    public static Bitmap tintResource(Context context, int resourceId, int color) {
        // The result stays null if rendering fails before the bitmap exists, and stays untinted if
        // tinting fails after it.
        Bitmap bitmapToTint = null;
        try {
            Drawable drawable = context.getResources().getDrawable(resourceId);
            // A drawable without an intrinsic size reports -1 here, which makes createBitmap throw
            // and ends in the catch below.
            bitmapToTint = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmapToTint);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);

            bitmapToTint = tintImage(context, bitmapToTint, color);
        } catch (Error error) {
            Bundle bundle = new Bundle();
            bundle.putString("exception", error.getMessage());
            FirebaseAnalytics.getInstance(context).logEvent("exception", bundle);
        } catch (Exception exception) {
            Bundle bundle = new Bundle();
            bundle.putString("exception", exception.getMessage());
            FirebaseAnalytics.getInstance(context).logEvent("exception", bundle);
        }
        return bitmapToTint;
    }

    /**
     * Tints an image based on a given color
     */
    public static Bitmap tintImage(Context context, Bitmap bitmap, int color) {
        Paint paint = new Paint();
        // The color argument is a colour resource id resolved here; SRC_IN keeps each pixel's
        // alpha from the bitmap and replaces its colour, so the shape stays and only the colour
        // changes.
        paint.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(context, color), PorterDuff.Mode.SRC_IN));
        Bitmap bitmapResult = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvasResult = new Canvas(bitmapResult);
        canvasResult.drawBitmap(bitmap, 0, 0, paint);
        return bitmapResult;
    }
}
