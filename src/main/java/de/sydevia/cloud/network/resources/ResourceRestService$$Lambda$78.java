/*
 * Forwards a Result, together with a captured Consumer, to the static
 * ResourceRestService._lambda$null$37, giving a fresh Consumer for each factory call.
 */
package de.sydevia.cloud.network.resources;

import de.sydevia.cloud.network.Result;
import de.sydevia.cloud.utilities.Consumer;

final /* synthetic */ class ResourceRestService$$Lambda$78 implements Consumer {
    private final Consumer arg$1;

    private ResourceRestService$$Lambda$78(Consumer consumer) {
        this.arg$1 = consumer;
    }

    private static Consumer get$Lambda(Consumer consumer) {
        return new ResourceRestService$$Lambda$78(consumer);
    }

    public static Consumer lambdaFactory$(Consumer consumer) {
        return new ResourceRestService$$Lambda$78(consumer);
    }

    @Override
    public void consume(Object obj) {
        // Casting to Result rejects any other type with ClassCastException, while null is passed
        // through.
        ResourceRestService._lambda$null$37(this.arg$1, (Result) obj);
    }
}
