/*
 * Database entity for a playlist that can also be passed between Android components as a
 * Parcelable. Its entries are kept as one string of integer ids joined by ";", which getEntryOrder
 * parses and addEntryOrder, removeEntries and swapEntries rewrite. The two download flags serve
 * DownloadableAggregate, and reading from a Parcel must follow the field order writeToParcel uses.
 */
package com.garlerio.access.apps.musicplayer.db;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.collect.Collections2;
import com.garlerio.access.apps.musicplayer.download.DownloadableAggregate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.droitateddb.entity.AutoIncrement;
import org.droitateddb.entity.Column;
import org.droitateddb.entity.Entity;
import org.droitateddb.entity.PrimaryKey;

@Entity
public class PlayList implements Parcelable, DownloadableAggregate {

    /**
     * Separator inside entryOrder: ids 4, 7 and 2 are stored as "4;7;2".
     */
    public static final String ORDER_DIVIDER = ";";

    public static final Creator<PlayList> CREATOR = new Creator<PlayList>() {
        @Override
        public PlayList createFromParcel(Parcel in) {
            return new PlayList(in);
        }

        @Override
        public PlayList[] newArray(int size) {
            return new PlayList[size];
        }
    };
    @PrimaryKey
    @AutoIncrement
    @Column
    Integer playlistId;
    @Column
    String playlistName;
    @Column
    long updateTime;
    /**
     * Null or "" means no entries, as isEmpty checks.
     */
    @Column
    String entryOrder;
    @Column
    Integer albumIdOfFirstCover;
    @Column
    private String firstAlbumName;
    @Column
    boolean allTitlesDownloaded;
    @Column
    boolean atLeastOneTitleDownloaded;

    public PlayList() {
    }

    /**
     * Reads fields in the order writeToParcel writes them; changing either one needs the same
     * change in the other.
     */
    public PlayList(Parcel in) {
        this.playlistId = (Integer) in.readValue(Integer.class.getClassLoader());
        this.playlistName = in.readString();
        this.updateTime = in.readLong();
        this.entryOrder = in.readString();
        int albumIdOfFirstCover = in.readInt();
        // -1 stands for null, and any negative value is read back as null.
        this.albumIdOfFirstCover = albumIdOfFirstCover > -1 ? Integer.valueOf(albumIdOfFirstCover) : null;
        this.firstAlbumName = in.readString();
        // Reads 0 as true, matching how writeToParcel encodes booleans.
        this.allTitlesDownloaded = in.readInt() == 0 ? true : false;
        this.atLeastOneTitleDownloaded = in.readInt() == 0 ? true : false;
    }

    @Override
    public Integer getId() {
        return playlistId;
    }

    public void setId(Integer playlistId) {
        this.playlistId = playlistId;
    }

    public String getPlaylistName() {
        return playlistName;
    }

    public void setPlaylistName(String playlistName) {
        this.playlistName = playlistName;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    /**
     * Returns a new mutable list: "4;7;2" gives [4, 7, 2], a blank string gives an empty list, and
     * a non-numeric piece makes Integer.parseInt throw NumberFormatException.
     */
    public List<Integer> getEntryOrder() {
        if (StringUtils.isBlank(this.entryOrder)) {
            return new ArrayList<>();
        } else {
            String[] split = entryOrder.split(ORDER_DIVIDER);
            List<String> strings = Arrays.asList(split);
            // transform gives a lazy view, copied into an ArrayList below so the result can be
            // changed.
            Collection<Integer> ids = Collections2.transform(strings, s -> Integer.parseInt(s));
            return new ArrayList<>(ids);
        }
    }

    /**
     * Appends to the end: null or "" with 5 gives "5", then 9 gives "5;9".
     */
    public void addEntryOrder(int entryId) {
        if (this.entryOrder == null || this.entryOrder.length() == 0) {
            this.entryOrder = Integer.toString(entryId);
        } else {
            this.entryOrder += ORDER_DIVIDER + entryId;
        }
    }

    /**
     * removeAll drops every occurrence of each given id, and the string is rewritten only when
     * something was removed; removing all ids leaves "", which isEmpty treats as empty.
     */
    public boolean removeEntries(List<Integer> idsToRemove) {
        List<Integer> entries = getEntryOrder();
        boolean removed = entries.removeAll(idsToRemove);
        if (removed) {
            entryOrder = StringUtils.join(entries, ORDER_DIVIDER);
        }
        return removed;
    }

    public void swapEntries(List<Integer> newOrder) {
        // Replaces the whole stored order with newOrder as given; it is not checked against the
        // current ids.
        entryOrder = StringUtils.join(newOrder, ORDER_DIVIDER);
    }

    public Integer getAlbumIdOfFirstCover() {
        return albumIdOfFirstCover;
    }

    public void setAlbumIdOfFirstCover(Integer albumIdOfFirstCover) {
        this.albumIdOfFirstCover = albumIdOfFirstCover;
    }

    public String getFirstAlbumName() {
        return firstAlbumName;
    }

    public void setFirstAlbumName(String firstAlbumName) {
        this.firstAlbumName = firstAlbumName;
    }

    public void clearEntries() {
        this.entryOrder = null;
    }

    public boolean isEmpty() {
        // Only null or "" count as empty.
        return this.entryOrder == null || "".equals(this.entryOrder);
    }

    @Override
    public void setAllTitlesDownloaded(boolean allTitlesDownloaded) {
        this.allTitlesDownloaded = allTitlesDownloaded;
    }

    @Override
    public boolean isAllTitlesDownloaded() {
        return this.allTitlesDownloaded;
    }

    @Override
    public void setAtLeastOneTitleDownloaded(boolean atLeastOneTitleDownloaded) {
        this.atLeastOneTitleDownloaded = atLeastOneTitleDownloaded;
    }

    @Override
    public boolean isAtLeastOneTitleDownloaded() {
        return atLeastOneTitleDownloaded;
    }

    @Override
    public String toString() {
        return "PlayList{" +
                "playlistId=" + playlistId +
                ", playlistName='" + playlistName + '\'' +
                ", updateTime=" + updateTime +
                ", entryOrder='" + entryOrder + '\'' +
                ", albumIdOfFirstCover=" + albumIdOfFirstCover +
                ", allTitlesDownloaded=" + allTitlesDownloaded +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.playlistId);
        dest.writeString(this.playlistName);
        dest.writeLong(this.updateTime);
        dest.writeString(this.entryOrder);
        // Null is written as -1.
        dest.writeInt(this.albumIdOfFirstCover != null ? this.albumIdOfFirstCover : -1);
        dest.writeString(this.firstAlbumName);
        // booleans are written as 0 for true and 1 for false
        dest.writeInt(this.allTitlesDownloaded ? 0 : 1);
        dest.writeInt(this.atLeastOneTitleDownloaded ? 0 : 1);
    }
}
