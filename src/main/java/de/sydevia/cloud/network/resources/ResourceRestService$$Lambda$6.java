/*
 * Packages a later call to ResourceRestService._lambda$changeSecretProperty$24 as a Runnable. It
 * carries a Long, a boolean, a Consumer and an l.a value, the same shape as the
 * changeFavoriteProperty runnable.
 */
package de.sydevia.cloud.network.resources;

import com.android.volley.l;

import de.sydevia.cloud.utilities.Consumer;

final class ResourceRestService$$Lambda$6 implements Runnable {
    private final ResourceRestService arg$1;
    private final Long arg$2;
    private final boolean arg$3;
    private final Consumer arg$4;
    private final l.a arg$5;

    private ResourceRestService$$Lambda$6(ResourceRestService resourceRestService, Long id, boolean flag, Consumer consumer, l.a listener) {
        this.arg$1 = resourceRestService;
        this.arg$2 = id;
        this.arg$3 = flag;
        this.arg$4 = consumer;
        this.arg$5 = listener;
    }

    private static Runnable get$Lambda(ResourceRestService resourceRestService, Long id, boolean flag, Consumer consumer, l.a listener) {
        return new ResourceRestService$$Lambda$6(resourceRestService, id, flag, consumer, listener);
    }

    /**
     * Every call builds a new Runnable, so two queued changes keep their own Long and boolean
     * values.
     */
    public static Runnable lambdaFactory$(ResourceRestService resourceRestService, Long id, boolean flag, Consumer consumer, l.a listener) {
        return new ResourceRestService$$Lambda$6(resourceRestService, id, flag, consumer, listener);
    }

    @Override
    public void run() {
        // The service method runs only when run() is invoked, and once per invocation.
        this.arg$1._lambda$changeSecretProperty$24(this.arg$2, this.arg$3, this.arg$4, this.arg$5);
    }
}
