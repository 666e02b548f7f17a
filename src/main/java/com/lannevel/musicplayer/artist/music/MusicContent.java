/*
 * Builds a list of playable tracks from the app's bundled assets. On construction it lists the
 * files in an asset folder whose name comes from a string resource, and wraps each file as a
 * MusicItem holding its asset path and a title taken from the file name. The list is filled only
 * once, in the constructor, and getItems returns that same list object, so callers share it.
 */
package com.lannevel.musicplayer.artist.music;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.lannevel.musicplayer.artist.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Class to manage a set of {@link MusicItem}s from the app assets.
 */
public class MusicContent {
    private static final String TAG = "MusicContent";

    private AssetManager mAssetManager;

    private String mSoundsFolder;

    private List<MusicItem> mItems = new ArrayList<>();

    public MusicContent(Context context) {
        mAssetManager = context.getAssets();

        mSoundsFolder = context.getString(R.string.artist);

        loadSongs();
    }

    private void loadSongs() {
        final String[] sounds;
        try {
            // If listing fails, the error is only logged and the item list stays empty.
            sounds = mAssetManager.list(mSoundsFolder);
            Log.i(TAG, "Found " + sounds.length + " sounds");
        } catch (IOException e) {
            Log.e(TAG, "Could not list assets", e);
            return;
        }

        for (String filename : sounds) {
            // Paths are relative to the assets root, so folder "x" and file "a.mp3" give
            // "x/a.mp3", which is the form AssetManager expects when opening a file.
            String assetPath = mSoundsFolder + "/" + filename;
            MusicItem item = new MusicItem(assetPath);
            mItems.add(item);
            Log.i(TAG, "load sound" + filename);
        }
    }

    public List<MusicItem> getItems() {
        return mItems;
    }

    /**
     * Class representing item as a filepath with some associated simplified naming.
     */
    public static class MusicItem {
        private String mAssetPath;
        private String mTitle;

        MusicItem(String assetPath) {
            mAssetPath = assetPath;
            String[] items = assetPath.split("/");
            // The title is the last path segment with every ".mp3" occurrence removed, so
            // "x/song.mp3" gives "song".
            mTitle = items[items.length-1].replace(".mp3","");
        }

        // File name of the track with the ".mp3" extension removed
        public String getTitle() { return mTitle; }
        public String getAssetPath() { return mAssetPath; }
    }
}
