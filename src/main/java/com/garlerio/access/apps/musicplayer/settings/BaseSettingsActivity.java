/*
 * Base for the settings screen. onCreate puts SettingsFragment into the container through the
 * framework fragment manager. start launches the SettingsActivity_ subclass through its intent
 * builder rather than this class. That subclass fills the toolbar field before calling
 * setupToolbar, and uses the navigation helpers from its menu handling and receivers.
 */
package com.garlerio.access.apps.musicplayer.settings;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.garlerio.access.apps.musicplayer.R;
import com.garlerio.access.apps.musicplayer.activity.MusicActivity;

import de.sydevia.cloud.utilities.view.FontStyler;

public class BaseSettingsActivity extends AppCompatActivity {

    Toolbar toolbar;

    public static void start(Context context) {
        SettingsActivity_.createBuilder(context).start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getFragmentManager().beginTransaction()
                .replace(R.id.container, new SettingsFragment())
                .commit();
    }

    void setupToolbar() {
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayShowCustomEnabled(true);

            String title = getResources().getString(R.string.settings);

            // The title goes through FontStyler with the Roboto Medium style instead of being set
            // as plain text.
            actionBar.setTitle(FontStyler.styleText(title, FontStyler.RobotoMedium, this));
        }
    }

    public void closeScreen() {
        finish();
    }

    void openMusicActivity() {
        MusicActivity.start(this);
    }

    void openReloginScreen() {
        MusicActivity.startRelogin(this);
    }

}
