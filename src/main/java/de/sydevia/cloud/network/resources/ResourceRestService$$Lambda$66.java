/*
 * Packages the static ResourceRestService._lambda$null$57 with one captured Consumer as a
 * Runnable. No service instance is held.
 */
package de.sydevia.cloud.network.resources;

import de.sydevia.cloud.utilities.Consumer;

final class ResourceRestService$$Lambda$66 implements Runnable {
    private final Consumer arg$1;

    private ResourceRestService$$Lambda$66(Consumer consumer) {
        this.arg$1 = consumer;
    }

    private static Runnable get$Lambda(Consumer consumer) {
        return new ResourceRestService$$Lambda$66(consumer);
    }

    public static Runnable lambdaFactory$(Consumer consumer) {
        return new ResourceRestService$$Lambda$66(consumer);
    }

    @Override
    public void run() {
        // Because the target is static, the call needs only the captured Consumer.
        ResourceRestService._lambda$null$57(this.arg$1);
    }
}
