/*
 * Captures a ResourceRestService, a String, a ReSTFSResource, a Consumer and an l.a value, and
 * exposes them as a Consumer whose input is itself a ReSTFSResource. Its consume calls
 * _lambda$null$42 on the service with the captured values followed by that resource.
 */
package de.sydevia.cloud.network.resources;

import com.android.volley.l;

import de.sydevia.cloud.network.resources.data.ReSTFSResource;
import de.sydevia.cloud.utilities.Consumer;

final /* synthetic */ class ResourceRestService$$Lambda$76 implements Consumer {
    private final ResourceRestService arg$1;
    private final String arg$2;
    private final ReSTFSResource arg$3;
    private final Consumer arg$4;
    private final l.a arg$5;

    private ResourceRestService$$Lambda$76(ResourceRestService resourceRestService, String str, ReSTFSResource reSTFSResource, Consumer consumer, l.a listener) {
        this.arg$1 = resourceRestService;
        this.arg$2 = str;
        this.arg$3 = reSTFSResource;
        this.arg$4 = consumer;
        this.arg$5 = listener;
    }

    private static Consumer get$Lambda(ResourceRestService resourceRestService, String str, ReSTFSResource reSTFSResource, Consumer consumer, l.a listener) {
        return new ResourceRestService$$Lambda$76(resourceRestService, str, reSTFSResource, consumer, listener);
    }

    public static Consumer lambdaFactory$(ResourceRestService resourceRestService, String str, ReSTFSResource reSTFSResource, Consumer consumer, l.a listener) {
        return new ResourceRestService$$Lambda$76(resourceRestService, str, reSTFSResource, consumer, listener);
    }

    @Override
    public void consume(Object obj) {
        // Unlike the Result-based consumers in this package, this one casts the incoming object to
        // ReSTFSResource, so the service method receives two resources: the captured one and the
        // consumed one.
        this.arg$1._lambda$null$42(this.arg$2, this.arg$3, this.arg$4, this.arg$5, (ReSTFSResource) obj);
    }
}
