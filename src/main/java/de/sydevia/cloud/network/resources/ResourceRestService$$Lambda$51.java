/*
 * Exposes the static ResourceRestService._lambda$null$77 as a Consumer of String. The captured
 * Consumer goes in first. No service instance is held, because the target is static.
 */
package de.sydevia.cloud.network.resources;

import de.sydevia.cloud.utilities.Consumer;

final class ResourceRestService$$Lambda$51 implements Consumer {
    private final Consumer arg$1;

    private ResourceRestService$$Lambda$51(Consumer consumer) {
        this.arg$1 = consumer;
    }

    private static Consumer get$Lambda(Consumer consumer) {
        return new ResourceRestService$$Lambda$51(consumer);
    }

    public static Consumer lambdaFactory$(Consumer consumer) {
        return new ResourceRestService$$Lambda$51(consumer);
    }

    @Override
    public void consume(Object obj) {
        // An argument of any other type fails this cast with ClassCastException.
        ResourceRestService._lambda$null$77(this.arg$1, (String) obj);
    }
}
