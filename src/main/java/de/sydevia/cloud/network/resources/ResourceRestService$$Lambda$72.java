/*
 * Supplies a stateless Guava Predicate over ReSTFSResource that defers to
 * ResourceRestService._lambda$null$49, and lambdaFactory$ always returns the one shared instance.
 */
package de.sydevia.cloud.network.resources;

import com.google.common.base.Predicate;

import de.sydevia.cloud.network.resources.data.ReSTFSResource;

final /* synthetic */ class ResourceRestService$$Lambda$72 implements Predicate {
    private static final ResourceRestService$$Lambda$72 instance = new ResourceRestService$$Lambda$72();

    private ResourceRestService$$Lambda$72() {
    }

    public static Predicate lambdaFactory$() {
        return instance;
    }

    @Override
    public boolean apply(Object obj) {
        // The cast throws ClassCastException for any input that is not a ReSTFSResource, while
        // null passes through unchanged.
        return ResourceRestService._lambda$null$49((ReSTFSResource) obj);
    }
}
