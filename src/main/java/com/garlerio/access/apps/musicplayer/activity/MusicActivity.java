/*
 * Runs the music app's main screen: a toolbar with search and a cast button, a navigation drawer,
 * a main content area that switches between the music library, an empty-library view and
 * playlists, and a player fragment in a sliding-up panel. initViews either uses up the
 * forceRelogin flag to start a relogin, or builds the normal view and attaches the player.
 * onResume starts login at most once while no user is logged in; otherwise it refreshes the
 * connectivity view, runs the permission and update check and starts cast discovery, which onPause
 * stops again. Every change to the main content goes through replaceMainContent or
 * applyOnFragment, which compare the fragment in main_content with a requested type. The
 * alreadyStartedLogin and reloginStarted flags keep login and relogin from being started twice.
 */
package com.garlerio.access.apps.musicplayer.activity;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.garlerio.access.apps.musicplayer.R;
import com.garlerio.access.apps.musicplayer.widget.MusicWidgetUpdater;
import com.garlerio.access.apps.musicplayer.account.MusicSessionHandling;
import com.garlerio.access.apps.musicplayer.cast.CastButtonManager;
import com.garlerio.access.apps.musicplayer.cast.CastConnectionHandler;
import com.garlerio.access.apps.musicplayer.connectivity.ConnectivityStateView;
import com.garlerio.access.apps.musicplayer.connectivity.ConnectivityUtil;
import com.garlerio.access.apps.musicplayer.db.MusicSynchronizer;
import com.garlerio.access.apps.musicplayer.db.PlayList;
import com.garlerio.access.apps.musicplayer.db.PlaylistService;
import com.garlerio.access.apps.musicplayer.db.TitleService;
import com.garlerio.access.apps.musicplayer.detail.DetailsActivity;
import com.garlerio.access.apps.musicplayer.download.DownloadService;
import com.garlerio.access.apps.musicplayer.download.SuccessNotificationCanceller;
import com.garlerio.access.apps.musicplayer.fab.FabControl;
import com.garlerio.access.apps.musicplayer.fab.FabControlOwner;
import com.garlerio.access.apps.musicplayer.fragment.EmptyMusicFragment;
import com.garlerio.access.apps.musicplayer.fragment.NavigationDrawerFragment;
import com.garlerio.access.apps.musicplayer.image.AlbumCoverService;
import com.garlerio.access.apps.musicplayer.mymusic.MyMusicFragment;
import com.garlerio.access.apps.musicplayer.player.PlayerFragment;
import com.garlerio.access.apps.musicplayer.playlist.AddToPlaylistDialogFragment;
import com.garlerio.access.apps.musicplayer.playlist.PlaylistFragment;
import com.garlerio.access.apps.musicplayer.playlist.PlaylistUtil;
import com.garlerio.access.apps.musicplayer.settings.BaseSettingsActivity;
import com.garlerio.access.apps.musicplayer.util.AppBarAccessor;
import com.garlerio.access.apps.musicplayer.util.Factory;
import com.garlerio.access.apps.musicplayer.util.Function2;
import com.garlerio.access.apps.musicplayer.util.OnTitleChangeListener;
import com.garlerio.access.apps.musicplayer.util.PlayerPreferences;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import de.sydevia.cloud.analytics.TrackingEvent;
import de.sydevia.cloud.analytics.TrackingService;
import de.sydevia.cloud.login.user.PreferenceStorage;
import de.sydevia.cloud.login.user.UserService;
import de.sydevia.cloud.login.util.PermissionUtil;
import de.sydevia.cloud.network.CloudUrl;
import de.sydevia.cloud.update.UpdateService;
import de.sydevia.cloud.utilities.Consumer;
import de.sydevia.cloud.utilities.ProgressDialogFragment;

import java.util.List;

public class MusicActivity extends AppCompatActivity implements AppBarAccessor, OnTitleChangeListener, FabControlOwner, NavigationDrawerFragment.NavigationDrawerCallback, AddToPlaylistDialogFragment.AddToPlaylistListener {

    /**
     * Tag under which onMigrationStarted shows the progress dialog; onReloadMusicDone looks the
     * dialog up by this same tag to dismiss it.
     */
    public static final String MIGRATION_PROGRESS_TAG = "migrationProgress";

    /**
     * Last title accepted by onChangeTitle, kept so restoreActionBar can put it back after the
     * search view collapses.
     */
    String title;

    // views
    Toolbar mainToolbar;
    AppBarLayout appBar;
    DrawerLayout drawerLayout;
    View navigationDrawer;
    FloatingActionButton fab;
    FrameLayout player;
    CoordinatorLayout coordinatorLayout;
    SlidingUpPanelLayout mainSlidingPane;
    RelativeLayout mainContent;
    FrameLayout searchCurtain;
    ConnectivityStateView connectivityStateView;
    MenuItem searchItem;

    /**
     * When true, initViews resets it and starts a relogin instead of building the normal view;
     * startRelogin sets it on the starting intent.
     */
    boolean forceRelogin;

    PreferenceStorage preferenceStorage;
    MusicSynchronizer musicSynchronizer;
    AlbumCoverService albumCoverService;
    UserService userService;
    PlayerPreferences appPreferences;
    PlaylistUtil playlistUtil;
    PermissionUtil permissionUtil;
    TitleService titleService;
    ConnectivityUtil connectivityUtil;
    MusicSessionHandling sessionHandling;
    CastButtonManager castButtonManager;
    DownloadService downloadService;
    TrackingService trackingService;
    CastConnectionHandler castConnectionHandler;

    /**
     * Set before each login start and cleared in onLoginResult, so onResume and
     * checkAndForcesAppUpdate never start a second login while one is pending.
     */
    private boolean alreadyStartedLogin;
    /**
     * Cleared in onCreate, so each new instance can start at most one relogin.
     */
    private boolean reloginStarted;

    private NavigationDrawerFragment navigationDrawerFragment;
    private PlayerFragment playerFragment;
    private FabControl fabControl;


    /**
     * FLAG_UPDATE_CURRENT makes an existing PendingIntent with the same request code take the new
     * intent's extras instead of keeping the old ones.
     */
    public static PendingIntent getStartingIntent(Context context) {
        Intent startIntent = getStartIntent(context);
        return PendingIntent.getActivity(context, 123 , startIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static Intent getStartIntent(Context context) {
        return MusicActivity_.intent(context).get();
    }

    /**
     * Starts a new instance with the forceRelogin flag and finishes the caller; the new instance's
     * initViews then goes to onReloginRequest.
     */
    public static void startRelogin(AppCompatActivity activity) {
        MusicActivity_.intent(activity)
                .forceRelogin(true)
                .start();
        activity.finish();
    }

    public static void start(Activity caller) {
        MusicActivity_.intent(caller).start();
        caller.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.reloginStarted = false;
        // Clears any leftover success notification each time the screen is created.
        SuccessNotificationCanceller.cancelSuccessNotification(this);
    }

    @Override
    protected void onDestroy() {
        // Undoes the register call made in initViews before the activity is torn down.
        connectivityUtil.unregister(this);
        super.onDestroy();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The cast handler sees key events first; when it consumes one (for example a volume key),
        // the event never reaches the normal dispatch.
        return castConnectionHandler.handleVolumeChange(event) || super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // searchItem must already be set when the menu is created, because its action view is used
        // here without a null check.
        final SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

        // Losing focus hides the curtain, collapses the item and clears the query without
        // submitting it; gaining focus records a search event and lays the curtain over the
        // content.
        searchView.setOnQueryTextFocusChangeListener((v, haveFocus) -> {
            if (!haveFocus) {
                searchCurtain.setVisibility(View.GONE);
                searchItem.collapseActionView();
                searchView.setQuery("", false);
            } else {
                trackingService.track(TrackingEvent.search);
                searchCurtain.setVisibility(View.VISIBLE);
            }
        });

        searchView.setQueryHint(Html.fromHtml("<font color=#FFFFFF>" + getString(R.string.search_songs_hint) + "</font>"));

        // With the drawer closed, the saved title is restored and true is returned without calling
        // super; with it open, the superclass decides.
        if (!navigationDrawerFragment.isDrawerOpen()) {
            restoreActionBar();
            return true;
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (menu != null) {
            // Runs each time the menu is prepared, so the cast button is set up again on every
            // menu rebuild.
            castButtonManager.initCastButton(menu, R.id.cast_music);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onPause() {
        // Pairs with startListeningForChromecasts in onResume, so cast discovery runs only while
        // the screen is in the foreground.
        castButtonManager.stopListeningForChromecasts();
        if (searchItem != null && searchItem.isActionViewExpanded()) {
            searchItem.collapseActionView();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setProgressBarIndeterminateVisibility(false);
        // Error reporting is switched on only if the active user's settings allow it; with no
        // active user the fallback false applies.
        if (userService.getValueFromActiveUser(user -> user.getUserSettings().isSendError(), false)) {
            MusicWidgetUpdater.enableErrorReports(this);
        }
        if (!alreadyStartedLogin && !userService.isUserLoggedIn()) {
            alreadyStartedLogin = true;
            sessionHandling.startLogin(this, true);
        } else {
            connectivityUtil.update(connectivityStateView);
            // The update check runs here only when checkForGrantedPermission returns false;
            // otherwise it is handed as a callback to permissionUtil in
            // onRequestPermissionsResult.
            if (!permissionUtil.checkForGrantedPermission(this)) {
                checkAndForcesAppUpdate();
            }
            castButtonManager.startListeningForChromecasts();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Records that storage access was granted at least once, whatever request code this result
        // belongs to.
        if (permissionUtil.isAccessExternalStoragePermissionGranted()) {
            preferenceStorage.setAccessStoragePermissionGrantedOnce();
        }
        switch (requestCode) {
            // Request code 5005 retries the title downloads before the generic permission handling
            // below.
            case 5005:
                downloadService.retryDownloadTitles(this);
                break;
        }
        // Passes checkAndForcesAppUpdate as the callback, so the update check can still run after
        // a permission dialog closes.
        permissionUtil.handleResult(this, requestCode, this::checkAndForcesAppUpdate);
    }

    @Override
    public void onMenuEntrySelected(NavigationDrawerFragment.MenuEntry menuEntry) {
        // Clears the floating action button before every navigation, so the next screen starts
        // without buttons left over from the last one.
        fabControl.change().clear();
        switch (menuEntry) {
        case Settings:
            BaseSettingsActivity.start(this);
            break;
        case Help:
            trackingService.track(TrackingEvent.help);
            this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://help.example")));
            break;
        case Playlists:
            // Passing false means no transaction happens if a PlaylistFragment is already shown.
            replaceMainContent(PlaylistFragment::create, PlaylistFragment.class, false);
            break;
        case MyMusic:
            showCorrectMusicFragment();
            break;
        case PlayedFrequently:
            trackingService.track(TrackingEvent.showPlayListTop25);
            // Both playlist shortcuts open a separate details screen with fixed playlist IDs
            // instead of changing the main content.
            DetailsActivity.startPlaylistDetails(this, PlaylistService.TOP_25_ID);
            break;
        case LatestPlayed:
            trackingService.track(TrackingEvent.showPlayListLastPlayed);
            DetailsActivity.startPlaylistDetails(this, PlaylistService.LAST_PLAYED_ID);
            break;
        default:
            Toast.makeText(this, "TODO: handle click on " + menuEntry, Toast.LENGTH_LONG).show();
            break;
        }
        // The drawer is closed after every entry, including ones that start another activity.
        if (navigationDrawerFragment.isDrawerOpen()) {
            drawerLayout.closeDrawer(navigationDrawer);
        }
    }

    @Override
    public void performWithAppBar(Consumer<AppBarLayout> request) {
        // Requests made while appBar is null are dropped without running.
        if (appBar != null) {
            request.consume(appBar);
        }
    }

    @Override
    public FabControl getFabControl() {
        return fabControl;
    }

    @Override
    public void onTitleAdded(PlayList playlist, List<Integer> titleIds) {
        // When the player panel is expanded, the snackbar is attached to the sliding pane so it
        // shows above the player; otherwise to the coordinator layout.
        ViewGroup parent = (mainSlidingPane.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED)
                ? mainSlidingPane : coordinatorLayout;
        playlistUtil.showPlaylistSnackbar(parent, playlist, titleIds);
    }

    @Override
    public void onChangeTitle(String title) {
        ActionBar actionBar = getSupportActionBar();
        // A null title is ignored, so the stored title and the action bar keep their last value.
        if (title != null && actionBar != null) {
            actionBar.setTitle(title);
            this.title = title;
        }
    }

    void initViews() {
        // The flag is reset before the relogin starts, so running initViews again builds the
        // normal view; in this branch the toolbar, drawer and player are not set up.
        if (forceRelogin) {
            forceRelogin = false;
            onReloginRequest();

        } else {
            setSupportActionBar(mainToolbar);
            connectivityUtil.register(connectivityStateView);

            // The drawer fragment comes from the framework fragment manager, while the main
            // content and player use the support fragment manager.
            navigationDrawerFragment = (NavigationDrawerFragment) getFragmentManager().findFragmentById(R.id.navigation_drawer);
            navigationDrawerFragment.setUp(R.id.navigation_drawer, drawerLayout);
            startNormalView();
            MusicWidgetUpdater.update(this);
            fabControl = new FabControl(fab);
            // Forwards each slide offset, from 0 collapsed to 1 expanded, to the player fragment
            // so it can animate between its small and full layouts; startNormalView has set
            // playerFragment before this.
            mainSlidingPane.addPanelSlideListener(new SlidingUpPanelLayout.SimplePanelSlideListener() {
                @Override
                public void onPanelSlide(View panel, float slideOffset) {
                    playerFragment.controlPlayerTransition(slideOffset);
                }
            });
        }
    }

    void onPlaylistCreatedReceived() {
        onPlaylistCreated();
    }

    void onReloadMusicDone() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(MIGRATION_PROGRESS_TAG);
        // dismissAllowingStateLoss lets the dialog close even if this callback arrives after the
        // activity state was saved.
        if (fragment instanceof DialogFragment) {
            ((DialogFragment)fragment).dismissAllowingStateLoss();
        }
        // Refreshes only when the library or empty view is shown, so a playlist screen is not
        // replaced; for example, the empty view becomes the library once titles exist.
        if (isMyMusicOrEmptyShown()) {
            showCorrectMusicFragment();
        }
    }

    void onMigrationStarted() {
        ProgressDialogFragment.newInstance(R.string.migration, R.string.migration_in_progress)
                .show(getSupportFragmentManager(), MIGRATION_PROGRESS_TAG);
    }

    /**
     * This entry, like onCopyDbToSd and onRemoveSession, only shows a toast.
     */
    void clearImageCache() {
        toastOnlyDebug();
    }

    protected void onLoginResult(int resultCode) {
        // Clears the flag first so a later onResume can retry; a failed login finishes the
        // activity only if there is still no logged-in user.
        alreadyStartedLogin = false;
        if (Activity.RESULT_OK == resultCode) {
            showCorrectMusicFragment();
        } else if (!userService.isUserLoggedIn()) {
            finish();
        }
    }

    void onReloginRequest() {
        if (!reloginStarted) {
            sessionHandling.startRelogin(this);
            reloginStarted = true;
        }
    }

    void onCopyDbToSd() {
        toastOnlyDebug();
    }

    void onRemoveSession() {
        toastOnlyDebug();
    }

    void checkAndForcesAppUpdate() {
        // Asks the update service to check the published version manifest against the version
        // string given here.
        UpdateService.check(this, CloudUrl.of("https://downloads.example/apps/musik-android.json"), "2.1.3");
        // If the session needs an update and the update is not forced, the login is refreshed;
        // with no update needed, login starts once if nobody is logged in.
        if (sessionHandling.isUpdateNecessary()) {
            if (!UpdateService.isUpdateForced()) {
                sessionHandling.updateLogin();
            }
        } else if (!alreadyStartedLogin && !userService.isUserLoggedIn()) {
            alreadyStartedLogin = true;
            sessionHandling.startLogin(this, true);
        }
    }

    private void toastOnlyDebug() {
        Toast.makeText(this, "only in debug mode", Toast.LENGTH_SHORT).show();
    }

    private void showCorrectMusicFragment() {
        // Example: with no titles stored, EmptyMusicFragment is chosen, and if it is already shown
        // nothing is replaced; the drawer highlight is set in either case.
        if (titleService.anyTitleExists()) {
            replaceMainContent(MyMusicFragment::create, MyMusicFragment.class, false);
        } else {
            replaceMainContent(EmptyMusicFragment::create, EmptyMusicFragment.class, false);
        }
        navigationDrawerFragment.highlightMyMusicItem();
    }

    private void startNormalView() {
        // Main content is filled only when empty, so fragments restored after recreation are kept.
        if (isMainContentEmpty()) {
            showCorrectMusicFragment();
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Reuses a player fragment restored under its tag; a new one is added only when none
        // exists, which avoids two players.
        playerFragment = (PlayerFragment) fragmentManager.findFragmentByTag("PlayerFragment");
        if (playerFragment == null) {
            playerFragment = PlayerFragment.create(false);
            fragmentManager.beginTransaction()
                    .add(R.id.player_fragment, playerFragment, "PlayerFragment")
                    .commit();
        }
    }

    private void onPlaylistCreated() {
        // Reloads the playlist list only when a PlaylistFragment is the current main content.
        consumeFragment((PlaylistFragment f) -> f.reloadCursor(), PlaylistFragment.class);
    }

    /**
     * similar to '{@link #applyOnFragment(Function2, Class)}' just {@link Consumer} instead of {@link Function2}
     */
    private <F extends Fragment> void consumeFragment(Consumer<F> request, Class<F> fragmentType) {
        // Adapts the consumer into a function that returns null, so applyOnFragment's lookup and
        // type check are reused.
        applyOnFragment(f -> { request.consume(f); return null; }, fragmentType);
    }

    private void restoreActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setTitle(title);
        }
    }

    private <F extends Fragment, T> T applyOnFragment(Function2<F, T> request, Class<F> fragmentType) {
        Fragment fragment = getMainContentFragment();
        // Returns null when main_content is empty or holds another type; isAssignableFrom also
        // accepts subclasses of fragmentType.
        return (fragment != null && fragmentType.isAssignableFrom(fragment.getClass()))
                ? request.apply(fragmentType.cast(fragment))
                : null;
    }

    private <F extends Fragment> void replaceMainContent(Factory<F> request, Class<F> fragmentType, boolean forceReplacement) {
        Fragment fragment = getMainContentFragment();
        // The factory is called only when a replacement happens, so a matching fragment that is
        // already shown is kept unless forceReplacement is true.
        if (forceReplacement || fragment == null || !fragmentType.isAssignableFrom(fragment.getClass())) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.main_content, request.create())
                    .commit();
        }
    }

    private boolean isMainContentEmpty() {
        return getSupportFragmentManager().findFragmentById(R.id.main_content) == null;
    }

    private Fragment getMainContentFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.main_content);
    }

    /**
     * Both fragment types count as the music view that onReloadMusicDone may refresh.
     */
    private boolean isMyMusicOrEmptyShown() {
        Fragment fragment = getMainContentFragment();
        return fragment instanceof MyMusicFragment || fragment instanceof EmptyMusicFragment;
    }
}
