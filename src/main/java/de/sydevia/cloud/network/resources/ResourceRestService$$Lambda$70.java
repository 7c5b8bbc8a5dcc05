/*
 * Packages a later call to ResourceRestService._lambda$null$51 with one captured Consumer as a
 * Runnable.
 */
package de.sydevia.cloud.network.resources;

import de.sydevia.cloud.utilities.Consumer;

final class ResourceRestService$$Lambda$70 implements Runnable {
    private final ResourceRestService arg$1;
    private final Consumer arg$2;

    private ResourceRestService$$Lambda$70(ResourceRestService resourceRestService, Consumer consumer) {
        this.arg$1 = resourceRestService;
        this.arg$2 = consumer;
    }

    private static Runnable get$Lambda(ResourceRestService resourceRestService, Consumer consumer) {
        return new ResourceRestService$$Lambda$70(resourceRestService, consumer);
    }

    /**
     * Each call returns a new Runnable bound to the given service and Consumer.
     */
    public static Runnable lambdaFactory$(ResourceRestService resourceRestService, Consumer consumer) {
        return new ResourceRestService$$Lambda$70(resourceRestService, consumer);
    }

    @Override
    public void run() {
        // The service method runs only when run() is invoked, once per invocation, with the
        // Consumer captured at creation.
        this.arg$1._lambda$null$51(this.arg$2);
    }
}
