/*
 * Screen for an account with no music, offering a help link, logout and a manual refresh. A
 * refresh sets isRefreshing, swaps the refresh text for a progress bar, tracks an event and forces
 * a sync. The text comes back only when onSyncDone() is called, which EmptyMusicFragment_ wires to
 * a sync-done broadcast. The hosting activity must supply title changing and fab control. On every
 * resume the fragment sets its title, clears the fab and redraws the refresh state.
 * EmptyMusicFragment_ fills the package-private fields and binds the views.
 */
package com.garlerio.access.apps.musicplayer.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garlerio.access.apps.musicplayer.R;
import com.garlerio.access.apps.musicplayer.account.MusicSessionHandling;
import com.garlerio.access.apps.musicplayer.connectivity.ConnectivityUtil;
import com.garlerio.access.apps.musicplayer.db.MusicSynchronizer;
import com.garlerio.access.apps.musicplayer.db.TitleService;
import com.garlerio.access.apps.musicplayer.fab.FabControlOwner;
import com.garlerio.access.apps.musicplayer.util.OnTitleChangeListener;

import de.sydevia.cloud.analytics.TrackingEvent;
import de.sydevia.cloud.analytics.TrackingService;

public class EmptyMusicFragment extends Fragment {

    /**
     * Builds the EmptyMusicFragment_ subclass, which injects services and binds views. A plain
     * EmptyMusicFragment would keep those fields null.
     */
    public static EmptyMusicFragment create() {
        return EmptyMusicFragment_.builder().build();
    }

    MusicSynchronizer musicSynchronizer;

    MusicSessionHandling sessionHandling;

    ConnectivityUtil connectivityUtil;

    TextView textRefresh;

    ProgressBar refreshingProgress;

    TrackingService trackingService;

    TitleService titleService;

    private OnTitleChangeListener titleChanger;

    private FabControlOwner fabOwner;

    void onTextLinkClicked() {
        // Opens the address in string resource empty_music_link with whatever app handles
        // ACTION_VIEW.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.empty_music_link))));
    }

    void onTextLogoutClicked() {
        logout();
    }

    void onTextRefreshClicked() {
        reloadMusic();
    }

    /**
     * Saved and restored by EmptyMusicFragment_, so a refresh still in progress keeps its progress
     * bar after the fragment is recreated.
     */
    boolean isRefreshing;

    private void reloadMusic() {
        isRefreshing = true;
        setRefreshView();
        trackingService.track(TrackingEvent.reloadData);
        // The callback's result is ignored; the end of the refresh arrives through onSyncDone()
        // instead.
        musicSynchronizer.forceSync((success) -> {});
    }

    private void setRefreshView() {
        Log.e("EmptyMusic", "setRefreshView = " + isRefreshing);
        // Exactly one of the two views is shown: true gives the progress bar, false gives the
        // refresh text.
        if (isRefreshing) {
            textRefresh.setVisibility(View.GONE);
            refreshingProgress.setVisibility(View.VISIBLE);
        } else {
            textRefresh.setVisibility(View.VISIBLE);
            refreshingProgress.setVisibility(View.GONE);
        }
    }

    void onSyncDone() {
        // Acts only while a refresh is pending, so sync broadcasts at other times change nothing.
        if (isRefreshing) {
            isRefreshing = false;
            // The receiver stays registered until onDestroy, so a broadcast can arrive after
            // onDestroyView has nulled the views. The flag is still cleared, and onResume later
            // shows the text.
            if (textRefresh != null) {
                setRefreshView();
            }
        }
    }

    private void stopRefreshing() {
        Log.e("EmptyMusic", "in stopRefreshing()");
        isRefreshing = false;
        setRefreshView();
    }

    void logout() {
        trackingService.track(TrackingEvent.logout);
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        // Popping up to a null name inclusively empties the whole back stack before the session
        // logout runs.
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        sessionHandling.logout(getActivity());
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails fast with IllegalStateException unless the activity implements both interfaces
        // that onResume relies on.
        if (activity instanceof OnTitleChangeListener) {
            this.titleChanger = (OnTitleChangeListener) activity;
        } else {
            throw new IllegalStateException("The attaching activity has to implement " + OnTitleChangeListener.class.getCanonicalName());
        }

        if (activity instanceof FabControlOwner) {
            this.fabOwner = (FabControlOwner) activity;
        } else {
            throw new IllegalStateException("The attaching activity has to implement " + FabControlOwner.class.getCanonicalName());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        titleChanger.onChangeTitle(getString(R.string.empty_music_title));
        // Runs on each resume, so the fab is reset even if another screen set it up.
        fabOwner.getFabControl().change().clear();
        // Redraws from isRefreshing, which may have come from saved state.
        setRefreshView();
    }
}
