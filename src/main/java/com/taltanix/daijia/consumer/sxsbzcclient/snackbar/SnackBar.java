/*
 * Builds a text bar and adds it to the bottom of the activity's content view when show runs. It
 * removes the bar after the set delay or when hide is called. Builder setters change the single
 * TextView at once, but the listener and duration are read only inside show, so they must be set
 * first. clear cancels the timed removal, and the bar then stays until hide.
 */
package com.taltanix.daijia.consumer.sxsbzcclient.snackbar;

import android.app.Activity;
import android.graphics.Color;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 屏幕底部的消息条，点击时回调 OnMessageClickListener，到时自动隐藏
 */
public class SnackBar {

    public enum Style {
        DEFAULT(Color.WHITE);

        final int textColor;

        Style(int textColor) {
            this.textColor = textColor;
        }
    }

    public interface OnMessageClickListener {
        void onMessageClick(Parcelable token);
    }

    private final ViewGroup parent;
    private final TextView view;
    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    private SnackBar(Activity activity) {
        parent = activity.findViewById(android.R.id.content);
        view = new TextView(activity);
        view.setGravity(Gravity.CENTER_VERTICAL);
        // Converts 16dp to pixels; at density 2.0 the padding is 32 px on each side.
        int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
    }

    /**
     * 停止自动隐藏
     */
    public void clear() {
        // Cancels only the timer; the bar stays on screen until hide is called.
        view.removeCallbacks(hideRunnable);
    }

    public void hide() {
        parent.removeView(view);
    }

    public static class Builder {
        private final SnackBar snackBar;
        private OnMessageClickListener listener;
        /**
         * Milliseconds before the bar hides itself. If never set it stays 0, so the removal is
         * posted to run on the next pass of the main loop.
         */
        private short duration;

        public Builder(Activity activity) {
            snackBar = new SnackBar(activity);
        }

        public Builder withOnClickListener(OnMessageClickListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder withMessage(String message) {
            snackBar.view.setText(message);
            return this;
        }

        public Builder withStyle(Style style) {
            snackBar.view.setTextColor(style.textColor);
            return this;
        }

        public Builder withBackgroundColorId(int colorId) {
            snackBar.view.setBackgroundColor(snackBar.view.getResources().getColor(colorId));
            return this;
        }

        public Builder withDuration(Short duration) {
            this.duration = duration;
            return this;
        }

        public SnackBar show() {
            snackBar.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener always receives a null token.
                    listener.onMessageClick(null);
                }
            });
            snackBar.parent.addView(snackBar.view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
            // The removal is posted on the bar's own view, which lets clear cancel it through that
            // same view.
            snackBar.view.postDelayed(snackBar.hideRunnable, duration);
            return snackBar;
        }
    }
}
