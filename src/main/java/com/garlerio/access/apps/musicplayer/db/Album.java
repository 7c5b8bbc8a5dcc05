/*
 * Album is a database entity row that can also pass between Android components as a Parcelable,
 * and it reports its download state through DownloadableAggregate. An Album is built in one of
 * three ways: by the entity library, by fromCursor from a row of the Album table, or by the Parcel
 * constructor from data written by writeToParcel. The Parcel constructor must read fields in
 * exactly the order writeToParcel writes them. The two formats encode booleans oppositely: 1 means
 * true in the database and 0 means true in a parcel.
 */
package com.garlerio.access.apps.musicplayer.db;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.garlerio.access.apps.musicplayer.download.DownloadableAggregate;
import com.garlerio.access.apps.musicplayer.generated.DB;
import com.garlerio.access.apps.musicplayer.util.ParcelableUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.droitateddb.entity.AutoIncrement;
import org.droitateddb.entity.Column;
import org.droitateddb.entity.Entity;
import org.droitateddb.entity.PrimaryKey;
import org.droitateddb.entity.Relationship;

@Entity
public class Album implements Parcelable, DownloadableAggregate {

    /**
     * Auto-incremented primary key, null until the row is saved. writeToParcel unboxes it, so an
     * unsaved album cannot be parcelled.
     */
    @Column
    @PrimaryKey
    @AutoIncrement
    Integer albumId;

    /**
     * fromCursor does not fill the artist and genre relationships; AlbumService.resolve loads them
     * through the entity service.
     */
    @Relationship
    Collection<Artist> artists;

    @Relationship
    Collection<Genre> genres;

    @Column
    String albumName;

    @Column
    String thumbnailURI;

    /**
     * AlbumService.removeNotUpdated compares this value with the start time of a sync and deletes
     * rows whose value is lower.
     */
    @Column
    long updateTime;

    @Column
    boolean originalCover;

    @Column
    boolean allTitlesDownloaded;

    /**
     * When the offline-only preference is on, AlbumService lists only albums whose stored value
     * here is 1.
     */
    @Column
    boolean atLeastOneTitleDownloaded;

    public Album() {
    }

    /**
     * Rebuilds an album from a parcel written by writeToParcel. It reads artists and then genres
     * as parcelable arrays with this class's loader, before the scalar fields.
     */
    public Album(Parcel parcel) {

        this.albumId = parcel.readInt();

        Parcelable[] parcelables = parcel.readParcelableArray(
                Album.class.getClassLoader());
        this.artists = ParcelableUtils.toCollection(parcelables);

        Parcelable[] parcelablesGenres = parcel.readParcelableArray(
                Album.class.getClassLoader());
        this.genres = ParcelableUtils.toCollection(parcelablesGenres);

        this.albumName = parcel.readString();

        this.thumbnailURI = parcel.readString();

        this.updateTime = parcel.readLong();

        // booleans are parcelled as 0 for true and 1 for false
        this.originalCover = parcel.readInt() == 0;

        this.allTitlesDownloaded = parcel.readInt() == 0;

        this.atLeastOneTitleDownloaded = parcel.readInt() == 0;
    }

    @Override
    public Integer getId() {
        return albumId;
    }

    public void setId(Integer albumId) {
        this.albumId = albumId;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public Collection<Genre> getGenres() {
        return genres;
    }

    void setGenres(Collection<Genre> genres) {
        this.genres = genres;
    }

    public String getAlbumName() {
        return albumName;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public String getThumbnailURI() {
        return thumbnailURI;
    }

    public void setThumbnailURI(String thumbnailURI) {
        this.thumbnailURI = thumbnailURI;
    }

    public Collection<Artist> getArtists() {
        return artists;
    }

    public void setArtists(Collection<Artist> artists) {
        this.artists = artists;
    }

    public void setOriginalCover(boolean originalCover) {
        this.originalCover = originalCover;
    }

    public boolean hasOriginalCover() {
        return originalCover;
    }

    @Override
    public boolean isAllTitlesDownloaded() {
        return allTitlesDownloaded;
    }

    @Override
    public void setAllTitlesDownloaded(boolean allTitlesDownloaded) {
        this.allTitlesDownloaded = allTitlesDownloaded;
    }

    @Override
    public boolean isAtLeastOneTitleDownloaded() {
        return atLeastOneTitleDownloaded;
    }

    @Override
    public void setAtLeastOneTitleDownloaded(boolean atLeastOneTitleDownloaded) {
        this.atLeastOneTitleDownloaded = atLeastOneTitleDownloaded;
    }

    @Override
    public String toString() {
        return "Album{"
                + "albumId="
                + albumId
                + ", artists="
                + artists
                + ", genres="
                + genres
                + ", albumName='"
                + albumName
                + '\''
                + ", thumbnailURI='"
                + thumbnailURI
                + '\''
                + ", updateTime="
                + updateTime
                + ", originalCover="
                + originalCover
                + ", allTitlesDownloaded="
                + allTitlesDownloaded
                + '}';
    }

    /**
     * Compares ids, names, cover URIs, update times, the cover and all-downloaded flags, and both
     * relationship collections.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        Album album = (Album) o;

        if (updateTime != album.updateTime) {
            return false;
        }
        if (originalCover != album.originalCover) {
            return false;
        }
        if (allTitlesDownloaded != album.allTitlesDownloaded) {
            return false;
        }
        if (albumId != null ? !albumId.equals(album.albumId) : album.albumId != null) {
            return false;
        }
        if (artists != null ? !artists.equals(album.artists) : album.artists != null) {
            return false;
        }
        if (genres != null ? !genres.equals(album.genres) : album.genres != null) {
            return false;
        }
        if (albumName != null ? !albumName.equals(album.albumName) : album.albumName != null) {
            return false;
        }
        return thumbnailURI != null ? thumbnailURI.equals(album.thumbnailURI)
                : album.thumbnailURI == null;
    }

    /**
     * Hashes only albumId, which equals also compares, so equal albums share a hash; every album
     * with a null id hashes to 0.
     */
    @Override
    public int hashCode() {
        return albumId != null ? albumId.hashCode() : 0;
    }

    /**
     * Reads the row the cursor is currently positioned on and does not move the cursor. An integer
     * column value of 1 maps to true and any other value maps to false.
     */
    public static Album fromCursor(Cursor cursor) {
        Album album = new Album();
        album.setId(cursor.getInt(cursor.getColumnIndex(DB.AlbumTable.ALBUMID.columnName())));
        album.setAlbumName(
                cursor.getString(cursor.getColumnIndex(DB.AlbumTable.ALBUMNAME.columnName())));
        album.setThumbnailURI(cursor.getString(
                cursor.getColumnIndex(DB.AlbumTable.THUMBNAILURI.columnName())));
        album.setUpdateTime(
                cursor.getLong(cursor.getColumnIndex(DB.AlbumTable.UPDATETIME.columnName())));
        // originalCover is read only when the cursor carries that column. Otherwise getColumnIndex
        // returns -1 and the flag keeps its default of false. The other columns are looked up
        // without this check.
        int originalCoverIndex = cursor.getColumnIndex(DB.AlbumTable.ORIGINALCOVER.columnName());
        if (originalCoverIndex >= 0) {
            album.setOriginalCover(cursor.getInt(originalCoverIndex) == 1);
        }

        album.setAllTitlesDownloaded(
                cursor.getInt(cursor.getColumnIndex(DB.AlbumTable.ALLTITLESDOWNLOADED.columnName()))
                        == 1);

        album.setAtLeastOneTitleDownloaded(
                cursor.getInt(
                        cursor.getColumnIndex(DB.AlbumTable.ATLEASTONETITLEDOWNLOADED.columnName()))
                        == 1);

        return album;
    }

    /**
     * Builds a list from the cursor's rows, starting at the first, sized to the larger of the row
     * count and initialCapacity. With a 10-row cursor and initialCapacity 4, the loop adds rows 1
     * to 4 and stops. AlbumService passes the row count itself, so every row is read.
     */
    public static List<Album> fromCursor(Cursor cursor, int initialCapacity) {
        int albumCount = cursor.getCount();
        List<Album> albums = new ArrayList<>(albumCount > initialCapacity ? albumCount
                : initialCapacity);
        // An empty cursor skips the do-while, which would otherwise read a row before checking
        // moveToNext, and the empty list is returned.
        if (albumCount > 0) {
            cursor.moveToFirst();
            // reads at most initialCapacity rows
            do {
                albums.add(fromCursor(cursor));
            } while (cursor.moveToNext() && albums.size() < initialCapacity);
            return albums;
        }
        return albums;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order here must match the read order in the Parcel constructor; reordering either
        // side would assign values to the wrong fields.
        dest.writeInt(albumId);

        ParcelableUtils.writeParcelableCollection(artists, Artist.class, dest);
        ParcelableUtils.writeParcelableCollection(genres, Genre.class, dest);

        dest.writeString(albumName);
        dest.writeString(thumbnailURI);
        dest.writeLong(updateTime);
        // The three flag ints are read back in the same order: originalCover, allTitlesDownloaded,
        // atLeastOneTitleDownloaded.
        dest.writeInt(originalCover ? 0 : 1);
        dest.writeInt(allTitlesDownloaded ? 0 : 1);
        dest.writeInt(atLeastOneTitleDownloaded ? 0 : 1);
    }

    /**
     * Required by Parcelable: Android calls createFromParcel to rebuild an Album and newArray to
     * make arrays of them.
     */
    public static final Creator<Album> CREATOR = new Creator<Album>() {
        public Album createFromParcel(Parcel parcel) {
            return new Album(parcel);
        }

        public Album[] newArray(int size) {
            return new Album[size];
        }
    };
}
