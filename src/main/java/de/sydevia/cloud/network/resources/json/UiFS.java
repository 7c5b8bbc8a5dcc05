/*
 * Wraps one resource as Gson reads it: each "ui:" namespaced member of the JSON object maps to its
 * own type. "ui:fs" carries the core file-system record, and the other members carry links, audio,
 * document, resource, photo-album and EXIF metadata. A member absent from the JSON leaves its
 * field null, so each part must be checked before use. ResourceJson.children holds more UiFS
 * objects, which makes the structure recursive.
 */
package de.sydevia.cloud.network.resources.json;

import com.google.gson.annotations.SerializedName;

public class UiFS {
    /**
     * Core file-system record, under the same "ui:fs" key that JsonResultUtil.parseShadowEntity
     * reads by hand from a conflict entity.
     */
    @SerializedName("ui:fs")
    private ResourceJson root;
    @SerializedName("ui:link")
    private UriLinks uriLinks;
    @SerializedName("ui:meta:audio")
    private AudioData audiodata;
    @SerializedName("ui:meta:document")
    private DocumentData documentData;
    @SerializedName("ui:meta:resource")
    private ResourceData resourceData;
    @SerializedName("ui:photoalbum")
    private Properties properties;
    @SerializedName("ui:meta:exif")
    private ExifData exifData;

    public ResourceJson getRoot() {
        return root;
    }

    public void setRoot(ResourceJson root) {
        this.root = root;
    }

    public UriLinks getUriLinks() {
        return uriLinks;
    }

    public void setUriLinks(UriLinks uriLinks) {
        this.uriLinks = uriLinks;
    }

    public AudioData getAudiodata() {
        return audiodata;
    }

    public void setAudiodata(AudioData audiodata) {
        this.audiodata = audiodata;
    }

    public DocumentData getDocumentData() {
        return documentData;
    }

    public void setDocumentData(DocumentData documentData) {
        this.documentData = documentData;
    }

    public ResourceData getResourceData() {
        return resourceData;
    }

    public void setResourceData(ResourceData resourceData) {
        this.resourceData = resourceData;
    }

    public Properties getProperties() {
        return properties;
    }

    public void setProperties(Properties properties) {
        this.properties = properties;
    }

    /**
     * exifData has no setter, so only deserialization fills it.
     */
    public ExifData getExifData() {
        return exifData;
    }

    @Override
    public String toString() {
        return "UiFS{" +
                "root=" + root +
                ", uriLinks=" + uriLinks +
                ", audiodata=" + audiodata +
                ", documentData=" + documentData +
                ", resourceData=" + resourceData +
                ", properties=" + properties +
                ", exif=" + exifData +
                '}';
    }
}
