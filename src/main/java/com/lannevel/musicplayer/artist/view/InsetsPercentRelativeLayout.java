/*
 * Percent-based layout that passes system-window insets down to its children in order, stopping as
 * soon as one child consumes them. It then reports the insets as consumed to its own parent.
 */
package com.lannevel.musicplayer.artist.view;

import android.content.Context;
import android.support.percent.PercentRelativeLayout;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.WindowInsetsCompat;
import android.util.AttributeSet;

/**
 * Extension of {@link android.support.percent.PercentRelativeLayout} to fold in system UI insets
 * into view layout.
 */
public class InsetsPercentRelativeLayout extends PercentRelativeLayout {
    public InsetsPercentRelativeLayout(Context context) {
        this(context, null);
    }

    public InsetsPercentRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InsetsPercentRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // This listener replaces the default inset handling, so children receive insets only
        // through setWindowInsets.
        ViewCompat.setOnApplyWindowInsetsListener(this, (view, windowInsets) -> {
            InsetsPercentRelativeLayout.this.setWindowInsets(windowInsets);
            return windowInsets.consumeSystemWindowInsets();
        });
    }

    private void setWindowInsets(WindowInsetsCompat windowInsets) {
        for (int i = 0; i < getChildCount(); i++) {
            // Each child receives the insets left by the previous child, and once a child consumes
            // them the loop stops, so later children get none.
            windowInsets = ViewCompat.dispatchApplyWindowInsets(getChildAt(i), windowInsets);
            if (windowInsets.isConsumed()) {
                break;
            }
        }
    }
}
