/*
 * Forwards a Result given to consume() to ResourceRestService._lambda$null$59, along with a
 * captured CompositeConsumer and a boolean. The field holds the CompositeConsumer type, not the
 * plain Consumer interface.
 */
package de.sydevia.cloud.network.resources;

import de.sydevia.cloud.network.Result;
import de.sydevia.cloud.utilities.CompositeConsumer;
import de.sydevia.cloud.utilities.Consumer;

final class ResourceRestService$$Lambda$62 implements Consumer {
    private final ResourceRestService arg$1;
    private final CompositeConsumer arg$2;
    private final boolean arg$3;

    private ResourceRestService$$Lambda$62(ResourceRestService resourceRestService, CompositeConsumer compositeConsumer, boolean flag) {
        this.arg$1 = resourceRestService;
        this.arg$2 = compositeConsumer;
        this.arg$3 = flag;
    }

    private static Consumer get$Lambda(ResourceRestService resourceRestService, CompositeConsumer compositeConsumer, boolean flag) {
        return new ResourceRestService$$Lambda$62(resourceRestService, compositeConsumer, flag);
    }

    /**
     * The boolean is a primitive, so its value is copied at creation. Only the CompositeConsumer
     * reference is shared with the caller.
     */
    public static Consumer lambdaFactory$(ResourceRestService resourceRestService, CompositeConsumer compositeConsumer, boolean flag) {
        return new ResourceRestService$$Lambda$62(resourceRestService, compositeConsumer, flag);
    }

    @Override
    public void consume(Object obj) {
        // The arguments are passed as CompositeConsumer, boolean, then the cast Result. A
        // non-Result input throws ClassCastException.
        this.arg$1._lambda$null$59(this.arg$2, this.arg$3, (Result) obj);
    }
}
