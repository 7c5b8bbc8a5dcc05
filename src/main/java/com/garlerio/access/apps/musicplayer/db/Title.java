/*
 * Title is a stored music track, mapped to a table by droitateddb annotations and linked to its
 * resources, artist, album and genre. It can be rebuilt from a database row with fromCursor, or
 * passed between Android components as a Parcelable. The Parcel constructor must read fields in
 * exactly the order writeToParcel writes them. A derived hashcode string is recomputed from the
 * artist, album and title names whenever one of those three setters runs, and it can also be set
 * directly.
 */
package com.garlerio.access.apps.musicplayer.db;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.garlerio.access.apps.musicplayer.util.Function2;
import com.garlerio.access.apps.musicplayer.util.ParcelableUtils;
import com.garlerio.access.apps.musicplayer.generated.DB;

import java.util.Collection;

import org.droitateddb.entity.AutoIncrement;
import org.droitateddb.entity.Column;
import org.droitateddb.entity.Entity;
import org.droitateddb.entity.PrimaryKey;
import org.droitateddb.entity.Relationship;

@Entity
public class Title implements Parcelable {

    /**
     * The id is boxed, so a new instance holds null until it is assigned; writeToParcel unboxes it
     * and so needs it non-null.
     */
    @PrimaryKey
    @AutoIncrement
    @Column
    Integer titleId;

    @Relationship
    Collection<Resource> resources;

    @Relationship
    Artist artist;

    @Relationship
    Album album;

    @Relationship
    Genre genre;

    @Column
    long size;

    @Column
    String contentETag;

    @Column
    String metaETag;

    @Column
    String titleName;

    @Column
    int track;

    @Column
    long duration;

    @Column
    long updateTime;

    @Column
    long playbackCounter;

    @Column
    long lastPlayedTimestamp;

    @Column
    long downloadId;

    @Column
    String localPath;

    /**
     * Holds the decimal text of an int hash over the artist, album and title names; see
     * updateHashcode.
     */
    @Column
    String hashcode;

    public Title() {}

    /**
     * Reading order here must match writeToParcel field for field, or every later value is read
     * from the wrong position. Related objects are read with this class's class loader.
     */
    public Title(Parcel in) {
        this.titleId = in.readInt();
        // The resources arrive as a parcelable array and ParcelableUtils turns them back into a
        // Collection.
        this.resources = ParcelableUtils.toCollection(in.readParcelableArray(Title.class.getClassLoader()));
        this.artist = in.readParcelable(Title.class.getClassLoader());
        this.album = in.readParcelable(Title.class.getClassLoader());
        this.genre = in.readParcelable(Title.class.getClassLoader());
        this.size = in.readLong();
        this.contentETag = in.readString();
        this.metaETag = in.readString();
        this.titleName = in.readString();
        this.track = in.readInt();
        this.duration = in.readLong();
        this.updateTime = in.readLong();
        this.playbackCounter = in.readLong();
        this.lastPlayedTimestamp = in.readLong();
        this.downloadId = in.readLong();
        this.localPath = in.readString();
        this.hashcode = in.readString();
    }

    public Integer getId() {
        return titleId;
    }

    void setId(Integer titleId) {
        this.titleId = titleId;
    }

    public Collection<Resource> getResources() {
        return resources;
    }

    void setResources(Collection<Resource> resources) {
        this.resources = resources;
    }

    public Artist getArtist() {
        return artist;
    }

    /**
     * Artist name is part of the hashcode, so it is refreshed here; setGenre does not refresh it
     * because genre is not included.
     */
    void setArtist(Artist artist) {
        this.artist = artist;
        updateHashcode();
    }

    public Album getAlbum() {
        return album;
    }

    void setAlbum(Album album) {
        this.album = album;
        updateHashcode();
    }

    public Genre getGenre() {
        return genre;
    }

    void setGenre(Genre genre) {
        this.genre = genre;
    }

    public long getSize() {
        return size;
    }

    void setSize(long size) {
        this.size = size;
    }

    public String getContentETag() {
        return contentETag;
    }

    void setContentETag(String contentETag) {
        this.contentETag = contentETag;
    }

    public String getMetaETag() {
        return metaETag;
    }

    void setMetaETag(String metaETag) {
        this.metaETag = metaETag;
    }

    public String getTitleName() {
        return titleName;
    }

    void setTitleName(String titleName) {
        this.titleName = titleName;
        updateHashcode();
    }

    public int getTrack() {
        return track;
    }

    void setTrack(int track) {
        this.track = track;
    }

    public long getDuration() {
        return duration;
    }

    void setDuration(long duration) {
        this.duration = duration;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    /**
     * playbackCounter has no setter; it changes only here or through the direct field write in
     * fromCursor.
     */
    public void increasePlaybackCounter() {
        playbackCounter++;
    }

    public long getLastPlayedTimestamp() {
        return lastPlayedTimestamp;
    }

    public void setLastPlayedTimestamp(long lastPlayedTimestamp) {
        this.lastPlayedTimestamp = lastPlayedTimestamp;
    }

    public void setDownloadId(long downloadId) {
        this.downloadId = downloadId;
    }

    public long getDownloadId() {
        return downloadId;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getHashcode() {
        return hashcode;
    }

    public void setHashcode(String hashcode) {
        this.hashcode = hashcode;
    }

    /**
     * Example: with artist null, an album named "B" and titleName "C", the joined string is "" +
     * "B" + "C" = "BC", and the stored value is String.valueOf("BC".hashCode()). A null titleName
     * is concatenated as the text "null".
     */
    private void updateHashcode() {
        this.hashcode = String.valueOf(
            (  getOrEmpty(artist, Artist::getArtistName)
             + getOrEmpty(album, Album::getAlbumName)
             + titleName
            ).hashCode());
    }

    /**
     * Returns "" for a null object, so a missing artist or album adds nothing to the joined
     * string; otherwise the callback result is used.
     */
    private <T> String getOrEmpty(T object, Function2<T, String> callback) {
        return (object == null)
             ? ""
             : callback.apply(object);
    }

    @Override
    public String toString() {
        return "Title{" +
            "titleId=" + titleId +
            ", resources=" + resources +
            ", artist=" + artist +
            ", album=" + album +
            ", genre=" + genre +
            ", size=" + size +
            ", contentETag='" + contentETag + '\'' +
            ", metaETag='" + metaETag + '\'' +
            ", titleName='" + titleName + '\'' +
            ", track=" + track +
            ", duration=" + duration +
            ", updateTime=" + updateTime +
            ", playbackCounter=" + playbackCounter +
            ", lastPlayedTimestamp=" + lastPlayedTimestamp +
            ", downloadId=" + downloadId +
            ", localPath='" + localPath + '\'' +
            ", hashcode='" + hashcode + '\'' +
            '}';
    }

    /**
     * Builds a Title from the cursor's current row, looking up each column index by name through
     * the generated DB.TitleTable. Relationship fields are not read here and stay null.
     */
    public static Title fromCursor(Cursor cursor) {
        Title title = new Title();
        title.setId(cursor.getInt(cursor.getColumnIndex(DB.TitleTable.TITLEID.columnName())));
        title.setSize(cursor.getLong(cursor.getColumnIndex(DB.TitleTable.SIZE.columnName())));
        title.setContentETag(cursor.getString(cursor.getColumnIndex(DB.TitleTable.CONTENTETAG.columnName())));
        title.setMetaETag(cursor.getString(cursor.getColumnIndex(DB.TitleTable.METAETAG.columnName())));
        // At this point artist and album are still null, so setTitleName computes a hashcode from
        // the title alone; setHashcode below then replaces it with the stored value, so it must
        // stay after this call.
        title.setTitleName(cursor.getString(cursor.getColumnIndex(DB.TitleTable.TITLENAME.columnName())));
        title.setTrack(cursor.getInt(cursor.getColumnIndex(DB.TitleTable.TRACK.columnName())));
        title.setDuration(cursor.getLong(cursor.getColumnIndex(DB.TitleTable.DURATION.columnName())));
        title.setUpdateTime(cursor.getLong(cursor.getColumnIndex(DB.TitleTable.UPDATETIME.columnName())));
        title.setDownloadId(cursor.getInt(cursor.getColumnIndex(DB.TitleTable.DOWNLOADID.columnName())));
        title.setLocalPath(cursor.getString(cursor.getColumnIndex(DB.TitleTable.LOCALPATH.columnName())));
        // Written straight to the field because the counter has no setter.
        title.playbackCounter = cursor.getLong(cursor.getColumnIndex(DB.TitleTable.PLAYBACKCOUNTER.columnName()));
        title.setLastPlayedTimestamp(cursor.getLong(cursor.getColumnIndex(DB.TitleTable.LASTPLAYEDTIMESTAMP.columnName())));
        title.setHashcode(cursor.getString(cursor.getColumnIndex(DB.TitleTable.HASHCODE.columnName())));
        return title;
    }

    // ** Parcelable implementation **

    @Override
    public int describeContents() {
        // Returns 0 because the parcel carries no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Write order defines the parcel layout that the Parcel constructor reads back in the same
        // sequence.
        parcel.writeInt(titleId);
        // The resources are written as Resource parcelables so the constructor can restore them
        // with readParcelableArray.
        ParcelableUtils.writeParcelableCollection(resources, Resource.class, parcel);
        // Flag 0 writes the related object with no special write options.
        parcel.writeParcelable(this.artist, 0);
        parcel.writeParcelable(this.album, 0);
        parcel.writeParcelable(this.genre, 0);
        parcel.writeLong(size);
        parcel.writeString(contentETag);
        parcel.writeString(metaETag);
        parcel.writeString(titleName);
        parcel.writeInt(track);
        parcel.writeLong(duration);
        parcel.writeLong(updateTime);
        parcel.writeLong(playbackCounter);
        parcel.writeLong(lastPlayedTimestamp);
        parcel.writeLong(downloadId);
        parcel.writeString(localPath);
        parcel.writeString(hashcode);
    }

    /**
     * Android uses this static CREATOR to rebuild Title instances from a Parcel; it delegates to
     * the Parcel constructor.
     */
    public static final Parcelable.Creator<Title> CREATOR = new Parcelable.Creator<Title>() {
        @Override
        public Title createFromParcel(Parcel in) {
            return new Title(in);
        }

        @Override
        public Title[] newArray(int size) {
            // Returns an array of the requested size whose slots are all null, to be filled by the
            // caller.
            return new Title[size];
        }
    };
}
