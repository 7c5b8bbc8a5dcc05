/*
 * Turns a String delivered to consume() into a call on ResourceRestService._lambda$null$75. A
 * String, a Consumer and an l.a value captured at creation are passed along with it.
 */
package de.sydevia.cloud.network.resources;

import com.android.volley.l;

import de.sydevia.cloud.utilities.Consumer;

final class ResourceRestService$$Lambda$52 implements Consumer {
    private final ResourceRestService arg$1;
    private final String arg$2;
    private final Consumer arg$3;
    private final l.a arg$4;

    private ResourceRestService$$Lambda$52(ResourceRestService resourceRestService, String value, Consumer consumer, l.a listener) {
        this.arg$1 = resourceRestService;
        this.arg$2 = value;
        this.arg$3 = consumer;
        this.arg$4 = listener;
    }

    private static Consumer get$Lambda(ResourceRestService resourceRestService, String value, Consumer consumer, l.a listener) {
        return new ResourceRestService$$Lambda$52(resourceRestService, value, consumer, listener);
    }

    /**
     * A fresh instance per call keeps each pending operation's captured String and callbacks
     * apart.
     */
    public static Consumer lambdaFactory$(ResourceRestService resourceRestService, String value, Consumer consumer, l.a listener) {
        return new ResourceRestService$$Lambda$52(resourceRestService, value, consumer, listener);
    }

    @Override
    public void consume(Object obj) {
        // The captured values come first and the incoming String comes last. A non-String argument
        // throws ClassCastException, while null is forwarded unchanged.
        this.arg$1._lambda$null$75(this.arg$2, this.arg$3, this.arg$4, (String) obj);
    }
}
