/*
 * Pairs a String with a Consumer and turns them into a Consumer of Result that calls the static
 * ResourceRestService._lambda$null$40 with both values and the Result.
 */
package de.sydevia.cloud.network.resources;

import de.sydevia.cloud.network.Result;
import de.sydevia.cloud.utilities.Consumer;

final /* synthetic */ class ResourceRestService$$Lambda$75 implements Consumer {
    private final String arg$1;
    private final Consumer arg$2;

    private ResourceRestService$$Lambda$75(String str, Consumer consumer) {
        this.arg$1 = str;
        this.arg$2 = consumer;
    }

    private static Consumer get$Lambda(String str, Consumer consumer) {
        return new ResourceRestService$$Lambda$75(str, consumer);
    }

    public static Consumer lambdaFactory$(String str, Consumer consumer) {
        return new ResourceRestService$$Lambda$75(str, consumer);
    }

    @Override
    public void consume(Object obj) {
        // No service instance is captured because the target method is static, and a non-Result
        // input fails the cast.
        ResourceRestService._lambda$null$40(this.arg$1, this.arg$2, (Result) obj);
    }
}
