/*
 * Database entity for a genre that can also be passed in a Parcel. Its three columns are written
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
 * Genre row; the name is unique within the table (the sync looks genres up by name).
 */
@Entity
public class Genre implements Parcelable {

    /**
     * Null until the row is stored; the database then assigns it by auto-increment.
     */
    @Column
    @PrimaryKey
    @AutoIncrement
    Integer genreId;

    @Column
    String genreName;

    /**
     * Stays 0 until setUpdateTime is called.
     */
    @Column
    long updateTime;

    public Genre() {
    }

    /**
     * Reads fields in the order writeToParcel writes them; -1 stands for a null id.
     */
    public Genre(Parcel in) {
        int id = in.readInt();
        // Example: 3 reads back as 3, 0 as 0 and -1 as null; any negative value becomes null.
        this.genreId = id > -1 ? Integer.valueOf(id) : null;
        this.genreName = in.readString();
        this.updateTime = in.readLong();
    }

    public Integer getId() {
        return genreId;
    }

    public String getGenreName() {
        return genreName;
    }

    public void setGenreName(String genreName) {
        this.genreName = genreName;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    @Override
    public String toString() {
        return "Genre{" +
                "genreId=" + genreId +
                ", genreName='" + genreName + '\'' +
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
        dest.writeInt(genreId != null ? genreId : -1);
        dest.writeString(genreName);
        dest.writeLong(updateTime);
    }

    /**
     * Lets Android rebuild Genre instances and arrays from a Parcel.
     */
    public static final Creator<Genre> CREATOR = new Creator<Genre>() {
        @Override
        public Genre createFromParcel(Parcel in) {
            return new Genre(in);
        }

        @Override
        public Genre[] newArray(int size) {
            return new Genre[size];
        }
    };
}
