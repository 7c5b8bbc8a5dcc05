/*
 * Implements Guava's Predicate by testing each ReSTFSResource with the static
 * ResourceRestService._lambda$null$54.
 */
package de.sydevia.cloud.network.resources;

import com.google.common.base.Predicate;

import de.sydevia.cloud.network.resources.data.ReSTFSResource;

final class ResourceRestService$$Lambda$67 implements Predicate {
    private static final ResourceRestService$$Lambda$67 instance = new ResourceRestService$$Lambda$67();

    private ResourceRestService$$Lambda$67() {
    }

    /**
     * Nothing is captured, so every call returns the single shared instance made at class load.
     */
    public static Predicate lambdaFactory$() {
        return instance;
    }

    @Override
    public boolean apply(Object obj) {
        // A non-ReSTFSResource input throws ClassCastException at this cast.
        return ResourceRestService._lambda$null$54((ReSTFSResource) obj);
    }
}
