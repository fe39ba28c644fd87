/*
 * Shows a full-screen, non-cancelable dialog whose message is formatted with a video limit and
 * which offers three buttons. The Builder collects the context, the limit and an optional
 * listener, and build() passes them to the private constructor. The constructor creates the
 * Dialog, sets its layout and wires the buttons before show() is ever called. The go-pro and
 * reward buttons notify the listener and then dismiss the dialog; cancel only dismisses it.
 */
package ro.tormerel.android.tvseriescollector.Ui.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import ro.tormerel.android.tvseriescollector.R;

public class VideoLimitDialog {
    private Context ctx;
    private int videoLimit;
    private OnDialogClick listener;
    private final Dialog dialog;

    private VideoLimitDialog(Builder builder) {
        this.ctx = builder.context;
        this.videoLimit = builder.videoLimit;
        this.listener = builder.listener;
        this.dialog = new Dialog(builder.context, android.R.style.Theme_Translucent_NoTitleBar);
        this.dialog.setContentView(R.layout.dialog_video_limit);
        // With this off, the back key and outside touches do nothing, so only the three buttons
        // can close the dialog.
        this.dialog.setCancelable(false);

        // This must run after setContentView, because findViewById finds the buttons only once the
        // layout is inflated.
        updateDialogContent(this.dialog);
    }

    private void updateDialogContent(final Dialog dialog) {
        TextView splash = (TextView)dialog.findViewById(R.id.head_intro);
        // The string resource is a format pattern, and videoLimit fills its placeholder; the limit
        // is 0 if setVideoLimit was never called.
        splash.setText(String.format(ctx.getString(R.string.dialog_reached_five_limit), videoLimit));

        dialog.findViewById(R.id.btn_go_pro).setOnClickListener(new View.OnClickListener() {
            /**
             * Called when a view has been clicked.
             *
             * @param v The view that was clicked.
             */
            @Override
            public void onClick(View v) {
                // The listener is null when setActionListener was skipped; the dialog is dismissed
                // either way.
                if (listener != null) {
                    listener.onGoPro();
                }
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            /**
             * Called when a view has been clicked.
             *
             * @param v The view that was clicked.
             */
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.btn_view_reward).setOnClickListener(new View.OnClickListener() {
            /**
             * Called when a view has been clicked.
             *
             * @param v The view that was clicked.
             */
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onReward();
                }
                dialog.dismiss();
            }
        });
    }

    public void show() {
        // The window is set up on each show(); MATCH_PARENT with a transparent background lets the
        // layout cover the screen over the translucent theme.
        this.dialog.getWindow().setLayout(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        this.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        this.dialog.getWindow().setGravity(Gravity.CENTER);
        this.dialog.show();
    }

    public boolean isShowing() {
        return this.dialog.isShowing();
    }

    public static class Builder {
        private final Context context;
        private int videoLimit;
        private OnDialogClick listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setVideoLimit(int videoLimit) {
            this.videoLimit = videoLimit;
            return this;
        }

        public Builder setActionListener(OnDialogClick listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Each call creates a separate dialog with its own Dialog instance.
         */
        public VideoLimitDialog build() {
            return new VideoLimitDialog(this);
        }
    }

    public interface OnDialogClick {
        void onGoPro();
        void onReward();
    }
}
