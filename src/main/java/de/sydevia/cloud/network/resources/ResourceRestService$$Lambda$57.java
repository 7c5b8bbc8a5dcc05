/*
 * Forwards a Result given to consume() to ResourceRestService._lambda$null$68, preceded by a
 * captured String and a captured Consumer.
 */
package de.sydevia.cloud.network.resources;

import de.sydevia.cloud.network.Result;
import de.sydevia.cloud.utilities.Consumer;

final class ResourceRestService$$Lambda$57 implements Consumer {
    private final ResourceRestService arg$1;
    private final String arg$2;
    private final Consumer arg$3;

    private ResourceRestService$$Lambda$57(ResourceRestService resourceRestService, String value, Consumer consumer) {
        this.arg$1 = resourceRestService;
        this.arg$2 = value;
        this.arg$3 = consumer;
    }

    private static Consumer get$Lambda(ResourceRestService resourceRestService, String value, Consumer consumer) {
        return new ResourceRestService$$Lambda$57(resourceRestService, value, consumer);
    }

    /**
     * The parameters are String then Consumer, the same order _lambda$null$68 takes them in. Each
     * call returns a separate instance.
     */
    public static Consumer lambdaFactory$(ResourceRestService resourceRestService, String value, Consumer consumer) {
        return new ResourceRestService$$Lambda$57(resourceRestService, value, consumer);
    }

    @Override
    public void consume(Object obj) {
        // A non-Result argument throws ClassCastException. Null reaches the service unchanged.
        this.arg$1._lambda$null$68(this.arg$2, this.arg$3, (Result) obj);
    }
}
