/*
 * Turns a ResourceRestService and a Consumer into a Consumer of Result. Its consume invokes the
 * instance method _lambda$null$34 on that service with the captured Consumer and the Result.
 */
package de.sydevia.cloud.network.resources;

import de.sydevia.cloud.network.Result;
import de.sydevia.cloud.utilities.Consumer;

final /* synthetic */ class ResourceRestService$$Lambda$79 implements Consumer {
    /**
     * The target is an instance method, so the service object must be held here, unlike in the
     * consumers that call static methods.
     */
    private final ResourceRestService arg$1;
    private final Consumer arg$2;

    private ResourceRestService$$Lambda$79(ResourceRestService resourceRestService, Consumer consumer) {
        this.arg$1 = resourceRestService;
        this.arg$2 = consumer;
    }

    private static Consumer get$Lambda(ResourceRestService resourceRestService, Consumer consumer) {
        return new ResourceRestService$$Lambda$79(resourceRestService, consumer);
    }

    public static Consumer lambdaFactory$(ResourceRestService resourceRestService, Consumer consumer) {
        return new ResourceRestService$$Lambda$79(resourceRestService, consumer);
    }

    @Override
    public void consume(Object obj) {
        this.arg$1._lambda$null$34(this.arg$2, (Result) obj);
    }
}
