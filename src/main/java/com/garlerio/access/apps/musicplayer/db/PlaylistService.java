/*
 * Reads and writes playlists and the titles they reference. It mixes stored PlayList rows with two
 * virtual playlists, most played and recently played, which are addressed by the sentinel ids
 * below. Title lists come from SQL on the Title table, run inside dbCreator.functionOnDatabase
 * callbacks. When the offline-only preference is on, each query keeps only titles with a non-empty
 * local path, or only playlists flagged as having a downloaded title. Playlist entries are fetched
 * with an IN list built from the stored entry order and then put back into that order in memory.
 * Cover loading picks up to three distinct albums and hands them to the album cover service.
 */
package com.garlerio.access.apps.musicplayer.db;

import static com.garlerio.access.apps.musicplayer.generated.DB.PlayListTable.ATLEASTONETITLEDOWNLOADED;
import static com.garlerio.access.apps.musicplayer.generated.DB.PlayListTable.ENTRYORDER;
import static com.garlerio.access.apps.musicplayer.generated.DB.PlayListTable.PLAYLISTNAME;
import static com.garlerio.access.apps.musicplayer.generated.DB.TitleTable.LASTPLAYEDTIMESTAMP;
import static com.garlerio.access.apps.musicplayer.generated.DB.TitleTable.LOCALPATH;
import static com.garlerio.access.apps.musicplayer.generated.DB.TitleTable.PLAYBACKCOUNTER;
import static com.garlerio.access.apps.musicplayer.generated.DB.TitleTable.TITLEID;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garlerio.access.apps.musicplayer.R;
import com.garlerio.access.apps.musicplayer.image.AlbumCoverService;
import com.garlerio.access.apps.musicplayer.playlist.PlaylistCovers;
import com.garlerio.access.apps.musicplayer.playlist.PlaylistInfo;
import com.garlerio.access.apps.musicplayer.playlist.PlaylistUtil;
import com.garlerio.access.apps.musicplayer.util.PlayerPreferences;

import de.sydevia.cloud.utilities.Consumer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.droitateddb.DbCreator;
import org.droitateddb.DbFunction;
import org.droitateddb.EntityService;

public class PlaylistService {

    /**
     * Upper bound on albums passed to cover loading; both the found-cover loop and the fill-up
     * loop stop at this count.
     */
    private static final int MAX_COVERS = 3;

    /**
     * Sentinel ids for the virtual playlists; getPlaylist checks them before any table lookup, so
     * a stored row with one of these ids would never be read through it.
     */
    public static int TOP_25_ID = -1;
    public static int LAST_PLAYED_ID = -2;

    /**
     * The collaborator fields below are package-visible and are never assigned in this class; they
     * must be set before init and before any other method runs.
     */
    AlbumCoverService albumCoverService;

    TitleService titleService;

    PlayerPreferences appPreferences;

    PlaylistUtil playlistUtil;

    Context context;

    /**
     * Stays null until init runs, so every database method depends on init having been called
     * first.
     */
    private DbCreator dbCreator;

    /**
     * Delegates to PlaylistService_, which builds one shared instance on the first call and
     * returns it on every later call.
     */
    public static PlaylistService getInstance(Context context) {
        return PlaylistService_.getInstance_(context);
    }

    void init() {
        dbCreator = DbCreator.getInstance(context);
    }

    /**
     * Returns an open cursor over stored playlists sorted by name; the caller owns it and must
     * close it. With offline-only on, only rows whose ATLEASTONETITLEDOWNLOADED column is 1 are
     * selected.
     */
    public Cursor getAllPlaylistsCursor() {
        String selection = "";

        if (appPreferences.isShowOfflineOnly()) {
            selection = ATLEASTONETITLEDOWNLOADED + " = 1";
        }

        return dbCreator.query("PlayList", null, selection, null, null, null,
                PLAYLISTNAME.columnName() + " ASC");
    }

    /**
     * For either sentinel id this builds a fresh, unsaved PlayList whose name comes from a string
     * resource; any other id is looked up through a new entity service.
     */
    public PlayList getPlaylist(int id) {
        PlayList p = null;

        if (id == TOP_25_ID) {
            p = new PlayList();
            p.setId(TOP_25_ID);
            p.setPlaylistName(context.getString(R.string.playlist_top25_title));
        } else if (id == LAST_PLAYED_ID) {
            p = new PlayList();
            p.setId(LAST_PLAYED_ID);
            p.setPlaylistName(context.getString(R.string.playlist_last_played_title));
        } else {
            p = getPlayListEntityService().get(id);
        }

        return p;
    }

    /**
     * A null playlist yields an empty list without touching the database. Otherwise, if the entry
     * order is [7,3,9] and SQLite returns rows 3,7,9, sortByOrdering turns them back into 7,3,9.
     * Ids with no matching row, for example titles filtered out by the offline check, are dropped.
     */
    public List<Title> getOrderedPlaylistEntries(final PlayList playlist) {
        return playlist == null ? Collections.<Title>emptyList()
                : (List<Title>) dbCreator
                        .functionOnDatabase(new DbFunction() {
                            @Override
                            public List<Title> apply(SQLiteDatabase db) {
                                Cursor c = null;
                                try {
                                    // Build the query
                                    StringBuilder sql = new StringBuilder("SELECT * FROM ");
                                    sql.append("Title");
                                    sql.append(" WHERE ").append(TITLEID.columnName());
                                    // flatten turns the entry order into the IN list, for example
                                    // [7,3,9] becomes "7,3,9".
                                    sql.append(" IN (").append(flatten(playlist.getEntryOrder()));
                                    sql.append(")");

                                    // Offline-only keeps a title only when its local path is
                                    // neither NULL nor the empty string.
                                    if (appPreferences.isShowOfflineOnly()) {
                                        String localPathColumn = LOCALPATH.columnName();
                                        sql.append(" AND ");
                                        sql.append(localPathColumn).append(" IS NOT NULL AND ")
                                                .append(localPathColumn).append(" <> ''");
                                    }

                                    c = db.rawQuery(sql.toString(), null);

                                    ArrayList<Title> tmp = new ArrayList<Title>(c.getCount());
                                    while (c.moveToNext()) {
                                        tmp.add(Title.fromCursor(c));
                                    }
                                    // An IN query gives no guarantee of row order, so the rows are
                                    // rearranged to follow the playlist's entry order.
                                    return sortByOrdering(playlist.getEntryOrder(), tmp);
                                } finally {
                                    if (c != null) {
                                        c.close();
                                    }
                                }
                            }
                        });
    }

    /**
     * A substring match on the stored entry order text preselects candidates, which are then
     * checked against their entry order, so id 5 does not match playlists holding only 15 or 51.
     */
    public List<PlayList> getPlaylistsContainingTitle(int id) {
        List<PlayList> candidates = getPlayListEntityService().find(
                ENTRYORDER + " LIKE '%" + Integer.toString(id) + "%'", null, null);
        List<PlayList> result = new ArrayList<PlayList>(candidates.size());
        for (PlayList playlist : candidates) {
            // The int is boxed to Integer, so contains compares by equals against the stored ids
            // and rules out candidates that only matched as a substring.
            if (playlist.getEntryOrder().contains(id)) {
                result.add(playlist);
            }
        }
        return result;
    }

    /**
     * Returns a playlist only when exactly one row has that name; no match and several matches
     * both return null.
     */
    public PlayList getPlaylistFromName(String playlistName) {
        List<PlayList> playlists = getPlayListEntityService().find(
                PLAYLISTNAME + "=?", new String[] {
                    playlistName
                }, null);

        if (playlists.size() == 1) {
            return playlists.get(0);
        } else {
            return null;
        }
    }

    /**
     * Resolves the id through getPlaylist, so the sentinel ids also work here.
     */
    private List<Title> getOrderedPlaylistEntries(int playlistId) {
        PlayList playlist = getPlaylist(playlistId);

        return getOrderedPlaylistEntries(playlist);
    }

    /**
     * Returns at most 25 titles with a playback counter above zero, highest counter first. The
     * limit is passed as the query's limit string. The offline-only filter is added to the
     * selection in the same way as for playlist entries.
     */
    public List<Title> getTop25Playlist() {
        return (List<Title>) dbCreator
                .functionOnDatabase(new DbFunction() {
                    @Override
                    public List<Title> apply(SQLiteDatabase db) {
                        Cursor c = null;

                        try {
                            String selection = PLAYBACKCOUNTER.columnName() + " > 0";

                            if (appPreferences.isShowOfflineOnly()) {
                                String localPathColumn = LOCALPATH.columnName();
                                selection += " AND " + localPathColumn + " IS NOT NULL AND "
                                        + localPathColumn + " <> ''";
                            }

                            c = db.query("Title", null, selection, null, null, null,
                                    PLAYBACKCOUNTER.columnName() + " DESC",
                                    "25");
                            ArrayList<Title> tmp = new ArrayList<Title>(c.getCount());
                            while (c.moveToNext()) {
                                tmp.add(Title.fromCursor(c));
                            }
                            return tmp;
                        } finally {
                            if (c != null) {
                                c.close();
                            }
                        }
                    }
                });
    }

    /**
     * Same shape as getTop25Playlist, but it selects titles with a last-played timestamp above
     * zero and orders them newest first, again at most 25.
     */
    public List<Title> getLatestPlayed() {
        return (List<Title>) dbCreator
                .functionOnDatabase(new DbFunction() {
                    @Override
                    public List<Title> apply(SQLiteDatabase db) {
                        Cursor c = null;
                        try {
                            String selection = LASTPLAYEDTIMESTAMP.columnName() + " > 0";

                            if (appPreferences.isShowOfflineOnly()) {
                                String localPathColumn = LOCALPATH.columnName();
                                selection += " AND " + localPathColumn + " IS NOT NULL AND "
                                        + localPathColumn + " <> ''";
                            }

                            c = db.query("Title", null, selection, null, null, null,
                                    LASTPLAYEDTIMESTAMP.columnName() + " DESC",
                                    "25");
                            ArrayList<Title> tmp = new ArrayList<Title>(c.getCount());
                            while (c.moveToNext()) {
                                tmp.add(Title.fromCursor(c));
                            }
                            return tmp;
                        } finally {
                            if (c != null) {
                                c.close();
                            }
                        }
                    }
                });
    }

    private String flatten(List<Integer> entryOrder) {
        return StringUtils.join(entryOrder, ",");
    }

    /**
     * For each id in order, the first title with that id is copied into the result. Example: order
     * [4,2,4] with titles {2,4} gives [4,2,4], the same object appearing twice. Missing ids are
     * skipped. The cost grows with the order length times the number of titles.
     */
    private List<Title> sortByOrdering(List<Integer> entryOrder, final ArrayList<Title> target) {
        ArrayList<Title> sorted = new ArrayList<Title>(target.size());

        for (int id : entryOrder) {
            for (Title e : target) {
                if (e.getId() == id) {
                    sorted.add(e);
                    break;
                }
            }
        }

        return sorted;
    }

    /**
     * Process Playlist query in a separate thread. Safe DB access to number of titles
     */
    public void performWithPlaylistInfo(int playlistId,
            Consumer<PlaylistInfo> playlistInfoConsumer) {
        // In this class the work runs on the calling thread; PlaylistService_ moves it to a
        // background task. If getPlaylist returns null, the consumer is never called.
        PlayList playlist = getPlaylist(playlistId);

        if (playlist != null) {
            List<Integer> entryOrder = playlist.getEntryOrder();
            int titleCount = 0;

            // Offline-only counts the entry ids whose Title row has a non-empty local path;
            // otherwise the count is the entry-order size, with repeated ids counted each time.
            if (appPreferences.isShowOfflineOnly()) {
                titleCount = (Integer) dbCreator
                        .functionOnDatabase(new DbFunction() {
                            @Override
                            public Integer apply(SQLiteDatabase input) {
                                Cursor cursor = null;
                                int numberOfTitles = 0;
                                try {
                                    cursor = input.rawQuery(
                                            "SELECT " + LOCALPATH + ", " + TITLEID + " FROM "
                                                    + "Title" + " WHERE " + LOCALPATH
                                                    + " IS NOT NULL AND " + LOCALPATH + " <> '' AND "
                                                    + TITLEID + " IN (" + StringUtils.join(entryOrder, ",")
                                                    + ")", null);
                                    numberOfTitles = cursor.getCount();
                                } finally {
                                    if (cursor != null) {
                                        cursor.close();
                                    }
                                }

                                return numberOfTitles;
                            }
                        });
            } else {
                titleCount = entryOrder.size();
            }

            // Delivered through consumeInUiThread, so a subclass decides on which thread the
            // consumer runs.
            consumeInUiThread(playlistInfoConsumer, new PlaylistInfo(playlistId, titleCount,
                    playlist.isAllTitlesDownloaded()));
        }
    }

    /**
     * Load covers in background thread
     */
    public void loadCoverRecords(int playlistId, int coverTextureId, int maxImageSize,
            Consumer<PlaylistCovers> consumer) {
        // Reads the ordered entries from the database first, so any choice of covers follows
        // playlist order.
        List<Title> orderedPlaylistEntries = getOrderedPlaylistEntries(playlistId);

        loadCoverRecordsInternal(playlistId, orderedPlaylistEntries, coverTextureId, maxImageSize,
                consumer);
    }

    /**
     * Uses the titles the caller supplies and skips the database read.
     */
    public void loadCoverRecords(int playlistId, List<Title> titles, int coverTextureId,
            int maxImageSize, Consumer<PlaylistCovers> consumer) {
        loadCoverRecordsInternal(playlistId, titles, coverTextureId, maxImageSize, consumer);
    }

    private void loadCoverRecordsInternal(final int playlistId, List<Title> orderedPlaylistEntries,
            int coverTextureId, int maxImageSize, final Consumer<PlaylistCovers> consumer) {

        // Albums are walked in title order. Albums that have an original cover are collected
        // without duplicates until three are found. Albums without one are kept, also without
        // duplicates, as fillers. Duplicate checks use contains and therefore Album.equals.
        ArrayList<Album> existingCoversAlbums = new ArrayList<Album>(MAX_COVERS);
        ArrayList<Album> missingCoversAlbums = new ArrayList<Album>(MAX_COVERS);
        int foundAlbumCounter = 0;
        for (Title playableTitle : orderedPlaylistEntries) {
            final Album albumLazyResolve = titleService.getAlbumLazyResolve(playableTitle);
            if (albumLazyResolve.hasOriginalCover()) {
                if (!existingCoversAlbums.contains(albumLazyResolve)) {
                    existingCoversAlbums.add(albumLazyResolve);
                    foundAlbumCounter++;
                    if (foundAlbumCounter == MAX_COVERS) {
                        break;
                    }
                } else {
                    continue;
                }
            } else if (!missingCoversAlbums.contains(albumLazyResolve)) {
                missingCoversAlbums.add(albumLazyResolve);
            }
        }

        // Free slots are filled with coverless albums in first-seen order. Example: albums
        // A(cover), B(none), A, C(cover) give [A,C] plus filler B, so [A,C,B] is loaded.
        int missingCoversSpace = MAX_COVERS - existingCoversAlbums.size();
        for (Album album : missingCoversAlbums) {
            if (missingCoversSpace == 0) {
                break;
            }
            existingCoversAlbums.add(album);
            missingCoversSpace--;
        }

        // The loaded covers are wrapped with playlistId so the consumer can tell which playlist
        // they belong to.
        albumCoverService.loadCovers(existingCoversAlbums, maxImageSize,
                covers -> consumer.consume(new PlaylistCovers(playlistId, covers)));
    }

    <T> void consumeInUiThread(Consumer<T> consumer, T object) {
        consumer.consume(object);
    }

    /**
     * The name is set, the update time is stamped and the row is saved before the same object is
     * returned.
     */
    public PlayList createPlaylist(String name) {
        PlayList p = new PlayList();
        p.setPlaylistName(name);
        savePlaylistAndUpdateTimestamp(p);
        return p;
    }

    public List<PlayList> getAllPlaylists() {
        return getPlayListEntityService().get();
    }

    public void savePlaylistAndUpdateTimestamp(PlayList p) {
        savePlaylist(p, true);
    }

    /**
     * The update time is replaced with the current milliseconds only when updateTimestamp is true;
     * otherwise the stored value is kept.
     */
    public void savePlaylist(PlayList playlist, boolean updateTimestamp) {
        if (updateTimestamp) {
            playlist.setUpdateTime(System.currentTimeMillis());
        }
        getPlayListEntityService().save(playlist);
    }

    public boolean delete(int playlistId) {
        return getPlayListEntityService().delete(playlistId);
    }

    /**
     * A null or empty collection does nothing. Each playlist gets its own copy of the ids, so
     * removeEntries cannot change the caller's collection. Only playlists for which removeEntries
     * reports a change are saved again through playlistUtil.
     */
    public void removeTitlesFromPlaylists(Collection<Integer> titles) {
        if (titles != null && titles.size() > 0) {
            for (PlayList playlist : getAllPlaylists()) {
                if (playlist.removeEntries(new ArrayList<Integer>(titles))) {
                    playlistUtil.updateAlbumInfosAndSave(playlist);
                }
            }
        }
    }

    /**
     * A new entity service is built on every call; nothing is cached between calls.
     */
    private EntityService<PlayList> getPlayListEntityService() {
        return new EntityService<PlayList>(context, PlayList.class);
    }
}
