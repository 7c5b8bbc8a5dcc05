/*
 * Adapts a captured Consumer into a Runnable whose run passes it to the static
 * ResourceRestService._lambda$null$52, and each factory call builds a new holder.
 */
package de.sydevia.cloud.network.resources;

import de.sydevia.cloud.utilities.Consumer;

final /* synthetic */ class ResourceRestService$$Lambda$71 implements Runnable {
    private final Consumer arg$1;

    private ResourceRestService$$Lambda$71(Consumer consumer) {
        this.arg$1 = consumer;
    }

    private static Runnable get$Lambda(Consumer consumer) {
        return new ResourceRestService$$Lambda$71(consumer);
    }

    public static Runnable lambdaFactory$(Consumer consumer) {
        return new ResourceRestService$$Lambda$71(consumer);
    }

    @Override
    public void run() {
        ResourceRestService._lambda$null$52(this.arg$1);
    }
}
