/*
 * Receives a String through consume() and hands it to ResourceRestService._lambda$null$65. It
 * captures the same two ints, Consumer and l.a value as the ReSTFSResource variant, but targets a
 * different method.
 */
package de.sydevia.cloud.network.resources;

import com.android.volley.l;

import de.sydevia.cloud.utilities.Consumer;

final class ResourceRestService$$Lambda$59 implements Consumer {
    private final ResourceRestService arg$1;
    private final int arg$2;
    private final int arg$3;
    private final Consumer arg$4;
    private final l.a arg$5;

    private ResourceRestService$$Lambda$59(ResourceRestService resourceRestService, int first, int second, Consumer consumer, l.a listener) {
        this.arg$1 = resourceRestService;
        this.arg$2 = first;
        this.arg$3 = second;
        this.arg$4 = consumer;
        this.arg$5 = listener;
    }

    private static Consumer get$Lambda(ResourceRestService resourceRestService, int first, int second, Consumer consumer, l.a listener) {
        return new ResourceRestService$$Lambda$59(resourceRestService, first, second, consumer, listener);
    }

    /**
     * The argument order here fixes the order seen by _lambda$null$65. The two ints in particular
     * cannot be told apart by type.
     */
    public static Consumer lambdaFactory$(ResourceRestService resourceRestService, int first, int second, Consumer consumer, l.a listener) {
        return new ResourceRestService$$Lambda$59(resourceRestService, first, second, consumer, listener);
    }

    @Override
    public void consume(Object obj) {
        // The incoming value must be a String or null; anything else throws ClassCastException.
        this.arg$1._lambda$null$65(this.arg$2, this.arg$3, this.arg$4, this.arg$5, (String) obj);
    }
}
