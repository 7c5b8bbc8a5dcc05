/*
 * Forwards a Result given to consume() to ResourceRestService._lambda$null$69, preceded by a
 * captured Consumer and a captured String.
 */
package de.sydevia.cloud.network.resources;

import de.sydevia.cloud.network.Result;
import de.sydevia.cloud.utilities.Consumer;

final class ResourceRestService$$Lambda$56 implements Consumer {
    private final ResourceRestService arg$1;
    private final Consumer arg$2;
    private final String arg$3;

    private ResourceRestService$$Lambda$56(ResourceRestService resourceRestService, Consumer consumer, String value) {
        this.arg$1 = resourceRestService;
        this.arg$2 = consumer;
        this.arg$3 = value;
    }

    private static Consumer get$Lambda(ResourceRestService resourceRestService, Consumer consumer, String value) {
        return new ResourceRestService$$Lambda$56(resourceRestService, consumer, value);
    }

    /**
     * A new instance is made per call, and the Consumer-then-String order here is the order the
     * service method receives.
     */
    public static Consumer lambdaFactory$(ResourceRestService resourceRestService, Consumer consumer, String value) {
        return new ResourceRestService$$Lambda$56(resourceRestService, consumer, value);
    }

    @Override
    public void consume(Object obj) {
        // The cast to Result happens before the call, so a wrongly typed value fails here rather
        // than inside the service.
        this.arg$1._lambda$null$69(this.arg$2, this.arg$3, (Result) obj);
    }
}
