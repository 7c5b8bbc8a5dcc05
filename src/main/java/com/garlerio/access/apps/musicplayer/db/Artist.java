/*
 * Database entity for an artist that can also be passed in a Parcel. Its three columns are written
 * and read in a fixed order, with a null id encoded as -1.
 */
package com.garlerio.access.apps.musicplayer.db;

import android.os.Parcel;
import android.os.Parcelable;

import org.droitateddb.entity.AutoIncrement;
import org.droitateddb.entity.Column;
import org.droitateddb.entity.Entity;
import org.droitateddb.entity.PrimaryKey;

/**
 * Artist row; the name is unique within the table (the sync looks artists up by name).
 */
@Entity
public class Artist implements Parcelable {

    /**
     * Null until the row is stored; the database then assigns it by auto-increment.
     */
    @Column
    @PrimaryKey
    @AutoIncrement
    Integer artistId;

    @Column
    String artistName;

    /**
     * Stays 0 until setUpdateTime is called.
     */
    @Column
    long updateTime;

    public Artist() {
    }

    /**
     * Reads fields in the order writeToParcel writes them; -1 stands for a null id.
     */
    public Artist(Parcel in) {
        int id = in.readInt();
        // Example: 5 reads back as 5, 0 as 0 and -1 as null; any negative value becomes null.
        this.artistId = id > -1 ? Integer.valueOf(id) : null;
        this.artistName = in.readString();
        this.updateTime = in.readLong();
    }

    public Integer getId() {
        return artistId;
    }

    public String getArtistName() {
        return artistName;
    }

    public void setArtistName(String artistName) {
        this.artistName = artistName;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    @Override
    public String toString() {
        return "Artist{" +
                "artistId=" + artistId +
                ", artistName='" + artistName + '\'' +
                ", updateTime=" + updateTime +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must keep the order id, name, time that the Parcel constructor reads.
        dest.writeInt(artistId != null ? artistId : -1);
        dest.writeString(artistName);
        dest.writeLong(updateTime);
    }

    /**
     * Lets Android rebuild Artist instances and arrays from a Parcel.
     */
    public static final Creator<Artist> CREATOR = new Creator<Artist>() {
        @Override
        public Artist createFromParcel(Parcel in) {
            return new Artist(in);
        }

        @Override
        public Artist[] newArray(int size) {
            return new Artist[size];
        }
    };
}
