/*
 * Wraps a captured Consumer in a Consumer of Result that forwards both to the static
 * ResourceRestService._lambda$null$45, so each Result is delivered together with the callback this
 * instance was created for.
 */
package de.sydevia.cloud.network.resources;

import de.sydevia.cloud.network.Result;
import de.sydevia.cloud.utilities.Consumer;

final /* synthetic */ class ResourceRestService$$Lambda$73 implements Consumer {
    private final Consumer arg$1;

    private ResourceRestService$$Lambda$73(Consumer consumer) {
        this.arg$1 = consumer;
    }

    private static Consumer get$Lambda(Consumer consumer) {
        return new ResourceRestService$$Lambda$73(consumer);
    }

    public static Consumer lambdaFactory$(Consumer consumer) {
        return new ResourceRestService$$Lambda$73(consumer);
    }

    @Override
    public void consume(Object obj) {
        // Input that is not a Result fails the cast with ClassCastException before the static
        // method runs.
        ResourceRestService._lambda$null$45(this.arg$1, (Result) obj);
    }
}
