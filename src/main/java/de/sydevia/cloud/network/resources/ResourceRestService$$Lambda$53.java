/*
 * Forwards a Result given to consume() to ResourceRestService._lambda$null$74, after four values
 * captured at creation: two Strings, a Consumer and an l.a value.
 */
package de.sydevia.cloud.network.resources;

import com.android.volley.l;

import de.sydevia.cloud.network.Result;
import de.sydevia.cloud.utilities.Consumer;

final class ResourceRestService$$Lambda$53 implements Consumer {
    private final ResourceRestService arg$1;
    private final String arg$2;
    private final String arg$3;
    private final Consumer arg$4;
    private final l.a arg$5;

    private ResourceRestService$$Lambda$53(ResourceRestService resourceRestService, String value, String otherValue, Consumer consumer, l.a listener) {
        this.arg$1 = resourceRestService;
        this.arg$2 = value;
        this.arg$3 = otherValue;
        this.arg$4 = consumer;
        this.arg$5 = listener;
    }

    private static Consumer get$Lambda(ResourceRestService resourceRestService, String value, String otherValue, Consumer consumer, l.a listener) {
        return new ResourceRestService$$Lambda$53(resourceRestService, value, otherValue, consumer, listener);
    }

    /**
     * The two String parameters share a type, so swapping them here would compile and silently
     * reach the service in the wrong slots. The order given here is the order the service receives
     * them in.
     */
    public static Consumer lambdaFactory$(ResourceRestService resourceRestService, String value, String otherValue, Consumer consumer, l.a listener) {
        return new ResourceRestService$$Lambda$53(resourceRestService, value, otherValue, consumer, listener);
    }

    @Override
    public void consume(Object obj) {
        // The Result is cast and appended last. Any other type throws ClassCastException, and null
        // passes through.
        this.arg$1._lambda$null$74(this.arg$2, this.arg$3, this.arg$4, this.arg$5, (Result) obj);
    }
}
