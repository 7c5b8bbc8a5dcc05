/*
 * Gson model of the "ui:link" block: a thumbnail URI and a download URI, each null when absent.
 * The names match the thumbnailURI and downloadURI fields of ReSTFSResource.
 */
package de.sydevia.cloud.network.resources.json;

public class UriLinks {
    private String thumbnailURI;
    private String downloadURI;

    public String getThumbnailURI() {
        return thumbnailURI;
    }

    public void setThumbnailURI(String thumbnailURI) {
        this.thumbnailURI = thumbnailURI;
    }

    public String getDownloadURI() {
        return downloadURI;
    }

    public void setDownloadURI(String downloadURI) {
        this.downloadURI = downloadURI;
    }

    @Override
    public String toString() {
        return "UriLinks{" +
                "thumbnailURI='" + thumbnailURI + '\'' +
                ", downloadURI='" + downloadURI + '\'' +
                '}';
    }
}
