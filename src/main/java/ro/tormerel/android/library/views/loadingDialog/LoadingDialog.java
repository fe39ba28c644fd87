/*
 * Builds the whole dialog in its private constructor: a horizontal LinearLayout holds the progress
 * bar and the text, and becomes the content view. The Builder only stores the text and the
 * cancelable flag and passes them to that constructor, so both are fixed once the dialog is built.
 */
package ro.tormerel.android.library.views.loadingDialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A dialog with a spinning progress bar and a line of text, built in code with no layout
 * resource. Make it with LoadingDialog.Builder, then use show, dismiss and isShowing from Dialog.
 */
public class LoadingDialog extends Dialog {

    private LoadingDialog(Context context, String text, boolean cancelable) {
        super(context);
        // requestWindowFeature has to come before setContentView, so the title is removed first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // 24 dp in pixels, used both for the outer padding and for the gap between the bar and the
        // text.
        int padding = dpToPx(context, 24);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(padding, padding, padding, padding);

        ProgressBar progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        layout.addView(progressBar, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView textView = new TextView(context);
        textView.setText(text);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textParams.leftMargin = padding;
        layout.addView(textView, textParams);

        setContentView(layout);

        // A dialog that cannot be cancelled can't be closed by touching outside it either, so
        // only dismiss closes it.
        setCancelable(cancelable);
        setCanceledOnTouchOutside(false);
    }

    private static int dpToPx(Context context, int dp) {
        // Example: at density 2.0, 24 dp gives 48 px; at density 1.33 it gives 31.92, which
        // Math.round makes 32.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Defaults: no text, and cancelable with the back button, like a plain Dialog.
     */
    public static class Builder {
        private final Context context;
        /**
         * This is an empty string rather than null, so the text view gets empty text when setText
         * is never called.
         */
        private String text = "";
        private boolean cancelable = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setText(String text) {
            this.text = text;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /**
         * Builds the dialog without showing it. The context must be an activity, as for any
         * dialog that is shown.
         */
        public LoadingDialog build() {
            // Each call makes a new dialog from the builder's current values, so one builder can
            // make several dialogs.
            return new LoadingDialog(context, text, cancelable);
        }
    }
}
