/*
 * Plays a synced account's titles through AsyncPlayerController, notification actions, widget
 * buttons and a cast route, and watches the outcome through the status broadcast, the
 * ShadowMediaPlayer state, the Playlist and the Title table. Robolectric only records intents sent
 * to started services, so until() pumps each one into a single ServiceController of PlayerService_
 * on every poll; any wait that expects the service to act must therefore go through until(). setUp
 * reads the titles sorted by name, configures the media player shadows before any player exists,
 * registers the status receiver and builds the music screen.
 */
package com.garlerio.access.apps.musicplayer.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.MediaRouteActionProvider;
import android.support.v7.media.MediaRouter;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlerio.access.apps.musicplayer.R;
import com.garlerio.access.apps.musicplayer.activity.MusicActivity_;
import com.garlerio.access.apps.musicplayer.activity.StartFlow;
import com.garlerio.access.apps.musicplayer.cast.CastConnectionHandler;
import com.garlerio.access.apps.musicplayer.cast.CastConnectionHandler_;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.CastMediaControlIntent;

import de.sydevia.cloud.CloudTestSupport;

import org.droitateddb.DbCreator;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.cloud.CloudStandIn;

/**
 * Playback from the logged-in music screen with the cloud stand-in's titles. Robolectric
 * does not run started services itself: each intent sent to PlayerService_ is handed to it here.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerServiceTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private CloudStandIn cloud;
    private Application app;
    private ActivityController<MusicActivity_> screen;
    private MusicActivity_ music;
    private ServiceController<PlayerService_> service;
    private ShadowMediaPlayer mediaPlayer;
    /**
     * Written by the status receiver and read by the polling conditions; volatile so those reads
     * see the latest value.
     */
    private volatile PlayerStatus status;
    /**
     * Every action delivered to the service, in order; its size also serves as the startId of each
     * start command.
     */
    private final List<String> serviceActions = new ArrayList<>();
    /**
     * ids and names are parallel lists sorted by title name, so index 0 in one matches index 0 in
     * the other.
     */
    private final List<Integer> ids = new ArrayList<>();
    private final List<String> names = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        cloud = StartFlow.logInAndSync(folder.newFolder());
        app = RuntimeEnvironment.getApplication();
        readTitles();
        // Every data source reports a duration of 180000 ms and a preparation delay of 10 ms, so
        // the seek to 30000 later lies within the title.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(180000, 10));
        // Keeps the shadow of the most recently created player, so the checks always look at the
        // newest one.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> mediaPlayer = shadow);
        // A global receiver, registered before the screen exists, so no status broadcast is
        // missed.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                status = PlayerService.getPlayerStatus(intent);
            }
        }, new IntentFilter(PlayerService.BROADCAST_PLAYER_STATUS_CHANGED));
        screen = Robolectric.buildActivity(MusicActivity_.class).setup();
        music = screen.get();
    }

    @After
    public void tearDown() {
        try {
            if (service != null) {
                // Stops the service's periodic progress reports before the service is destroyed.
                service.get().progressHandler.stopReporting();
                service.destroy();
            }
            if (screen != null) {
                screen.pause().stop().destroy();
            }
        } finally {
            // In finally, so the cloud is stopped even when destroying the service or the screen
            // throws.
            CloudTestSupport.stop(cloud);
        }
    }

    @Test
    public void playingThroughTheControllerActsOnPlaylistAndMediaPlayer() {
        PlayerController controller = AsyncPlayerController.create(app);
        Playlist playlist = Playlist.getInstance(app);
        // Plays all titles in name order; the first to play is names.get(0).
        controller.playList(ids);
        until(() -> status == PlayerStatus.Playing && text(R.id.mini_player_title).equals(names.get(0)));
        assertTrue(serviceActions.contains(PlayerService.ACTION_PLAY));
        assertEquals(ShadowMediaPlayer.State.STARTED, mediaPlayer.getState());
        String firstUrl = downloadUrl(ids.get(0));
        assertTrue(firstUrl, firstUrl.startsWith(cloud.baseUrl() + "/download/"));
        // The local player streams the title's download URL from the cloud.
        assertEquals(DataSource.toDataSource(firstUrl), mediaPlayer.getDataSource());

        controller.next();
        // Waits on the playlist, the player state and the mini player together, since they update
        // at different times.
        until(() -> playlist.currentTitleId().equals(ids.get(1)) && mediaPlayer.getState() == ShadowMediaPlayer.State.STARTED
                && text(R.id.mini_player_title).equals(names.get(1)));
        assertEquals(DataSource.toDataSource(downloadUrl(ids.get(1))), mediaPlayer.getDataSource());
        controller.previous();
        until(() -> mediaPlayer.getState() == ShadowMediaPlayer.State.STARTED && text(R.id.mini_player_title).equals(names.get(0)));
        assertEquals(DataSource.toDataSource(firstUrl), mediaPlayer.getDataSource());

        // The seek shows up as the shadow's raw position reaching at least 30000.
        controller.seekTo(30000);
        until(() -> mediaPlayer.getCurrentPositionRaw() >= 30000);

        music.findViewById(R.id.mini_player_play_pause).performClick();
        until(() -> status == PlayerStatus.Paused && mediaPlayer.getState() == ShadowMediaPlayer.State.PAUSED);

        // Turning shuffle on keeps the current title current.
        music.findViewById(R.id.big_player_shuffle).performClick();
        assertTrue(playlist.isShuffled());
        assertEquals(ids.get(0), playlist.currentTitleId());
        // One click on repeat leads to RepeatMode.All.
        music.findViewById(R.id.big_player_repeat).performClick();
        assertEquals(Playlist.RepeatMode.All, playlist.getRepeatMode());

        // played twice (start and back), once the second title
        assertEquals(2, playbackCount(ids.get(0)));
        assertEquals(1, playbackCount(ids.get(1)));
    }

    @Test
    public void aTitleWhoseStreamCannotBeOpenedIsSkipped() {
        // Opening the first title's URL throws, so playback must move on to the second title and
        // start it.
        ShadowMediaPlayer.addException(DataSource.toDataSource(downloadUrl(ids.get(0))), new IOException("unreachable"));
        AsyncPlayerController.create(app).playList(ids);
        until(() -> ids.get(1).equals(Playlist.getInstance(app).currentTitleId()) && status == PlayerStatus.Playing
                && mediaPlayer.getState() == ShadowMediaPlayer.State.STARTED);
    }

    @Test
    public void afterTheLastTitleHasEndedPlayLoadsItAgain() {
        PlayerController controller = AsyncPlayerController.create(app);
        controller.playTitle(ids.get(3));
        until(() -> status == PlayerStatus.Playing && mediaPlayer.getState() == ShadowMediaPlayer.State.STARTED);
        // from here an invalid call fails as on a device (the shadow's default ignores it)
        mediaPlayer.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        // Simulates the end of the title; the service is then expected to report Paused with the
        // player stopped.
        mediaPlayer.invokeCompletionListener();
        until(() -> status == PlayerStatus.Paused && mediaPlayer.getState() == ShadowMediaPlayer.State.STOPPED);

        // A stopped player cannot start again as it is, so Playing and STARTED here show that the
        // title was loaded anew.
        controller.togglePlayPause();
        until(() -> status == PlayerStatus.Playing);
        until(() -> mediaPlayer.getState() == ShadowMediaPlayer.State.STARTED);
    }

    @Test
    public void notificationAndWidgetButtonsReachTheService() throws Exception {
        AppWidgetManager widgets = AppWidgetManager.getInstance(app);
        // The shadow inflates the small layout for the widget, so its buttons can be clicked and
        // its texts read.
        int widgetId = shadowOf(widgets).createWidget(PlayerWidgetProvider_.class, R.layout.music_widget_small);
        AsyncPlayerController.create(app).playList(ids);
        until(() -> status == PlayerStatus.Playing);

        // the foreground notification: previous, play/pause, next
        notification().actions[1].actionIntent.send();
        // Pausing swaps the notification's middle action to the play icon.
        until(() -> mediaPlayer.getState() == ShadowMediaPlayer.State.PAUSED
                && notification().actions[1].icon == R.drawable.ic_widget_controls_play);
        notification().actions[2].actionIntent.send();
        until(() -> status == PlayerStatus.Playing && Playlist.getInstance(app).currentTitleId().equals(ids.get(1)));

        // The widget has to show the second title before its buttons are tapped.
        until(() -> widgetShows(widgetId, names.get(1), R.drawable.ic_widget_controls_pause));
        tapWidget(widgetId, R.id.widget_previous, () -> serviceActions.contains(PlayerService.ACTION_PREVIOUS_TRACK));
        until(() -> Playlist.getInstance(app).currentTitleId().equals(ids.get(0))
                && widgetShows(widgetId, names.get(0), R.drawable.ic_widget_controls_pause));
        // Taken as a baseline so toggles delivered earlier do not count; for example, with 1
        // toggle already recorded the tap counts once a second one arrives.
        int toggles = Collections.frequency(serviceActions, PlayerService.ACTION_TOGGLE_PLAY);
        tapWidget(widgetId, R.id.widget_play_pause, () -> Collections.frequency(serviceActions, PlayerService.ACTION_TOGGLE_PLAY) > toggles);
        until(() -> status == PlayerStatus.Paused && widgetShows(widgetId, names.get(0), R.drawable.ic_widget_controls_play));
        // Here delivery is judged by the playlist's state rather than by a recorded action.
        tapWidget(widgetId, R.id.widget_shuffle, () -> Playlist.getInstance(app).isShuffled());
    }

    @Test
    public void aRoutePickedThroughTheStandInMakesPlaybackGoThroughCast() {
        Toolbar toolbar = (Toolbar) music.findViewById(R.id.player_toolbar);
        assertTrue(MenuItemCompat.getActionProvider(toolbar.getMenu().findItem(R.id.cast_music)) instanceof MediaRouteActionProvider);
        // An array, because the anonymous receiver cannot assign to a local variable.
        boolean[] connected = new boolean[1];
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                connected[0] = true;
            }
        }, new IntentFilter(CastConnectionHandler.BROADCAST_REMOTE_CAST_CONNECTED));

        // the music screen listens for cast routes while it is shown
        Bundle extras = new Bundle();
        new CastDevice("standin-1", "Living room").putInBundle(extras);
        // Selecting the route is what should lead to the connection broadcast awaited next.
        MediaRouter.getInstance(app).addRoute("Living room", extras, CastMediaControlIntent.categoryForCast("CAST_RECEIVER_APP_ID"))
                .select();
        until(() -> connected[0]);

        AsyncPlayerController.create(app).playTitle(ids.get(0));
        CastConnectionHandler cast = CastConnectionHandler_.getInstance_(app);
        until(() -> status == PlayerStatus.Playing);
        // Playback went to the cast route, so the local player was never given a data source.
        assertTrue(cast.isPlayingRemote());
        assertNull(mediaPlayer.getDataSource());
        // A title played remotely still counts as played once.
        assertEquals(1, playbackCount(ids.get(0)));
    }

    /** Hands the intents sent to PlayerService_ to it, as Android would, until the condition holds. */
    private void until(BooleanSupplier condition) {
        CloudTestSupport.waitFor(() -> {
            for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
                if (PlayerService_.class.getName().equals(intent.getComponent().getClassName())) {
                    if (service == null) {
                        service = Robolectric.buildService(PlayerService_.class, intent).create();
                    }
                    serviceActions.add(intent.getAction());
                    service.withIntent(intent).startCommand(0, serviceActions.size());
                }
            }
            return condition.getAsBoolean();
        });
    }

    /**
     * The notification the service posted under id 1337.
     */
    private Notification notification() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(1337);
    }

    /** Taps until the tap gets through: each widget update replaces the buttons' intents before it shows. */
    private void tapWidget(int widgetId, int id, BooleanSupplier delivered) {
        until(() -> {
            if (delivered.getAsBoolean()) {
                return true;
            }
            widgetButton(widgetId, id).performClick();
            return false;
        });
    }

    private View widgetButton(int widgetId, int id) {
        // getViewFor returns the view the shadow inflated for the widget, updated by later widget
        // updates.
        return shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widgetId).findViewById(id);
    }

    private boolean widgetShows(int widgetId, String title, int playPauseIcon) {
        ImageView playPause = (ImageView) widgetButton(widgetId, R.id.widget_play_pause);
        // Compares the shown title text and the resource id the play/pause drawable was created
        // from.
        return title.equals(((TextView) widgetButton(widgetId, R.id.widget_title)).getText().toString())
                && shadowOf(playPause.getDrawable()).getCreatedFromResId() == playPauseIcon;
    }

    private String downloadUrl(int titleId) {
        // Follows the association from the title to its resource; with no row, moveToFirst fails
        // and getString throws.
        try (Cursor cursor = DbCreator.getInstance(app).functionOnDatabase(db -> db.rawQuery(
                "SELECT downloadURI FROM Resource JOIN TitleResourceAssociation ON fk_resource_to = resourceId WHERE fk_title_from = ?",
                new String[]{String.valueOf(titleId)}))) {
            cursor.moveToFirst();
            return cursor.getString(0);
        }
    }

    private String text(int id) {
        return ((TextView) music.findViewById(id)).getText().toString();
    }

    /**
     * Refills ids and names from the Title table in name order and returns how many titles were
     * read.
     */
    private int readTitles() {
        ids.clear();
        names.clear();
        try (Cursor cursor = DbCreator.getInstance(app).rawQuery("SELECT titleId, titleName FROM Title ORDER BY titleName")) {
            while (cursor.moveToNext()) {
                ids.add(cursor.getInt(0));
                names.add(cursor.getString(1));
            }
        }
        return ids.size();
    }

    private long playbackCount(int titleId) {
        try (Cursor cursor = DbCreator.getInstance(app).query("Title", new String[]{"playbackCounter", "lastPlayedTimestamp"},
                "titleId = ?", new String[]{String.valueOf(titleId)}, null, null, null)) {
            cursor.moveToFirst();
            // A counted title must also have a play time recorded, so every count checked here
            // asserts that too.
            assertTrue(cursor.getLong(1) > 0);
            return cursor.getLong(0);
        }
    }
}
