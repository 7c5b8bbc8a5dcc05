/*
 * Wraps a captured Consumer so that each value passed in is cast to ReSTFSResource before being
 * handed on. No service instance is involved.
 */
package de.sydevia.cloud.network.resources;

import de.sydevia.cloud.network.resources.data.ReSTFSResource;
import de.sydevia.cloud.utilities.Consumer;

final class ResourceRestService$$Lambda$64 implements Consumer {
    private final Consumer arg$1;

    private ResourceRestService$$Lambda$64(Consumer consumer) {
        this.arg$1 = consumer;
    }

    private static Consumer get$Lambda(Consumer consumer) {
        return new ResourceRestService$$Lambda$64(consumer);
    }

    public static Consumer lambdaFactory$(Consumer consumer) {
        return new ResourceRestService$$Lambda$64(consumer);
    }

    @Override
    public void consume(Object obj) {
        // The cast narrows what is accepted: a value of any other type throws ClassCastException
        // instead of reaching the wrapped Consumer.
        this.arg$1.consume((ReSTFSResource) obj);
    }
}
