/*
 * Implements Guava's Function by passing each input to ResourceRestService._lambda$null$50 and
 * returning its result.
 */
package de.sydevia.cloud.network.resources;

import com.google.common.base.Function;

import de.sydevia.cloud.network.Result;

final class ResourceRestService$$Lambda$68 implements Function {
    private final ResourceRestService arg$1;

    private ResourceRestService$$Lambda$68(ResourceRestService resourceRestService) {
        this.arg$1 = resourceRestService;
    }

    private static Function get$Lambda(ResourceRestService resourceRestService) {
        return new ResourceRestService$$Lambda$68(resourceRestService);
    }

    /**
     * A new instance per call, each bound only to the given service.
     */
    public static Function lambdaFactory$(ResourceRestService resourceRestService) {
        return new ResourceRestService$$Lambda$68(resourceRestService);
    }

    @Override
    public Object apply(Object obj) {
        // The input must be a Result or null; anything else throws ClassCastException. The
        // service's return value is passed back as Object.
        return this.arg$1._lambda$null$50((Result) obj);
    }
}
