/*
 * Stores a ResourceRestService and a Consumer, and its consume calls _lambda$null$32 on that
 * service with the Consumer and the received Result.
 */
package de.sydevia.cloud.network.resources;

import de.sydevia.cloud.network.Result;
import de.sydevia.cloud.utilities.Consumer;

final /* synthetic */ class ResourceRestService$$Lambda$80 implements Consumer {
    private final ResourceRestService arg$1;
    private final Consumer arg$2;

    private ResourceRestService$$Lambda$80(ResourceRestService resourceRestService, Consumer consumer) {
        this.arg$1 = resourceRestService;
        this.arg$2 = consumer;
    }

    private static Consumer get$Lambda(ResourceRestService resourceRestService, Consumer consumer) {
        return new ResourceRestService$$Lambda$80(resourceRestService, consumer);
    }

    public static Consumer lambdaFactory$(ResourceRestService resourceRestService, Consumer consumer) {
        return new ResourceRestService$$Lambda$80(resourceRestService, consumer);
    }

    @Override
    public void consume(Object obj) {
        // The arguments reach the service in the order Consumer, then Result, and an input other
        // than a Result throws ClassCastException.
        this.arg$1._lambda$null$32(this.arg$2, (Result) obj);
    }
}
