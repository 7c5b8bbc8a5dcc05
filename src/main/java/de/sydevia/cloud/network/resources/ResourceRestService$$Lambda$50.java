/*
 * Adapts a Result handler on ResourceRestService to the untyped Consumer interface. One captured
 * Consumer is passed ahead of each value that arrives through consume().
 */
package de.sydevia.cloud.network.resources;

import de.sydevia.cloud.network.Result;
import de.sydevia.cloud.utilities.Consumer;

final class ResourceRestService$$Lambda$50 implements Consumer {
    private final ResourceRestService arg$1;
    private final Consumer arg$2;

    private ResourceRestService$$Lambda$50(ResourceRestService resourceRestService, Consumer consumer) {
        this.arg$1 = resourceRestService;
        this.arg$2 = consumer;
    }

    private static Consumer get$Lambda(ResourceRestService resourceRestService, Consumer consumer) {
        return new ResourceRestService$$Lambda$50(resourceRestService, consumer);
    }

    public static Consumer lambdaFactory$(ResourceRestService resourceRestService, Consumer consumer) {
        return new ResourceRestService$$Lambda$50(resourceRestService, consumer);
    }

    @Override
    public void consume(Object obj) {
        // The cast means any argument that is not a Result throws ClassCastException before the
        // service is called. A null passes the cast and reaches the service as null.
        this.arg$1._lambda$null$80(this.arg$2, (Result) obj);
    }
}
