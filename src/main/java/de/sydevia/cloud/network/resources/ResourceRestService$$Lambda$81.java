/*
 * Binds a ResourceRestService to a CompositeConsumer and forwards each received Result to the
 * service's _lambda$null$30 together with that CompositeConsumer.
 */
package de.sydevia.cloud.network.resources;

import de.sydevia.cloud.network.Result;
import de.sydevia.cloud.utilities.CompositeConsumer;
import de.sydevia.cloud.utilities.Consumer;

final /* synthetic */ class ResourceRestService$$Lambda$81 implements Consumer {
    private final ResourceRestService arg$1;
    /**
     * This field is typed as CompositeConsumer rather than the plain Consumer the other consumers
     * capture, so _lambda$null$30 receives that specific type.
     */
    private final CompositeConsumer arg$2;

    private ResourceRestService$$Lambda$81(ResourceRestService resourceRestService, CompositeConsumer compositeConsumer) {
        this.arg$1 = resourceRestService;
        this.arg$2 = compositeConsumer;
    }

    private static Consumer get$Lambda(ResourceRestService resourceRestService, CompositeConsumer compositeConsumer) {
        return new ResourceRestService$$Lambda$81(resourceRestService, compositeConsumer);
    }

    public static Consumer lambdaFactory$(ResourceRestService resourceRestService, CompositeConsumer compositeConsumer) {
        return new ResourceRestService$$Lambda$81(resourceRestService, compositeConsumer);
    }

    @Override
    public void consume(Object obj) {
        // An input that is not a Result fails the cast before the service method is entered.
        this.arg$1._lambda$null$30(this.arg$2, (Result) obj);
    }
}
