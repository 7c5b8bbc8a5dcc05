/*
 * Runs the search screen of the music player. A search intent puts a result fragment for the query
 * into the content area. A clicked suggestion instead plays a title position and closes the screen
 * at once. Permission results update stored state, retry downloads and then go to the shared
 * permission helper with a no-op runnable as its callback.
 */
package com.garlerio.access.apps.musicplayer.search;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.FrameLayout;

import com.garlerio.access.apps.musicplayer.R;
import com.garlerio.access.apps.musicplayer.activity.MusicActivity;
import com.garlerio.access.apps.musicplayer.db.PlayList;
import com.garlerio.access.apps.musicplayer.download.DownloadService;
import com.garlerio.access.apps.musicplayer.player.PlayerController;
import com.garlerio.access.apps.musicplayer.playlist.AddToPlaylistDialogFragment;
import com.garlerio.access.apps.musicplayer.playlist.PlaylistUtil;

import de.sydevia.cloud.login.user.PreferenceStorage;
import de.sydevia.cloud.login.util.PermissionUtil;

import java.util.List;

public class SearchActivity extends AppCompatActivity implements AddToPlaylistDialogFragment.AddToPlaylistListener {

    PlaylistUtil playlistUtil;

    PreferenceStorage preferenceStorage;

    PermissionUtil permissionUtil;

    PlayerController playerController;

    DownloadService downloadService;

    Toolbar toolbar;

    FrameLayout contentFrame;

    /**
     * Sets the search-result title and shows the up button; the null check covers a window with no
     * action bar.
     */
    void setupToolbar() {
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.search_result);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // Only these two actions are handled; with any other action the activity stays open with
        // nothing placed in the content area.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            getSupportFragmentManager().beginTransaction().replace(R.id.content, SearchResultFragment.create(query)).commit();
        } else if ("com.garlerio.access.apps.musicplayer.SUGGESTION_CLICKED".equals(intent.getAction())) {

            // A missing or non-numeric extra, such as null or "abc", makes parseInt throw
            // NumberFormatException, which skips playback; finish runs in both cases.
            try {
                String stringTitlePosition = intent.getStringExtra("intent_extra_data_key");
                int titlePosition = Integer.parseInt(stringTitlePosition);
                playerController.playTitle(titlePosition);
            } catch (NumberFormatException ignored) {
            }
            finish();
        }
    }

    void closeScreen() {
        finish();
    }

    void openMusicActivity() {
        MusicActivity.start(this);
    }

    void openReloginScreen() {
        MusicActivity.startRelogin(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The flag is stored whenever the permission is granted at this moment, whatever request
        // led to this callback.
        if (permissionUtil.isAccessExternalStoragePermissionGranted()) {
            preferenceStorage.setAccessStoragePermissionGrantedOnce();
        }
        switch (requestCode) {
            // Request code 5005 retries the title downloads; every code still reaches the shared
            // handler below.
            case 5005:
                downloadService.retryDownloadTitles(this);
                break;
            default:
                break;
        }
        permissionUtil.handleResult(this, requestCode, SearchNoOpRunnable.getInstance());
    }

    static void doNothing() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only after creation.
        permissionUtil.checkForGrantedPermission(this);
    }

    @Override
    public void onTitleAdded(PlayList playList, List<Integer> idList) {
        // Listener callback from the add-to-playlist dialog; the snackbar is anchored to the
        // content frame.
        playlistUtil.showPlaylistSnackbar(contentFrame, playList, idList);
    }
}
