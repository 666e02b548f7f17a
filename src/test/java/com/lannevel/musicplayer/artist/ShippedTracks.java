package com.lannevel.musicplayer.artist;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.SystemClock;

import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

/** The tracks shipped in src/main/assets, registered with Robolectric's media shadows. */
public final class ShippedTracks {

    /** Title and length in ms of each shipped track, as soxi reads the mp3. */
    public static final Map<String, Integer> LENGTHS =
            new TreeMap<>(Map.of("Morning", 4075, "Night", 3056, "Rain", 2063, "Rain 2", 5068));

    private ShippedTracks() {
    }

    /** Registers each track under its real length; answers each title's data source. */
    public static Map<String, DataSource> register(Context context) throws IOException {
        Map<String, DataSource> sources = new TreeMap<>();
        // An asset's descriptor is new on each openFd; its start offset in the apk is stable.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
        for (Map.Entry<String, Integer> track : LENGTHS.entrySet()) {
            String path = context.getString(R.string.artist) + "/" + track.getKey() + ".mp3";
            AssetFileDescriptor afd = context.getAssets().openFd(path);
            DataSource source = DataSource.toDataSource(
                    afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            // The second argument is the preparation delay; at 0, prepare completes with no wait.
            ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(track.getValue(), 0));
            ShadowMediaMetadataRetriever.addMetadata(source,
                    MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(track.getValue()));
            sources.put(track.getKey(), source);
        }
        return sources;
    }

    /**
     * Lets the main looper run until its clock has gone on by the given time. While a track plays
     * the seek-bar updater reposts itself at once, so the clock is moved on by hand after a
     * bounded number of tasks at one time.
     */
    public static void runFor(long millis) {
        // Each pass runs at most 20 due tasks and then moves the clock on 5 ms, never past the
        // end. So runFor(1000) takes at least 200 steps, even while the updater keeps reposting.
        long end = SystemClock.uptimeMillis() + millis;
        int tasks = 0;
        while (SystemClock.uptimeMillis() < end) {
            // The count only rises while tasks are waiting. An idle looper goes straight to the
            // clock step, which makes delayed tasks due.
            if (!shadowOf(getMainLooper()).isIdle() && tasks++ < 20) {
                shadowOf(getMainLooper()).runOneTask();
            } else {
                SystemClock.setCurrentTimeMillis(Math.min(end, SystemClock.uptimeMillis() + 5));
                tasks = 0;
            }
        }
    }
}
