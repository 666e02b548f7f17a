/*
 * Hosts one fragment in a container of the activity_fragment layout, creating it through the
 * subclass's createFragment only when none is attached yet. Back casts that fragment to
 * PlayerFragment and, while it reports playback, asks before finishing.
 */
package com.lannevel.musicplayer.artist.main_classes;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import com.lannevel.musicplayer.artist.R;

public abstract class SingleFragmentActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResId());

        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentById(R.id.fragment_container);

        // After a configuration change the fragment manager restores the earlier fragment, so this
        // null check keeps a second copy from being added on top.
        if (fragment == null) {
            fragment = createFragment();
            fragmentManager.beginTransaction()
                    .add(R.id.fragment_container, fragment)
                    .commit();
        }
    }

    protected abstract Fragment createFragment();

    protected int getLayoutResId() {
        return R.layout.activity_fragment;
    }

    @Override
    public void onBackPressed() {
        PlayerFragment fragment = (PlayerFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if(fragment.isPlay()) {
            // The negative button has a null listener, so it only dismisses the dialog and
            // playback goes on.
            new AlertDialog.Builder(this)
                    .setTitle("Выход")
                    .setMessage("При закрытии приложения выключается музыка\nЕсли хочешь слушать музыку в фоновом режиме - НАЖМИ ЦЕНТРАЛЬНУЮ КНОПКУ\nВыйти?")
                    .setPositiveButton("Да", (dialog, which) -> finish())
                    .setNegativeButton("Нет", null).show();
        } else finish();
    }
}
