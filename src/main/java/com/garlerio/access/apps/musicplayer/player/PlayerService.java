/*
 * Runs music playback as an Android service. Commands arrive as action intents in onStartCommand,
 * and each one is sent either to a cast device through castConnectionHandler or to a local
 * MediaPlayer. controlPlayback is the single switch point: while a cast session is connected it
 * runs the remote action and reports success later, otherwise it runs the local action at once and
 * reports Local. The fields stopped, currentStatus, remotePosition, hasAudioFocus and
 * resumePlaying are shared by the command handlers, MediaPlayer callbacks and audio-focus
 * callbacks. init() must run before local commands, because mediaPlayer is only created there; a
 * track then flows playInternal, prepareAsync, onMediaPlayerPrepared, startPlayer.
 */
package com.garlerio.access.apps.musicplayer.player;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;

import com.garlerio.access.apps.musicplayer.cast.CastConnectionHandler;
import com.garlerio.access.apps.musicplayer.connectivity.ConnectivityUtil;
import com.garlerio.access.apps.musicplayer.db.Title;
import com.garlerio.access.apps.musicplayer.db.TitleService;
import com.garlerio.access.apps.musicplayer.image.AlbumCoverService;
import com.garlerio.access.apps.musicplayer.player.notification.PlayerNotificationManager;
import com.garlerio.access.apps.musicplayer.player.progress.ProgressReporter;
import com.garlerio.access.apps.musicplayer.player.progress.ProgressSource;

import de.sydevia.cloud.analytics.TrackingEvent;
import de.sydevia.cloud.analytics.TrackingService;
import de.sydevia.cloud.utilities.Consumer;

import org.apache.commons.lang3.StringUtils;

import java.io.IOException;

/**
 * Keeps one MediaPlayer for the service's lifetime and reuses it across tracks through reset,
 * instead of creating a new player per track.
 */
public class PlayerService extends Service {
    static final String ACTION_PLAY = "com.garlerio.access.apps.musicplayer.PLAY";
    static final String ACTION_FINALIZE = "com.garlerio.access.apps.musicplayer.FINALIZE";
    static final String ACTION_STOP = "com.garlerio.access.apps.musicplayer.STOP";
    static final String ACTION_TOGGLE_PLAY = "com.garlerio.access.apps.musicplayer.TOGGLE_PLAY";
    static final String ACTION_NEXT_TRACK = "com.garlerio.access.apps.musicplayer.NEXT_TRACK";
    static final String ACTION_PREVIOUS_TRACK = "com.garlerio.access.apps.musicplayer.PREVIOUS_TRACK";
    /**
     * The reply is a RESULT_STATUS_CHECK broadcast carrying currentStatus under ARG_RESULT, which
     * getPlayerStatus reads back.
     */
    static final String ACTION_STATUS_CHECK = "com.garlerio.access.apps.musicplayer.STATUS_CHECK";
    static final String ACTION_SEEK_TO = "com.garlerio.access.apps.musicplayer.SEEK_TO";
    static final String ARG_RESULT = "result";
    static final String ARG_SEEK_POSITION = "seekPosition";
    static final String RESULT_STATUS_CHECK = "com.garlerio.access.apps.musicplayer.STATUS_CHECK_RESULT";
    public static final String BROADCAST_PLAYER_STATUS_CHANGED = "com.garlerio.access.apps.musicplayer.STATUS_CHANGED";
    private static final String TAG = PlayerService.class.getSimpleName();
    /**
     * The same id is used for startForeground, the loading notification, notify updates and
     * cancel, so every call replaces or removes one single notification.
     */
    private static final int FOREGROUND_ID = 1337;

    /**
     * These collaborators are dereferenced without null checks, so all of them must be assigned
     * before the first command or callback arrives.
     */
    ConnectivityUtil connectivityUtil;
    TitleService titleService;
    AlbumCoverService albumCoverService;
    PlayerNotificationManager playerNotificationService;
    CastConnectionHandler castConnectionHandler;
    AudioManager audioManager;
    Playlist playlist;
    TrackingService trackingService;
    ProgressReporter progressHandler;

    private MediaPlayer mediaPlayer;
    private boolean hasAudioFocus;
    /**
     * Playback offset in milliseconds, passed to MediaPlayer.seekTo, that local playback should
     * resume from. It is set by cast disconnect and becoming-noisy intents, used once in
     * onMediaPlayerPrepared, and cleared by resetRemote when the user changes track or seeks.
     */
    private int remotePosition;
    /**
     * Set only when focus loss interrupts local playback, so that regaining focus restarts it; a
     * user pause does not set it.
     */
    private boolean resumePlaying;
    /**
     * Starts true and becomes false only once a track really starts (local prepare or remote play
     * success). The toggle action uses it to choose between loading the track and resuming a
     * paused one.
     */
    private boolean stopped = true;
    /**
     * Starts as Paused; updateStatusAndBroadcast compares against it to drop repeated statuses.
     */
    private PlayerStatus currentStatus = PlayerStatus.Paused;
    // the same listener instance must be used to request and to abandon audio focus
    private final AudioManager.OnAudioFocusChangeListener audioFocusChangeListener = focus -> onAudioFocusChange(focus);

    /**
     * Reports progress straight from the live MediaPlayer; availability only means the player
     * object exists, not that it is prepared.
     */
    private class LocalProgressRetriever implements ProgressSource {

        @Override
        public boolean isProgressAvailable() {
            return mediaPlayer != null;
        }

        @Override
        public int getCurrentPosition() {
            return mediaPlayer.getCurrentPosition();
        }

        @Override
        public int getDuration() {
            return mediaPlayer.getDuration();
        }
    }

    /**
     * Reports progress from the cast device; progress counts as available only while the cast
     * connection is up.
     */
    private class RemoteProgressRetriever implements ProgressSource {

        @Override
        public boolean isProgressAvailable() {
            return castConnectionHandler.isConnected();
        }

        @Override
        public int getCurrentPosition() {
            return castConnectionHandler.getRemotePosition();
        }

        @Override
        public int getDuration() {
            return castConnectionHandler.getRemoteDuration();
        }
    }

    /**
     * Usable for both RESULT_STATUS_CHECK and BROADCAST_PLAYER_STATUS_CHANGED intents, since both
     * put the status under ARG_RESULT.
     */
    public static PlayerStatus getPlayerStatus(Intent playerStatusCheckResultIntent) {
        return (PlayerStatus) playerStatusCheckResultIntent.getSerializableExtra(ARG_RESULT);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent is ignored, and START_NOT_STICKY below keeps the system from restarting
        // the service with no command.
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_PLAY.equals(action)) {
                play();
            }
            else if (ACTION_FINALIZE.equals(action)) {
                // FINALIZE also tears down a connected cast session and drops the foreground
                // notification, whereas STOP keeps the cast session; both then cancel the
                // notification.
                resetRemote("stop");
                finalizePlayer();
                NotificationManagerCompat.from(this).cancel(FOREGROUND_ID);
            }
            else if (ACTION_STOP.equals(action)) {
                resetRemote("stop");
                stopInternal();
                NotificationManagerCompat.from(this).cancel(FOREGROUND_ID);
            }
            else if (ACTION_TOGGLE_PLAY.equals(action)) {
                // Three cases: when stopped the track is loaded from scratch, when playing it is
                // paused, and otherwise the prepared or paused player is resumed.
                if (stopped) {
                    trackingService.trackEvent(TrackingEvent.play);
                    play();
                }
                else if (isPlaying()) {
                    trackingService.trackEvent(TrackingEvent.pause);
                    pausePlayer();
                }
                else {
                    trackingService.trackEvent(TrackingEvent.play);
                    startPlayer();
                }
            }
            else if (ACTION_STATUS_CHECK.equals(action)) {
                Intent result = new Intent(RESULT_STATUS_CHECK);
                result.putExtra(ARG_RESULT, currentStatus);
                sendBroadcast(result);
            }
            else if (ACTION_NEXT_TRACK.equals(action)) {
                // skipToNext returning false, for example at the end of the playlist, leaves
                // playback untouched.
                if (playlist.skipToNext()) {
                    resetRemote("next");
                    play();
                }
            }
            else if (ACTION_PREVIOUS_TRACK.equals(action)) {
                if (playlist.skipToPrevious()) {
                    resetRemote("prev");
                    play();
                }
            }
            else if (ACTION_SEEK_TO.equals(action)) {
                // Clearing remotePosition first keeps a pending resume offset from overriding the
                // requested position. Seek passes no remote fallback, so with no media session the
                // seek is silently dropped.
                resetRemote("seek");
                final int seekPosition = intent.getIntExtra(ARG_SEEK_POSITION, 0);
                controlPlayback(
                        (result) -> remotePlayerSeekToPosition(seekPosition, result),
                        null,
                        () -> localPlayerSeekToPosition(seekPosition),
                        null);
            }
        }

        return START_NOT_STICKY;
    }

    void init() {
        localPlayerInit();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the MediaPlayer and gives up audio focus; the player cannot be reused after
        // this.
        localPlayerRelease();
    }

    void play() {
        playInternal();
    }

    private void resetRemote(String because) {
        Log.d(TAG, "Resetting remote position. Reason = " + because);
        remotePosition = 0;
    }

    /**
     * The cast state decides which player is asked, so a local player still running while cast is
     * connected reports as not playing.
     */
    private boolean isPlaying() {
        return remotePlayerIsConnected()
                ? remotePlayerIsPlaying()
                : localPlayerIsPlaying();
    }

    private void stopInternal() {
        Log.d(TAG, "stopInternal");
        stopPlayer();
        stopped = true;
    }

    /**
     * A running local player is stopped first, so two tracks never overlap. A missing or zero
     * title id counts as an empty playlist and shuts playback down.
     */
    private void playInternal() {
        if (localPlayerIsPlaying()) {
            stopPlayer();
        }

        updateStatusAndBroadcast(PlayerStatus.Loading);

        Integer titleId = playlist.currentTitleId();
        Log.d(TAG, "playInternal " + titleId);
        if (titleId == null || titleId == 0) {
            finalizePlayer();
        } else {
            playerNotificationService.showLoading(FOREGROUND_ID);
            getTitleUrlAndStartPlayback(titleId);
        }
    }

    /**
     * Used on completion and on errors. It advances through the playlist and shuts down when there
     * is no next title.
     */
    private void tryNextTrackOrStop(String reason) {
        Log.d(TAG, reason);
        progressHandler.stopReporting();
        if (playlist.skipToNext()) {
            playInternal();
        } else {
            finalizePlayer();
        }
    }

    /**
     * A title id without a database entry finalizes the player rather than skipping ahead.
     */
    private void getTitleUrlAndStartPlayback(Integer titleId) {
        Title title = titleService.getTitleFromId(titleId);
        if (title == null) {
            finalizePlayer();
        } else {
            if (remotePlayerIsConnected()) {
                playRemote(title, 0);
            } else {
                playLocally(title);
            }
        }
    }

    /**
     * The parameter shadows the field: from getTitleUrlAndStartPlayback it is 0, from
     * onRemotePlayerConnected it is the local player's position. A blank URL leaves the status at
     * Loading with nothing playing.
     */
    private void playRemote(Title title, int remotePosition) {
        playlist.broadcastNowPlaying();
        titleService.resolveDirectRelationships(title);
        titleService.getRemoteUrlForTitle(title, url -> {
            if (StringUtils.isNoneBlank(url)) {
                remotePlayerPlay(title, remotePosition, url);
            }
        });
    }

    /**
     * Tries a downloaded file first, then streaming if network use is allowed. Otherwise it skips
     * to the next title and recurses through getTitleUrlAndStartPlayback until something is
     * playable or the playlist ends, then stops.
     */
    private void playLocally(Title title) {
        if (StringUtils.isNoneBlank(title.getLocalPath())) {
            playlist.broadcastNowPlaying();
            localPlayerPlay(title.getLocalPath());
        } else if (connectivityUtil.isNetworkUsageAllowed()) {
            playlist.broadcastNowPlaying();
            titleService.getUrlForTitle(title, url -> {
                if (StringUtils.isNoneBlank(url)) {
                    localPlayerPlay(url);
                }
            });

        } else if (playlist.skipToNext()) {
            getTitleUrlAndStartPlayback(playlist.currentTitleId());
        } else {
            stopInternal();
        }
    }

    /**
     * With a media session the cast device just resumes. Without one, the fallback reloads the
     * track via playInternal and never calls its result consumer, so the foreground switch then
     * comes from onRemotePlayerPlayResult.
     */
    void startPlayer() {
        Integer titleId = playlist.currentTitleId();
        if (titleId == null) return;
        controlPlayback(
                (ignored) -> remotePlayerPlay(ignored),
                (ignored) -> playInternal(),
                () -> localPlayerStart(),
                (playing) -> {
                    // A refused audio focus request leaves the local player stopped, not playing.
                    if (playing == Location.Local && !hasAudioFocus) return;
                    // Picks the progress source matching where playback actually happens.
                    startForegroundAndUpdatePlayingStatus(titleId,
                            (playing == Location.Remote) ? new RemoteProgressRetriever() : new LocalProgressRetriever());
                });
    }

    /**
     * stopForeground(false) leaves the service out of foreground without removing any notification
     * itself; hideNotification handles that. The local stop is synchronous, the remote one waits
     * for a successful result.
     */
    void stopPlayer() {
        controlPlayback(
                (ignored) -> remotePlayerStop(ignored),
                null,
                () -> localPlayerStop(),
                (ignored) -> {
                    playerNotificationService.hideNotification();
                    stopForeground(false);
                    updateStatusAndBroadcast(PlayerStatus.Paused);
                    progressHandler.stopReporting();
                });
    }

    /**
     * stopped is set before stopping, so a later toggle reloads the track. stopForeground(true)
     * also removes the foreground notification.
     */
    void finalizePlayer() {
        stopped = true;
        controlPlayback(
                (ignored) -> remotePlayerStop(ignored),
                null,
                () -> localPlayerStop(),
                (playing) -> {
                    playerNotificationService.hideNotification();
                    stopForeground(true);
                    updateStatusAndBroadcast(PlayerStatus.Paused);
                    progressHandler.stopReporting();
                });

        // The cast session is torn down only after the remote stop was issued above.
        if (castConnectionHandler.isConnected()) {
            castConnectionHandler.teardown();
        }
    }

    /**
     * Unlike stop, pause keeps a notification and redraws it in the Paused state so its controls
     * stay usable.
     */
    void pausePlayer() {
        controlPlayback(
                remotePlayerPause(),
                null,
                () -> localPlayerPause(),
                (playing) -> {
                    stopForeground(false);
                    updateStatusAndBroadcast(PlayerStatus.Paused);
                    changeNotificationPlayerStatus(PlayerStatus.Paused);
                    progressHandler.stopReporting();
                });
    }

    /**
     * Hiding first clears any loading notification shown under the same id before startForeground
     * posts the Playing one.
     */
    private void startForegroundAndUpdatePlayingStatus(Integer titleId, ProgressSource progressSource) {
        progressHandler.startReporting(progressSource);
        playerNotificationService.hideNotification();
        startForeground(FOREGROUND_ID, createNotification(titleId, PlayerStatus.Playing));
        updateStatusAndBroadcast(PlayerStatus.Playing);
    }

    /**
     * Redundant updates are dropped: Paused to Loading to Playing each broadcast and refresh the
     * widget, but a second Playing in a row does nothing.
     */
    private void updateStatusAndBroadcast(PlayerStatus newStatus) {
        if (this.currentStatus == newStatus) return;
        this.currentStatus = newStatus;
        broadcastPlayerStatusChanged(newStatus);
        PlayerWidgetProvider.updateWidget(getApplicationContext(), currentStatus);
    }

    /**
     * When cast is connected with a media session, remoteAction runs. Without a session,
     * remoteFallbackAction runs, or nothing if it is null. resultWasPlayingAction fires only on a
     * true result. Locally it runs synchronously and always reports Local, whatever the outcome,
     * which is why startPlayer re-checks audio focus.
     */
    private void controlPlayback(
            Consumer<Consumer<Boolean>> remoteAction,
            Consumer<Consumer<Boolean>> remoteFallbackAction,
            Runnable localAction,
            Consumer<Location> resultWasPlayingAction
    ) {
        if (remotePlayerIsConnected()) {
            if (castConnectionHandler.isMediaSessionAvailable()) {
                remoteAction.consume(result -> {
                    if (result && resultWasPlayingAction != null) {
                        resultWasPlayingAction.consume(Location.Remote);
                    }
                });
            } else if (remoteFallbackAction != null) {
                remoteFallbackAction.consume(result -> {
                    if (result && resultWasPlayingAction != null) {
                        resultWasPlayingAction.consume(Location.Remote);
                    }
                });
            }
        } else {
            localAction.run();
            if (resultWasPlayingAction != null) {
                resultWasPlayingAction.consume(Location.Local);
            }
        }
    }

    /**
     * Skipped when no title is current, because the notification is built from a title id.
     */
    private void changeNotificationPlayerStatus(PlayerStatus playerStatus) {
        Integer titleId = playlist.currentTitleId();
        if (titleId != null) {
            Notification notification = createNotification(titleId, playerStatus);
            NotificationManagerCompat.from(getApplicationContext()).notify(FOREGROUND_ID, notification);
        }
    }

    private void broadcastPlayerStatusChanged(PlayerStatus playerStatus) {
        Intent result = new Intent(BROADCAST_PLAYER_STATUS_CHANGED);
        result.putExtra(ARG_RESULT, playerStatus);
        sendBroadcast(result);
    }

    /**
     * Hands the action strings to the notification so its buttons send intents back to
     * onStartCommand.
     */
    private Notification createNotification(int titleId, PlayerStatus playerStatus) {
        return playerNotificationService.buildNotification(
                titleId, playerStatus, ACTION_STOP,
                ACTION_TOGGLE_PLAY, ACTION_PREVIOUS_TRACK, ACTION_NEXT_TRACK);
    }

    @Override
    public Binder onBind(Intent intent) {
        return new Binder();
    }


    //region remote player

    private void remotePlayerPlay(Title title, int remotePosition, String url) {
        // Sends album name, artist name, stream URL, start offset and cover image to the cast
        // device; title.getAlbum() and getArtist() are used without null checks.
        castConnectionHandler.playURI(
                title.getAlbum().getAlbumName(),
                title.getArtist().getArtistName(),
                url,
                remotePosition,
                albumCoverService.getAlbumCoverUriForCast(title.getAlbum()),
                (result) -> onRemotePlayerPlayResult(result, title));
    }

    /**
     * A failed remote start changes nothing, so the status stays at whatever it was, for example
     * Loading.
     */
    void onRemotePlayerPlayResult(boolean result, Title title) {
        if (!result) return;
        stopped = false;
        titleService.modifyPlaybackInfo(title.getId());
        startForegroundAndUpdatePlayingStatus(title.getId(), new RemoteProgressRetriever());
    }

    private void remotePlayerSeekToPosition(int position, Consumer<Boolean> resultListener) {
        castConnectionHandler.seekRemote(position, resultListener);
    }

    private boolean remotePlayerIsPlaying() {
        return castConnectionHandler.isPlayingRemote();
    }

    private boolean remotePlayerIsConnected() {
        return castConnectionHandler.isConnected();
    }

    final void remotePlayerPlay(Consumer<Boolean> resultListener) {
        castConnectionHandler.playRemote(resultListener);
    }

    final void remotePlayerStop(Consumer<Boolean> resultListener) {
        castConnectionHandler.stopRemote(resultListener);
    }

    /**
     * Returns a method reference so it fits controlPlayback's remoteAction slot directly, without
     * a lambda wrapper.
     */
    private Consumer<Consumer<Boolean>> remotePlayerPause() {
        return castConnectionHandler::pauseRemote;
    }

    void onRemotePlayerComplete() {
        tryNextTrackOrStop("onRemotePlayerComplete");
    }

    /**
     * Hands a running local track over to the cast device. Local playback is stopped and the same
     * title restarts remotely from mediaPlayer's current position; if nothing was playing locally,
     * nothing is started.
     */
    void onRemotePlayerConnected() {
        Integer titleId = playlist.currentTitleId();
        if (titleId != null && localPlayerIsPlaying()) {
            localPlayerStop();
            playRemote(titleService.getTitleFromId(titleId), mediaPlayer.getCurrentPosition());
        }
    }

    //endregion

    //region local player

    void onRemotePlayerDisconnected(Intent intent) {
        // Stores the cast device's position so onMediaPlayerPrepared can seek there when local
        // playback takes over. The track is only restarted if the device was playing.
        remotePosition = intent.getIntExtra("remotePosition", 0);
        Log.i(TAG, "Setting remote position to " + remotePosition);
        if (intent.getBooleanExtra("playingRemote", false)) {
            playInternal();
        }
    }

    /**
     * will be called when headphones are plugged out
     */
    void onBecomingNoisy(Intent intent) {
        Log.i(TAG, "pause on becoming noisy");
        // The remote position is stored even if the local player is not playing, so a later local
        // prepare would seek to it.
        remotePosition = intent.getIntExtra("remotePosition", 0);
        if (localPlayerIsPlaying()) {
            pausePlayer();
        }
    }

    /**
     * Wires all three MediaPlayer callbacks back into this service, so every track later follows
     * prepare, complete or error through the methods below.
     */
    private void localPlayerInit() {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnCompletionListener(player -> onMediaPlayerComplete(player));
        mediaPlayer.setOnErrorListener((player, what, extra) -> onMediaPlayerError(player, what, extra));
        mediaPlayer.setOnPreparedListener(player -> onMediaPlayerPrepared(player));
    }

    private boolean localPlayerIsPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    /**
     * reset returns the player to the idle state that setDataSource requires. prepareAsync returns
     * at once, and a failure to set the source resets the player and moves to the next track.
     */
    private synchronized void localPlayerPlay(String url) {
        try {
            mediaPlayer.reset();
            mediaPlayer.setDataSource(getApplicationContext(), Uri.parse(url));
            mediaPlayer.prepareAsync(); // should trigger onMediaPlayerPrepared
        } catch (IOException e) {
            Log.e(TAG, "error", e);
            localPlayerReset();
            tryNextTrackOrStop("localPlayerPlay failed to set data source");
        }
    }

    /**
     * Focus is requested only when not already held. If it is refused, the player is not started
     * and the paused status and notification teardown of stopPlayer apply.
     */
    final void localPlayerStart() {
        if (!hasAudioFocus) {
            hasAudioFocus = requestAudioFocus();
        }
        if (hasAudioFocus) {
            mediaPlayer.start();
        }
        else {
            stopPlayer();
        }
    }

    final void localPlayerPause() {
        mediaPlayer.pause();
    }

    final void localPlayerStop() {
        mediaPlayer.stop();
    }

    private void localPlayerReset() {
        mediaPlayer.reset();
    }

    private void localPlayerSeekToPosition(int position) {
        mediaPlayer.seekTo(position);
    }

    private void localPlayerRelease() {
        mediaPlayer.release();
        abandonAudioFocus();
    }

    /**
     * The seek happens after start, and the offset is cleared so later prepares begin at 0. For
     * example, a cast disconnect at 42000 ms resumes locally at 42000 ms once.
     */
    final void onMediaPlayerPrepared(MediaPlayer player) {
        stopped = false;
        startPlayer();
        if (remotePosition > 0) {
            localPlayerSeekToPosition(remotePosition);
            remotePosition = 0;
        }
        titleService.modifyPlaybackInfo(playlist.currentTitleId());
    }

    final void onMediaPlayerComplete(MediaPlayer player) {
        tryNextTrackOrStop("onMediaPlayerComplete");
    }

    /**
     * Returning true marks the error as handled, so MediaPlayer does not also call the completion
     * listener, which would advance the playlist a second time.
     */
    final boolean onMediaPlayerError(MediaPlayer player, int what, int extra) {
        localPlayerReset();
        tryNextTrackOrStop("onMediaPlayerError what: " + what + " extra: " + extra);
        return true;
    }

    private boolean requestAudioFocus() {
        Log.d(TAG, "requestAudioFocus");
        // Any result other than AUDIOFOCUS_REQUEST_GRANTED counts as not granted.
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager.requestAudioFocus(audioFocusChangeListener, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);
    }

    private void abandonAudioFocus() {
        Log.d(TAG, "abandonAudioFocus");
        audioManager.abandonAudioFocus(audioFocusChangeListener);
        hasAudioFocus = false;
    }

    /**
     * Transient and permanent losses are handled the same way; only the can-duck loss keeps
     * playing at lower volume.
     */
    final void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE:
                onAudioFocusGain();
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
            case AudioManager.AUDIOFOCUS_NONE:
                onAudioFocusLost();
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                onAudioFocusLostCanDuck();
                break;
            default:
                Log.d(TAG, "unhandled onAudioFocusChange " + focusChange);
        }
    }

    /**
     * Lowers both channels to 20% volume; onAudioFocusGain restores full volume.
     */
    private void onAudioFocusLostCanDuck() {
        Log.d(TAG, "onAudioFocusLostCanDuck");
        if (localPlayerIsPlaying()) {
            mediaPlayer.setVolume(.2f, .2f);
        }
    }

    /**
     * Clearing hasAudioFocus makes the next localPlayerStart request focus again instead of
     * trusting a stale grant.
     */
    private void onAudioFocusLost() {
        Log.d(TAG, "onAudioFocusLost");
        hasAudioFocus = false;
        if (localPlayerIsPlaying()) {
            resumePlaying = true;
            pausePlayer();
        }
    }

    /**
     * Volume is restored on every gain, including after ducking, but playback restarts only if a
     * focus loss had paused it.
     */
    private void onAudioFocusGain() {
        Log.d(TAG, "onAudioFocusGain");
        mediaPlayer.setVolume(1f, 1f);
        hasAudioFocus = true;
        if (resumePlaying) {
            resumePlaying = false;
            startPlayer();
        }
    }

    //endregion

    private enum Location { Remote, Local }
}
