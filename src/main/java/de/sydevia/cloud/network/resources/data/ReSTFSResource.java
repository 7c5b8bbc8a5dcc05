/*
 * Carries the client's view of one stored resource: identity, type, URIs, size, entity tags,
 * timestamps, and its place in a tree through a parent link and a child collection. Equality and
 * hashing use only the id, so separately built instances with the same id compare equal.
 * filterChildrenAndCopy makes a shallow copy whose children are narrowed by a Guava predicate; the
 * original's children are not modified.
 */
package de.sydevia.cloud.network.resources.data;

import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;

import java.util.Collection;

/**
 * Resource data class
 */
public class ReSTFSResource {
    /**
     * Boxed, so an unassigned id stays null; equals treats two null ids as equal, and hashCode
     * gives them 0.
     */
    private Long id;
    private String name;
    private ResourceType resourceType;
    /**
     * URI of the resource
     */
    private String resourceURI;
    private long size;
    private String contentETag;
    private String metaETag;
    /**
     * Current version of the resource
     */
    private String eTag;
    private long creationMillis;
    private long modificationMillis;
    private String thumbnailURI;
    private String downloadURI;
    /**
     * Held by reference; filterChildrenAndCopy hands this same parent object to the copy.
     */
    private ReSTFSResource parent;
    private Collection<ReSTFSResource> children;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ResourceType getResourceType() {
        return resourceType;
    }

    public void setResourceType(ResourceType resourceType) {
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

    public ReSTFSResource getParent() {
        return parent;
    }

    public void setParent(final ReSTFSResource parent) {
        this.parent = parent;
    }

    public Collection<ReSTFSResource> getChildren() {
        return children;
    }

    public void setChildren(final Collection<ReSTFSResource> children) {
        this.children = children;
    }

    public String getThumbnailURI() {
        return thumbnailURI;
    }

    public void setThumbnailURI(String thumbnailURI) {
        this.thumbnailURI = thumbnailURI;
    }

    public String getETag() {
        return eTag;
    }

    public void setETag(String eTag) {
        this.eTag = eTag;
    }

    public String getDownloadURI() {
        return downloadURI;
    }

    public void setDownloadURI(String downloadURI) {
        this.downloadURI = downloadURI;
    }

    @Override
    public String toString() {
        return name + " " + id;
    }

    @Override
    public boolean equals(Object obj) {
        boolean result = false;
        if ((obj != null) && obj instanceof ReSTFSResource) {
            final ReSTFSResource dto = (ReSTFSResource) obj;
            result = id != null ? id.equals(dto.id) : dto.id == null;
        }
        return result;
    }

    @Override
    public int hashCode() {
        // Truncates the long id to int: ids 1 and 4294967297 both hash to 1. This is allowed,
        // because equals still tells them apart.
        return id != null ? id.intValue() : 0;
    }

    /**
     * Copies id, name, type, resource URI, size, both content and meta tags, eTag, both timestamps
     * and the thumbnail URI into a new instance.
     */
    public ReSTFSResource filterChildrenAndCopy(Predicate<ReSTFSResource> predicate) {
        final ReSTFSResource copy = new ReSTFSResource();
        copy.setId(id);
        copy.setName(name);
        copy.setResourceType(resourceType);
        copy.setResourceURI(resourceURI);
        copy.setSize(size);
        copy.setContentETag(contentETag);
        copy.setMetaETag(metaETag);
        copy.setETag(eTag);
        copy.setCreationMillis(creationMillis);
        copy.setModificationMillis(modificationMillis);
        copy.setThumbnailURI(thumbnailURI);

        // A null or empty child collection leaves the copy's children null.
        if ((children != null) && !children.isEmpty()) {
            // Collections2.filter returns a live view, not a copy. The predicate is applied as the
            // view is read, and later changes to the original collection show through it.
            final Collection<ReSTFSResource> filteredChildren = Collections2.filter(children, predicate);
            copy.setChildren(filteredChildren);
        }
        copy.setParent(parent);
        return copy;
    }
}
