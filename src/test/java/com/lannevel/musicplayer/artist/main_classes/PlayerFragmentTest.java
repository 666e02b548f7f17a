package com.lannevel.musicplayer.artist.main_classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.lannevel.musicplayer.artist.R;
import com.lannevel.musicplayer.artist.ShippedTracks;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The player screen of MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class PlayerFragmentTest {

    private static final int[] CONTROLS = {R.id.play, R.id.next, R.id.previous, R.id.replay, R.id.shuffle};

    private MainActivity activity;
    private RecyclerView tracks;

    @Before
    public void startPlayer() throws Exception {
        ShippedTracks.register(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        tracks = activity.findViewById(R.id.tracks);
    }

    @Test
    public void listsShippedTracksByTitleWithLengthsAndControlsDisabled() {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < tracks.getAdapter().getItemCount(); i++) {
            rows.add(rowText(i, R.id.title) + " " + rowText(i, R.id.duration));
        }
        assertEquals(List.of("Morning 00:04", "Night 00:03", "Rain 00:02", "Rain 2 00:05"), rows);
        assertEquals("4 песен", text(R.id.counter));
        assertEquals("Выберите песню", text(R.id.titleOfSong));
        for (int id : CONTROLS) assertFalse(activity.findViewById(id).isEnabled());
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private String rowText(int row, int id) {
        TextView view = tracks.findViewHolderForAdapterPosition(row).itemView.findViewById(id);
        return view.getText().toString();
    }
}
