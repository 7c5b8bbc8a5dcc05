/*
 * Holds the ordered track ids, an optional shuffled copy, and an index into whichever list is
 * active, and mirrors each change into the preference store. Loading a list always turns shuffle
 * off and starts at the given index. Toggling shuffle moves the index so the same title stays
 * current, while shufflePlaylist starts at the first entry. Skips move through the active list
 * according to the repeat mode, which is kept only in memory. Changes are announced by broadcasts:
 * now-playing with the current id, plus shuffle or repeat changes. The store, context and
 * playbackControls fields must be set before use, as SingletonPlaylist does.
 */
package com.garlerio.access.apps.musicplayer.player;

import android.content.Context;
import android.content.Intent;

import com.garlerio.access.apps.musicplayer.util.PlayerPreferences;
import de.sydevia.cloud.analytics.TrackingEvent;
import de.sydevia.cloud.analytics.TrackingService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Playlist class to memorize repeat and random settings as well as the current track id.
 */
public class Playlist {

    private List<Integer> trackIds = new ArrayList<Integer>();
    private List<Integer> shuffledIds = new ArrayList<Integer>();
    private boolean shuffled;
    /**
     * Indexes shuffledIds while shuffled, otherwise trackIds.
     */
    private int currentIndex;
    PlayerPreferences store;
    private RepeatMode repeatMode = RepeatMode.None;
    Context context;
    TrackingService playbackControls;

    public static Playlist getInstance(Context context) {
        return SingletonPlaylist.getOrCreate(context);
    }

    public static int getAudioIdFromIntent(Intent intent) {
        // Returns -1 when the extra is absent.
        return intent.getIntExtra("audioId", -1);
    }

    /**
     * Repeat mode is not restored and starts as None after a restart.
     */
    void restoreState() {
        trackIds = store.getCurrentPlaylist();
        shuffledIds = store.getCurrentRandomPlaylist();
        currentIndex = store.getCurrentTitlePosition();
        shuffled = store.isCurrentPlayerRandom();
    }

    public void playSingleTitle(Integer titleId) {
        playList(Collections.singletonList(titleId));
    }

    public void playList(List<Integer> ids) {
        setPlaylist(ids, 0);
    }

    public void setPlaylist(List<Integer> ids, int selectedIndex) {
        // The caller's list is kept by reference, not copied.
        trackIds = ids;
        currentIndex = selectedIndex;
        shuffled = false;
        store.setCurrentPlaylist(trackIds);
        store.setCurrentTitlePosition(currentIndex);
        // An empty random list is stored so a later restore cannot bring back an earlier shuffle
        // order.
        store.setCurrentRandomPlaylist(new ArrayList<Integer>());
        store.setCurrentPlayerRandom(false);
        broadcastNowPlaying();
    }

    public Integer currentTitleId() {
        // Returns null for an empty list; while shuffled, the index is read from the random copy.
        if (trackIds.isEmpty()) {
            return null;
        }

        return shuffled ? shuffledIds.get(currentIndex) : trackIds.get(currentIndex);
    }

    public void shufflePlaylist(List<Integer> ids) {
        trackIds = ids;
        // Passing true for ignorePlayerPosition starts at the first shuffled entry; with an empty
        // list the index is left unchanged.
        applyShuffle(true, true);
    }

    public boolean isEmpty() {
        return shuffled ? shuffledIds.isEmpty() : trackIds.isEmpty();
    }

    public void clear() {
        this.repeatMode = RepeatMode.None;
        playList(new ArrayList<Integer>());
    }

    private void applyShuffle(boolean newShuffled, boolean ignorePlayerPosition) {
        shuffled = newShuffled;
        if (shuffled) {
            shuffledIds = shuffleCopy(trackIds);
            // Set shuffled id list as selected
            if (!trackIds.isEmpty()) {
                // Keeps the current title. Example: trackIds [7,8,9] at index 1 (id 8) with a
                // shuffled copy [9,8,7] gives index 1 again; with [8,9,7] it gives 0. With
                // duplicate ids, the first match wins.
                currentIndex = ignorePlayerPosition ? 0 : shuffledIds.indexOf(trackIds.get(currentIndex));
            }
        } else {
            if (!shuffledIds.isEmpty()) {
                // Maps back to the first position of the current title in the ordered list, then
                // drops the random copy.
                currentIndex = ignorePlayerPosition ? 0 : trackIds.indexOf(shuffledIds.get(currentIndex));
                shuffledIds.clear();
            }
        }
        store.setCurrentPlayerRandom(shuffled);
        store.setCurrentPlaylist(trackIds);
        store.setCurrentRandomPlaylist(shuffledIds);
        store.setCurrentTitlePosition(currentIndex);
        // Lets listeners such as the widget redraw the shuffle icon.
        context.sendBroadcast(new Intent("com.garlerio.access.apps.musicplayer.SHUFFLE_CHANGE"));
        broadcastNowPlaying();
    }

    public boolean isShuffled() {
        return shuffled;
    }

    public boolean toggleShuffle() {
        applyShuffle(!shuffled, false);
        if (shuffled) {
            playbackControls.track(TrackingEvent.randomOn);
        } else {
            playbackControls.track(TrackingEvent.randomOff);
        }
        return shuffled;
    }

    public RepeatMode getRepeatMode() {
        return repeatMode;
    }

    public RepeatMode cycleRepeatMode() {
        // Cycle repeat statuses
        switch (repeatMode) {
            // Cycles None to All, All to One, then One back to None.
            case All:
                repeatMode = RepeatMode.One;
                playbackControls.track(TrackingEvent.repeatOne);
                break;
            case One:
                repeatMode = RepeatMode.None;
                playbackControls.track(TrackingEvent.repeatOff);
                break;
            case None:
                repeatMode = RepeatMode.All;
                playbackControls.track(TrackingEvent.repeat);
                break;
            default:
                throw new UnsupportedOperationException("The repeat mode " + repeatMode + " is not support, yet");
        }
        context.sendBroadcast(new Intent("com.garlerio.access.apps.musicplayer.REPEAT_CHANGE"));
        return repeatMode;
    }

    /**
     * Skip to next title of the current playlist.
     *
     * @return True if a next title was found, false otherwise.
     */
    public boolean skipToNext() {
        boolean skipSucces = true;
        playbackControls.track(TrackingEvent.nextTitle);
        // In One mode the index stays put, so the same title repeats and the method still reports
        // success.
        if (RepeatMode.One != repeatMode) {
            // Example: with size 3 and index 2, nextIndex is 3 and past the end; All wraps the
            // index to 0, while None returns false and leaves it at 2.
            int nextIndex = currentIndex + 1;
            // Check last item
            if (getPlaylistSize() > nextIndex) {
                currentIndex = nextIndex;
                store.setCurrentTitlePosition(currentIndex);
            } else {
                // Repeat playlist
                if (RepeatMode.All == repeatMode) {
                    currentIndex = 0;
                    store.setCurrentTitlePosition(currentIndex);
                } else {
                    skipSucces = false;
                }
            }
        }
        return skipSucces;
    }

    /**
     * Skip to previous title of the current playlist.
     *
     * @return True if a previous title was found, false otherwise.
     */
    public boolean skipToPrevious() {
        boolean skipSucces = true;
        playbackControls.track(TrackingEvent.previousTitle);
        if (RepeatMode.One != repeatMode) {
            // Check first item
            if (currentIndex != 0) {
                currentIndex--;
                store.setCurrentTitlePosition(currentIndex);
            } else if (RepeatMode.All == repeatMode) {
                // Repeat playlist
                currentIndex = getPlaylistSize() - 1;
                // Stores the wrapped last index, which is -1 for an empty list.
                store.setCurrentTitlePosition(currentIndex);
            } else {
                skipSucces = false;
            }
        }
        return skipSucces;
    }

    private int getPlaylistSize() {
        return shuffled ? shuffledIds.size() : trackIds.size();
    }

    public void broadcastNowPlaying() {
        Intent intent = new Intent("com.garlerio.access.apps.musicplayer.NOW_PLAYING");
        // Carries null when the list is empty.
        intent.putExtra("audioId", currentTitleId());
        context.sendBroadcast(intent);
    }

    private List<Integer> shuffleCopy(List<Integer> ids) {
        // Shuffles a copy so trackIds keeps its order for unshuffling.
        List<Integer> result = new ArrayList<Integer>(ids);
        Collections.shuffle(result);
        return result;
    }

    public enum RepeatMode {
        All, One, None
    }

}
