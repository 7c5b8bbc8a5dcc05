/*
 * Captures a String and a Consumer, and each consume passes them, with the received Result, to the
 * static ResourceRestService._lambda$null$17.
 */
package de.sydevia.cloud.network.resources;

import de.sydevia.cloud.network.Result;
import de.sydevia.cloud.utilities.Consumer;

final /* synthetic */ class ResourceRestService$$Lambda$83 implements Consumer {
    /**
     * The field is final and set once in the constructor, so every Result this instance handles is
     * paired with the same String.
     */
    private final String arg$1;
    private final Consumer arg$2;

    private ResourceRestService$$Lambda$83(String str, Consumer consumer) {
        this.arg$1 = str;
        this.arg$2 = consumer;
    }

    private static Consumer get$Lambda(String str, Consumer consumer) {
        return new ResourceRestService$$Lambda$83(str, consumer);
    }

    public static Consumer lambdaFactory$(String str, Consumer consumer) {
        return new ResourceRestService$$Lambda$83(str, consumer);
    }

    @Override
    public void consume(Object obj) {
        ResourceRestService._lambda$null$17(this.arg$1, this.arg$2, (Result) obj);
    }
}
