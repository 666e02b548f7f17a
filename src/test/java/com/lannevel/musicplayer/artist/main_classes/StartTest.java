/*
 * Follows a launch end to end: the launcher intent is resolved to SplashActivity, the splash
 * screen runs until it finishes and starts MainActivity, and that intent is used to build the
 * player screen. A second test presses back before the ad's answer, posted on the main looper, has
 * run, and checks that nothing is started.
 */
package com.lannevel.musicplayer.artist.main_classes;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lannevel.musicplayer.artist.R;
import com.lannevel.musicplayer.artist.ShippedTracks;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the app as a launcher does and follows it from the splash screen to the player. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherStartsSplashWhichOpensThePlayer() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ShippedTracks.register(context);
        // The class comes from the manifest's launcher entry, so changing the launcher activity
        // fails this test.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        assertEquals(SplashActivity.class, launcher);

        // setup() runs the main looper, where the ad's answers arrive.
        Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();
        assertTrue(splash.isFinishing());
        // The intent the splash screen started is used unchanged to build MainActivity.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container)
                instanceof PlayerFragment);
        TextView counter = main.findViewById(R.id.counter);
        RecyclerView tracks = main.findViewById(R.id.tracks);
        // Prints what was reached as a trace in the test output; nothing is asserted on it.
        System.out.println("Started " + launcher.getSimpleName() + ", reached " + main.getClass().getSimpleName()
                + ": " + counter.getText() + ", " + tracks.getAdapter().getItemCount() + " rows listed");
    }

    @Test
    public void backBeforeTheAdAnswersLeavesWithoutAdOrPlayer() {
        // Set up without running the main looper, so the ad has not answered yet.
        Activity splash = Robolectric.buildActivity(SplashActivity.class).create().start().resume().get();
        splash.onBackPressed();
        // Running the looper now delivers the ad's pending answer after back was pressed.
        shadowOf(getMainLooper()).idle();
        assertTrue(splash.isFinishing());
        // The cover's seek bar stays visible and no activity is started, so the late answer does
        // nothing once the splash is leaving.
        assertEquals(View.VISIBLE, splash.findViewById(R.id.seekBarOfCover).getVisibility());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
