/*
 * Keeps the local playlist database in step with a JSON file named ".playlists" in the remote
 * config folder. A sync finds that file, or creates it, then downloads and parses it. Remote
 * playlists are merged into local ones by name using modification timestamps. The remote set is
 * then rebuilt from all local playlists and uploaded when a local playlist is newer or a deletion
 * happened. On first use, an older array format read from "playlists.play" in the "Musik" folder
 * is migrated first. Every step runs through REST service callbacks, and results reach the caller
 * as a Boolean consumer.
 */
package com.garlerio.access.apps.musicplayer.playlist.remote;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.util.Pair;

import com.android.volley.Request;
import com.google.common.base.Predicate;
import com.google.common.hash.HashCode;
import com.google.common.hash.Hashing;
import com.google.common.io.ByteSource;
import com.garlerio.access.apps.musicplayer.db.PlayList;
import com.garlerio.access.apps.musicplayer.db.PlaylistService;
import com.garlerio.access.apps.musicplayer.db.TitleService;
import com.garlerio.access.apps.musicplayer.util.ApiConnector;
import com.garlerio.access.apps.musicplayer.util.Function2;
import com.garlerio.access.apps.musicplayer.util.PlayerPreferences;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

import de.sydevia.cloud.network.Result;
import de.sydevia.cloud.network.resources.ResourceRestService;
import de.sydevia.cloud.network.resources.data.ReSTFSResource;
import de.sydevia.cloud.network.resources.data.RootResult;
import de.sydevia.cloud.network.resources.data.SpecialFolder;
import de.sydevia.cloud.utilities.Consumer;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@EBean
public class PlaylistSyncService {
    private static final String TAG = PlaylistSyncService.class.getSimpleName();

    /**
     * Used only to send the playlist-changed broadcasts in updateAndSave.
     */
    @RootContext
    Context context;
    @Bean
    ResourceRestService resourceRestService;
    @Bean
    ApiConnector connectionUtil;
    @Bean
    PlaylistService playlistService;
    @Bean
    TitleService titleService;
    @Bean
    PlayerPreferences appPreferences;

    /**
     * Name of the root-level folder searched for the old-format playlist file during migration.
     */
    private static final String MUSIC_FOLDER_NAME = "Musik";
    private static final String PLAYLIST_FILE_NAME = "playlists.play";

    public static PlaylistSyncService getInstance(Context context) {
        return PlaylistSyncService_.getInstance_(context);
    }

    /**
     * Until migration is flagged, an existing ".playlists" file means there is nothing old to
     * import, so a forced sync runs and the flag is set. Without that file, the old data is
     * imported first. Forcing makes the local merge run even when the stored sync timestamp is
     * newer.
     */
    public void syncPlaylists(Consumer<Boolean> successConsumer, boolean forceSync){
        if (appPreferences.isOldPlaylistsMigrated()) {
            Log.i(TAG, "syncPlaylists forceSync: " + forceSync);
            syncPlaylistsInternal(successConsumer, null, forceSync);
        } else {
            Log.i(TAG, "syncPlaylists migrate old");
            existsPlaylistConfigFile(b -> {
                if (b) {
                    syncPlaylistsInternal(successConsumer, null, true);
                    appPreferences.setOldPlaylistsMigrated(true);
                } else {
                    migrate(successConsumer);
                }
            });
        }
    }

    /**
     * Fire-and-forget variant: the result is dropped and the timestamp checks decide whether
     * anything is merged or uploaded.
     */
    public void syncPlaylists(){
        Log.i(TAG, "syncPlaylists");
        syncPlaylistsInternal(b -> {}, null, false);
    }

    /**
     * Passing the deleted playlist stops its remote copy from being recreated locally, and forces
     * an upload stamped with the current time.
     */
    public void syncPlaylistsWithLocalDeletion(PlayList deletedPlaylist){
        Log.i(TAG, "syncPlaylistsWithLocalDeletion");
        syncPlaylistsInternal(b -> {}, deletedPlaylist, false);
    }

    private void syncPlaylistsInternal(Consumer<Boolean> successHandler, PlayList deletedPlaylist, boolean forceSync){
        // A null config resource is reported to successHandler as a failed sync (see download).
        performOnPlaylistConfig(playlistConfigResource -> download(playlistConfigResource, successHandler, deletedPlaylist, forceSync));
    }

    /**
     * The remote file is merged into the local playlists first. The merged local state is then
     * uploaded, so both sides end up with the same set. Download failures report false and skip
     * the upload.
     */
    private void download(ReSTFSResource syncFileResource, Consumer<Boolean> successHandler, PlayList deletedPlaylist, boolean forceSync) {
        if (syncFileResource != null){
            // The download URI arrives asynchronously; a failed result or missing URL reports
            // false.
            resourceRestService.getDownloadUri(syncFileResource.getId(), downloadUrlResult -> {
                checkResultAndExecute(downloadUrlResult, r -> r.data, url -> {
                    InputStream stream = null;
                    try {
                        URLConnection connection = connectionUtil.openConnection(url);
                        stream = connection.getInputStream();
                        // Gson returns null for an empty body rather than throwing, so the next
                        // check turns that into an IOException and the caller gets false.
                        RemotePlaylists remotePlaylists = new com.google.gson.Gson().fromJson(new InputStreamReader(stream), RemotePlaylists.class);
                        if (remotePlaylists == null) {
                            throw new IOException("empty playlist file");
                        }
                        updateLocalPlaylistWithRemotePlaylists(remotePlaylists, deletedPlaylist, forceSync);
                        // Read after the merge, so the upload includes playlists that were just
                        // created, updated or deleted.
                        Collection<PlayList> playlists = playlistService.getAllPlaylists();
                        upload(playlists, remotePlaylists, deletedPlaylist, syncFileResource, successHandler);
                    } catch (IOException | com.google.gson.JsonParseException e){
                        consume(successHandler, false);
                    } finally {
                        // Runs on success and failure alike; close swallows its own IOException.
                        close(stream);
                    }
                }, () -> successHandler.consume(false));
            }, Request.Priority.NORMAL);
        } else {
            consume(successHandler, false);
        }
    }

    /**
     * Merges only when forced or when the remote file changed after the last sync. Example: last
     * sync 1000 and remote lastModified 900 skips the merge; remote 1200 runs it.
     */
    private void updateLocalPlaylistWithRemotePlaylists(RemotePlaylists remotePlaylists, PlayList deletedPlaylist, boolean forceSync){
        long lastPlaylistSync = appPreferences.getPlaylistSyncTimeStamp();
        if (!forceSync && lastPlaylistSync >= remotePlaylists.getLastModified()) {
            Log.i(TAG, "skipped update local playlists lastPlaylistSync is newer than remotePlaylists.lastModified");
        } else {
            // The sync timestamp is recorded before merging, so a later unforced sync skips this
            // same remote version.
            appPreferences.updatePlaylistSyncTimeStamp();
            Log.i(TAG, "update local playlists");
            Map<String, PlayList> localPlayListByNameMap = getLocalPlayListByNameMap();

            for (RemotePlaylist remotePlaylist : remotePlaylists.getRemotePlaylists()) {
                String name = remotePlaylist.getName();
                // Removing the match leaves only local playlists that have no remote counterpart
                // in the map after the loop.
                PlayList localPlaylist = localPlayListByNameMap.remove(name);
                List<String> remotePlaylistContentETags = remotePlaylist.getTitleContentETags();
                List<Integer> titleIds = titleService.getTitleIdsForContentETags(remotePlaylistContentETags);
                if (localPlaylist == null){
                    // The remote entry of a playlist just deleted locally is ignored, so the
                    // deletion is not undone before the upload removes it remotely.
                    if (deletedPlaylist != null && name.equals(deletedPlaylist.getPlaylistName())){
                        Log.i(TAG, "playlist " + name + " was deleted local");
                    } else {
                        Log.i(TAG, "create playlist " + name);
                        PlayList newPlaylist = new PlayList();
                        newPlaylist.setPlaylistName(name);
                        newPlaylist.swapEntries(titleIds);
                        newPlaylist.setUpdateTime(remotePlaylist.getLastModified());
                        updateAndSave(newPlaylist);
                    }
                } else if (localPlaylist.getUpdateTime() < remotePlaylist.getLastModified()){
                    Log.i(TAG, "update playlist " + name);
                    localPlaylist.swapEntries(titleIds);
                    localPlaylist.setUpdateTime(remotePlaylist.getLastModified());
                    updateAndSave(localPlaylist);
                } else {
                    Log.i(TAG, "skipped playlist " + name   + ", remote playlist is not newer than local");
                }
            }
            if (!localPlayListByNameMap.isEmpty()){
                // local playlists missing from the remote list
                for (PlayList playList : localPlayListByNameMap.values()) {
                    // A local playlist missing remotely is deleted only if it has not changed
                    // since the last update timestamp. Example: stamp 700 and playlist 650 deletes
                    // it; playlist 800 keeps it so the upload can publish it.
                    if (appPreferences.getPlaylistUpdateTimeStamp() >= playList.getUpdateTime()){
                        Log.i(TAG, "download delete " + playList);
                        playlistService.delete(playList.getId());
                    } else {
                        Log.i(TAG, "download skipped delete " + playList + " local playlist is newer than last updatetime");
                    }
                }
            }
            // Marks the point against which later local-only playlists are judged in the deletion
            // check above.
            appPreferences.updatePlaylistUpdateTimeStamp();
        }
    }

    /**
     * Saves the playlist, then broadcasts PLAYLIST_CHANGED with the playlist and its ordered entry
     * ids. Migration saves in migrateOldPlaylistData do not broadcast.
     */
    private void updateAndSave(PlayList playlist){
        playlistService.savePlaylist(playlist, false);
        Intent intent = new Intent("com.garlerio.access.apps.musicplayer.PLAYLIST_CHANGED");
        intent.putExtra("playlist", playlist);
        intent.putIntegerArrayListExtra("entry_ids", new ArrayList<>(playlist.getEntryOrder()));
        context.sendBroadcast(intent);
    }

    private void upload(Collection<PlayList> localPlaylists, RemotePlaylists originalRemotePlaylists, PlayList deletedPlaylist, ReSTFSResource syncFileResource, Consumer<Boolean> successHandler){
        RemotePlaylists remotePlaylists;
        // The rebuilt set's lastModified is the largest local update time, computed in convert.
        remotePlaylists = convert(localPlaylists);
        // Deleting a playlist raises no remaining update time, so the timestamp is forced to now
        // to beat the remote value and make the upload happen.
        if (deletedPlaylist != null){
            remotePlaylists.setLastModified(System.currentTimeMillis());
            Log.i(TAG, "remotePlaylists.lastModified is set to 'NOW' because of deletion ");
        } else if (originalRemotePlaylists != null && originalRemotePlaylists.getLastModified() >= remotePlaylists.getLastModified()){
            Log.i(TAG, "skipped upload because no local playlist is newer than the remotePlaylists.lastModified");
            consume(successHandler, true);
            return;
        }
        Log.i(TAG, "upload remotePlaylists: " + remotePlaylists);

        // Without a known file resource, a new ".playlists" file is created in the config folder;
        // otherwise the existing one is overwritten.
        if (syncFileResource == null){
            resourceRestService.performOnConfigDir(parent -> createPlaylistConfigFile(parent, b -> consume(successHandler, b), remotePlaylists));
        } else {
            updatePlaylistConfig(syncFileResource, b -> consume(successHandler, b), remotePlaylists);
        }
    }

    /**
     * Keys are playlist names; if two local playlists share a name, the later one in
     * getAllPlaylists order replaces the earlier.
     */
    private Map<String, PlayList> getLocalPlayListByNameMap(){
        Map<String, PlayList> localPlayListByNameMap = new HashMap<>();

        Collection<PlayList> allPlaylists = playlistService.getAllPlaylists();
        for (PlayList localPlaylist : allPlaylists){
            localPlayListByNameMap.put(localPlaylist.getPlaylistName(), localPlaylist);
        }
        return localPlayListByNameMap;
    }

    /**
     * Serialises the playlists to JSON bytes, whose MD5 hash and length are handed to
     * openUploadConnection before the body is written. Success needs a completed write and, for
     * HTTP, a 2xx response.
     */
    private <T> void uploadPlaylist(RemotePlaylists remotePlaylists, Result<T> uploadLinkResult, Function2<Result<T>, String> linkExtractor, Consumer<Boolean> successHandler) {
        checkResultAndExecute(uploadLinkResult, linkExtractor, url -> {
            URLConnection connection = null;
            OutputStream out = null;
            try {
                // getBytes uses the platform default charset, and the hash and size are computed
                // from these same bytes.
                byte[] b = new com.google.gson.Gson().toJson(remotePlaylists).getBytes();
                ByteSource byteSource = ByteSource.wrap(b);
                HashCode hashCode = byteSource.hash(Hashing.md5());
                long size = byteSource.size();
                connection = connectionUtil.openUploadConnection(url, size, hashCode);

                connection.connect();
                out = connection.getOutputStream();
                out.write(b);
                out.flush();
                // The stream is closed before the response code is read; the second close in
                // finally is then a no-op.
                out.close();
                if (connection instanceof HttpURLConnection) {
                    int code = ((HttpURLConnection) connection).getResponseCode();
                    // Example: 201 counts as success, while 304 or 500 report false.
                    if (code < 200 || code >= 300) {
                        consume(successHandler, false);
                        return;
                    }
                }
            } catch (Exception e) {
                consume(successHandler, false);
                // The return keeps the success report below from also firing after a failure.
                return;
            } finally {
                close(out);
                if (connection instanceof HttpURLConnection) {
                    ((HttpURLConnection) connection).disconnect();
                }
            }
            // Reached only when no failure branch returned; connections that are not HTTP skip the
            // status check.
            consume(successHandler, true);
        }, () -> successHandler.consume(false));
    }

    /**
     * Returns the first resource accepted by the predicate, or null when the collection is null or
     * nothing matches.
     */
    private ReSTFSResource convert(Collection<ReSTFSResource> resources, Predicate<ReSTFSResource> check){
        ReSTFSResource result = null;
        if (resources != null){
            for (ReSTFSResource resource : resources) {
                if (check.apply(resource)){
                    result = resource;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * lastModified is raised to the largest playlist update time; an empty collection leaves the
     * RemotePlaylists default untouched.
     */
    private RemotePlaylists convert(Collection<PlayList> playLists){
        RemotePlaylists remotePlaylists = new RemotePlaylists();
        for (PlayList playList : playLists){
            remotePlaylists.addRemotePlaylist(convert(playList));
            long updateTime = playList.getUpdateTime();
            if (updateTime > remotePlaylists.getLastModified()){
                remotePlaylists.setLastModified(updateTime);
            }
        }
        return remotePlaylists;
    }

    private RemotePlaylist convert(PlayList playList){
        // Entry order is kept by mapping the ordered title ids to content ETags through
        // TitleService.
        return new RemotePlaylist(playList.getPlaylistName(), playList.getUpdateTime(), toContentETags(playList.getEntryOrder()));
    }

    private List<String> toContentETags(List<Integer> titleIds){
        return titleService.getTitleContentETags(titleIds);
    }

    /**
     * Convenience overload using one handler for both a failed result and a successful one without
     * data.
     */
    private <T, R> void checkResultAndExecute(Result<T> result, Function2<Result<T>, R> toExecute, Consumer<R> successHandler, Runnable errorCaseOrNoData) {
        checkResultAndExecute(result, toExecute, successHandler, errorCaseOrNoData, errorCaseOrNoData);
    }

    /**
     * A null or unsuccessful result runs errorCase. A success whose extracted value is null runs
     * noData, which lets callers create a missing file instead of failing.
     */
    private <T, R> void checkResultAndExecute(Result<T> result, Function2<Result<T>, R> toExecute, Consumer<R> successHandler, Runnable noData, Runnable errorCase) {
        if (result == null || result.state != Result.State.Success) {
            errorCase.run();
        } else {
            R maybe = toExecute.apply(result);
            if (maybe != null){
                successHandler.consume(maybe);
            } else {
                noData.run();
            }
        }
    }

    /**
     * IOExceptions on close are swallowed so cleanup never replaces the outcome already reported.
     */
    private void close(Closeable toClose){
        if (toClose != null){
            try {
                toClose.close();
            } catch (IOException e){
            }
        }
    }

    <T> void consume(Consumer<T> consumer, T message){
        // Package-private pass-through to the consumer.
        consumer.consume(message);
    }

    /**
     * The forced sync runs whether or not the old file was imported. The migrated flag is set only
     * on a successful import, so a failed import is retried on the next syncPlaylists call.
     */
    private void migrate(Consumer<Boolean> successConsumer) {
        downloadOldPlaylist(b -> {
            if (b) {
                appPreferences.setOldPlaylistsMigrated(true);
            }
            syncPlaylistsInternal(successConsumer, null, true);
        });
    }

    private void downloadOldPlaylist(Consumer<Boolean> successHandler) {
        Log.i(TAG, "downloadOldPlaylist");
        // Chain: root listing, then the "Musik" folder, then "playlists.play", then its download
        // URI, then parse and import. A missing step ends with false.
        resourceRestService.getBaseFolder(false, result -> rootFolderListing(result, successHandler), Request.Priority.NORMAL);
    }

    private void rootFolderListing(RootResult result, Consumer<Boolean> successHandler) {
        Log.i(TAG, "rootFolderListing");
        // The root result's data pairs the special folders with the root's children; only the
        // children, in the second slot, are searched for the music folder.
        Function2<Result<Pair<Pair<SpecialFolder, SpecialFolder>, Collection<ReSTFSResource>>>, ReSTFSResource> musicFolderExtractor = rootResult -> {
            Pair<Pair<SpecialFolder, SpecialFolder>, Collection<ReSTFSResource>> data = rootResult.data;
            Collection<ReSTFSResource> children = data.second;
            return convert(children, resource -> MUSIC_FOLDER_NAME.equals(resource.getName()));
        };

        checkResultAndExecute(result, musicFolderExtractor, musicFolder -> resourceRestService.getRemoteDirectoryMetadata(musicFolder.getId(), listingResult -> musicFolderListing(listingResult, successHandler), Request.Priority.NORMAL), () -> successHandler.consume(false));
    }

    private void musicFolderListing(Result<ReSTFSResource> result, Consumer<Boolean> successHandler) {
        Log.i(TAG, "musicFolderListing");
        // Looks for the old playlist file among the music folder's children.
        Function2<Result<ReSTFSResource>, ReSTFSResource> musicFolderExtractor = musicFolderResult -> {
            Collection<ReSTFSResource> children = musicFolderResult.data.getChildren();
            return convert(children, resource -> PLAYLIST_FILE_NAME.equals(resource.getName()));
        };

        checkResultAndExecute(result, musicFolderExtractor, playlistFile -> resourceRestService.getDownloadUri(playlistFile.getId(), r -> downloadPlaylistFile(r, successHandler), Request.Priority.NORMAL), () -> successHandler.consume(false));
    }

    private void downloadPlaylistFile(Result<String> result, Consumer<Boolean> successHandler) {
        Log.i(TAG, "downloadPlaylistFile");
        // The download link is the result's data string; a failure or null link reports false.
        checkResultAndExecute(result, r -> result.data, downloadLink -> {
            InputStream stream = null;
            try {
                Log.i(TAG, "download old playlist");
                URLConnection connection = connectionUtil.openConnection(downloadLink);
                stream = connection.getInputStream();

                // The old format is a JSON array of playlists, each listing songs by hash code
                // rather than by content ETag.
                MigratingRemotePlaylist[] playlists = new com.google.gson.Gson().fromJson(new InputStreamReader(stream), MigratingRemotePlaylist[].class);
                migrateOldPlaylistData(playlists);
                consume(successHandler, true);
            } catch (Exception e) {
                consume(successHandler, false);
            } finally {
                close(stream);
            }
        }, () -> successHandler.consume(false));
    }

    /**
     * For each old playlist, a local one with the same name is created or overwritten only if
     * absent or older. Example: local time 300 and old 400 replaces its entries; local 500 is
     * kept.
     */
    private void migrateOldPlaylistData(MigratingRemotePlaylist[] playlists) {
        Log.i(TAG, "migrateOldPlaylistData");
        for (MigratingRemotePlaylist oldRemotePlaylist : playlists) {
            PlayList localPlaylist = playlistService.getPlaylistFromName(oldRemotePlaylist.getName());
            // Titles are resolved from song hash codes, and the playlist takes the old playlist's
            // modification time.
            if (localPlaylist == null || localPlaylist.getUpdateTime() < oldRemotePlaylist.getLastModified()) {
                List<String> sortedSongHashCodes = collectSongHashcodeSortedByPostion(oldRemotePlaylist);
                List<Integer> titleIdsForSongHashCodes = titleService.getTitleIdsFromHashCodes(sortedSongHashCodes);

                if (localPlaylist == null) {
                    localPlaylist = new PlayList();
                }
                localPlaylist.setPlaylistName(oldRemotePlaylist.getName());
                localPlaylist.swapEntries(titleIdsForSongHashCodes);
                localPlaylist.setUpdateTime(oldRemotePlaylist.getLastModified());
                playlistService.savePlaylist(localPlaylist, false);
            }
        }
    }

    /**
     * Collects hash codes in the iteration order of getSortedSongs, which becomes the playlist's
     * entry order.
     */
    private List<String> collectSongHashcodeSortedByPostion(MigratingRemotePlaylist remotePlaylist) {
        Log.i(TAG, "collectSongHashcodeSortedByPostion");
        List<String> result = new ArrayList<>();
        Collection<MigratingSong> sortedSongs = remotePlaylist.getSortedSongs();

        for (MigratingSong song : sortedSongs) {
            result.add(song.getHashcode());
        }
        return result;
    }

    /**
     * Finds the ".playlists" resource in the config directory and passes it on. If the listing
     * succeeds without that file, one is created with an empty set and the lookup repeats, so the
     * consumer receives the new resource. A missing config directory, failed listing or failed
     * creation passes null.
     */
    public void performOnPlaylistConfig(Consumer<ReSTFSResource> configFileResourceConsumer) {
        resourceRestService.performOnConfigDir(parent -> {
            if (parent != null) {
                resourceRestService.getRemoteDirectoryMetadataUnfiltered(parent.getId(), parentResult -> {
                    Function2<Result<ReSTFSResource>, ReSTFSResource> playlistConfigExtractor = parentMetadataResult -> {
                        Collection<ReSTFSResource> children = parentMetadataResult.data.getChildren();
                        // Matched by exact name; the listing is unfiltered, so a file whose name
                        // starts with a dot is included.
                        return convert(children, child -> ".playlists".equals(child.getName()));
                    };

                    // a missing config file is created with an empty playlist set
                    checkResultAndExecute(parentResult, playlistConfigExtractor, configFileResourceConsumer, () -> {
                        // Creation succeeding triggers the same lookup again instead of guessing
                        // the new resource's identity.
                        createPlaylistConfigFile(parent, b -> {
                            if (b){
                                performOnPlaylistConfig(configFileResourceConsumer);
                            } else {
                                configFileResourceConsumer.consume(null);
                            }
                        }, new RemotePlaylists());
                    }, () -> configFileResourceConsumer.consume(null));
                }, Request.Priority.NORMAL);
            } else {
                configFileResourceConsumer.consume(null);
            }
        });
    }

    /**
     * Requests an upload URI for a new ".playlists" file under parent, at high priority, then
     * uploads the given set through it.
     */
    private void createPlaylistConfigFile(ReSTFSResource parent, Consumer<Boolean> successHandler, RemotePlaylists remotePlaylists) {
        Log.i(TAG, "createPlaylistConfigFile");
        resourceRestService.getUploadUri(parent, ".playlists", result -> uploadPlaylist(remotePlaylists, result, x -> result.data, successHandler), Request.Priority.HIGH);
    }

    /**
     * Gets an update URI for the existing file, so the upload replaces its contents.
     */
    private void updatePlaylistConfig(ReSTFSResource playlistConfigFile, Consumer<Boolean> successHandler, RemotePlaylists remotePlaylists) {
        Log.i(TAG, "updatePlaylistConfig");
        resourceRestService.getUpdateUri(playlistConfigFile, result -> uploadPlaylist(remotePlaylists, result, r -> r.data, successHandler), Request.Priority.NORMAL);
    }

    /**
     * Reports true only when the config directory listing succeeds and contains ".playlists". A
     * missing directory, failed listing or absent file all report false, and nothing is created.
     */
    public void existsPlaylistConfigFile(Consumer<Boolean> existsHandler) {
        Log.i(TAG, "existsPlaylistConfigFile");
        resourceRestService.performOnConfigDir(parent -> {
            if (parent != null) {
                resourceRestService.getRemoteDirectoryMetadataUnfiltered(parent.getId(), parentResult -> {
                    Function2<Result<ReSTFSResource>, ReSTFSResource> playlistConfigExtractor = parentMetadataResult -> {
                        Collection<ReSTFSResource> children = parentMetadataResult.data.getChildren();
                        return convert(children, child -> ".playlists".equals(child.getName()));
                    };
                    checkResultAndExecute(parentResult, playlistConfigExtractor, configFileRes -> existsHandler.consume(true), () -> existsHandler.consume(false), () -> existsHandler.consume(false));

                }, Request.Priority.NORMAL);
            } else {
                existsHandler.consume(false);
            }
        });
    }

}
