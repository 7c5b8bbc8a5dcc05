package com.garlerio.access.apps.musicplayer.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.garlerio.access.apps.musicplayer.R;
import com.garlerio.access.apps.musicplayer.download.OfflineOnlyBroadcasts;
import com.garlerio.access.apps.musicplayer.util.PlayerPreferences;
import com.garlerio.access.apps.musicplayer.view.IconTextView;

import de.sydevia.cloud.analytics.TrackingEvent;
import de.sydevia.cloud.analytics.TrackingService;
import de.sydevia.cloud.utilities.view.UnregisteringOnPreDrawListener;

import java.util.List;

/**
 * Fragment used for managing interactions for and presentation of a navigation drawer.
 */
public class NavigationDrawerFragment extends Fragment implements CompoundButton.OnCheckedChangeListener {

    /**
     * Delay before a click is acted on, so the press feedback can show before the selection
     * changes or the host reacts.
     */
    public static final int CLICK_DELAY_MILLIS = 200;

    SwitchCompat offlineOnly;

    TrackingService trackingService;

    PlayerPreferences appPreferences;

    /**
     * The currently selected menu entry.
     */
    MenuEntry currentEntry;

    /**
     * Filled by the subclass when the view is bound; only entries in this list get the selection
     * background.
     */
    List<IconTextView> selectableEntries;

    /**
     * Shared preference tracking whether the drawer has already been shown to the user.
     */
    private static final String PREF_USER_LEARNED_DRAWER = "navigation_drawer_learned";

    /**
     * A pointer to the current callbacks instance (the Activity).
     */
    private NavigationDrawerCallback drawerCallbacks;

    /**
     * Helper component that ties the action bar to the navigation drawer.
     */
    private ActionBarDrawerToggle drawerToggle;

    private DrawerLayout drawerLayout;
    private View containerView;

    /**
     * A flag indicating whether the user has already seen the drawer.
     */
    private boolean userLearnedDrawer;

    /**
     * A flag indicating whether the fragment was created from a saved instance state.
     */
    private boolean fromSavedInstanceState;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read here so setUp() can decide whether to open the drawer on its own the first time.
        userLearnedDrawer = PreferenceManager.getDefaultSharedPreferences(getActivity())
                .getBoolean(PREF_USER_LEARNED_DRAWER, false);

        // A restored fragment means the drawer was already set up once, so setUp() does not open
        // it again.
        if (savedInstanceState != null) {
            fromSavedInstanceState = true;
        }
    }

    /**
     * Must run after offlineOnly is bound; the listener is attached after setChecked so restoring
     * the stored value does not fire onCheckedChanged.
     */
    void init() {
        offlineOnly.setChecked(appPreferences.isShowOfflineOnly());
        offlineOnly.setOnCheckedChangeListener(this);
    }

    /**
     * Runs just before the next draw, when the action bar has a measured height, and sizes this
     * fragment's view to the screen width minus one toolbar height, capped at five toolbar
     * heights.
     */
    private void calculateWidth() {

        UnregisteringOnPreDrawListener.performOnPreDraw(containerView, () -> {
            final Display display = getActivity().getWindowManager().getDefaultDisplay();
            final Point size = new Point();
            display.getSize(size);
            int screenWidth = size.x;
            int toolbarHeight = getActionBar().getHeight();

            // screen width minus the toolbar height, but at most five toolbar heights
            int maxWidth = toolbarHeight * 5;
            int widthForDrawer = screenWidth - toolbarHeight;
            // Example: a 1080 px screen with a 168 px toolbar gives 912 px, above the 840 px cap,
            // so the drawer is 840 px wide.
            int width = widthForDrawer >= maxWidth ? maxWidth : widthForDrawer;
            ViewGroup.LayoutParams params = getView().getLayoutParams();
            params.width = width;
            getView().setLayoutParams(params);

        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setHasOptionsMenu(true);
    }
    
    /**
     * Returns whether the navigation drawer is open.
     */
    public boolean isDrawerOpen() {
        // Stays false until setUp() has supplied the layout.
        return drawerLayout != null && drawerLayout.isDrawerOpen(containerView);
    }

    /**
     * Users of this fragment must call this method to set up the navigation drawer interactions.
     * 
     * @param fragmentId
     *            The android:id of this fragment in its activity's layout.
     * @param drawerLayout
     *            The DrawerLayout containing this fragment's UI.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        // Must be called after the activity's layout holds this fragment and after the action bar
        // exists; getActionBar() returns null otherwise and the next lines would throw.
        containerView = getActivity().findViewById(fragmentId);
        this.drawerLayout = drawerLayout;

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);

        // ActionBarDrawerToggle ties together the the proper interactions
        // between the navigation drawer and the action bar app icon.
        drawerToggle = new ActionBarDrawerToggle(getActivity(), /* host Activity */
        this.drawerLayout, /* DrawerLayout object */
        R.string.navigation_drawer_open, /* "open drawer" description */
        R.string.navigation_drawer_close /* "close drawer" description */
        );

        // If the user hasn't 'learned' about the drawer, open it.
        if (!userLearnedDrawer && !fromSavedInstanceState) {
            this.drawerLayout.openDrawer(containerView);
            userLearnedDrawer = true;

            // Remember that the user has seen the drawer.
            PreferenceManager.getDefaultSharedPreferences(getActivity()).edit()
                    .putBoolean(PREF_USER_LEARNED_DRAWER, true).apply();
        }

        // Posted so the toggle's icon state is synced after the layout has restored whether the
        // drawer is open.
        this.drawerLayout.post(drawerToggle::syncState);

        this.drawerLayout.setDrawerListener(drawerToggle);

        // selectableEntries must already be bound here, or this loop throws.
        initSelection();
        calculateWidth();
    }

    /**
     * Tapping the entry that is already current just closes the drawer; otherwise the new entry is
     * recorded at once and the highlight and callback follow after the click delay.
     */
    void onSelectingEntryClicked(View view) {
        int selectedId = view.getId();
        MenuEntry newEntry = getMenuEntry(selectedId);
        // close the drawer if the entry is already selected
        if (newEntry == currentEntry) {
            drawerLayout.closeDrawers();
        } else {
            currentEntry = newEntry;
            view.postDelayed(() -> handleSelectableClicked(selectedId, newEntry), CLICK_DELAY_MILLIS);
        }
    }

    /**
     * These entries never change the highlight or currentEntry; they only notify the host after
     * the delay.
     */
    void onStartingEntryClicked(View view) {
        MenuEntry entry = getMenuEntry(view.getId());
        // drawerCallbacks is cleared in onDetach, so a detach within the delay makes this call
        // fail.
        view.postDelayed(() -> drawerCallbacks.onMenuEntrySelected(entry), CLICK_DELAY_MILLIS);
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // Runs on user changes only; onOfflineOnlyChanged detaches this listener while it sets the
        // switch.
        trackingService.track(TrackingEvent.filterOffline, isChecked);

        appPreferences.setShowOfflineOnly(isChecked);
        // The broadcast also reaches this fragment's own receiver, which re-sets the switch to the
        // same value without feedback.
        OfflineOnlyBroadcasts.sendOfflineOnlyChanged(getActivity(), isChecked);
    }

    /**
     * Listener removed while setting the switch so an incoming change is not tracked, stored and
     * broadcast again.
     */
    void onOfflineOnlyChanged(Intent intent) {
        offlineOnly.setOnCheckedChangeListener(null);
        offlineOnly.setChecked(OfflineOnlyBroadcasts.isOfflineOnly(intent));
        offlineOnly.setOnCheckedChangeListener(this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement the callback interface; any other host fails right
            // away on attach.
            drawerCallbacks = (NavigationDrawerCallback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        drawerCallbacks = null;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forward the new configuration the drawer toggle component.
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes home button presses that open or close the drawer; everything else
        // goes to the default handling.
        return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    private void initSelection() {
        // Falls back to MyMusic when no selection was restored.
        if (currentEntry == null) {
            currentEntry = MenuEntry.MyMusic;
        }
        // Only highlights the current entry; the others keep their layout background.
        for (IconTextView selectableView : selectableEntries) {
            MenuEntry menuEntry = getMenuEntry(selectableView.getId());
            if (currentEntry == menuEntry) {
                setSelectionBackground(selectableView);
            }
        }
    }

    private void handleSelectableClicked(int selectedId, MenuEntry entry) {
        for (IconTextView v : selectableEntries) {
            if (v.getId() == selectedId) {
                setSelectionBackground(v);
            } else {
                setNoSelectionBackground(v);
            }
        }
        drawerCallbacks.onMenuEntrySelected(entry);
    }

    /**
     * On API 16 and newer the theme's ripple or press background and a 16 dp spacing padding are
     * restored; older versions just get a transparent color.
     */
    private void setNoSelectionBackground(IconTextView v) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            int[] attributes = new int[] { android.R.attr.selectableItemBackground };

            // Resolve the theme's selectableItemBackground.
            TypedArray ta = getActivity().obtainStyledAttributes(attributes);

            // A fresh TypedArray per call, since the drawable must be read before recycle().
            Drawable drawableFromTheme = ta.getDrawable(0);

            // Recycle for re-use
            ta.recycle();

            // Set the backgroud drawable for the item.
            v.setBackground(drawableFromTheme);
            int padding = getResources().getDimensionPixelSize(R.dimen.spacing_16);
            v.setPadding(padding, padding, padding, padding);
        } else {
            v.setBackgroundColor(getResources().getColor(R.color.transparent));
        }
    }

    private void setSelectionBackground(IconTextView selectableView) {
        selectableView.setBackgroundColor(getResources().getColor(R.color.blue_a400));
    }

    /**
     * Each supported view id maps to exactly one entry; any other id throws, so new drawer items
     * need a case here.
     */
    private MenuEntry getMenuEntry(int selectedId) {
        switch (selectedId) {
            case R.id.nav_my_music:
                return MenuEntry.MyMusic;
            case R.id.nav_playlists:
                return MenuEntry.Playlists;
            case R.id.nav_played_frequently:
                return MenuEntry.PlayedFrequently;
            case R.id.nav_latest_played:
                return MenuEntry.LatestPlayed;
            case R.id.nav_setttings:
                return MenuEntry.Settings;
            case R.id.nav_help:
                return MenuEntry.Help;
            default:
                throw new IllegalArgumentException("The given view id " + selectedId + " is not supported.");
        }

    }

    /**
     * Returns the support action bar of the hosting activity, or null if the fragment is not attached.
     */
    private ActionBar getActionBar() {
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        return activity != null ? activity.getSupportActionBar() : null;
    }

    /**
     * Resets the selection to MyMusic without notifying the host, and repaints all selectable
     * entries.
     */
    public void highlightMyMusicItem() {
        currentEntry = MenuEntry.MyMusic;
        for (IconTextView selectableEntry : selectableEntries) {
            if (currentEntry == getMenuEntry(selectableEntry.getId())) {
                setSelectionBackground(selectableEntry);
            } else {
                setNoSelectionBackground(selectableEntry);
            }
        }
    }

    /**
     * Callbacks interface that all activities using this fragment must implement.
     */
    public interface NavigationDrawerCallback {
        /**
         * Called when an item in the navigation drawer is selected.
         */
        void onMenuEntrySelected(MenuEntry entry);
    }

    public enum MenuEntry {
        MyMusic,
        Playlists,
        PlayedFrequently,
        LatestPlayed,
        Settings,
        Help
    }
}
