/*
 * Defers a call to ResourceRestService._lambda$deleteFromTrash$26 as a Runnable. It captures the
 * service, a ReSTFSResource, a Consumer and an l.a value at creation and passes them on unchanged
 * when run is invoked.
 */
package de.sydevia.cloud.network.resources;

import com.android.volley.l;

import de.sydevia.cloud.network.resources.data.ReSTFSResource;
import de.sydevia.cloud.utilities.Consumer;

final /* synthetic */ class ResourceRestService$$Lambda$8 implements Runnable {
    private final ResourceRestService arg$1;
    private final ReSTFSResource arg$2;
    private final Consumer arg$3;
    private final l.a arg$4;

    /**
     * The references are stored without null checks, so a null captured here only surfaces when
     * run executes.
     */
    private ResourceRestService$$Lambda$8(ResourceRestService resourceRestService, ReSTFSResource reSTFSResource, Consumer consumer, l.a listener) {
        this.arg$1 = resourceRestService;
        this.arg$2 = reSTFSResource;
        this.arg$3 = consumer;
        this.arg$4 = listener;
    }

    private static Runnable get$Lambda(ResourceRestService resourceRestService, ReSTFSResource reSTFSResource, Consumer consumer, l.a listener) {
        return new ResourceRestService$$Lambda$8(resourceRestService, reSTFSResource, consumer, listener);
    }

    public static Runnable lambdaFactory$(ResourceRestService resourceRestService, ReSTFSResource reSTFSResource, Consumer consumer, l.a listener) {
        return new ResourceRestService$$Lambda$8(resourceRestService, reSTFSResource, consumer, listener);
    }

    @Override
    public void run() {
        // The run method takes no input, so every argument comes from the captured fields.
        this.arg$1._lambda$deleteFromTrash$26(this.arg$2, this.arg$3, this.arg$4);
    }
}
