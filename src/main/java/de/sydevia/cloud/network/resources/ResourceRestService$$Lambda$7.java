/*
 * Packages a later call to ResourceRestService._lambda$deleteFromTrashWithId$25 as a Runnable. A
 * Long, a Consumer and an l.a value are captured at creation and passed in that order.
 */
package de.sydevia.cloud.network.resources;

import com.android.volley.l;

import de.sydevia.cloud.utilities.Consumer;

final class ResourceRestService$$Lambda$7 implements Runnable {
    private final ResourceRestService arg$1;
    private final Long arg$2;
    private final Consumer arg$3;
    private final l.a arg$4;

    private ResourceRestService$$Lambda$7(ResourceRestService resourceRestService, Long id, Consumer consumer, l.a listener) {
        this.arg$1 = resourceRestService;
        this.arg$2 = id;
        this.arg$3 = consumer;
        this.arg$4 = listener;
    }

    private static Runnable get$Lambda(ResourceRestService resourceRestService, Long id, Consumer consumer, l.a listener) {
        return new ResourceRestService$$Lambda$7(resourceRestService, id, consumer, listener);
    }

    /**
     * Each call builds a separate Runnable, so several pending calls each keep their own Long and
     * callbacks.
     */
    public static Runnable lambdaFactory$(ResourceRestService resourceRestService, Long id, Consumer consumer, l.a listener) {
        return new ResourceRestService$$Lambda$7(resourceRestService, id, consumer, listener);
    }

    @Override
    public void run() {
        // Nothing reaches the service until run() executes. Running the same instance again
        // repeats the call with identical arguments.
        this.arg$1._lambda$deleteFromTrashWithId$25(this.arg$2, this.arg$3, this.arg$4);
    }
}
