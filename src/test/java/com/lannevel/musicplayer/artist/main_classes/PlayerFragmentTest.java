/*
 * Drives MainActivity's player screen the way a user would and checks what it shows and plays.
 * Before each test, the shipped tracks are registered with Robolectric's media shadows, a create
 * listener captures each MediaPlayer the app makes along with its shadow, and the activity is set
 * up. Tests tap rows and press controls through the tap and click helpers, which then let the main
 * looper run briefly so posted work lands before any assertion. Assertions read the views, the
 * shadow's state and data source, and the real player's position.
 */
package com.lannevel.musicplayer.artist.main_classes;

import static android.os.Looper.getMainLooper;
import static com.lannevel.musicplayer.artist.ShippedTracks.runFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lannevel.musicplayer.artist.R;
import com.lannevel.musicplayer.artist.ShippedTracks;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The player screen of MainActivity, driven as its user drives it. */
@RunWith(RobolectricTestRunner.class)
public class PlayerFragmentTest {

    /**
     * The five playback buttons, disabled until a track is picked and enabled once one plays.
     */
    private static final int[] CONTROLS = {R.id.play, R.id.next, R.id.previous, R.id.replay, R.id.shuffle};

    /**
     * Data source of each shipped title as registered; assertPlaying compares the player's source
     * against these.
     */
    private Map<String, DataSource> sources;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private RecyclerView tracks;
    /**
     * The create listener overwrites these two on each creation, so they point at the most
     * recently created player, also after startPlayer runs again.
     */
    private MediaPlayer mediaPlayer;
    private ShadowMediaPlayer player;

    @Before
    public void startPlayer() throws Exception {
        // Tracks are registered before the activity is built, so the players it creates already
        // have each track's length.
        sources = ShippedTracks.register(RuntimeEnvironment.getApplication());
        ShadowMediaPlayer.setCreateListener((created, shadow) -> {
            mediaPlayer = created;
            player = shadow;
        });
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        tracks = activity.findViewById(R.id.tracks);
    }

    @Test
    public void listsShippedTracksByTitleWithLengthsAndControlsDisabled() {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < tracks.getAdapter().getItemCount(); i++) {
            rows.add(rowText(i, R.id.title) + " " + rowText(i, R.id.duration));
        }
        // Durations show whole seconds, so Morning's 4075 ms reads 00:04 and Rain 2's 5068 ms
        // reads 00:05.
        assertEquals(List.of("Morning 00:04", "Night 00:03", "Rain 00:02", "Rain 2 00:05"), rows);
        assertEquals("4 песен", text(R.id.counter));
        assertEquals("Выберите песню", text(R.id.titleOfSong));
        for (int id : CONTROLS) assertFalse(activity.findViewById(id).isEnabled());
    }

    @Test
    public void tappingRowPlaysItsTrack() {
        tap(1);
        assertPlaying("Night");
        // The playing row's title takes the highlight colour and every other row stays white.
        assertEquals(Color.parseColor("#FD4848"), rowColor(1));
        for (int i : new int[] {0, 2, 3}) assertEquals(Color.WHITE, rowColor(i));
        for (int id : CONTROLS) assertTrue(activity.findViewById(id).isEnabled());
        assertIcon(R.id.play, R.drawable.ic_pause);
        // The seek bar's range is the track's length in ms, 3056 for Night.
        assertEquals((int) ShippedTracks.LENGTHS.get("Night"), ((SeekBar) activity.findViewById(R.id.progress)).getMax());
    }

    @Test
    public void playButtonPausesAndResumesFromTheSamePosition() {
        tap(0);
        runFor(1000);
        click(R.id.play);
        assertEquals(State.PAUSED, player.getState());
        assertIcon(R.id.play, R.drawable.ic_play);
        // The position is read at the pause; the 500 ms spent paused must not move it, so resuming
        // lands within assertPosition's 50 ms window of this point.
        int position = mediaPlayer.getCurrentPosition();
        runFor(500);
        click(R.id.play);
        assertEquals(State.STARTED, player.getState());
        assertPosition(position);
        assertIcon(R.id.play, R.drawable.ic_pause);
    }

    @Test
    public void nextAndPreviousPlayNeighboursAndStopAtTheEnds() {
        tap(3);
        runFor(500);
        // From the last row, Rain 2, next keeps Rain 2 playing without restarting it, so the
        // position is still at least the 500 ms already played.
        click(R.id.next);
        assertPlaying("Rain 2");
        assertTrue(mediaPlayer.getCurrentPosition() >= 500);
        click(R.id.previous);
        assertPlaying("Rain");
        tap(0);
        runFor(500);
        // The same holds at the other end: previous on the first row keeps Morning going.
        click(R.id.previous);
        assertPlaying("Morning");
        assertTrue(mediaPlayer.getCurrentPosition() >= 500);
        click(R.id.next);
        assertPlaying("Night");
    }

    @Test
    public void endedTrackStartsTheNextUntilTheLast() {
        tap(2);
        // 2100 ms passes Rain's 2063 ms, so its completion has moved playback on to Rain 2.
        runFor(2100);
        assertPlaying("Rain 2");
        // 5100 ms passes Rain 2's 5068 ms; as the last track, nothing follows it and its title
        // stays shown.
        runFor(5100);
        assertEquals(State.PLAYBACK_COMPLETED, player.getState());
        assertEquals("Rain 2", text(R.id.titleOfSong));
    }

    @Test
    public void repeatRestartsTheTrackUntilSwitchedOff() {
        tap(1);
        runFor(1000);
        // Switching repeat on restarts the current track from 0, as assertPosition(0) below
        // checks.
        click(R.id.replay);
        assertIcon(R.id.replay, R.drawable.ic_replay_2);
        assertEquals("Включено повторение", ShadowToast.getTextOfLatestToast());
        assertPlaying("Night");
        assertPosition(0);
        // 3100 ms outlasts Night's 3056 ms, so with repeat on Night begins again instead of moving
        // on.
        runFor(3100);
        assertPlaying("Night");

        click(R.id.replay);
        assertIcon(R.id.replay, R.drawable.ic_replay);
        assertEquals("Отключено повторение", ShadowToast.getTextOfLatestToast());
        assertPlaying("Night");
        assertPosition(0);
        // With repeat off, the same 3100 ms ends Night and the next row, Rain, starts.
        runFor(3100);
        assertPlaying("Rain");
    }

    @Test
    public void shuffleStartsRandomTracksUntilSwitchedOffAndExcludesRepeat() {
        tap(1);
        // Repeat is on before shuffle is pressed; the replay icon returning to its plain form
        // shows that shuffle switches repeat off.
        click(R.id.replay);
        click(R.id.shuffle);
        assertIcon(R.id.shuffle, R.drawable.ic_shuffle_2);
        assertIcon(R.id.replay, R.drawable.ic_replay);
        assertEquals("Включено рандомное проигрывание", ShadowToast.getTextOfLatestToast());
        assertShuffled();
        // Longer than all tracks played in a row: only new random picks keep music going this long.
        runFor(15000);
        // The four tracks add up to 4075 + 3056 + 2063 + 5068 = 14262 ms, under the 15000 ms just
        // run.
        assertShuffled();

        click(R.id.shuffle);
        assertIcon(R.id.shuffle, R.drawable.ic_shuffle);
        assertEquals("Отключено рандомное проигрывание", ShadowToast.getTextOfLatestToast());
        // Switching shuffle off restarts whichever track the random picks left playing.
        String current = text(R.id.titleOfSong);
        assertPlaying(current);
        assertPosition(0);

        click(R.id.shuffle);
        // Pressing replay while shuffle is on turns shuffle off, the reverse of the exclusion
        // checked above.
        click(R.id.replay);
        assertIcon(R.id.shuffle, R.drawable.ic_shuffle);
        String repeated = text(R.id.titleOfSong);
        // 5100 ms outlasts the longest track, Rain 2 at 5068 ms, so whichever track is repeated
        // has ended at least once and restarted.
        runFor(5100);
        assertPlaying(repeated);
    }

    @Test
    public void seekBarFollowsPlaybackAndDragResumesFromTheDraggedPoint() {
        SeekBar seekBar = activity.findViewById(R.id.progress);
        // Rain 2 is the longest track; play is pressed below so the drag happens while paused.
        tap(3);
        runFor(1000);
        assertFollows(seekBar);
        click(R.id.play);

        float y = seekBar.getHeight() / 2f;
        touch(seekBar, MotionEvent.ACTION_DOWN, seekBar.getWidth() / 4f, y);
        touch(seekBar, MotionEvent.ACTION_MOVE, seekBar.getWidth() / 2f, y);
        int dragged = seekBar.getProgress();
        // Half of Rain 2's 5068 ms is 2534, which falls inside the accepted range.
        assertTrue(dragged > 2000 && dragged < 3000);
        // While dragging, the time label shows the dragged point as mm:ss and the duration label
        // shows the rest with a minus sign, so 2534 ms gives 00:02 and -00:02.
        assertEquals(String.format("%02d:%02d", dragged / 60000, dragged % 60000 / 1000), text(R.id.time));
        int left = ShippedTracks.LENGTHS.get("Rain 2") - dragged;
        assertEquals(String.format("-%02d:%02d", left / 60000, left % 60000 / 1000), text(R.id.duration));
        touch(seekBar, MotionEvent.ACTION_UP, seekBar.getWidth() / 2f, y);
        runFor(20);

        // Releasing the bar resumes playback from the dragged point, even though it was paused
        // before the drag.
        assertEquals(State.STARTED, player.getState());
        assertPosition(dragged);
        assertIcon(R.id.play, R.drawable.ic_pause);
        runFor(500);
        assertFollows(seekBar);
    }

    /** The updater waits for each frame, so the seek bar is at most a frame behind. */
    private void assertFollows(SeekBar seekBar) {
        int behind = mediaPlayer.getCurrentPosition() - seekBar.getProgress();
        // The bar may lag the player by up to 20 ms but must never be ahead of it.
        assertTrue(behind >= 0 && behind <= 20);
    }

    @Test
    public void backAsksWhileMusicPlaysAndFinishesAtOnceOtherwise() throws Exception {
        // Nothing is playing yet, so back finishes at once without a dialog.
        back();
        assertTrue(activity.isFinishing());

        // startPlayer builds a fresh activity and rebinds every field, so each part starts from a
        // new screen.
        startPlayer();
        tap(0);
        // A paused track counts as not playing, so back again finishes without asking.
        click(R.id.play);
        back();
        assertTrue(activity.isFinishing());

        // Last: while music plays the updater keeps the main looper busy, so no activity is set up after it.
        startPlayer();
        tap(0);
        back();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Выход", ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText());
        Button no = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Нет", no.getText());
        no.performClick();
        // Running the looper lets the dialog's click handling take effect before the checks.
        runFor(20);
        assertFalse(activity.isFinishing());
        assertEquals(State.STARTED, player.getState());
        // A second back while music still plays asks again.
        back();
        Button yes = ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Да", yes.getText());
        yes.performClick();
        runFor(20);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void recreatingKeepsOnePlayerFragment() {
        // Recreation must restore the existing fragment rather than add a second one, both in the
        // manager and as a view in the container.
        activity = controller.recreate().get();
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        assertEquals(1, fragments.size());
        assertTrue(fragments.get(0) instanceof PlayerFragment);
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.fragment_container)).getChildCount());
    }

    @Test
    public void destroyingAfterTheLastTrackReleasesThePlayerAndStopsTheUpdater() {
        tap(3);
        // Rain 2 is the last track, so after 5100 ms of its 5068 the player has completed and
        // nothing follows.
        runFor(5100);
        assertEquals(State.PLAYBACK_COMPLETED, player.getState());
        controller.pause().stop().destroy();
        // END is the shadow's state once the player has been released.
        assertEquals(State.END, player.getState());
        // The updater reposts itself at once, so the looper empties only once it has stopped.
        for (int i = 0; i < 100 && !shadowOf(getMainLooper()).isIdle(); i++) shadowOf(getMainLooper()).runOneTask();
        // The loop is capped at 100 tasks, so an updater still running fails this check instead of
        // spinning forever.
        assertTrue(shadowOf(getMainLooper()).isIdle());
    }

    private void back() {
        // A full key press, down then up, as a device sends it.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    private void tap(int row) {
        tracks.findViewHolderForAdapterPosition(row).itemView.performClick();
        // Waits 50 ms so that work posted by the tap runs before any assertion.
        runFor(50);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // Waits 20 ms so that work posted by the click runs before any assertion.
        runFor(20);
    }

    private static void touch(SeekBar seekBar, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both the shadow clock's current time, with no meta keys.
        seekBar.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private void assertPlaying(String title) {
        assertEquals(title, text(R.id.titleOfSong));
        // Sources compare equal across separate openFd calls because ShippedTracks keys asset
        // descriptors by their start offset.
        assertEquals(sources.get(title), player.getDataSource());
        assertEquals(State.STARTED, player.getState());
    }

    /** The track picked at random plays, its title is shown and its row alone highlighted. */
    private void assertShuffled() {
        String title = text(R.id.titleOfSong);
        assertPlaying(title);
        for (int i = 0; i < tracks.getAdapter().getItemCount(); i++) {
            int expected = rowText(i, R.id.title).equals(title) ? Color.parseColor("#FD4848") : Color.WHITE;
            assertEquals(expected, rowColor(i));
        }
    }

    /** Where playback is, a few frames after it went to the given point. */
    private void assertPosition(int from) {
        int position = mediaPlayer.getCurrentPosition();
        // Up to 50 ms past the target is allowed for the time run by click and runFor; the message
        // shows both values.
        assertTrue(position + " after " + from, position >= from && position < from + 50);
    }

    private void assertIcon(int view, int drawable) {
        ImageView image = activity.findViewById(view);
        // Compares the resource id the shown drawable was created from, not the drawable object.
        assertEquals(drawable, shadowOf(image.getDrawable()).getCreatedFromResId());
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private String rowText(int row, int id) {
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so these
        // helpers rely on every row being on screen.
        TextView view = tracks.findViewHolderForAdapterPosition(row).itemView.findViewById(id);
        return view.getText().toString();
    }

    private int rowColor(int row) {
        TextView view = tracks.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.title);
        return view.getCurrentTextColor();
    }
}
