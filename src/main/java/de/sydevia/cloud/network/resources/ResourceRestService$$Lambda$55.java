/*
 * Forwards a Result given to consume() to ResourceRestService._lambda$null$71, preceded by a
 * captured String and a captured Consumer.
 */
package de.sydevia.cloud.network.resources;

import de.sydevia.cloud.network.Result;
import de.sydevia.cloud.utilities.Consumer;

final class ResourceRestService$$Lambda$55 implements Consumer {
    private final ResourceRestService arg$1;
    private final String arg$2;
    private final Consumer arg$3;

    private ResourceRestService$$Lambda$55(ResourceRestService resourceRestService, String value, Consumer consumer) {
        this.arg$1 = resourceRestService;
        this.arg$2 = value;
        this.arg$3 = consumer;
    }

    private static Consumer get$Lambda(ResourceRestService resourceRestService, String value, Consumer consumer) {
        return new ResourceRestService$$Lambda$55(resourceRestService, value, consumer);
    }

    /**
     * The String comes before the Consumer here, the reverse of the Consumer-then-String shapes
     * used for other targets. Callers must match this signature exactly.
     */
    public static Consumer lambdaFactory$(ResourceRestService resourceRestService, String value, Consumer consumer) {
        return new ResourceRestService$$Lambda$55(resourceRestService, value, consumer);
    }

    @Override
    public void consume(Object obj) {
        // The incoming value must be a Result or null; anything else throws ClassCastException at
        // the cast.
        this.arg$1._lambda$null$71(this.arg$2, this.arg$3, (Result) obj);
    }
}
