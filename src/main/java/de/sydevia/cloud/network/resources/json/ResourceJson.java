/*
 * Mirrors the JSON of a resource's "ui:fs" block. Children are UiFS wrappers rather than
 * ResourceJson, so a listing nests as UiFS, then ResourceJson, then UiFS again for each child.
 * Values are kept as sent; in particular, resourceType stays a string instead of a ResourceType
 * constant.
 */
package de.sydevia.cloud.network.resources.json;

import java.util.Collection;

/**
 * DTO class used to convert JSON resources
 */
public class ResourceJson {
    private String name;
    /**
     * Raw type text; ResourceType.forName maps "container" and "file" to constants and returns
     * null for anything else.
     */
    private String resourceType;
    private String resourceURI;
    private long size;
    private int version;
    private long creationMillis;
    private long modificationMillis;
    private String contentETag;
    private String metaETag;
    /**
     * Null when the JSON has no children member; an empty array gives an empty collection.
     */
    private Collection<UiFS> children;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getResourceType() {
        return resourceType;
    }

    public void setResourceType(String resourceType) {
        this.resourceType = resourceType;
    }

    public String getResourceURI() {
        return resourceURI;
    }

    public void setResourceURI(String resourceURI) {
        this.resourceURI = resourceURI;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getContentETag() {
        return contentETag;
    }

    public void setContentETag(String contentETag) {
        this.contentETag = contentETag;
    }

    public String getMetaETag() {
        return metaETag;
    }

    public void setMetaETag(String metaETag) {
        this.metaETag = metaETag;
    }

    public long getCreationMillis() {
        return creationMillis;
    }

    public void setCreationMillis(long creationMillis) {
        this.creationMillis = creationMillis;
    }

    public long getModificationMillis() {
        return modificationMillis;
    }

    public void setModificationMillis(long modificationMillis) {
        this.modificationMillis = modificationMillis;
    }

    public Collection<UiFS> getChildren() {
        return children;
    }

    public void setChildren(Collection<UiFS> children) {
        this.children = children;
    }

    @Override
    public java.lang.String toString() {
        // Prints only the name and the type, under the label FileJson.
        return "FileJson[name = " + name + ", resourceType = " + resourceType + "]";
    }
}
