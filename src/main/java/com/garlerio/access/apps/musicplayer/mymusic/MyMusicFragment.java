/*
 * Hosts a four-page ViewPager of albums, artists, titles and genres and, when any title exists,
 * adds a matching icon tab bar to the hosting activity's app bar. Tab taps move the pager and set
 * up or clear the floating action button, while swipes only move the tab highlight through a page
 * listener. The refresh menu item swaps in a progress view and starts a forced sync. The progress
 * view is removed again by the sync callback or by the sync-done broadcast routed to
 * onReloadMusicDone.
 */
package com.garlerio.access.apps.musicplayer.mymusic;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.ViewGroup;

import com.garlerio.access.apps.musicplayer.R;
import com.garlerio.access.apps.musicplayer.connectivity.ConnectivityUtil;
import com.garlerio.access.apps.musicplayer.db.MusicSynchronizer;
import com.garlerio.access.apps.musicplayer.db.TitleService;
import com.garlerio.access.apps.musicplayer.fab.FabControl;
import com.garlerio.access.apps.musicplayer.fab.FabControlOwner;
import com.garlerio.access.apps.musicplayer.title.TitleListFragment;
import com.garlerio.access.apps.musicplayer.util.AppBarAccessor;
import com.garlerio.access.apps.musicplayer.util.OnTitleChangeListener;
import com.garlerio.access.apps.musicplayer.view.ProgressOverlay;

import de.sydevia.cloud.analytics.TrackingEvent;
import de.sydevia.cloud.analytics.TrackingService;
import de.sydevia.cloud.navigation.TabbedNavigationBar;

/**
 * A fragment with 4 tabs that can be switched between: albums, artists, titles and genres.
 */
public class MyMusicFragment extends Fragment implements TabbedNavigationBar.TabSelectionListener {

    /**
     * Set in onCreate before any view exists, so initViews can ask titleService whether the tab
     * bar should be shown.
     */
    TitleService titleService;
    TrackingService trackingService;
    MusicSynchronizer musicSynchronizer;
    ConnectivityUtil connectivityUtil;

    ViewPager pager;

    /**
     * Last pager index, recorded in onPause while the pager still exists and written to saved
     * state under the key currentPosition.
     */
    int currentPosition;

    /**
     * Null until the options menu is created, which is why stopRefreshing checks it before use.
     */
    MenuItem refresh;

    private AppBarAccessor appBarActionCallback;
    private OnTitleChangeListener titleChanger;
    private SectionsPagerAdapter sectionsPagerAdapter;
    private TabbedNavigationBar tabbedNavigationBar;
    private FabControlOwner fabOwner;

    public static MyMusicFragment create() {
        return MyMusicFragment_.builder().build();
    }

    /**
     * Throws IllegalStateException unless the activity implements all three callback interfaces;
     * the checks run in order, so the first missing interface is the one named.
     */
    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        if (activity instanceof AppBarAccessor) {
            appBarActionCallback = (AppBarAccessor)activity;
        } else {
            throw new IllegalStateException(
                "The attaching activity has to implement " + AppBarAccessor.class.getCanonicalName());
        }
        if (activity instanceof FabControlOwner) {
            fabOwner = (FabControlOwner)activity;
        } else {
            throw new IllegalStateException(
                "The attaching activity has to implement " + FabControlOwner.class.getCanonicalName());
        }
        if (activity instanceof OnTitleChangeListener) {
            titleChanger = (OnTitleChangeListener)activity;
        } else {
            throw new IllegalStateException(
                "The attaching activity has to implement " + OnTitleChangeListener.class.getCanonicalName());
        }
    }

    void initViews() {
        sectionsPagerAdapter = new SectionsPagerAdapter(getChildFragmentManager(), getActivity());
        pager.setAdapter(sectionsPagerAdapter);
        // The limit equals the page count of four, so no page is torn down and the instances held
        // by the adapter stay the ones the pager shows.
        pager.setOffscreenPageLimit(sectionsPagerAdapter.getCount());
        pager.addOnPageChangeListener(new NavBarAndFabInteractor());

        // Without any title the bar is never created, so tabbedNavigationBar stays null and every
        // later use of it checks for null.
        if (titleService.anyTitleExists()) {
            appBarActionCallback.performWithAppBar(
                layout -> layout.addView(getOrCreateTabbedNavigationBar()));
        }
    }

    void onRefreshClicked() {
        // Replaces the refresh icon with a progress view until stopRefreshing clears the action
        // view again.
        refresh.setActionView(ProgressOverlay.create(getActivity()));
        reloadMusic();
    }

    @Override
    public void onResume() {
        super.onResume();
        titleChanger.onChangeTitle(getString(R.string.my_music));
        // Re-syncs the highlighted tab with the pager's current page on each resume.
        if (tabbedNavigationBar != null) {
            tabbedNavigationBar.setCurrentPosition(pager.getCurrentItem());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        currentPosition = pager.getCurrentItem();
    }

    @Override
    public void onDetach() {
        // The bar lives in the activity's app bar, not in this fragment's view, so it has to be
        // removed explicitly or it would remain after the fragment is gone.
        if (tabbedNavigationBar != null) {
            appBarActionCallback.performWithAppBar(layout -> layout.removeView(tabbedNavigationBar));
        }
        super.onDetach();
    }

    @Override
    public void onTabSelected(int index) {
        // The FAB is set up before the page switch; the tab index equals the adapter position,
        // e.g. tab 2 is the title list.
        controlFabVisibility(index);
        pager.setCurrentItem(index);
    }

    @SuppressLint("ResourceAsColor")
    private TabbedNavigationBar getOrCreateTabbedNavigationBar() {
        // Returns the existing bar so repeated calls never add a second one.
        if (this.tabbedNavigationBar != null) {
            return this.tabbedNavigationBar;
        }

        this.tabbedNavigationBar = new TabbedNavigationBar(getActivity(), null);
        this.tabbedNavigationBar.setIndicatorColor(R.color.white);
        this.tabbedNavigationBar.setActiveTintColor(R.color.white);
        this.tabbedNavigationBar.setInactiveTintColor(R.color.blue_300);

        AppBarLayout.LayoutParams params = new AppBarLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            getResources().getDimensionPixelSize(R.dimen.spacing_48));
        // Scroll flags of 0 keep the bar pinned instead of letting it scroll away with the app
        // bar.
        params.setScrollFlags(0);
        this.tabbedNavigationBar.setLayoutParams(params);


        // Tab order must match the adapter's page order of albums, artists, titles, genres.
        this.tabbedNavigationBar.addTab(R.drawable.ic_tab_alben_weiss)
            .addTab(R.drawable.ic_tab_interpreten_weiss)
            .addTab(R.drawable.ic_tab_titel_weiss)
            .addTab(R.drawable.ic_tab_genres_weiss)
            .setTabSelectionListener(this);

        return this.tabbedNavigationBar;
    }

    private void controlFabVisibility(int index) {
        // Only the title page supplies FAB actions; on any other page the FAB is cleared.
        if (sectionsPagerAdapter.hasFragmentOfType(index, TitleListFragment.class)) {
            TitleListFragment currentFragment = (TitleListFragment)sectionsPagerAdapter.getItem(index);
            currentFragment.setupFab(fabOwner);
        } else {
            getFabControl().change().clear();
        }
    }

    private FabControl getFabControl() {
        return fabOwner.getFabControl();
    }

    void onReloadMusicDone() {
        stopRefreshing();
    }

    private void reloadMusic() {
        trackingService.track(TrackingEvent.reloadData);
        // Either this callback or the SYNC_DONE broadcast can end the progress view; whichever
        // comes later simply clears it again.
        musicSynchronizer.forceSync(success -> stopRefreshing());
    }

    private void stopRefreshing() {
        if (refresh != null) {
            refresh.setActionView(null);
        }
    }

    private class NavBarAndFabInteractor extends ViewPager.SimpleOnPageChangeListener {

        @Override
        public void onPageSelected(int index) {
            // Keeps the tab highlight in step with swipes; the FAB is not changed here.
            if (tabbedNavigationBar != null) {
                tabbedNavigationBar.setCurrentPosition(index);
            }
        }
    }
}
