/*
 * Keeps the local music database in step with the remote music list. Each page of remote results
 * is merged into titles, resources, artists, genres and albums, all stamped with one update time;
 * after the last page every row without that time is removed and playlists are synced. A static
 * flag blocks a new sync while one is active, and it is cleared on the final page, on failure or
 * on an exception. Automatic syncs run only when the last sync time stored in the default shared
 * preferences is more than a day old, while forced syncs skip that check. One CacheMap lives for
 * the whole sync, so a name or content ETag seen on several pages maps to one object, and the
 * caller's consumer finally receives true or false through consumeInUiThread after a local
 * broadcast.
 */
package com.garlerio.access.apps.musicplayer.db;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.android.volley.Request;
import com.garlerio.access.apps.musicplayer.playlist.remote.PlaylistSyncService;

import de.sydevia.cloud.network.PagedResult;
import de.sydevia.cloud.network.Result;
import de.sydevia.cloud.network.resources.ResourceRestService;
import de.sydevia.cloud.network.resources.data.MusicResource;
import de.sydevia.cloud.utilities.Consumer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.lang3.StringUtils;

public class MusicSynchronizer {

    private static final String TAG = MusicSynchronizer.class.getSimpleName();

    /**
     * Static, so the guard spans every instance; while it is true, later sync calls only log and
     * return without syncing.
     */
    private final static AtomicBoolean active = new AtomicBoolean(false);

    /**
     * 24 * 3600 * 1000 = 86,400,000 ms, one day, which still fits in an int.
     */
    private final static int AUTOMATIC_DBSYNC_TIME_DELAY = 24 * 3600 * 1000;

    /**
     * Action of the local broadcast sent when a sync finishes or fails; receivers register for
     * this string.
     */
    public static final String SYNC_DONE_INTENT = "com.garlerio.access.apps.musicplayer.db.MusicSynchronizer.SYNC_DONE";

    private static final String SHARED_PREFERENCES_LAST_SYNC_TIMESTAMP_KEY = "lastSyncTimeStamp";

    /**
     * Guards the cache lookups and the title saves inside UpdateJob.
     */
    private static final Object LOCK = new Object();

    Context context;

    ResourceRestService resourceRestService;
    TitleService titleService;
    ResourceService resourceService;
    GenreService genreService;
    ArtistService artistService;
    AlbumService albumService;
    PlaylistService playlistService;
    PlaylistSyncService playlistSyncService;

    public static MusicSynchronizer getInstance(Context context) {
        return MusicSynchronizer_.getInstance_(context);
    }

    /**
     * When the last sync is under a day old this only logs, and done is never called.
     */
    public void sync(Consumer<Boolean> done) {
        if (isAutomaticSyncRequired()) {
            syncInternal(done, false);
        } else {
            Log.i(TAG, "skipped sync");
        }
    }

    /**
     * Skips the age check; true is passed on as triggeredByUser to the playlist sync.
     */
    public void forceSync(Consumer<Boolean> done) {
        Log.i(TAG, "forceSync");
        syncInternal(done, true);
    }

    synchronized private void syncInternal(final Consumer<Boolean> done, boolean triggeredByUser) {
        // getAndSet tests and claims the flag in one step; if it was already true the call only
        // logs, and done is not called.
        if (active.getAndSet(true)) {
            Log.i(TAG, "sync is already active");
        } else {
            Log.i(TAG, "sync started");
            // One timestamp for the whole sync: every entity touched is stamped with it, and
            // removeOldDBEntries later deletes whatever does not carry it.
            final long updateTime = System.currentTimeMillis();
            // Shared by all pages of this sync, so entities found on an earlier page are reused
            // instead of being looked up or created again.
            final CacheMap cacheMap = new CacheMap();

            try {
                resourceRestService
                        .getAllRemoteMusic((result) -> {
                            try {
                                Collection<MusicResource> data = result.data;

                                // A non-success state or missing data ends the sync as a failure,
                                // even when earlier pages were already merged.
                                if (Result.State.Success == result.state && null != data) {
                                    new UpdateJob(updateTime, cacheMap)
                                            .updateMusic(data);

                                    if (result.lastPage) {
                                        // Deletion must wait for the last page, since rows first
                                        // seen on later pages still carry an older update time
                                        // until then.
                                        removeOldDBEntries(updateTime);
                                        Log.i(TAG, "getAllRemoteMusic finalize update. Begin: " + new Date(updateTime) + " End: " + new Date());

                                        setLastSync();
                                        // The flag is cleared before the playlist sync, so a new
                                        // sync may start while playlists are still syncing.
                                        active.set(false);

                                        // The broadcast and the true result wait for the playlist
                                        // sync; the synced value it passes is not used.
                                        playlistSyncService.syncPlaylists(synced -> {
                                            sendBroadcast();
                                            consumeInUiThread(done, true);
                                        }, triggeredByUser);
                                    }
                                } else {
                                    Log.i(TAG, "getAllRemoteMusic failed before end. Begin: " + new Date(updateTime) + " End: " + new Date() + " Failure(code=" + result.errorCode + ", message=" + result.errorMsg + ")");
                                    // The failure path also records the sync time, so the next
                                    // automatic sync waits a full day.
                                    setLastSync();
                                    active.set(false);
                                    sendBroadcast();
                                    consumeInUiThread(done, false);
                                }
                            } catch (RuntimeException e) {
                                // Clears the flag so an exception while merging does not block
                                // every later sync, then rethrows.
                                active.set(false);
                                throw e;
                            }
                        }, Request.Priority.HIGH);
            } catch (Exception e) {
                // Covers exceptions thrown while starting the request; checked ones are wrapped in
                // IllegalStateException.
                active.set(false);
                if (e instanceof RuntimeException) {
                    throw (RuntimeException) e;
                } else {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    private void sendBroadcast() {
        // LocalBroadcastManager delivers only to receivers registered within this app's process.
        LocalBroadcastManager locBroadcast = LocalBroadcastManager.getInstance(context);
        Intent i = new Intent(SYNC_DONE_INTENT);
        locBroadcast.sendBroadcast(i);
    }

    <T> void consumeInUiThread(Consumer<T> consumer, T typedObject) {
        // Calls the consumer directly on the current thread; MusicSynchronizer_ overrides this to
        // post the call to the UI thread.
        consumer.consume(typedObject);
    }

    private boolean isAutomaticSyncRequired() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to 0 when no sync was ever stored, so the first call always syncs.
        long lastSyncTimeStamp = pref.getLong(SHARED_PREFERENCES_LAST_SYNC_TIMESTAMP_KEY, 0);
        long now = System.currentTimeMillis();
        // Example: with the last sync at 1,000,000 ms, a sync is due once now exceeds 87,400,000
        // ms.
        return (now - AUTOMATIC_DBSYNC_TIME_DELAY) > lastSyncTimeStamp;
    }

    private void setLastSync() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        pref.edit().putLong(SHARED_PREFERENCES_LAST_SYNC_TIMESTAMP_KEY, System.currentTimeMillis()).apply();
    }

    private void removeOldDBEntries(long updateTime) {
        // Titles go first because their removed ids are needed to clean the playlists at the end.
        Collection<Integer> removedTitleIds = titleService.removeNotUpdated(updateTime);
        resourceService.removeNotUpdated(updateTime);
        albumService.removeNotUpdated(updateTime);
        genreService.removeNotUpdated(updateTime);
        artistService.removeNotUpdated(updateTime);
        playlistService.removeTitlesFromPlaylists(removedTitleIds);
    }

    /**
     * Per-sync lookup tables keyed by content ETag or by trimmed name.
     */
    private static class CacheMap {

        private final Map<String, Title> titleForContentETag = new HashMap<>();
        private final Map<String, Album> albumForName = new HashMap<>();
        private final Map<String, Artist> artistForName = new HashMap<>();
        private final Map<String, Genre> genreForName = new HashMap<>();
    }

    /**
     * A new job is made for each page, but all share the sync's timestamp and CacheMap.
     */
    private class UpdateJob {

        private final CacheMap cacheMap;
        private final long updateTime;

        UpdateJob(long updateTime, CacheMap cacheMap) {
            this.updateTime = updateTime;
            this.cacheMap = cacheMap;
        }

        /**
         * The title map only grows, so after each page every cached title, including those from
         * earlier pages, is saved again.
         */
        private void updateMusic(Collection<MusicResource> data) {
            Log.i(TAG, "updateMusic for " + data.size() + " MusicResource(s)");
            for (MusicResource mr : data) {
                String contentETag = mr.getContentETag();
                Title title = getOrCreateTitleForContentETag(contentETag);
                cacheMap.titleForContentETag.put(contentETag, update(title, mr));
            }

            // Runs after all titles of the page, so album artists and genres are resolved to the
            // cached instances, covering albums from earlier pages too.
            for (Album album : cacheMap.albumForName.values()) {
                updateAlbumGenres(album);
                updateAlbumArtists(album);
            }

            synchronized (LOCK) {
                titleService.save(cacheMap.titleForContentETag.values());
            }
        }

        private Title update(Title title, MusicResource mr) {
            title.setUpdateTime(updateTime);
            String mrTitle = mr.getTitle();
            // Falls back to the resource name when the remote title is blank.
            title.setTitleName(StringUtils.isBlank(mrTitle) ? mr.getResourceName() : mrTitle);
            // Multiplying by 1000L does the math in long, so 215 becomes 215000 without int
            // overflow.
            title.setDuration(mr.getDuration() * 1000L);
            title.setSize(mr.getSize());
            title.setTrack(mr.getTrack());
            title.setMetaETag(mr.getMetaETag());

            updateResource(title, mr);
            updateArtist(title, mr);
            updateGenre(title, mr);
            updateAlbum(title, mr);

            return title;
        }

        /**
         * Keeps at most one Resource per remote id on the title: a matching id is updated in
         * place, otherwise one is added.
         */
        private void updateResource(Title title, MusicResource mr) {
            Collection<Resource> resources = title.getResources();
            if (resources == null) {
                resources = new ArrayList<>();
                title.setResources(resources);
            }
            if (resources.isEmpty()) {
                addResource(title, mr, resources);
            } else {

                for (Resource r : resources) {
                    // Expects every stored Resource to have a non-null id.
                    if (r.getId().equals(mr.getId())) {
                        updateResource(title, mr, r);
                        return;
                    }
                }

                addResource(title, mr, resources);
            }
        }

        private void addResource(Title title, MusicResource mr, Collection<Resource> resources) {
            // Reuses a stored Resource with the same id, which is then pointed at this title, so
            // one id does not produce a second resource.
            Resource r = resourceService.find(mr.getId());
            if (r == null) {
                r = new Resource();
            }
            updateResource(title, mr, r);
            resources.add(r);
        }

        private void updateResource(Title title, MusicResource mr, Resource r) {
            r.setId(mr.getId());
            r.setDownloadURI(mr.getDownloadURI());
            r.setResourceURI(mr.getResourceURI());
            r.setTitle(title);
            r.setUpdateTime(updateTime);
        }

        private void updateArtist(Title title, MusicResource mr) {
            // Blank or missing names all become the one placeholder name, so such titles share a
            // single artist.
            Artist artist = getOrCreateArtistForName(ensureNonEmptyString(mr.getArtist()));
            title.setArtist(artist);
        }

        private void updateGenre(Title title, MusicResource mr) {
            Genre genre = getOrCreateGenreForName(ensureNonEmptyString(mr.getGenre()));
            title.setGenre(genre);
        }

        private void updateAlbum(Title title, MusicResource mr) {
            Album album = getOrCreateAlbumForName(ensureNonEmptyString(mr.getAlbum()));

            // Each title overwrites the album's thumbnail, so the last title of that album
            // processed wins; originalCover is true only when that URI is non-blank.
            String thumbnailURI = mr.getThumbnailURI();
            album.setThumbnailURI(thumbnailURI);
            album.setOriginalCover(StringUtils.isNoneBlank(new CharSequence[]{thumbnailURI}));

            title.setAlbum(album);
            updateAlbumGenres(title, album);
            updateAlbumArtists(title, album);
        }

        /**
         * Adds the title's artist to the album unless one with the same name is present; a null or
         * empty collection is replaced by a new HashSet first.
         */
        private void updateAlbumArtists(Title title, Album album) {
            Collection<Artist> artists = album.getArtists();
            Artist artist = title.getArtist();

            if (artists == null || artists.isEmpty()) {
                artists = new HashSet<>();
                album.setArtists(artists);
            }

            for (Artist existing : artists) {
                if (StringUtils.equals(existing.getArtistName(), artist.getArtistName())) {
                    return;
                }
            }
            artists.add(artist);
        }

        // replaces the album's artists by the instances cached during this update
        private void updateAlbumArtists(Album album) {
            Collection<Artist> artists = album.getArtists();
            Collection<Artist> resolvedArtists = new ArrayList<>();
            for (Artist artist : artists) {
                Artist resolvedArtist = cacheMap.artistForName.get(artist.getArtistName());
                if (resolvedArtist == null) {
                    resolvedArtists.add(artist);
                } else {
                    resolvedArtists.add(resolvedArtist);
                }
            }
            album.setArtists(resolvedArtists);
        }

        /**
         * Same rule as for artists: genres are matched by name, and a null or empty collection is
         * replaced by a new HashSet.
         */
        private void updateAlbumGenres(Title title, Album album) {
            Collection<Genre> genres = album.getGenres();
            Genre genre = title.getGenre();

            if (genres == null || genres.isEmpty()) {
                genres = new HashSet<>();
                album.setGenres(genres);
            }

            for (Genre existing : genres) {
                if (StringUtils.equals(existing.getGenreName(), genre.getGenreName())) {
                    return;
                }
            }
            genres.add(genre);
        }

        // replaces the album's genres by the instances cached during this update
        private void updateAlbumGenres(Album album) {
            Collection<Genre> genres = album.getGenres();
            Collection<Genre> resolvedGenres = new ArrayList<>();
            for (Genre genre : genres) {
                Genre resolvedGenre = cacheMap.genreForName.get(genre.getGenreName());
                if (resolvedGenre == null) {
                    resolvedGenres.add(genre);
                } else {
                    resolvedGenres.add(resolvedGenre);
                }
            }
            album.setGenres(resolvedGenres);
        }

        /**
         * Lookup order shared by the getOrCreate methods: this sync's cache, then the database,
         * then a new entity; only the first lookup stamps updateTime and caches.
         */
        private Title getOrCreateTitleForContentETag(String contentETag) {
            synchronized (LOCK) {
                Title title = cacheMap.titleForContentETag.get(contentETag);
                if (title == null) {
                    title = titleService.findTitleByContentETag(contentETag);
                    if (title == null) {
                        title = new Title();
                        title.setContentETag(contentETag);
                    }
                    // Stamping here keeps a title found in the database safe from removeNotUpdated
                    // even before update runs on it.
                    title.setUpdateTime(updateTime);
                    cacheMap.titleForContentETag.put(contentETag, title);
                }

                return title;
            }
        }

        private Artist getOrCreateArtistForName(String artistName) {
            synchronized (LOCK) {
                Artist artist = cacheMap.artistForName.get(artistName);
                if (artist == null) {
                    artist = artistService.findByName(artistName);
                    if (artist == null) {
                        artist = new Artist();
                        artist.setArtistName(artistName);
                    }
                    artist.setUpdateTime(updateTime);
                    cacheMap.artistForName.put(artistName, artist);
                }

                return artist;
            }
        }

        private Album getOrCreateAlbumForName(String albumName) {
            synchronized (LOCK) {
                Album album = cacheMap.albumForName.get(albumName);

                if (album == null) {
                    album = albumService.findByName(albumName);
                    if (album != null) {
                        // Only albums loaded from the database are passed to resolve; new albums
                        // skip it.
                        albumService.resolve(album);
                    } else {
                        album = new Album();
                        album.setAlbumName(albumName);
                    }
                    album.setUpdateTime(updateTime);
                    cacheMap.albumForName.put(albumName, album);
                }

                return album;
            }
        }

        private Genre getOrCreateGenreForName(String genreName) {
            synchronized (LOCK) {
                Genre genre = cacheMap.genreForName.get(genreName);
                if (genre == null) {
                    genre = genreService.findByName(genreName);
                    if (genre == null) {
                        genre = new Genre();
                        genre.setGenreName(genreName);
                    }
                    genre.setUpdateTime(updateTime);
                    cacheMap.genreForName.put(genreName, genre);
                }

                return genre;
            }
        }

        /**
         * Trims first, so "  Queen " gives "Queen", while null, "" or "   " give the placeholder,
         * which keeps its leading space.
         */
        private String ensureNonEmptyString(String s) {
            if (s != null) {
                s = s.trim();
            }

            if (StringUtils.isNotBlank(s)) {
                return s;
            } else {
                return " <unknown>";
            }
        }
    }

}
