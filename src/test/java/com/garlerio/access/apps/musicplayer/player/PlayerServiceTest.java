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
import android.widget.TextView;

import com.garlerio.access.apps.musicplayer.R;
import com.garlerio.access.apps.musicplayer.activity.MusicActivity_;
import com.garlerio.access.apps.musicplayer.activity.StartFlow;
import com.garlerio.access.apps.musicplayer.cast.CastConnectionHandler;
import com.garlerio.access.apps.musicplayer.cast.CastConnectionHandler_;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.CastMediaControlIntent;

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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.cloud.CloudStandIn;

/**
 * J9-J11: playback from the logged-in music screen with the cloud stand-in's titles. Robolectric
 * does not run started services itself: each intent sent to PlayerService_ is handed to it here.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerServiceTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private CloudStandIn cloud;
    private Application app;
    private MusicActivity_ music;
    private ServiceController<PlayerService_> service;
    private ShadowMediaPlayer mediaPlayer;
    private volatile PlayerStatus status;
    private final List<String> serviceActions = new ArrayList<>();
    private final List<Integer> ids = new ArrayList<>();
    private final List<String> names = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        StartFlow.freshApp();
        cloud = StartFlow.startCloud(folder.newFolder(), true);
        app = RuntimeEnvironment.getApplication();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(180000, 10));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> mediaPlayer = shadow);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                status = PlayerService.getPlayerStatus(intent);
            }
        }, new IntentFilter(PlayerService.BROADCAST_PLAYER_STATUS_CHANGED));
        music = StartFlow.logIn(StartFlow.USER, StartFlow.PASSWORD);
        StartFlow.waitFor(() -> readTitles() == 4);
    }

    @After
    public void tearDown() {
        if (service != null) {
            service.get().progressHandler.stopReporting();
            service.destroy();
        }
        cloud.stop();
        System.clearProperty("cloud.url");
    }

    @Test
    public void playingThroughTheControllerActsOnPlaylistAndMediaPlayer() {
        PlayerController controller = AsyncPlayerController.create(app);
        Playlist playlist = Playlist.getInstance(app);
        controller.playList(ids);
        until(() -> status == PlayerStatus.Playing && text(R.id.mini_player_title).equals(names.get(0)));
        assertTrue(serviceActions.contains(PlayerService.ACTION_PLAY));
        assertEquals(ShadowMediaPlayer.State.STARTED, mediaPlayer.getState());
        String firstUrl = mediaPlayer.getDataSource().toString();
        assertTrue(firstUrl, firstUrl.startsWith(cloud.baseUrl() + "/download/"));

        controller.next();
        until(() -> playlist.currentTitleId().equals(ids.get(1)) && mediaPlayer.getState() == ShadowMediaPlayer.State.STARTED
                && text(R.id.mini_player_title).equals(names.get(1)));
        assertTrue(!firstUrl.equals(mediaPlayer.getDataSource().toString()));
        controller.previous();
        until(() -> mediaPlayer.getState() == ShadowMediaPlayer.State.STARTED && text(R.id.mini_player_title).equals(names.get(0)));
        assertEquals(firstUrl, mediaPlayer.getDataSource().toString());

        controller.seekTo(30000);
        until(() -> mediaPlayer.getCurrentPositionRaw() >= 30000);

        music.findViewById(R.id.mini_player_play_pause).performClick();
        until(() -> status == PlayerStatus.Paused && mediaPlayer.getState() == ShadowMediaPlayer.State.PAUSED);

        music.findViewById(R.id.big_player_shuffle).performClick();
        assertTrue(playlist.isShuffled());
        assertEquals(ids.get(0), playlist.currentTitleId());
        music.findViewById(R.id.big_player_repeat).performClick();
        assertEquals(Playlist.RepeatMode.All, playlist.getRepeatMode());

        // played twice (start and back), once the second title
        assertEquals(2, playbackCount(ids.get(0)));
        assertEquals(1, playbackCount(ids.get(1)));
    }

    @Test
    public void afterTheLastTitleHasEndedPlayLoadsItAgain() {
        PlayerController controller = AsyncPlayerController.create(app);
        controller.playTitle(ids.get(3));
        until(() -> status == PlayerStatus.Playing && mediaPlayer.getState() == ShadowMediaPlayer.State.STARTED);
        mediaPlayer.invokeCompletionListener();
        until(() -> status == PlayerStatus.Paused && mediaPlayer.getState() == ShadowMediaPlayer.State.STOPPED);

        controller.togglePlayPause();
        until(() -> status == PlayerStatus.Playing);
        until(() -> mediaPlayer.getState() == ShadowMediaPlayer.State.STARTED);
    }

    @Test
    public void notificationAndWidgetButtonsReachTheService() throws Exception {
        AppWidgetManager widgets = AppWidgetManager.getInstance(app);
        int widgetId = shadowOf(widgets).createWidget(PlayerWidgetProvider_.class, R.layout.music_widget_small);
        AsyncPlayerController.create(app).playList(ids);
        until(() -> status == PlayerStatus.Playing);

        // the foreground notification: previous, play/pause, next
        notification().actions[1].actionIntent.send();
        until(() -> status == PlayerStatus.Paused && mediaPlayer.getState() == ShadowMediaPlayer.State.PAUSED);
        notification().actions[2].actionIntent.send();
        until(() -> status == PlayerStatus.Playing && Playlist.getInstance(app).currentTitleId().equals(ids.get(1)));

        View widget = shadowOf(widgets).getViewFor(widgetId);
        until(() -> names.get(1).equals(((TextView) widget.findViewById(R.id.widget_title)).getText().toString()));
        widget.findViewById(R.id.widget_previous).performClick();
        until(() -> Playlist.getInstance(app).currentTitleId().equals(ids.get(0))
                && names.get(0).equals(((TextView) widget.findViewById(R.id.widget_title)).getText().toString()));
        widget.findViewById(R.id.widget_play_pause).performClick();
        until(() -> status == PlayerStatus.Paused);
        widget.findViewById(R.id.widget_shuffle).performClick();
        until(() -> Playlist.getInstance(app).isShuffled());
    }

    @Test
    public void aRoutePickedThroughTheStandInMakesPlaybackGoThroughCast() {
        Toolbar toolbar = music.findViewById(R.id.player_toolbar);
        assertTrue(MenuItemCompat.getActionProvider(toolbar.getMenu().findItem(R.id.cast_music)) instanceof MediaRouteActionProvider);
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
        MediaRouter.getInstance(app).addRoute("Living room", extras, CastMediaControlIntent.categoryForCast("CAST_RECEIVER_APP_ID"))
                .select();
        until(() -> connected[0]);

        AsyncPlayerController.create(app).playTitle(ids.get(0));
        CastConnectionHandler cast = CastConnectionHandler_.getInstance_(app);
        until(() -> status == PlayerStatus.Playing);
        assertTrue(cast.isPlayingRemote());
        assertNull(mediaPlayer.getDataSource());
        assertEquals(1, playbackCount(ids.get(0)));
    }

    /** Hands the intents sent to PlayerService_ to it, as Android would, until the condition holds. */
    private void until(BooleanSupplier condition) {
        StartFlow.waitFor(() -> {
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

    private Notification notification() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(1337);
    }

    private String text(int id) {
        return ((TextView) music.findViewById(id)).getText().toString();
    }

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
            assertTrue(cursor.getLong(1) > 0);
            return cursor.getLong(0);
        }
    }
}
