/*
 * Shows the detail page for one album, artist, genre or playlist, chosen by whichever intent extra
 * is set, and hands data, fragments and cover images to a DetailSupport. After the views are
 * bound, a background task picks the support, loads data, sizes the background, starts cover
 * loading and adds the detail and player fragments. It then initializes the UI on the main thread
 * and finishes layout in a pre-draw callback. The splash fades only on the second removeSplash
 * call, whichever path makes it. List scrolling feeds one shared offset that drives parallax,
 * list-background height and toolbar color. The connectivity banner's visibility reshapes the
 * toolbar and margins.
 */
package com.garlerio.access.apps.musicplayer.detail;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.ColorRes;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.garlerio.access.apps.musicplayer.R;
import com.garlerio.access.apps.musicplayer.activity.MusicActivity;
import com.garlerio.access.apps.musicplayer.album.AlbumDetailSupport;
import com.garlerio.access.apps.musicplayer.artist.ArtistDetailSupport;
import com.garlerio.access.apps.musicplayer.util.LayoutHelper;
import com.garlerio.access.apps.musicplayer.cast.CastButtonManager;
import com.garlerio.access.apps.musicplayer.cast.CastConnectionHandler;
import com.garlerio.access.apps.musicplayer.connectivity.ConnectivityStateView;
import com.garlerio.access.apps.musicplayer.connectivity.ConnectivityUtil;
import com.garlerio.access.apps.musicplayer.db.PlayList;
import com.garlerio.access.apps.musicplayer.download.DownloadService;
import com.garlerio.access.apps.musicplayer.fab.FabControl;
import com.garlerio.access.apps.musicplayer.fab.FabControlOwner;
import com.garlerio.access.apps.musicplayer.genre.GenreDetailSupport;
import com.garlerio.access.apps.musicplayer.image.BitmapUtils;
import com.garlerio.access.apps.musicplayer.player.PlayerFragment;
import com.garlerio.access.apps.musicplayer.playlist.AddToPlaylistDialogFragment;
import com.garlerio.access.apps.musicplayer.playlist.PlaylistDetailPresenter;
import com.garlerio.access.apps.musicplayer.playlist.PlaylistUtil;
import com.garlerio.access.apps.musicplayer.view.BlurringView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import de.sydevia.cloud.login.user.PreferenceStorage;
import de.sydevia.cloud.login.util.PermissionUtil;
import de.sydevia.cloud.utilities.view.UnregisteringOnPreDrawListener;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import java.util.List;

@OptionsMenu(R.menu.menu_cast)
@EActivity(R.layout.details_activity)
public class DetailsActivity extends AppCompatActivity implements FabControlOwner,
        AddToPlaylistDialogFragment.AddToPlaylistListener {

    /**
     * Parallax rate for the background when not on a phone: a list scroll of 100 px moves the
     * background 30 px.
     */
    private static final float PARALLAX_SCROLLING_FACTOR = 0.3f;
    /**
     * Parallax rate on phones: a 100 px scroll moves the background 50 px.
     */
    private static final float PHONE_PARALLAX_SCROLLING_FACTOR = 0.5f;
    private static final int TRANSITION_DURATION = 600;
    /**
     * Delay in milliseconds before the next cover is shown when the support has several covers.
     */
    private static final int BACKGROUND_SWITCH_TIME = 10000;
    /**
     * Non-phone background height multiplier when an original cover exists: a 1000 px tall screen
     * gives a 1200 px background, which leaves room to slide it.
     */
    private static final float BACKGROUND_HEIGHT_FACTOR = 1.2f;

    /**
     * Each starter sets exactly one id extra; initDetailSupportOnCreate tests them in the order
     * album, artist, genre, playlist.
     */
    public static void startAlbumDetails(Context context, int albumId) {
        DetailsActivity_.intent(context).albumId(albumId).start();
    }

    public static void startArtistDetails(Context context, int artistId) {
        DetailsActivity_.intent(context).artistId(artistId).start();
    }

    public static void startGenreDetails(Context context, int genreId) {
        DetailsActivity_.intent(context).genreId(genreId).start();
    }

    public static void startPlaylistDetails(Context context, int playlistId) {
        DetailsActivity_.intent(context).playlistId(playlistId).start();
    }

    @ViewById(R.id.coordinatorLayout)
    CoordinatorLayout coordinatorLayoutView;

    @ViewById(R.id.toolbar)
    Toolbar toolbar;
    @ViewById(R.id.detail_page)
    View detailPage;
    @ViewById(R.id.detail_list_background)
    View detailListBackground;
    @ViewById(R.id.background)
    ImageView background;
    @ViewById(R.id.splash)
    ImageView splash;
    @ViewById(R.id.blur_shadow)
    View blurShadow;
    @ViewById(R.id.live_blur_shadow)
    View liveBlurShadow;
    @ViewById(R.id.detail_info_container)
    View detailInfoContainer;
    @ViewById(R.id.detail_list_container)
    View detailListContainer;
    @ViewById(R.id.blurring_view)
    BlurringView blurringView;
    @ViewById(R.id.fab)
    FloatingActionButton fab;
    @ViewById(R.id.heading)
    View heading;
    @ViewById(R.id.connectivityStateView)
    ConnectivityStateView connectivityStateView;

    @Bean
    PlaylistUtil playlistUtil;
    @Bean
    CastConnectionHandler castConnectionHandler;
    @Bean
    CastButtonManager castButtonManager;
    @Bean
    DownloadService downloadService;
    @Bean
    PermissionUtil permissionUtil;
    @Bean
    PreferenceStorage preferenceStorage;
    @Bean
    ConnectivityUtil connectivityUtil;

    @Extra
    Integer albumId;
    @Extra
    Integer artistId;
    @Extra
    Integer genreId;
    @Extra
    Integer playlistId;

    /**
     * True when the screen width is below the maxPhonePortraitWidth dimension; set in
     * calculateSizesOnCreate and read by most layout and cover code afterwards.
     */
    private boolean isPhone;
    private int statusBarHeight;
    private int actionBarHeight;
    private int backgroundHeight;
    private int detailPageHeight;
    private int connectivityStateViewHeight;
    /**
     * Latest visibility reported by the connectivity banner listener; read by resizeListBackground
     * to shrink the list background.
     */
    private boolean connectivityViewVisible;
    /**
     * Y of the list background as first laid out; kept after the first non-zero read so later
     * re-layouts don't move the reference.
     */
    private int initialDetailListBackgroundY;
    private PlayerFragment playerFragment;
    @ViewById(R.id.slidingPaneLayout)
    SlidingUpPanelLayout slidingPaneLayout;
    private int backgroundWidth;
    private DetailsScrollListener scrollListener;
    /**
     * Counts removeSplash calls; the splash fades only when this reaches exactly 2, so later calls
     * do nothing.
     */
    private int splashRemovedCounter;
    private DetailSupport detailSupport;
    /**
     * Main-looper handler that posts the timed cover switch; the runnable re-enters the background
     * cover loader.
     */
    private final Handler coverSwitchHandler = new Handler(Looper.getMainLooper());
    private final Runnable coverSwitchRunnable = this::loadCoverOnCreateInBackground;
    private int defaultCoverPixelSize;
    private FabControl fabControl;

    @OptionsItem(android.R.id.home)
    void onHomeClick() {
        finish();
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        // From Android N upward the superclass is not called, so the framework writes no view or
        // fragment state into the bundle.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            super.onSaveInstanceState(outState);
        }
    }

    @AfterViews
    void initViews() {
        splash.setVisibility(View.VISIBLE);
        initFab();
        doBackgroundLoading();

    }

    /**
     * Runs off the main thread; the support must exist before loadDataAndInitUi, which
     * dereferences it at once.
     */
    @Background
    void doBackgroundLoading() {
        initDetailSupportOnCreate();
        loadDataAndInitUi();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        castButtonManager.initCastButton(menu, R.id.cast_music);
        return true;
    }

    @Override
    public boolean dispatchKeyEvent(@NonNull KeyEvent event) {
        // The cast handler gets first chance at the key, so volume keys can drive a cast session;
        // unconsumed events take the normal dispatch path.
        return castConnectionHandler.handleVolumeChange(event) || super.dispatchKeyEvent(event);
    }

    /**
     * Nothing else runs when loadData returns false. The splash callback may replace the splash
     * image before the cover arrives.
     */
    private void loadDataAndInitUi() {
        if (detailSupport.loadData(this::onSplashLoaded)) {
            calculateSizesOnCreate();
            if (detailSupport.hasOriginalCover()) {
                // Drops any pending timed switch, so the direct load below does not run alongside
                // an earlier scheduled one.
                coverSwitchHandler.removeCallbacks(coverSwitchRunnable);
                loadCoverOnCreateInBackground();
            } else {
                // Without an original cover no cover load will call removeSplash, so this call
                // counts as one of the two needed.
                removeSplash();
            }
            initDetailFragments();
            initPlayer();
            initializeUi();
        }
    }


    @UiThread
    void onSplashLoaded(Drawable drawableOrNull) {
        if (drawableOrNull != null) {
            splash.setImageDrawable(drawableOrNull);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Any result that leaves external storage granted is remembered, whatever the request
        // code.
        if (permissionUtil.isAccessExternalStoragePermissionGranted()) {
            preferenceStorage.setAccessStoragePermissionGrantedOnce();
        }

        switch (requestCode) {
            // Request code 5005 retries the title downloads; every result is then passed on to the
            // permission helper with an empty callback.
            case 5005:
                downloadService.retryDownloadTitles(this);
                break;
            default:
        }
        permissionUtil.handleResult(this, requestCode, () -> {
        });
    }

    private void initDetailSupportOnCreate() {
        if (albumId != null) {
            detailSupport = AlbumDetailSupport.create(this, albumId);
        } else if (artistId != null) {
            detailSupport = ArtistDetailSupport.getInstance(this, artistId);
        } else if (genreId != null) {
            detailSupport = GenreDetailSupport.getInstance(this, genreId);
        } else if (playlistId != null) {
            detailSupport = PlaylistDetailPresenter.create(this, playlistId);
        }
        // Reached when no id extra was set or the chosen factory gave null; the page cannot work
        // without a support.
        if (detailSupport == null) {
            throw new IllegalStateException("DetailSupport is not initialized!");
        }
    }

    private void calculateSizesOnCreate() {
        final Display display = getWindowManager().getDefaultDisplay();
        final Point size = new Point();
        display.getSize(size);
        backgroundWidth = size.x;
        int backgroundOriginalHeight = size.y;

        // Phone and non-phone paths differ in layout parameters, parallax, blur and cover size
        // from here on.
        isPhone = size.x < getResources().getDimensionPixelSize(R.dimen.maxPhonePortraitWidth);
        statusBarHeight = LayoutHelper.getStatusBarHeight(this);
        actionBarHeight = LayoutHelper.getActionBarHeight(this);
        defaultCoverPixelSize = getResources().getDimensionPixelSize(R.dimen.overall_image);
        if (isPhone) {
            // Example: on a 1080 px wide phone this gives a 1080 x 1080 square background;
            // otherwise it is the default cover size plus the action bar height.
            if (detailSupport.useScreenWidthAsCoverHeightOnPhone()) {
                backgroundHeight = backgroundWidth;
            } else {
                backgroundHeight = defaultCoverPixelSize + actionBarHeight;
            }
        } else {
            if (detailSupport.hasOriginalCover()) {
                backgroundHeight = (int) (backgroundOriginalHeight * BACKGROUND_HEIGHT_FACTOR);
            } else {
                backgroundHeight = backgroundOriginalHeight;
            }
        }
    }

    /**
     * Runs on the main thread because it touches views; sizes that need measured views are
     * deferred to the pre-draw callback.
     */
    @UiThread
    void initializeUi() {
        initActionBar();
        initBackground();
        initLiveBlur();
        setAndroidVersionSpecificValues();

        UnregisteringOnPreDrawListener.performOnPreDraw(slidingPaneLayout, this::initLayoutOnPreDraw);
    }

    /**
     * Runs once the sliding panel is about to draw, so detailPage and detailListBackground have
     * real heights and positions.
     */
    final void initLayoutOnPreDraw() {
        detailPageHeight = detailPage.getHeight();
        connectivityStateViewHeight = getResources().getDimensionPixelSize(R.dimen.connectivityStateViewHeight);
        // From KitKat the banner height includes the status bar height.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            connectivityStateViewHeight += statusBarHeight;
        }
        if (initialDetailListBackgroundY == 0) {
            initialDetailListBackgroundY = (int) detailListBackground.getY();
        }
        // Without an original cover, the background gets the support's flat color and the support
        // gets a generated cover at the default size.
        if (!detailSupport.hasOriginalCover()) {
            background.setBackgroundColor(detailSupport.getBackgroundColor());
            detailSupport.setCoverImage(detailSupport.getGeneratedCover(defaultCoverPixelSize));
        }
        detailSupport.initListTopPadding(initialDetailListBackgroundY);
        // The scroll listener is created before the banner listener is set, since that listener
        // reads its scroll distance.
        scrollListener = new DetailsScrollListener();
        detailSupport.setOnScrollListener(scrollListener);
        initConnectivityStateView();
        // This is one of the two calls that together trigger the splash fade.
        removeSplash();
    }

    private void removeSplash() {
        splashRemovedCounter++;
        // the splash fades out on the second call
        if (splashRemovedCounter == 2) {
            if (isPhone) {
                // On phones the live blur is redrawn 300 ms after the fade starts, so it picks up
                // the background now behind the splash.
                splash.postDelayed(blurringView::invalidate, 300);
            }
            splash.animate()
                    .alpha(0.0f)
                    .setDuration(TRANSITION_DURATION)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // The listener is removed so later animations on the same view don't
                            // hide the splash again.
                            animation.removeListener(this);
                            splash.setVisibility(View.GONE);
                        }
                    })
                    .start();
            // The panel fades in over the same duration as the splash fades out, which gives a
            // cross-fade.
            slidingPaneLayout.setAlpha(0);
            slidingPaneLayout.animate().alpha(1f).setDuration(TRANSITION_DURATION);
        }
    }

    //AddToPlaylistListener
    @Override
    public void onTitleAdded(PlayList playList, List<Integer> countAndPlaylistId) {
        // When the player panel is expanded, the snackbar is anchored to the panel so it shows
        // over the player rather than the hidden page.
        ViewGroup v = slidingPaneLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED
                ? slidingPaneLayout : coordinatorLayoutView;
        playlistUtil.showPlaylistSnackbar(v, playList, countAndPlaylistId);
    }

    @Background
    void loadCoverOnCreateInBackground() {
        // Stops when the activity is going away, which matters for timed repeats; isDestroyed is
        // only checked from API 17.
        if (isFinishing() || Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed()) {
            return;
        }
        final Bitmap cover;
        final Bitmap result;
        // Phone live blur: the full-height cover is cropped to the background size and the
        // BlurringView blurs it live. No small cover is passed on, so the support's cover image
        // stays as it was.
        if (isPhone && detailSupport.useLiveBlurOnPhone()) {
            result = BitmapUtils.cropCenter(detailSupport.hasMultipleOriginalCover()
                    ? detailSupport.getNextCover(backgroundHeight) : detailSupport.getCover(backgroundHeight), backgroundWidth, backgroundHeight);
            cover = null;
        } else {
            // Otherwise a default-size cover is blurred once, then cropped to the background size.
            // The blurred copy is recycled because only the cropped result is shown, and the
            // unblurred cover goes to the support.
            cover = detailSupport.hasMultipleOriginalCover() ? detailSupport.getNextCover(defaultCoverPixelSize) : detailSupport.getCover(defaultCoverPixelSize);
            Bitmap blurredCover = BitmapUtils.blur(DetailsActivity.this, cover);
            result = BitmapUtils.cropCenter(blurredCover, backgroundWidth, backgroundHeight);
            blurredCover.recycle();
        }
        Drawable previousDrawable = background.getDrawable();
        // A shown drawable is cross-faded into the new one; the first load just sets it.
        if (previousDrawable != null) {
            TransitionDrawable transitionDrawable =
                    getTransitionDrawableFromOldDrawable(previousDrawable, new BitmapDrawable(getResources(), result));
            transitionDrawable.setCrossFadeEnabled(true);
            setDetailCoverImageInUiThread(cover, transitionDrawable);
        } else {
            setDetailCoverImageInUiThread(cover, new BitmapDrawable(getResources(), result));
        }
        if (detailSupport.hasMultipleOriginalCover()) {
            // switch to the next cover after a while
            coverSwitchHandler.removeCallbacks(coverSwitchRunnable);
            coverSwitchHandler.postDelayed(coverSwitchRunnable, BACKGROUND_SWITCH_TIME);
        }
    }

    @UiThread
    void setDetailCoverImageInUiThread(Bitmap cover, Drawable drawable) {
        // Every cover load calls this, but only the call that brings the counter to 2 fades the
        // splash.
        removeSplash();
        if (cover != null) {
            detailSupport.setCoverImage(cover);
        }
        background.setImageDrawable(drawable);
        if (drawable instanceof TransitionDrawable) {
            ((TransitionDrawable) drawable).startTransition(getResources().getInteger(android.R.integer.config_mediumAnimTime));
        }
    }

    /**
     * If the old drawable is itself a transition, only its second layer (the image faded in) is
     * kept, so layers never nest and each transition has exactly two.
     */
    private TransitionDrawable getTransitionDrawableFromOldDrawable(Drawable previousDrawable, BitmapDrawable newDrawable) {
        return previousDrawable instanceof TransitionDrawable
                ? new TransitionDrawable(new Drawable[]{((TransitionDrawable) previousDrawable).getDrawable(1), newDrawable})
                : new TransitionDrawable(new Drawable[]{previousDrawable, newDrawable});
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the banner each time the activity returns; the listener registration is
        // released in onStop.
        connectivityUtil.update(connectivityStateView);
        // Cast discovery runs only between onResume and onPause.
        castButtonManager.startListeningForChromecasts();
        permissionUtil.checkForGrantedPermission(this);
    }

    @Override
    protected void onPause() {
        castButtonManager.stopListeningForChromecasts();
        super.onPause();
    }

    @Override
    protected void onStop() {
        connectivityUtil.unregister(this);
        super.onStop();
    }

    private void initActionBar() {
        toolbar.setNavigationIcon(R.drawable.ic_action_arrowleft_gelb);
        setSupportActionBar(toolbar);
        // Get the ActionBar here to configure the way it behaves.
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setHomeButtonEnabled(true);
            // The title is cleared here; the scroll listener sets the page title once the list
            // moves off the top.
            setTitle(null);
        }
    }

    private void initDetailFragments() {
        if (detailSupport != null) {
            // Both containers are replaced rather than added, so a reload through
            // onPlaylistChanged swaps in fresh fragments. commitAllowingStateLoss avoids an
            // exception if state was already saved.
            getSupportFragmentManager().beginTransaction().replace(R.id.detail_info_container, detailSupport.createDetailTitleFragment()).commitAllowingStateLoss();
            getSupportFragmentManager().beginTransaction().replace(R.id.detail_list_container, detailSupport.createDetailListFragment()).commitAllowingStateLoss();
        }
    }

    private void initFab() {
        fabControl = new FabControl(fab);
    }

    @Override
    public FabControl getFabControl() {
        return fabControl;
    }

    private void initPlayer() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // An existing player fragment, found by tag, is reused, so a reload or recreation does not
        // add a second one.
        playerFragment = (PlayerFragment) fragmentManager.findFragmentByTag("PlayerFragment");
        if (playerFragment == null) {
            playerFragment = PlayerFragment.create(true);
            fragmentManager.beginTransaction().add(R.id.player_fragment, playerFragment, "PlayerFragment").commitAllowingStateLoss();
        }
        slidingPaneLayout.addPanelSlideListener(new SlidingUpPanelLayout.SimplePanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                // The player fragment animates its own layout from the panel offset, 0 when
                // collapsed and 1 when expanded.
                playerFragment.controlPlayerTransition(slideOffset);
            }
        });
    }


    private void initLiveBlur() {
        // With no original cover neither blur nor shadow is shown.
        if (detailSupport.hasOriginalCover()) {
            if (isPhone && detailSupport.useLiveBlurOnPhone()) {
                blurringView.setBlurredView(background);
                liveBlurShadow.setVisibility(View.VISIBLE);
            } else {
                blurShadow.setVisibility(View.VISIBLE);
            }
        }
    }

    private void initBackground() {
        // The new layout params class matches the background's parent container on each path; both
        // pin it to the top at the computed size.
        if (isPhone) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(background.getLayoutParams());
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            layoutParams.width = backgroundWidth;
            layoutParams.height = backgroundHeight;
            background.setLayoutParams(layoutParams);
        } else {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(background.getLayoutParams());
            layoutParams.gravity = Gravity.TOP;
            layoutParams.width = backgroundWidth;
            layoutParams.height = backgroundHeight;
            background.setLayoutParams(layoutParams);
        }
    }

    private void initConnectivityStateView() {
        connectivityUtil.registerTopWithTransparentStatusBar(connectivityStateView);
        // On a banner change the toolbar, margins and list background are recomputed at the
        // current scroll offset, which is negated to match calculateYTranslation's sign.
        connectivityStateView.setListener(visible -> {
            connectivityViewVisible = visible;
            adjustToolbarSize(visible);
            correctTopMarginsForDataFragments(visible);
            resizeListBackground(-scrollListener.fullScrollDistanceY);
        });
    }


    private void correctTopMarginsForDataFragments(boolean connectivityViewVisible) {
        // In landscape the info container is pushed below the top inset plus the action bar.
        if (Configuration.ORIENTATION_LANDSCAPE == getResources().getConfiguration().orientation) {
            int correctionToolbar = LayoutHelper.getTopInset(this) + actionBarHeight;
            setTopMargin(detailInfoContainer, correctionToolbar);
        }
        detailSupport.correctTopMarginsWithStatusBarVisibility(connectivityViewVisible);
    }

    private void setTopMargin(View view, int top) {
        // The margin is applied only when the toolbar is bound.
        if (toolbar != null) {
            LayoutHelper.setTopMargin(view, top);
        }
    }

    private void setAndroidVersionSpecificValues() {
        // From KitKat the banner starts out treated as hidden, so the toolbar is padded for the
        // status bar; below KitKat it counts as visible and no padding is added.
        boolean usingStatusBar = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
        boolean connectivityViewVisible = !usingStatusBar;
        correctTopMarginsForDataFragments(connectivityViewVisible);
        adjustToolbarSize(connectivityViewVisible);
    }

    /**
     * Example with a 168 px action bar and 72 px status bar on KitKat or later: with the banner
     * hidden the toolbar gets 72 px top padding, a 240 px height and a 168 px FAB margin. With the
     * banner shown it gets no padding, a 168 px height and a 96 px FAB margin. Below KitKat the
     * toolbar is untouched and the FAB margin is 0.
     */
    private void adjustToolbarSize(boolean connectivityViewVisible) {
        boolean usingStatusBar = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
        if (usingStatusBar) {
            toolbar.setPadding(toolbar.getPaddingLeft(),
                    connectivityViewVisible ? 0 : statusBarHeight,
                    toolbar.getPaddingRight(),
                    toolbar.getPaddingBottom());
            // resize toolbar
            toolbar.getLayoutParams().height = connectivityViewVisible ? actionBarHeight : actionBarHeight + statusBarHeight;
        }
        // fab adjustments
        int correction = usingStatusBar ? connectivityViewVisible ? actionBarHeight - statusBarHeight : actionBarHeight : 0;
        LayoutHelper.setTopMargin(fab, correction);
    }

    /**
     * translationY is zero or negative, the scroll distance negated. On phones the info container
     * moves one to one and the background at half speed; the live blur and its shadow follow the
     * background area they overlay.
     */
    private void calculateYTranslation(int translationY) {
        if (isPhone) {
            if (detailSupport.useLiveBlurOnPhone() && detailSupport.hasOriginalCover()) {
                blurringView.setTranslationY(translationY);
                liveBlurShadow.setTranslationY(translationY);
            }
            detailInfoContainer.setTranslationY(translationY);

            background.setTranslationY(calculatePhoneBackgroundYTranslation(translationY));
        } else {
            heading.setTranslationY(translationY);
            // The lower bound is the coordinator height minus the background height, so the
            // background's bottom never rises above the coordinator's bottom.
            int background_translationY = calculateBackgroundYTranslation(translationY, coordinatorLayoutView.getHeight() - background.getHeight());
            background.setTranslationY(background_translationY);
        }

        resizeListBackground(translationY);
        // The live blur is redrawn each step because the content under it moved.
        if (isPhone && detailSupport.useLiveBlurOnPhone() && detailSupport.hasOriginalCover() && blurringView != null) {
            blurringView.invalidate();
        }
        detailSupport.calculateListHeaderYTranslation(translationY);
    }

    private void resizeListBackground(int translationY) {
        // adjust height of listBackground dependent on connectivity view visibility
        int correctedHeight = connectivityViewVisible ? detailPageHeight - connectivityStateViewHeight : detailPageHeight;
        // limit y translation of listBackground to its initial position
        int corrected = -translationY > initialDetailListBackgroundY ? -initialDetailListBackgroundY : translationY;
        // resize listBackground
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(detailListBackground.getLayoutParams());
        params.height = correctedHeight - initialDetailListBackgroundY - corrected;
        // Aligned to the bottom, so extra height grows the background upward as the list scrolls.
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        detailListBackground.setLayoutParams(params);
    }

    private int calculatePhoneBackgroundYTranslation(int translationY) {
        // The cast truncates toward zero: -101 gives -50.
        return (int) (PHONE_PARALLAX_SCROLLING_FACTOR * translationY);
    }

    /**
     * Example: with min -200, translation -1000 gives -300, which is clamped to -200; translation
     * -100 gives -30 and is kept.
     */
    private int calculateBackgroundYTranslation(int translationY, int min) {
        int background_translationY = (int) (translationY * PARALLAX_SCROLLING_FACTOR);
        if (min >= background_translationY) {
            background_translationY = min;
        }
        return background_translationY;
    }


    /**
     * Reads the scroll listener, so it can only be called after the first pre-draw layout. The
     * toolbar is faded back to transparent with an empty title, then data and UI are reloaded.
     */
    void onPlaylistChanged() {
        if (scrollListener.toolbarVisible) {
            animateToolbar(R.color.blue_500, R.color.transparent_blue500, "");
        }
        loadDataAndInitUi();
    }

    private void animateToolbar(@ColorRes int from, @ColorRes int to, String title) {
        final Resources resources = getResources();
        // ArgbEvaluator blends the two colors channel by channel over the short animation time;
        // the title changes at once, not as part of the animation.
        ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(),
                resources.getColor(from), resources.getColor(to));
        colorAnimation.setDuration(resources.getInteger(android.R.integer.config_shortAnimTime));
        colorAnimation.addUpdateListener(animator -> toolbar.setBackgroundColor((Integer) animator.getAnimatedValue()));
        colorAnimation.start();
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setTitle(title);
        }
    }

    void onLoggedOut() {
        MusicActivity.start(this);
    }

    void onReloginRequest() {
        MusicActivity.startRelogin(this);
    }

    private class DetailsScrollListener extends RecyclerView.OnScrollListener {

        /**
         * Scroll distance summed from dy deltas rather than read from the RecyclerView; it never
         * drops below 0.
         */
        private int fullScrollDistanceY;
        /**
         * True while the toolbar is opaque and shows the page title.
         */
        private boolean toolbarVisible = false;

        @Override
        public void onScrolled(RecyclerView v, int dx, int dy) {
            @ColorRes int from = R.color.blue_500, to;
            fullScrollDistanceY += dy;

            // Clamping means an upward overshoot can never give a positive translation that would
            // push views below their start.
            if (fullScrollDistanceY < 0) fullScrollDistanceY = 0;

            calculateYTranslation(-fullScrollDistanceY);

            if (toolbar != null) {
                String titel = "";
                // The toolbar only changes when crossing the top: it turns opaque with the title
                // on the first scroll away from 0 and transparent when the list is back at exactly
                // 0. Other scrolls leave it alone.
                boolean animate = fullScrollDistanceY == 0 && toolbarVisible || fullScrollDistanceY > 0 && !toolbarVisible;
                if (fullScrollDistanceY == 0 && toolbarVisible) {
                    toolbarVisible = false;
                    titel = "";
                    from = R.color.blue_500;
                    to = R.color.transparent_blue500;
                } else if (fullScrollDistanceY > 0 && !toolbarVisible) {
                    titel = detailSupport.getPageTitle();
                    toolbarVisible = true;
                    from = R.color.transparent_blue500;
                    to = R.color.blue_500;
                } else {
                    // These values are unused, since animate is false on this path.
                    from = to = 0;
                }
                if (animate) {
                    animateToolbar(from, to, titel);
                }
            }

        }

    }

}
