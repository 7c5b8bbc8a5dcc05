/*
 * Database entity for a Resource row. It links a Title to a resource URI and a download URI, with
 * an update time. It also implements Parcelable so instances can be passed in a Parcel, writing
 * its fields in a fixed order and reading them back in that order.
 */
package com.garlerio.access.apps.musicplayer.db;

import android.os.Parcel;
import android.os.Parcelable;

import org.droitateddb.entity.Column;
import org.droitateddb.entity.Entity;
import org.droitateddb.entity.PrimaryKey;
import org.droitateddb.entity.Relationship;

@Entity
public class Resource implements Parcelable {

    /**
     * Boxed primary key, so an unsaved Resource can hold null.
     */
    @Column
    @PrimaryKey
    Long resourceId;

    /**
     * Related Title handled by the entity library; it is also written into the Parcel as a nested
     * Parcelable.
     */
    @Relationship
    Title title;

    @Column
    String resourceURI;

    @Column
    String downloadURI;

    /**
     * ResourceService.removeNotUpdated deletes rows whose update time is below the stamp it is
     * given.
     */
    @Column
    long updateTime;

    public Resource() {
    }

    public Long getId() {
        return resourceId;
    }

    void setId(Long albumId) {
        this.resourceId = albumId;
    }

    public Title getTitle() {
        return title;
    }

    void setTitle(Title title) {
        this.title = title;
    }

    public String getResourceURI() {
        return resourceURI;
    }

    void setResourceURI(String resourceURI) {
        this.resourceURI = resourceURI;
    }

    public String getDownloadURI() {
        return downloadURI;
    }

    void setDownloadURI(String downloadURI) {
        this.downloadURI = downloadURI;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    /**
     * Reads fields in the exact order writeToParcel writes them; changing the order in one method
     * requires the same change in the other.
     */
    public Resource(Parcel p) {
        resourceId = p.readLong();
        // The nested Title is read using the class loader of Resource.
        title = p.readParcelable(Resource.class.getClassLoader());
        resourceURI = p.readString();
        downloadURI = p.readString();
        updateTime = p.readLong();
    }

    @Override
    public String toString() {
        return "Resource{" +
                "albumId=" + resourceId +
                ", resourceURI='" + resourceURI + '\'' +
                ", downloadURI='" + downloadURI + '\'' +
                ", updateTime=" + updateTime +
                '}';
    }

    /**
     * Parcelable relies on this public static field to rebuild instances and arrays from a Parcel.
     */
    public static final Parcelable.Creator<Resource> CREATOR = new Parcelable.Creator<Resource>() {
        @Override
        public Resource createFromParcel(Parcel source) {
            return new Resource(source);
        }

        @Override
        public Resource[] newArray(int size) {
            return new Resource[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(resourceId);
        dest.writeParcelable(title, 0);
        dest.writeString(resourceURI);
        dest.writeString(downloadURI);
        dest.writeLong(updateTime);
    }
}
