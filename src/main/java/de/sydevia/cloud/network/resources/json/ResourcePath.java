/*
 * Holds a path, the kind's type name ("container" or "file") and a forceOverwrite flag, which the
 * constructor always sets true. A null type throws NullPointerException.
 */
package de.sydevia.cloud.network.resources.json;

import de.sydevia.cloud.network.resources.data.ResourceType;

public final class ResourcePath {
    public String path;
    public String resourceType;
    public boolean forceOverwrite;

    public ResourcePath(final String path, final ResourceType type) {
        this.path = path;
        this.resourceType = type.getTypeName();
        this.forceOverwrite = true;
    }
}
