/*
 * Receives a ReSTFSResource through consume() and hands it to ResourceRestService._lambda$null$66.
 * Two ints, a Consumer and an l.a value captured at creation are passed ahead of it.
 */
package de.sydevia.cloud.network.resources;

import com.android.volley.l;

import de.sydevia.cloud.network.resources.data.ReSTFSResource;
import de.sydevia.cloud.utilities.Consumer;

final class ResourceRestService$$Lambda$58 implements Consumer {
    private final ResourceRestService arg$1;
    /**
     * The two int fields are primitives, so their values are copied at creation and cannot change
     * afterwards.
     */
    private final int arg$2;
    private final int arg$3;
    private final Consumer arg$4;
    private final l.a arg$5;

    private ResourceRestService$$Lambda$58(ResourceRestService resourceRestService, int first, int second, Consumer consumer, l.a listener) {
        this.arg$1 = resourceRestService;
        this.arg$2 = first;
        this.arg$3 = second;
        this.arg$4 = consumer;
        this.arg$5 = listener;
    }

    private static Consumer get$Lambda(ResourceRestService resourceRestService, int first, int second, Consumer consumer, l.a listener) {
        return new ResourceRestService$$Lambda$58(resourceRestService, first, second, consumer, listener);
    }

    /**
     * The two int parameters have the same type, so exchanging them here compiles without
     * complaint but reverses them in the service call.
     */
    public static Consumer lambdaFactory$(ResourceRestService resourceRestService, int first, int second, Consumer consumer, l.a listener) {
        return new ResourceRestService$$Lambda$58(resourceRestService, first, second, consumer, listener);
    }

    @Override
    public void consume(Object obj) {
        // The incoming object is cast to ReSTFSResource and placed last. Any other type throws
        // ClassCastException.
        this.arg$1._lambda$null$66(this.arg$2, this.arg$3, this.arg$4, this.arg$5, (ReSTFSResource) obj);
    }
}
