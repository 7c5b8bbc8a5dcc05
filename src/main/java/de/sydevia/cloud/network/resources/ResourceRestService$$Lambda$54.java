/*
 * Forwards a Result given to consume() to ResourceRestService._lambda$null$72, preceded by a
 * captured Consumer and a captured String.
 */
package de.sydevia.cloud.network.resources;

import de.sydevia.cloud.network.Result;
import de.sydevia.cloud.utilities.Consumer;

final class ResourceRestService$$Lambda$54 implements Consumer {
    private final ResourceRestService arg$1;
    private final Consumer arg$2;
    private final String arg$3;

    private ResourceRestService$$Lambda$54(ResourceRestService resourceRestService, Consumer consumer, String value) {
        this.arg$1 = resourceRestService;
        this.arg$2 = consumer;
        this.arg$3 = value;
    }

    private static Consumer get$Lambda(ResourceRestService resourceRestService, Consumer consumer, String value) {
        return new ResourceRestService$$Lambda$54(resourceRestService, consumer, value);
    }

    /**
     * The parameter order, Consumer before String, matches the target's argument order and differs
     * from the files that capture the String first.
     */
    public static Consumer lambdaFactory$(ResourceRestService resourceRestService, Consumer consumer, String value) {
        return new ResourceRestService$$Lambda$54(resourceRestService, consumer, value);
    }

    @Override
    public void consume(Object obj) {
        // A non-Result argument throws ClassCastException here, before any service code runs.
        this.arg$1._lambda$null$72(this.arg$2, this.arg$3, (Result) obj);
    }
}
