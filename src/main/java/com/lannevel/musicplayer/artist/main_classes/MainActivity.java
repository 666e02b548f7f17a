/*
 * Supplies a new PlayerFragment as the one fragment SingleFragmentActivity places in its
 * container.
 */
package com.lannevel.musicplayer.artist.main_classes;

import android.support.v4.app.Fragment;

public class MainActivity extends SingleFragmentActivity {

    @Override
    protected Fragment createFragment() {
        return new PlayerFragment();
    }
}
