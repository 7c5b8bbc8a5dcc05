/*
 * Packages a later call to ResourceRestService._lambda$changeFavoriteProperty$23 as a Runnable.
 * The service, a Long, a boolean, a Consumer and an l.a value are stored when the object is built,
 * and run() passes them to the service in that order.
 */
package de.sydevia.cloud.network.resources;

import com.android.volley.l;

import de.sydevia.cloud.utilities.Consumer;

final class ResourceRestService$$Lambda$5 implements Runnable {
    private final ResourceRestService arg$1;
    private final Long arg$2;
    private final boolean arg$3;
    private final Consumer arg$4;
    private final l.a arg$5;

    private ResourceRestService$$Lambda$5(ResourceRestService resourceRestService, Long id, boolean flag, Consumer consumer, l.a listener) {
        this.arg$1 = resourceRestService;
        this.arg$2 = id;
        this.arg$3 = flag;
        this.arg$4 = consumer;
        this.arg$5 = listener;
    }

    private static Runnable get$Lambda(ResourceRestService resourceRestService, Long id, boolean flag, Consumer consumer, l.a listener) {
        return new ResourceRestService$$Lambda$5(resourceRestService, id, flag, consumer, listener);
    }

    /**
     * Each call builds a new instance, so separate requests never share captured values. The
     * fields are final, so the references stay fixed from creation on.
     */
    public static Runnable lambdaFactory$(ResourceRestService resourceRestService, Long id, boolean flag, Consumer consumer, l.a listener) {
        return new ResourceRestService$$Lambda$5(resourceRestService, id, flag, consumer, listener);
    }

    @Override
    public void run() {
        // The service method is not reached until this line runs. Running the same instance twice
        // calls it twice with identical arguments.
        this.arg$1._lambda$changeFavoriteProperty$23(this.arg$2, this.arg$3, this.arg$4, this.arg$5);
    }
}
