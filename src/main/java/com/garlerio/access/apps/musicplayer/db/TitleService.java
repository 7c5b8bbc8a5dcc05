/*
 * Stores and reads music titles through a fresh entity service per call and through raw SQLite
 * queries, and finds a playable URL for a title. The listing queries join Title with Artist and
 * Album. When the offline-only preference is set, most of them keep only rows with a non-empty
 * local path. URL lookup tries the title's local path first, then a resource download URI updated
 * within the last 24 hours, and finally the REST service; a URI from the REST service is stored on
 * every resource of the title. The batch lookups by hash code, content ETag or id return results
 * in the order of the input list and drop inputs that match no row. The fields are filled from
 * outside, and init must run after context is set because it builds the DbCreator from it.
 */
package com.garlerio.access.apps.musicplayer.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.android.volley.Request;
import com.garlerio.access.apps.musicplayer.generated.DB;
import com.garlerio.access.apps.musicplayer.util.PlayerPreferences;

import de.sydevia.cloud.network.Result;
import de.sydevia.cloud.network.resources.ResourceRestService;
import de.sydevia.cloud.utilities.Consumer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;

import org.droitateddb.DbCreator;
import org.droitateddb.DbFunction;
import org.droitateddb.EntityService;

public class TitleService {

    /**
     * A cached download URI counts as fresh while fewer than this many whole hours have passed
     * since its resource's update time.
     */
    private static final int DOWNLOAD_URI_VALIDITY_IN_H = 24;
    private static final String TAG = TitleService.class.getSimpleName();

    /**
     * These fields are assigned by TitleService_.init_ before init runs, and every query here
     * depends on them being set.
     */
    Context context;
    private DbCreator dbCreator;
    ResourceRestService resourceRestService;
    ResourceService resourceService;
    PlayerPreferences appPreferences;

    /**
     * Returns the single instance held by TitleService_, created from the application context on
     * the first call.
     */
    public static TitleService getInstance(Context context) {
        return TitleService_.getInstance_(context);
    }

    /**
     * Needs context to be assigned already; TitleService_.init_ sets it just before calling this.
     */
    void init() {
        dbCreator = DbCreator.getInstance(context);
    }

    /**
     * Loads the title, increments its playback counter, stamps the current time as last played and
     * saves it with depth 0.
     */
    public void modifyPlaybackInfo(int titleId) {
        EntityService<Title> entityService = titleEntityService();
        Title title = entityService.get(titleId);
        title.increasePlaybackCounter();
        title.setLastPlayedTimestamp(System.currentTimeMillis());
        entityService.save(title, 0);
    }

    /**
     * Loads the title and resolves its associations with depth 1 before returning it.
     */
    public Title getTitleWithResolvedDirect(int id) {
        EntityService<Title> service = titleEntityService();
        Title title = service.get(id);
        service.resolveAssociations(title, 1);
        return title;
    }

    public void saveTitle(Title title) {
        titleEntityService().save(title, 0);
    }

    public Title getTitleWithDownloadId(long downloadId){
        // Returns only the first match, or null when no title has this download id.
        List<Title> titles = titleEntityService().find(DB.TitleTable.DOWNLOADID.columnName() + "=?", new String[]{Long.toString(downloadId)}, "");
        if(titles.size() > 0){
            return titles.get(0);
        } else {
            return null;
        }
    }

    public Title getTitleFromId(int id) {
        return titleEntityService().get(id);
    }

    /**
     * Each id is looked up separately, so the result keeps the input order, skips ids with no
     * title and repeats a title for a repeated id.
     */
    public ArrayList<Title> getTitles(List<Integer> titleIds) {
        ArrayList<Title> titles = new ArrayList<Title>();
        for (int titleId : titleIds) {
            Title title = titleEntityService().get(titleId);
            if(title != null) {
                titles.add(title);
            }
        }

        return titles;
    }

    /**
     * Builds a new EntityService on each call; nothing is cached between calls.
     */
    private EntityService<Title> titleEntityService() {
        return new EntityService<>(context, Title.class);
    }

    /**
     * Returns null when no title has the ETag and the single title when one does. Throws
     * IllegalStateException when several titles share it.
     */
    Title findTitleByContentETag(String contentETag) {
        Log.i(TAG, "findTitleByContentETag " + contentETag);
        EntityService<Title> entityService = titleEntityService();
        List<Title> titles = entityService.find(DB.TitleTable.CONTENTETAG.columnName() + "=?", new String[] {contentETag}, null);
        Title title = null;

        if (titles.size() != 0) {
            if(titles.size() > 1){
                throw new IllegalStateException("A contentETag has to be unique for title. contentETag = " + contentETag);
            }
            title = titles.get(0);
        }
        return title;
    }

    /**
     * The argument is compared directly with each stored update time, so it acts as a cutoff
     * timestamp: 1000 removes every title updated before 1000. Returns the ids of the deleted
     * titles as a set.
     */
    Collection<Integer> removeNotUpdated(long differenceInMilliSeconds) {
        EntityService<Title> entityService = titleEntityService();
        List<Title> titles = entityService.find(DB.TitleTable.UPDATETIME.columnName() + "<?", new String[] {Long.toString(differenceInMilliSeconds)}, null);

        Set<Integer> ids = new HashSet<>();
        for (Title title : titles) {
            Log.i(TAG, "remove " + title);
            // Each deletion goes through its own new entity service.
            titleEntityService().delete(title);
            ids.add(title.getId());
        }
        return ids;
    }

    public Cursor getAllTitlesProjection() {
        return getTitlesProjection("");
    }

    public Cursor getTitlesProjectionForSearchQuery(String query) {
        return getTitlesProjection(query);
    }

    /**
     * Builds an implicit inner join of Title, Artist and Album on the title's album and artist
     * keys, sorted by title name. A caller reads the cursor by the positional indices noted in the
     * projection, so reordering the projection shifts every index.
     */
    private Cursor getTitlesProjection(String query) {
        String where = "Album." + DB.AlbumTable.ALBUMID.columnName() + "=Title." + DB.TitleTable.FK_ALBUM.columnName() + " AND Artist." + DB.ArtistTable.ARTISTID.columnName() + "=Title." + DB.TitleTable.FK_ARTIST.columnName();

        // A null or empty query means no name filter. Otherwise the name only has to contain the
        // query, so "rock" is bound as "%rock%".
        boolean filter = query != null && query.length() > 0;
        if (filter) {
            where += " AND Title." + DB.TitleTable.TITLENAME.columnName() + " LIKE ?";
        }

        // With offline-only set, only titles whose local path is neither null nor empty are
        // listed.
        if(appPreferences.isShowOfflineOnly()) {
            String localPath = "Title." + DB.TitleTable.LOCALPATH;
            where += " AND " + localPath + " NOT NULL AND " + localPath + " <> ''";
        }

        String[] projection = new String[]{
                "Title." + DB.TitleTable.TITLEID.columnName(), //0
                "Title." + DB.TitleTable.TITLENAME.columnName(), //1
                "Title." + DB.TitleTable.DURATION.columnName(), //2
                "Title." + DB.TitleTable.LOCALPATH.columnName(), //3
                "Title." + DB.TitleTable.DOWNLOADID.columnName(), //4
                "Artist." + DB.ArtistTable.ARTISTNAME.columnName(), //5
                "Album." + DB.AlbumTable.ALBUMID.columnName(), //6
                "Album." + DB.AlbumTable.ALBUMNAME.columnName(), //7
                "Album." + DB.AlbumTable.THUMBNAILURI.columnName(), //8
                "Album." + DB.AlbumTable.UPDATETIME.columnName(), //9
                "Album." + DB.AlbumTable.ORIGINALCOVER.columnName(), //10
                "Album." + DB.AlbumTable.ALLTITLESDOWNLOADED.columnName(), //11
                "Album." + DB.AlbumTable.ATLEASTONETITLEDOWNLOADED.columnName() //12
        };

        String sortOrder = "Title." + DB.TitleTable.TITLENAME.columnName() + " ASC";

        // The bind array exists only when the LIKE placeholder was appended, which keeps the
        // number of placeholders equal to the number of arguments.
        return dbCreator.query("Title, Artist, Album", projection, where, (filter ? new String[]{"%" + query + "%"} : null), null, null, sortOrder);
    }

    /**
     * Titles of the album ordered by track number, limited to downloaded titles when offline-only
     * is set; getAllTitlesForAlbumId runs the same query without that limit.
     */
    public List<Title> getTitlesForAlbumId(int albumId) {
        String where = DB.TitleTable.FK_ALBUM.columnName() + "=?";

        if(appPreferences.isShowOfflineOnly()) {
            String localPath = DB.TitleTable.LOCALPATH.columnName();
            where += " AND " + localPath + " IS NOT NULL AND " + localPath + " <> ''";
        }

        return titleEntityService().find(where, new String[]{Integer.toString(albumId)}, DB.TitleTable.TRACK.columnName());
    }

    public List<Title> getAllTitlesForAlbumId(int albumId) {
        String where = DB.TitleTable.FK_ALBUM.columnName() + "=?";
        return titleEntityService().find(where, new String[]{Integer.toString(albumId)}, DB.TitleTable.TRACK.columnName());
    }

    /**
     * Ordered by title name ignoring case, with the same offline-only limit. A null id throws
     * NullPointerException when it is unboxed.
     */
    public List<Title> getTitlesForArtistId(Integer selectedArtistId) {
        String where = DB.TitleTable.FK_ARTIST.columnName() + "=?";

        if(appPreferences.isShowOfflineOnly()) {
            String localPath = DB.TitleTable.LOCALPATH.columnName();
            where += " AND " + localPath + " IS NOT NULL AND " + localPath + " <> ''";
        }

        return titleEntityService().find(where, new String[]{Integer.toString(selectedArtistId)}, DB.TitleTable.TITLENAME.columnName() + " COLLATE NOCASE");
    }

    public List<Title> getTitlesForGenreId(Integer genreId) {
        String where = DB.TitleTable.FK_GENRE.columnName() + "=?";

        if(appPreferences.isShowOfflineOnly()) {
            String localPath = DB.TitleTable.LOCALPATH.columnName();
            where += " AND " + localPath + " IS NOT NULL AND " + localPath + " <> ''";
        }

        return titleEntityService().find(where, new String[]{Integer.toString(genreId)}, DB.TitleTable.TITLENAME.columnName() + " COLLATE NOCASE");
    }

    /**
     * A non-blank local path is passed to the listener at once on the calling thread; otherwise
     * the lookup falls through to the remote path.
     */
    public void getUrlForTitle(Title title, Consumer<String> onUrlReceivedListener) {
        String localDownloadUri = title.getLocalPath();
        if(StringUtils.isNotBlank(localDownloadUri)) {
            onUrlReceivedListener.consume(localDownloadUri);
        } else {
            getRemoteUrlForTitle(title, onUrlReceivedListener);
        }
    }

    /**
     * Resolves associations to load the resources. With no resources, the listener receives "". A
     * resource updated within the validity window supplies its URI straight away. Otherwise the
     * first resource's id is sent to the REST service: on success the listener gets the URI, which
     * is then stored on every resource, and on failure the listener gets "".
     */
    public void getRemoteUrlForTitle(Title title, final Consumer<String> onUrlReceivedListener) {
        titleEntityService().resolveAssociations(title, 1);
        final Collection<Resource> resources = title.getResources();
        if (resources.size() == 0) {
            onUrlReceivedListener.consume("");
        } else {
            String localDownloadUri = checkLocalDownloadUris(resources);

            if (localDownloadUri.length() > 0) {
                onUrlReceivedListener.consume(localDownloadUri);
            } else {
                Resource musicResource = resources.iterator().next();
                resourceRestService.getDownloadUri(musicResource.getId(), new Consumer<Result<String>>() {
                    @Override
                    public void consume(Result<String> result) {
                        if (result.state == Result.State.Success) {
                            String downloadUri = result.data;
                            onUrlReceivedListener.consume(downloadUri);
                            // Storing the URI on every resource, not only the one queried, lets
                            // later lookups reuse it for the next 24 hours.
                            updateDownloadUriOnAllResources(resources, downloadUri);
                        } else {
                            onUrlReceivedListener.consume("");
                        }
                    }
                }, Request.Priority.NORMAL);
            }
        }
    }

    /**
     * Blocks for max. 1 minute while waiting for the download URI.
     */
    public String getDownloadUri(Title title) {
        // Returns "" when the title still has no resources after resolving.
        String downloadUri = "";

        // Associations are resolved only when the resources are not loaded yet.
        if (title.getResources() == null) {
            resolveDirectRelationships(title);
        }

        final Collection<Resource> resources = title.getResources();
        if (resources == null) {
            return downloadUri;
        }

        downloadUri = checkLocalDownloadUris(resources);
        // The server is asked only when no fresh cached URI exists.
        if (!StringUtils.isNotBlank(downloadUri)) {
            final CountDownLatch latch = new CountDownLatch(1);

            // A single-element array lets the callback pass its result back to the waiting thread,
            // because locals captured by the anonymous class must be final.
            final String[] tmpDownloadUri = new String[1];

            resourceRestService.getDownloadUri(resources.iterator().next().getId(), new Consumer<Result<String>>() {
                @Override
                public void consume(Result<String> result) {
                    if (result.state == Result.State.Success) {
                        String downloadUri = result.data;
                        updateDownloadUriOnAllResources(resources, downloadUri);
                        tmpDownloadUri[0] = downloadUri;
                    } else {
                        tmpDownloadUri[0] = "";
                    }
                    latch.countDown();
                }
            }, Request.Priority.NORMAL);

            try {
                // await returns false on timeout instead of throwing. The slot is then still
                // unset, so null is returned.
                latch.await(1, TimeUnit.MINUTES);
                downloadUri = tmpDownloadUri[0];
            } catch (InterruptedException e) {
                Log.e(TAG, "Await failed", e);
                // When the thread is interrupted, the wait is abandoned, the error is logged and
                // "" is returned.
                downloadUri = "";
            }
        }
        return downloadUri;
    }

    /**
     * Stamps every resource with the same URI and the same current time, then saves them all in
     * one call.
     */
    private void updateDownloadUriOnAllResources(Collection<Resource> resources, String downloadUri) {
        long time = System.currentTimeMillis();
        for (Resource musicResource : resources) {
            musicResource.setDownloadURI(downloadUri);
            musicResource.setUpdateTime(time);
        }

        resourceService.save(resources);
    }

    /**
     * Returns the download URI of the first resource in iteration order whose update falls inside
     * the validity window, or "" when none does.
     */
    private String checkLocalDownloadUris(Collection<Resource> resources) {
        for (Resource musicResource : resources) {
            long updateTime = musicResource.getUpdateTime();
            if (wasDownloadUriUpdateWithinValidity(updateTime)) {
                return musicResource.getDownloadURI();
            }
        }
        return "";
    }

    /**
     * The integer divisions truncate, so whole hours are compared. For example, 23 h 59 min
     * elapsed gives hours = 23, which is still valid, and 24 h gives 24, which has expired. An
     * update time of 0 gives a huge difference and counts as expired; an update time in the future
     * gives a negative difference and counts as valid.
     */
    private boolean wasDownloadUriUpdateWithinValidity(long updateTime) {
        long time = System.currentTimeMillis();
        long difference = time - updateTime;

        long seconds = difference / 1000;
        long minutes = seconds / 60;
        long hours = minutes / 60;

        return hours < DOWNLOAD_URI_VALIDITY_IN_H;
    }

    /**
     * The query uses limit "1", so at most one id is read. The cursor is closed in finally, and
     * the cast unboxes the Boolean that apply returns.
     */
    public boolean anyTitleExists() {
        return (boolean) dbCreator.functionOnDatabase(new DbFunction() {
            @Override
            public Object apply(SQLiteDatabase db) {
                Cursor c = null;
                try {
                    c = db.query(true, "Title", new String[]{DB.TitleTable.TITLEID.columnName()}, null, null, null, null, null, "1");
                    return c.getCount() > 0;
                } finally {
                    if (c != null) {
                        c.close();
                    }
                }
            }
        });
    }

    /**
     * Associations are resolved only when the album is not loaded yet, and the album can still be
     * null afterwards.
     */
    public Album getAlbumLazyResolve(Title title) {
        if (title.getAlbum() == null) {
            resolveDirectRelationships(title);
        }
        return title.getAlbum();
    }

    /**
     * A null title is ignored.
     */
    public void resolveDirectRelationships(Title title) {
        if (title != null) {
            titleEntityService().resolveAssociations(title, 1);
        }
    }

    public void resolveDirectRelationships(Collection<Title> titles) {
        for (Title title : titles) {
            resolveDirectRelationships(title);
        }
    }

    public void save(Collection<Title> titles) {
        titleEntityService().save(titles);
    }

    /**
     * Binds one placeholder per hash code and returns the ids in the order of hashCodes, skipping
     * codes that match no row. If two rows share a hash code, the one read later overwrites the
     * earlier one in the map.
     */
    public List<Integer> getTitleIdsFromHashCodes(final List<String> hashCodes) {
        return (List<Integer>) dbCreator.functionOnDatabase(new DbFunction() {
            @Override
            public List<Integer> apply(SQLiteDatabase db) {
                Cursor c = null;
                try {
                    String selectQuery = "SELECT " + DB.TitleTable.TITLEID + "," + DB.TitleTable.HASHCODE + " FROM Title WHERE " + DB.TitleTable.HASHCODE + " IN (" + placeholders(hashCodes.size()) + ")";
                    Map<String, Integer> titleIdsByHashCode = new HashMap<>();
                    c = db.rawQuery(selectQuery, hashCodes.toArray(new String[hashCodes.size()]));
                    while (c.moveToNext()) {
                        int titleId = c.getInt(c.getColumnIndex(DB.TitleTable.TITLEID.columnName()));
                        String hashCode = c.getString(c.getColumnIndex(DB.TitleTable.HASHCODE.columnName()));

                        titleIdsByHashCode.put(hashCode, titleId);
                    }

                    return orderByInitialListValues(titleIdsByHashCode, hashCodes);
                } finally {
                    if (c != null) {
                        c.close();
                    }
                }
            }
        });
    }

    /**
     * The ids are joined into the SQL as integers with no bind arguments. The ETags come back in
     * the order of titleIds, and ids without a row are skipped.
     */
    public List<String> getTitleContentETags(final List<Integer> titleIds) {
        return (List<String>) dbCreator.functionOnDatabase(new DbFunction() {
            @Override
            public List<String> apply(SQLiteDatabase db) {
                Cursor c = null;
                try {
                    String selectQuery = "SELECT " + DB.TitleTable.TITLEID + "," + DB.TitleTable.CONTENTETAG + " FROM Title WHERE " + DB.TitleTable.TITLEID + " IN (" + StringUtils.join(titleIds, ",") + ")";
                    Map<Integer, String> titleIdsByHashCode = new HashMap<>();
                    c = db.rawQuery(selectQuery, null);
                    while (c.moveToNext()) {
                        int titleId = c.getInt(c.getColumnIndex(DB.TitleTable.TITLEID.columnName()));
                        String contentETag = c.getString(c.getColumnIndex(DB.TitleTable.CONTENTETAG.columnName()));

                        titleIdsByHashCode.put(titleId, contentETag);
                    }

                    return orderByInitialListValues(titleIdsByHashCode, titleIds);
                } finally {
                    if (c != null) {
                        c.close();
                    }
                }
            }
        });
    }

    /**
     * Works like the hash-code lookup, but matches on content ETag and returns the ids in the
     * order of contentETags.
     */
    public List<Integer> getTitleIdsForContentETags(final List<String> contentETags) {
        return (List<Integer>) dbCreator.functionOnDatabase(new DbFunction() {
            @Override
            public List<Integer> apply(SQLiteDatabase db) {
                Cursor c = null;
                try {
                    String selectQuery = "SELECT " + DB.TitleTable.TITLEID + "," + DB.TitleTable.CONTENTETAG + " FROM Title WHERE " + DB.TitleTable.CONTENTETAG + " IN (" + placeholders(contentETags.size()) + ")";
                    Map<String, Integer> contentETagsByTitleId = new HashMap<>();
                    c = db.rawQuery(selectQuery, contentETags.toArray(new String[contentETags.size()]));
                    while (c.moveToNext()) {
                        int titleId = c.getInt(c.getColumnIndex(DB.TitleTable.TITLEID.columnName()));
                        String contentETag = c.getString(c.getColumnIndex(DB.TitleTable.CONTENTETAG.columnName()));

                        contentETagsByTitleId.put(contentETag, titleId);
                    }

                    return orderByInitialListValues(contentETagsByTitleId, contentETags);
                } finally {
                    if (c != null) {
                        c.close();
                    }
                }
            }
        });
    }

    /**
     * For example, a count of 3 gives "?,?,?" and a count of 0 gives "".
     */
    private static String placeholders(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append('?');
        }
        return sb.toString();
    }

    /**
     * Walks the values in order and emits the mapped item for each value present in the map. For
     * example, the map {a→1, c→3} with the values [c, b, a] gives [3, 1]. A repeated value gives a
     * repeated entry.
     */
    private <F, T> List<T> orderByInitialListValues(Map<F, T> itemsById, List<F> values) {
        List<T> orderedList = new ArrayList<>();
        for (F value : values) {
            if (itemsById.containsKey(value)) {
                orderedList.add(itemsById.get(value));
            }
        }
        return orderedList;
    }
}
