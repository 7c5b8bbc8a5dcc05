/*
 * Wraps a captured Consumer so that each value is cast to ReSTFSResource before being handed on,
 * with no service involved.
 */
package de.sydevia.cloud.network.resources;

import de.sydevia.cloud.network.resources.data.ReSTFSResource;
import de.sydevia.cloud.utilities.Consumer;

final class ResourceRestService$$Lambda$69 implements Consumer {
    private final Consumer arg$1;

    private ResourceRestService$$Lambda$69(Consumer consumer) {
        this.arg$1 = consumer;
    }

    private static Consumer get$Lambda(Consumer consumer) {
        return new ResourceRestService$$Lambda$69(consumer);
    }

    public static Consumer lambdaFactory$(Consumer consumer) {
        return new ResourceRestService$$Lambda$69(consumer);
    }

    @Override
    public void consume(Object obj) {
        // A value of the wrong type throws ClassCastException here and never reaches the wrapped
        // Consumer. Null passes through.
        this.arg$1.consume((ReSTFSResource) obj);
    }
}
