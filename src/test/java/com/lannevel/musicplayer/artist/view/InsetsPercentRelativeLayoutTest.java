/*
 * Checks that InsetsPercentRelativeLayout passes window insets to its children one by one, in the
 * order they were added. Each child gets the insets the previous child returned, and dispatch
 * stops as soon as one child consumes them.
 */
package com.lannevel.musicplayer.artist.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Insets;
import android.view.View;
import android.view.WindowInsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InsetsPercentRelativeLayoutTest {

    @Test
    public void handsInsetsToChildrenInOrderUntilOneConsumesThem() {
        Context context = RuntimeEnvironment.getApplication();
        InsetsPercentRelativeLayout layout = new InsetsPercentRelativeLayout(context);
        List<String> received = new ArrayList<>();
        View first = new View(context);
        first.setOnApplyWindowInsetsListener((view, insets) -> {
            received.add("first top " + insets.getSystemWindowInsetTop());
            // First clears the top inset but keeps the bottom at 48, so second sees a top of 0.
            return insets.replaceSystemWindowInsets(0, 0, 0, insets.getSystemWindowInsetBottom());
        });
        View second = new View(context);
        second.setOnApplyWindowInsetsListener((view, insets) -> {
            received.add("second top " + insets.getSystemWindowInsetTop());
            // Consuming the insets here means third's listener must never run.
            return insets.consumeSystemWindowInsets();
        });
        View third = new View(context);
        third.setOnApplyWindowInsetsListener((view, insets) -> {
            received.add("third");
            return insets;
        });
        layout.addView(first);
        layout.addView(second);
        layout.addView(third);

        // Top 24 and bottom 48, with left and right at 0.
        WindowInsets result = layout.dispatchApplyWindowInsets(new WindowInsets.Builder()
                .setSystemWindowInsets(Insets.of(0, 24, 0, 48)).build());

        assertEquals(List.of("first top 24", "second top 0"), received);
        // The layout returns the consumed insets that second handed back.
        assertTrue(result.isConsumed());
    }
}
